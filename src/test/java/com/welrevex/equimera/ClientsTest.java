/*
 * Tests of the client screens in MainActivity: the active and inactive lists, the name search, the
 * new-client form, and the client detail with its agenda and edit. They also cover cancelling or
 * removing a service and mailing notices. Helpers read views from the activity field, which
 * clientes, detalle or main sets. They flatten what a view shows into one string with texto so
 * that each assertion compares a single string. Services go straight into the database through
 * ServicioDAO. Either AppHarness.servicio places them relative to now, or cita shapes them the way
 * the service form stores them.
 */
package com.welrevex.equimera;

import static android.app.AlertDialog.BUTTON_NEGATIVE;
import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welrevex.equimera.activity.MainActivity;
import com.welrevex.equimera.activity.NuevoServicioActivity;
import com.welrevex.equimera.activity.TutorialNotificacionActivity;
import com.welrevex.equimera.database.dao.ClienteDAO;
import com.welrevex.equimera.database.dao.ServicioDAO;
import com.welrevex.equimera.database.model.Cliente;
import com.welrevex.equimera.database.model.Servicio;
import com.welrevex.equimera.util.SharedPreferencesManager;
import com.welrevex.equimera.util.Tools;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

public class ClientsTest extends AppHarness {

    /**
     * Set by clientes, detalle or main before any v or fila call; those helpers read from
     * whichever activity was built last.
     */
    private MainActivity activity;

    /** A service stored as NuevoServicioActivity stores it: date at local midnight, time on 1 Jan 1970. */
    private void cita(Cliente cliente, Calendar cuando) {
        // fecha is a clone, so the caller's Calendar keeps its hour. hora starts from getInstance
        // only to be cleared below.
        Calendar fecha = (Calendar) cuando.clone(), hora = Calendar.getInstance();
        fecha.set(Calendar.HOUR_OF_DAY, 0);
        fecha.set(Calendar.MINUTE, 0);
        // clear() wipes every field, so hora ends as 1 January 1970 at the given hour and zero
        // minutes in local time.
        hora.clear();
        hora.set(1970, 0, 1, cuando.get(Calendar.HOUR_OF_DAY), 0);
        // Due five days after the service date, value 100, not charged.
        ServicioDAO.insert(db(), new Servicio(cliente.getId(), -1, -1, "Herrado", fecha.getTimeInMillis(),
                hora.getTimeInMillis(), fecha.getTimeInMillis() + 5 * DIA, 0L, 100f, "", false));
    }

    /**
     * Noon of the day `dias` days from now. A cita built from it and a date formatted from a
     * second call land on the same calendar day, because noon stays clear of the midnight edges.
     */
    private static Calendar enDias(int dias) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, dias);
        c.set(Calendar.HOUR_OF_DAY, 12);
        return c;
    }

    /** The texts a view shows, depth first, each followed by "|". */
    private static String texto(View v) {
        // Unlike AppHarness.texts, empty TextViews still add a "|". "Inactivos||Beto|||" therefore
        // reads as the header, one empty text, "Beto", then two empty texts.
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder sb = new StringBuilder();
        // The ViewGroup test sits in the loop condition, so a view that is neither a TextView nor
        // a group yields "".
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(texto(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    /**
     * The generic return lets callers assign to any View type without a cast; a wrong type fails
     * with ClassCastException at that assignment.
     */
    private <T extends View> T v(int id) {
        return activity.findViewById(id);
    }

    private void escribir(int id, String s) {
        ((EditText) v(id)).setText(s);
    }

    private void clientes() {
        activity = main();
        // Position 1 of the drawer is the entry that opens the client list these tests read.
        shadowOf((ListView) v(R.id.lista_drawer)).performItemClick(1);
        idle();
    }

    private void detalle(Cliente cliente) {
        activity = main();
        // Opens the detail straight through MainActivity for the given id, without tapping through
        // the list.
        activity.loadFragmentDetalleCliente(cliente.getId());
        idle();
    }

    /** The agenda row of the named service, or null. */
    private View fila(String nombre) {
        ViewGroup agenda = v(R.id.cliente_detalle_servicios_container);
        // Starts at 1 because child 0 is the "Agenda" header, seen in the "Agenda||…" prefix the
        // detail test expects.
        for (int i = 1; i < agenda.getChildCount(); i++) {
            // Requires the name followed by "|" as the first text, so "Herrado" does not match a
            // row whose first text only begins with it.
            if (texto(agenda.getChildAt(i)).startsWith(nombre + "|")) return agenda.getChildAt(i);
        }
        return null;
    }

    private void enFila(String nombre, int boton) {
        // A missing row makes fila return null, and this throws NullPointerException.
        click(fila(nombre).findViewById(boton));
    }

    private void dialogo(int mensaje, int boton) {
        // The message is checked before pressing, so an unexpected dialog fails here instead of
        // having one of its buttons pressed.
        assertEquals(app.getString(mensaje), dialogMessage());
        press(boton);
    }

    @Test
    public void theListShowsActiveClientsWithTheirNextServiceAndTheInactiveOnes() {
        Cliente ana = cliente("Ana", "ana@correo.com");
        // Ana has citas in 6 and in 3 days plus an old paid-up range. She must be listed as
        // active, with the nearer date, 3 days ahead, as her next service.
        cita(ana, enDias(6));
        cita(ana, enDias(3));
        servicio(ana, "Viejo", -20, -10, 100);
        // Beto's only service began 5 days ago and is due in 5. With nothing scheduled ahead he is
        // expected under "Inactivos".
        servicio(cliente("Beto", ""), "Viejo", -5, 5, 100);
        clientes();

        String activos = texto(v(R.id.clientesActivos_container));
        String proximo = Tools.TimeInMillisToString(enDias(3).getTimeInMillis());
        assertTrue(activos, activos.startsWith("Activos|Próximo servicio|Ana|" + proximo + "|"));
        assertEquals("Inactivos||Beto|||", texto(v(R.id.clientesInactivos_container)));
    }

    @Test
    public void typingThreeLettersFiltersByNameAndAnUnknownNameOffersANewClient() {
        cita(cliente("Mariana", ""), enDias(2));
        cliente("Juan", "");
        cliente("Anabel", "");
        clientes();
        View activos = v(R.id.clientesActivos_container), inactivos = v(R.id.clientesInactivos_container);

        // Two letters do not filter, so Juan, who matches neither "an" nor anything, is still
        // listed.
        escribir(R.id.cliente_busqueda_ed, "an");
        assertTrue(texto(inactivos).contains("Juan|"));
        // "ANA" matches Mariana and Anabel regardless of case, and Juan drops out.
        escribir(R.id.cliente_busqueda_ed, "ANA");
        assertTrue(texto(activos).contains("Mariana|"));
        assertEquals("Inactivos||Anabel|||", texto(inactivos));
        // Back below three letters, the lists show everyone again.
        escribir(R.id.cliente_busqueda_ed, "ju");
        assertTrue(texto(activos).contains("Mariana|") && texto(inactivos).contains("Juan|"));
        escribir(R.id.cliente_busqueda_ed, "Pedro Gil");
        assertEquals("", texto(activos) + texto(inactivos));

        // With "Pedro Gil" matching no one, the new-client button asks to register that name and
        // opens the form with it filled in.
        click(v(R.id.cliente_btn_nuevo));
        assertEquals("Desea dar de alta al cliente Pedro Gil", dialogMessage());
        press(BUTTON_POSITIVE);
        assertEquals("Pedro Gil|", texto(v(R.id.nuevo_cliente_nombre_ed)));
    }

    @Test
    public void aNewClientIsSavedCountedAndOfferedAService() throws Exception {
        activity = main();
        click(v(R.id.main_btn_flotante));
        click(v(R.id.main_bottomMenu_btn_nuevoCliente));
        // The name is typed with spaces around it and is expected stored as "Carla Ruiz".
        escribir(R.id.nuevo_cliente_nombre_ed, " Carla Ruiz ");
        escribir(R.id.nuevo_cliente_email_ed, "carla@correo.com");
        escribir(R.id.nuevo_cliente_actividad_ed, "1234");
        click(v(R.id.nuevo_cliente_btn_aceptar));

        Cliente carla = ClienteDAO.getByNombre(db(), "Carla Ruiz");
        // The digits typed into nuevo_cliente_actividad_ed are expected back as the phone, and the
        // activity matches the "Herrado" that logIn stored.
        assertEquals("carla@correo.com 1234 Herrado", carla.getEmail() + " " + carla.getTelefono() + " " + carla.getActividad());
        // Waits until the server statistics hold 1 under key 1. Only then is the welcome dialog
        // expected.
        waitFor(() -> Integer.valueOf(1).equals(server.getEstadisticas().get(1)));
        assertTrue(dialogMessage(), dialogMessage().startsWith("Su cliente Carla Ruiz fue dado de alta."));
        press(BUTTON_POSITIVE);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NuevoServicioActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(carla.getId(), next.getIntExtra("PARAM_ID_CLIENTE", -1));

        // Back from the new service, the client's detail opens.
        shadowOf(activity).receiveResult(next, NuevoServicioActivity.RETURN_ACTIVITY, new Intent());
        idle();
        assertEquals("Carla Ruiz|", texto(v(R.id.cliente_detalle_nombre_value)));
    }

    @Test
    public void theSameNameIsRefused() {
        cliente("Ana Lopez", "ana@correo.com");
        activity = main();
        activity.loadFragmentNuevoCliente(null);
        idle();
        // Different case and a trailing space still count as the existing name. The test expects a
        // toast, still one client, and no dialog.
        escribir(R.id.nuevo_cliente_nombre_ed, "ana lopez ");
        click(v(R.id.nuevo_cliente_btn_aceptar));

        assertEquals(app.getString(R.string.msg_cliente_existente), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ClienteDAO.getAll(db()).size());
        assertNull(dialog());
    }

    @Test
    public void theDetailListsTheAgendaAndSavesAnEdit() {
        Cliente ana = cliente("Ana", "ana@correo.com");
        servicio(ana, "Herrado", 10, 15, 1500);
        Servicio recorte = servicio(ana, "Recorte", 2, 5, 800);
        servicio(cliente("Otro", ""), "Ajeno", 3, 4, 1);
        detalle(ana);

        String agenda = texto(v(R.id.cliente_detalle_servicios_container));
        // Recorte, due in 2 days, comes before Herrado, due in 10, although it was inserted later.
        // Each row shows the name, the service date and "Venc. " with the due date.
        assertTrue(agenda, agenda.startsWith("Agenda||Recorte|" + Tools.TimeInMillisToString(recorte.getFechaServicio())
                + "|Venc. " + Tools.TimeInMillisToString(recorte.getFechaVencimiento())));
        // Another client's service must not appear in this client's agenda.
        assertTrue(agenda, agenda.contains("|Herrado|") && !agenda.contains("Ajeno"));

        EditText tel = v(R.id.cliente_detalle_telefono_value);
        // The phone field is disabled until editar is pressed, and guardar saves " 5555 " trimmed
        // to "5555" and disables it again.
        assertFalse(tel.isEnabled());
        click(v(R.id.cliente_detalle_btn_editar));
        tel.setText(" 5555 ");
        click(v(R.id.cliente_detalle_btn_guardar));
        assertEquals("5555", ClienteDAO.getForId(db(), ana.getId()).getTelefono());
        assertFalse(tel.isEnabled());
    }

    @Test
    public void theAgendaHidesPaidPastAndRemovedServicesAndMarksTheRest() {
        Cliente ana = cliente("Ana", "ana@correo.com");
        Servicio[] s = {servicio(ana, "Pagado", -3, -1, 1), servicio(ana, "Quitado", 4, 5, 1),
                servicio(ana, "Adelantado", 5, 6, 1), servicio(ana, "Cancelado", 6, 7, 1), servicio(ana, "Vencido", -9, -2, 1)};
        // Each flag is set on the object and then written with ServicioDAO.update. Without the
        // update the screen would read the unflagged rows.
        s[0].setCobrado(true);
        s[1].setEliminado(true);
        s[2].setCobrado(true);
        s[3].setCancelado(true);
        s[4].setNumNotif(2);
        for (Servicio x : s) ServicioDAO.update(db(), x);
        detalle(ana);

        // Paid and in the past, or removed: neither gets a row.
        assertNull(fila("Pagado"));
        assertNull(fila("Quitado"));
        View adelantado = fila("Adelantado"), cancelado = fila("Cancelado");
        // A future service already paid is still listed, labelled "Pagado", with its notify button
        // hidden.
        assertTrue(texto(adelantado).contains("|Pagado|"));
        assertEquals(View.INVISIBLE, adelantado.findViewById(R.id.item_oblea_servicio_btn_notificar).getVisibility());
        TextView fecha = cancelado.findViewById(R.id.item_oblea_servicio_fecha);
        // A cancelled service keeps its row, with the date struck through and the remove button
        // hidden.
        assertTrue((fecha.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals(View.INVISIBLE, cancelado.findViewById(R.id.item_oblea_servicio_btn_eliminar).getVisibility());
        // An unpaid service in the past with two notices shows "Notificado x 2".
        assertTrue(texto(fila("Vencido")).contains("|Notificado x 2|"));
    }

    @Test
    public void cancellingAChargedServiceKeepsItAndMailsTheNoticeAfterTheTutorial() throws Exception {
        Cliente ana = cliente("Ana", "ana@correo.com");
        Servicio s = servicio(ana, "Herrado", 3, 6, 1500);
        detalle(ana);
        enFila("Herrado", R.id.item_oblea_servicio_btn_eliminar);
        // Confirming the removal and then answering yes to msg_cobra_el_servicio marks the service
        // cancelled instead of removing it, so it stays in the agenda.
        dialogo(R.string.msg_confirma_que, BUTTON_POSITIVE);
        dialogo(R.string.msg_cobra_el_servicio, BUTTON_POSITIVE);
        assertTrue(ServicioDAO.getForId(db(), s.getId()).isCancelado());
        assertEquals(View.INVISIBLE, fila("Herrado").findViewById(R.id.item_oblea_servicio_btn_eliminar).getVisibility());
        dialogo(R.string.msg_notificar_cliente, BUTTON_POSITIVE);

        // Yes to the notice first opens the tutorial with CANCELACION_COBRO. No mail exists until
        // the tutorial's result comes back.
        Intent tutorial = shadowOf(activity).getNextStartedActivity();
        assertEquals(TutorialNotificacionActivity.class.getName(), tutorial.getComponent().getClassName());
        assertEquals(TutorialNotificacionActivity.CANCELACION_COBRO, tutorial.getIntExtra("PARAM_TUTORIAL", -1));
        assertEquals(0, mails().length);
        shadowOf(activity).receiveResult(tutorial, 0, new Intent().putExtra("PARAM_TUTORIAL", 600));
        // The mail goes out in the background; the notice count reaching 1 marks that it was sent.
        waitFor(() -> ServicioDAO.getForId(db(), s.getId()).getNumNotif() == 1);
        String mail = lastMail();
        assertTrue(mail, mail.startsWith("To: ana@correo.com\nSubject: Aviso: servicio cancelado") && mail.contains("Herrado"));
    }

    @Test
    public void removingAServiceTakesItOffTheAgendaAndMailsTheNotice() throws Exception {
        // The cancel tutorial is turned off, so the notice goes out right after the dialogs.
        SharedPreferencesManager.setShowTutorialCancelado(app, false);
        Cliente ana = cliente("Ana", "ana@correo.com");
        Servicio s = servicio(ana, "Herrado", 3, 6, 1500);
        detalle(ana);
        enFila("Herrado", R.id.item_oblea_servicio_btn_eliminar);
        // "No" at the first confirmation leaves the service untouched.
        dialogo(R.string.msg_confirma_que, BUTTON_NEGATIVE);
        assertFalse(ServicioDAO.getForId(db(), s.getId()).isCancelado());

        enFila("Herrado", R.id.item_oblea_servicio_btn_eliminar);
        // The message of this dialog was already checked at the first attempt.
        press(BUTTON_POSITIVE);
        // "No" to msg_cobra_el_servicio marks the service removed, and it leaves the agenda.
        dialogo(R.string.msg_cobra_el_servicio, BUTTON_NEGATIVE);
        assertTrue(ServicioDAO.getForId(db(), s.getId()).isEliminado());
        assertNull(fila("Herrado"));
        dialogo(R.string.msg_notificar_cliente, BUTTON_POSITIVE);
        waitFor(() -> mails().length == 1);
        assertTrue(lastMail().startsWith("To: ana@correo.com\nSubject: Aviso: servicio cancelado"));
    }

    @Test
    public void aNoticeForAClientWithoutEmailAsksForOneAndGoesOutOncePerDay() throws Exception {
        SharedPreferencesManager.setShowTutorialAVencer(app, false);
        Cliente beto = cliente("Beto", "");
        Servicio s = servicio(beto, "Herrado", 2, 5, 900);
        detalle(beto);
        enFila("Herrado", R.id.item_oblea_servicio_btn_notificar);
        ((EditText) shadowOf(dialog()).getView()).setText("beto@");
        dialogo(R.string.debe_ingresar, BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.el_email_ingresado), ShadowToast.getTextOfLatestToast());
        ((EditText) shadowOf(dialog()).getView()).setText(" beto@correo.com ");
        dialogo(R.string.debe_ingresar, BUTTON_POSITIVE);

        // The accepted address is trimmed and saved on the client before the reminder is mailed.
        assertEquals("beto@correo.com", ClienteDAO.getForId(db(), beto.getId()).getEmail());
        waitFor(() -> ServicioDAO.getForId(db(), s.getId()).getNumNotif() == 1);
        // One more idle so that the row shows the updated count.
        idle();
        assertTrue(lastMail().startsWith("To: beto@correo.com\nSubject: Recordatorio"));
        assertTrue(texto(fila("Herrado")).contains("|Notificado x 1|"));
        // A second notice on the same day is refused with msg_podra, and the outbox still holds
        // one mail.
        enFila("Herrado", R.id.item_oblea_servicio_btn_notificar);
        assertEquals(app.getString(R.string.msg_podra), dialogMessage());
        assertEquals(1, mails().length);
    }
}
