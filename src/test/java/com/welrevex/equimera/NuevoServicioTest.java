package com.welrevex.equimera;

import static android.app.AlertDialog.BUTTON_NEGATIVE;
import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.welrevex.equimera.activity.NuevoServicioActivity;
import com.welrevex.equimera.activity.TutorialNotificacionActivity;
import com.welrevex.equimera.database.dao.ClienteDAO;
import com.welrevex.equimera.database.dao.SendMailDAO;
import com.welrevex.equimera.database.dao.ServicioDAO;
import com.welrevex.equimera.database.model.Cliente;
import com.welrevex.equimera.util.Tools;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

public class NuevoServicioTest extends AppHarness {

    private NuevoServicioActivity activity;

    /** Opens the screen as the app does, for the given client. */
    private void abrir(Cliente cliente) {
        logIn();
        Intent intent = new Intent(app, NuevoServicioActivity.class).putExtra("PARAM_ID_CLIENTE", cliente.getId());
        activity = Robolectric.buildActivity(NuevoServicioActivity.class, intent).setup().get();
    }

    private String texto(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void escribir(int id, String s) {
        ((TextView) activity.findViewById(id)).setText(s);
    }

    private static Calendar dia(int dias) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, dias);
        return c;
    }

    private void elegirFecha(int campo, int dias) {
        click(activity.findViewById(campo));
        Calendar c = dia(dias);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        press(BUTTON_POSITIVE);
    }

    private void elegirHora(int hora, int minuto) {
        click(activity.findViewById(R.id.popup_nuevo_servicio_hora_ed));
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(hora, minuto);
        press(BUTTON_POSITIVE);
    }

    /** Types the value, picks date, time and due date, then confirms. */
    private void cargar(String valor, int dias, int hora, int minuto, int diasVence) {
        escribir(R.id.popup_nuevo_servicio_valor_ed, valor);
        elegirFecha(R.id.popup_nuevo_servicio_fecha_ed, dias);
        elegirHora(hora, minuto);
        elegirFecha(R.id.popup_nuevo_servicio_vencimiento_ed, diasVence);
        click(activity.findViewById(R.id.popup_nuevo_servicio_btn_confirmar));
    }

    /** Saves one service, answers "No" to another one, then answers the notice question. */
    private void cargarYNotificar(Cliente cliente, String valor, int boton) {
        abrir(cliente);
        cargar(valor, 2, 8, 0, 4);
        press(BUTTON_NEGATIVE);
        assertEquals(app.getString(R.string.desea_notificarle_al_cliente_nuevo_servicio), dialogMessage());
        press(boton);
    }

    private static String linea(String nombre, int dias, String hora, int diasVence, String valor) {
        return "- " + nombre + ", " + Tools.TimeInMillisToString(dia(dias).getTimeInMillis()) + " " + hora
                + ", vence " + Tools.TimeInMillisToString(dia(diasVence).getTimeInMillis()) + ": $ " + valor + "\n";
    }

    @Test
    public void twoServicesSavedAndNotifiedGoOutInOneMail() throws Exception {
        Cliente ana = cliente("Ana", "ana@correo.com");
        abrir(ana);
        int pendiente = SendMailDAO.getLastId(db());
        assertEquals("Herrado", texto(R.id.popup_nuevo_servicio_nombre_ed));
        cargar("1500", 7, 10, 30, 14);
        assertEquals(app.getString(R.string.desea_cargar_otro_servicio), dialogMessage());
        press(BUTTON_POSITIVE);
        assertEquals("", texto(R.id.popup_nuevo_servicio_fecha_ed));

        escribir(R.id.popup_nuevo_servicio_nombre_ed, "Recorte");
        cargar("800", 9, 16, 0, 20);
        press(BUTTON_NEGATIVE);
        press(BUTTON_POSITIVE);
        assertEquals(TutorialNotificacionActivity.NUEVO_SERVICIO,
                shadowOf(activity).getNextStartedActivity().getIntExtra("PARAM_TUTORIAL", -1));
        assertTrue(activity.isFinishing());

        waitFor(() -> mails().length == 1 && SendMailDAO.getAll(db()).isEmpty());
        String mail = lastMail();
        assertTrue(mail, mail.startsWith("To: ana@correo.com\nSubject: Nuevo servicio agendado")
                && mail.contains(linea("Herrado", 7, "10:30", 14, "1500.0")) && mail.contains(linea("Recorte", 9, "16:00", 20, "800.0")));
        assertEquals(2, ServicioDAO.getAllByIdSendServicio(db(), pendiente).size());
        assertEquals("Recorte", ClienteDAO.getForId(db(), ana.getId()).getActividad());
        waitFor(() -> Integer.valueOf(2).equals(server.getEstadisticas().get(0)));
    }

    @Test
    public void eachMissingFieldIsReportedAndClosingDropsThePendingMail() {
        abrir(cliente("Ana", "ana@correo.com"));
        escribir(R.id.popup_nuevo_servicio_nombre_ed, "");
        int[] avisos = {R.string.msg_nombre_servicio, R.string.msg_valor, R.string.msg_fechaServicio,
                R.string.msg_horaServicio, R.string.msg_fechaVencimiento};
        Runnable[] completar = {() -> escribir(R.id.popup_nuevo_servicio_nombre_ed, "Herrado"),
                () -> escribir(R.id.popup_nuevo_servicio_valor_ed, "100"),
                () -> elegirFecha(R.id.popup_nuevo_servicio_fecha_ed, 3), () -> elegirHora(9, 0), () -> { }};
        for (int i = 0; i < avisos.length; i++) {
            click(activity.findViewById(R.id.popup_nuevo_servicio_btn_confirmar));
            assertEquals(app.getString(avisos[i]), ShadowToast.getTextOfLatestToast());
            completar[i].run();
        }
        assertTrue(ServicioDAO.getAllOrderByFechaServicio(db()).isEmpty());

        click(activity.findViewById(R.id.popup_nuevo_servicio_btn_cerrar));
        assertTrue(activity.isFinishing());
        assertTrue(SendMailDAO.getAll(db()).isEmpty());
    }

    @Test
    public void anUnparsableValueOrAMissingClientSavesNothingAndSaysWhy() {
        abrir(cliente("Ana", "ana@correo.com"));
        cargar("12,5", 2, 8, 0, 4);
        assertEquals(app.getString(R.string.msg_valor), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog() instanceof DatePickerDialog);

        Intent intent = new Intent(app, NuevoServicioActivity.class).putExtra("PARAM_ID_CLIENTE", 999);
        activity = Robolectric.buildActivity(NuevoServicioActivity.class, intent).setup().get();
        escribir(R.id.popup_nuevo_servicio_nombre_ed, "Herrado");
        cargar("100", 2, 8, 0, 4);
        assertEquals(app.getString(R.string.msg_seleccione_cliente), ShadowToast.getTextOfLatestToast());
        assertTrue(ServicioDAO.getAllOrderByFechaServicio(db()).isEmpty());
    }

    @Test
    public void theCalendarOptionOpensAnEventAtTheChosenTime() {
        abrir(cliente("Ana", "ana@correo.com"));
        CheckBox agendar = activity.findViewById(R.id.popup_nuevo_servicio_check_agendar);
        agendar.performClick();
        assertTrue(agendar.isChecked());
        cargar("100", 5, 14, 30, 10);

        Intent evento = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT + " vnd.android.cursor.item/event Herrado",
                evento.getAction() + " " + evento.getType() + " " + evento.getStringExtra("title"));
        long fecha = ServicioDAO.getAllOrderByFechaServicio(db()).get(0).getFechaServicio();
        assertEquals(Tools.TimeInMillisToString(dia(5).getTimeInMillis()), Tools.TimeInMillisToString(fecha));
        assertEquals(fecha + (14 * 60 + 30) * 60000L, evento.getLongExtra("beginTime", 0));
    }

    @Test
    public void decliningTheNoticeDropsThePendingMailForGood() throws Exception {
        Cliente ana = cliente("Ana", "ana@correo.com");
        cargarYNotificar(ana, "1500", BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        assertTrue(SendMailDAO.getAll(db()).isEmpty());
        assertEquals(1, ServicioDAO.getAllOrderByFechaServicio(db()).size());

        // A later notice carries only the later service.
        cargarYNotificar(ana, "700", BUTTON_POSITIVE);
        waitFor(() -> mails().length == 1 && SendMailDAO.getAll(db()).isEmpty());
        assertTrue(lastMail(), lastMail().contains("$ 700.0") && !lastMail().contains("$ 1500.0"));
    }

    @Test
    public void aClientWithoutEmailIsAskedForOneBeforeTheNotice() throws Exception {
        Cliente beto = cliente("Beto", "");
        cargarYNotificar(beto, "900", BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.debe_ingresar), dialogMessage());
        ((EditText) shadowOf(dialog()).getView()).setText("beto@correo.com");
        press(BUTTON_POSITIVE);

        assertEquals("beto@correo.com", ClienteDAO.getForId(db(), beto.getId()).getEmail());
        waitFor(() -> mails().length == 1);
        assertTrue(lastMail().startsWith("To: beto@correo.com\nSubject: Nuevo servicio agendado"));
    }
}
