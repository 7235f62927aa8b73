/*
 * Exercises the new-charge screen opened for one client: listing unpaid services, ticking them to
 * build a total, accepting a full or partial charge with or without notice, and removing a service
 * through the confirm, charge-anyway and notify dialogs. Each test seeds the same client and
 * services through open(), and some first switch off a tutorial preference so the notice goes out
 * directly instead of through TutorialNotificacionActivity. Stored results are read back through
 * the DAOs and outgoing mail through mails() and lastMail().
 */
package com.welrevex.equimera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.welrevex.equimera.activity.MainActivity;
import com.welrevex.equimera.activity.TutorialNotificacionActivity;
import com.welrevex.equimera.database.dao.ClienteDAO;
import com.welrevex.equimera.database.dao.CobroDAO;
import com.welrevex.equimera.database.dao.SendMailDAO;
import com.welrevex.equimera.database.dao.ServicioDAO;
import com.welrevex.equimera.database.model.Cliente;
import com.welrevex.equimera.database.model.Cobro;
import com.welrevex.equimera.database.model.Servicio;
import com.welrevex.equimera.util.SharedPreferencesManager;
import com.welrevex.equimera.util.Tools;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class NuevoCobroTest extends AppHarness {

    /**
     * Set by open(), which each test calls once before touching the screen.
     */
    private MainActivity activity;
    private Cliente ana;
    private Servicio herraje, vacuna, limpieza;

    /** Ana with three unpaid services (one overdue) and a paid one, on the new charge screen. */
    private void open(String email) {
        // The email is a parameter so one test can start from a client with an empty address.
        ana = cliente("Ana Pérez", email);
        herraje = servicio(ana, "Herraje", -1, 5, 100);
        vacuna = servicio(ana, "Vacuna", -10, -3, 40);
        limpieza = servicio(ana, "Limpieza", 0, 10, 60);
        // This service is saved as charged and must not appear in the list at all.
        Servicio pagado = servicio(ana, "Desparasitado", -20, -15, 999);
        pagado.setCobrado(true);
        ServicioDAO.update(db(), pagado);
        activity = main();
        activity.loadFragmentNuevoCobro(ana.getId());
        idle();
    }

    private View v(int id) { return activity.findViewById(id); }

    /**
     * Reads the list and the selected total as rendered text, so assertions compare strings such
     * as "$ 140.0".
     */
    private String lista() { return texts(v(R.id.nuevo_cobro_lista_servicios)); }

    private View fila(String servicio) { return row(v(R.id.nuevo_cobro_lista_servicios), servicio); }

    private void marcar(String servicio) { click(fila(servicio).findViewById(R.id.item_oblea_nuevoCobro_check)); }

    private String seleccion() { return texts(v(R.id.nuevo_cobro_value_seleccion)); }

    /** Taps remove on the service, confirms, and answers "¿lo cobra?". */
    private void eliminar(String servicio, int cobra) {
        click(fila(servicio).findViewById(R.id.item_oblea_nuevoCobro_btn_eliminar));
        assertEquals(app.getString(R.string.msg_confirma_que), dialogMessage());
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.msg_cobra_el_servicio), dialogMessage());
        press(cobra);
        assertEquals(app.getString(R.string.msg_notificar_cliente), dialogMessage());
    }

    @Test
    public void aChargeOfThePickedServicesIsStoredAndMailedWithACopy() throws Exception {
        SharedPreferencesManager.setShowTutorialCobro(app, false);
        open("ana@correo.com");
        // Worked order: the services are expected in ascending order of their fourth argument,
        // Vacuna -3, Herraje 5, Limpieza 10, with the charged Desparasitado left out.
        assertTrue(lista(), lista().matches("Vacuna .* Herraje .* Limpieza .*") && !lista().contains("Desparasitado"));
        assertEquals("$ 0.0", seleccion());

        marcar("Herraje");
        marcar("Limpieza");
        marcar("Vacuna");
        // Worked total: 100 + 60 + 40 = 200, and unticking Limpieza leaves 100 + 40 = 140.
        assertEquals("$ 200.0", seleccion());
        marcar("Limpieza");
        assertEquals("$ 140.0", seleccion());
        ((EditText) v(R.id.nuevo_cobro_value_obs)).setText("gracias");
        click(v(R.id.nuevo_cobro_btn_aceptar));
        assertEquals(app.getString(R.string.desea_notificarle_al_cliente_nuevo_cobro), dialogMessage());
        ((CheckBox) shadowOf(dialog()).getView()).performClick();
        press(AlertDialog.BUTTON_POSITIVE);

        Cobro cobro = CobroDAO.getAllOrderByFechaCobro(db()).get(0);
        // With no amount typed, both stored amounts equal the 140 selected, and both ticked
        // services get the new charge's id.
        assertEquals("140.0 140.0", cobro.getValor() + " " + cobro.getMontoCobrado());
        assertEquals(cobro.getId(), ServicioDAO.getForId(db(), herraje.getId()).getIdCobro());
        assertEquals(cobro.getId(), ServicioDAO.getForId(db(), vacuna.getId()).getIdCobro());
        // Only Limpieza stays in the list and the selected total returns to zero.
        assertEquals("Limpieza | " + Tools.TimeInMillisToString(limpieza.getFechaVencimiento()) + " | $60.0 | Eliminar", lista());
        assertEquals("$ 0.0", seleccion());

        // Two mails are expected, the client's receipt first with a name ending in -cobro.txt and
        // the copy last.
        waitFor(() -> mails().length == 2 && SendMailDAO.getAll(db()).isEmpty());
        assertTrue(mails()[0].getName().endsWith("-cobro.txt"));
        String copia = lastMail();
        assertTrue(copia, copia.startsWith("To: yo@equimera.com\nSubject: Copia: Comprobante de cobro")
                && copia.contains("Enviado a ana@correo.com") && copia.contains("- Herraje") && copia.contains("- Vacuna")
                && copia.contains("Total: $ 140.0") && copia.contains("Comentarios: gracias"));
    }

    @Test
    public void nothingPickedIsRefusedAndAPartialChargeWithoutNoticeMailsNothing() throws Exception {
        open("ana@correo.com");
        click(v(R.id.nuevo_cobro_btn_aceptar));
        assertEquals(app.getString(R.string.msg_no_ha_seleccionado_servicio), ShadowToast.getTextOfLatestToast());
        assertNull(dialog());

        marcar("Herraje");
        ((EditText) v(R.id.nuevo_cobro_value_cobro)).setText("12,5");
        click(v(R.id.nuevo_cobro_btn_aceptar));
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(app.getString(R.string.msg_monto_invalido), ShadowToast.getTextOfLatestToast());
        assertTrue(CobroDAO.getAllOrderByFechaCobro(db()).isEmpty());
        assertEquals("$ 100.0", seleccion());

        ((EditText) v(R.id.nuevo_cobro_value_cobro)).setText("25");
        click(v(R.id.nuevo_cobro_btn_aceptar));
        press(AlertDialog.BUTTON_NEGATIVE);
        // Worked partial charge: 25 is stored as charged against a value of 100, the service is
        // still marked charged and the amount field is cleared.
        Cobro cobro = CobroDAO.getAllOrderByFechaCobro(db()).get(0);
        assertEquals("100.0 25.0", cobro.getValor() + " " + cobro.getMontoCobrado());
        assertTrue(ServicioDAO.getForId(db(), herraje.getId()).isCobrado());
        assertEquals("", texts(v(R.id.nuevo_cobro_value_cobro)));
        // After all tasks finish, no mail is queued or sent, since the notice was declined.
        waitForTasks();
        assertEquals(0, SendMailDAO.getAll(db()).size() + mails().length);
    }

    @Test
    public void aServiceChargedAnywayStaysCancelledAndTheClientIsNotified() throws Exception {
        // With this tutorial switched off, answering yes to notify sends the cancellation notice
        // at once.
        SharedPreferencesManager.setShowTutorialCanceladoCobro(app, false);
        open("ana@correo.com");
        eliminar("Herraje", AlertDialog.BUTTON_POSITIVE);
        Servicio guardado = ServicioDAO.getForId(db(), herraje.getId());
        // Charging a removed service anyway marks it cancelled but not deleted, so its row stays
        // with struck-through text and a hidden remove button.
        assertTrue(guardado.isCancelado() && !guardado.isEliminado());
        View fila = fila("Herraje");
        assertTrue((((TextView) fila.findViewById(R.id.item_oblea_nuevoCobro_servicio)).getPaintFlags()
                & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals(View.INVISIBLE, fila.findViewById(R.id.item_oblea_nuevoCobro_btn_eliminar).getVisibility());

        press(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> mails().length == 1);
        assertTrue(lastMail(), lastMail().startsWith("To: ana@correo.com\nSubject: Aviso: servicio cancelado")
                && lastMail().contains("Herraje"));
        waitForTasks();
    }

    @Test
    public void theCancellationNoticeIsSentOnlyWhenItsTutorialIsContinued() throws Exception {
        open("ana@correo.com");
        ShadowActivity pantalla = shadowOf(activity);
        eliminar("Herraje", AlertDialog.BUTTON_POSITIVE);
        press(AlertDialog.BUTTON_POSITIVE);
        // With the tutorial preference left on, the notice goes through the tutorial activity,
        // started for a result with 600 for a service that is still charged.
        Intent tutorial = pantalla.getNextStartedActivityForResult().intent;
        assertEquals(TutorialNotificacionActivity.class.getName(), tutorial.getComponent().getClassName());
        assertEquals(600, tutorial.getIntExtra("PARAM_TUTORIAL", -1));
        assertEquals(0, mails().length);
        // Answering with RESULT_CANCELED and the same 600 extra leads to the notice mail.
        pantalla.receiveResult(tutorial, Activity.RESULT_CANCELED, new Intent().putExtra("PARAM_TUTORIAL", 600));
        waitFor(() -> mails().length == 1);
        assertTrue(lastMail(), lastMail().contains("Subject: Aviso: servicio cancelado") && lastMail().contains("Herraje"));
        waitForTasks();

        // A service not charged uses 500, and a result code of 1 with that extra leaves the mail
        // count at one.
        eliminar("Vacuna", AlertDialog.BUTTON_NEGATIVE);
        press(AlertDialog.BUTTON_POSITIVE);
        tutorial = pantalla.getNextStartedActivityForResult().intent;
        assertEquals(500, tutorial.getIntExtra("PARAM_TUTORIAL", -1));
        pantalla.receiveResult(tutorial, 1, new Intent().putExtra("PARAM_TUTORIAL", 500));
        waitForTasks();
        assertEquals(1, mails().length);
    }

    @Test
    public void aClientWithoutEmailIsAskedForOneAndItIsSavedForTheCancellationNotice() throws Exception {
        SharedPreferencesManager.setShowTutorialCancelado(app, false);
        open("");
        // Declining to charge marks the service deleted and drops it from the list.
        eliminar("Limpieza", AlertDialog.BUTTON_NEGATIVE);
        assertTrue(ServicioDAO.getForId(db(), limpieza.getId()).isEliminado());
        assertFalse(lista().contains("Limpieza"));
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.debe_ingresar), dialogMessage());
        AlertDialog pedido = dialog();
        ((EditText) shadowOf(pedido).getView()).setText("ana-correo");
        // An address without @ is refused with a toast and a new prompt is shown in place of the
        // first.
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.el_email_ingresado), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog() != pedido && dialog().isShowing());

        ((EditText) shadowOf(dialog()).getView()).setText("ana@correo.com");
        press(AlertDialog.BUTTON_POSITIVE);
        // The valid address is saved on the client before the notice is mailed to it.
        assertEquals("ana@correo.com", ClienteDAO.getForId(db(), ana.getId()).getEmail());
        waitFor(() -> mails().length == 1);
        assertTrue(lastMail(), lastMail().startsWith("To: ana@correo.com\nSubject: Aviso: servicio cancelado"));
        waitForTasks();
    }

    @Test
    public void theTotalFollowsTheTicksShownAfterAServiceIsRemoved() {
        // The list comes back unticked, so the removed Vacuna must not stay selected and charged.
        open("ana@correo.com");
        marcar("Herraje");
        marcar("Vacuna");
        assertEquals("$ 140.0", seleccion());
        eliminar("Vacuna", AlertDialog.BUTTON_NEGATIVE);
        press(AlertDialog.BUTTON_NEGATIVE);
        // Worked case: the ticks are cleared after the removal, so the total drops from 140 to 0
        // and ticking Herraje again gives 100, not 140.
        assertEquals("$ 0.0", seleccion());
        marcar("Herraje");
        assertEquals("$ 100.0", seleccion());
    }
}
