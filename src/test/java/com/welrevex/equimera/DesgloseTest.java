/*
 * Tests of the screen that MainActivity.loadFragmentDesglose opens with three int arguments. In
 * these tests the first selects charges collected, services still due, or services overdue (0, 1,
 * 2). The second narrows charges to the week or to today (1, 2). The third steps back months (1 is
 * the previous one). Rows are seeded directly through CobroDAO and ServicioDAO. The test flattens
 * the list and the total label with AppHarness.texts, then drives charging and notices through the
 * row taps, the in-screen charge popup and AlertDialogs. Mails are awaited on the server outbox
 * and on the SendMailDAO queue.
 */
package com.welrevex.equimera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.welrevex.equimera.activity.MainActivity;
import com.welrevex.equimera.database.dao.CobroDAO;
import com.welrevex.equimera.database.dao.SendMailDAO;
import com.welrevex.equimera.database.dao.ServicioDAO;
import com.welrevex.equimera.database.model.Cliente;
import com.welrevex.equimera.database.model.Cobro;
import com.welrevex.equimera.database.model.Servicio;
import com.welrevex.equimera.util.SharedPreferencesManager;
import com.welrevex.equimera.util.Tools;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

public class DesgloseTest extends AppHarness {

    /**
     * Built once by open and kept, so later open calls swap the content inside the same
     * MainActivity.
     */
    private MainActivity activity;

    private View v(int id) { return activity.findViewById(id); }

    private void open(int categoria, int plazo, int periodo) {
        // The first open logs in and builds MainActivity; the rest reuse it.
        if (activity == null) activity = main();
        activity.loadFragmentDesglose(categoria, plazo, periodo);
        idle();
    }

    private String lista() { return texts(v(R.id.desglose_container)); }

    private String total() { return texts(v(R.id.desglose_label)) + texts(v(R.id.desglose_value)); }

    /** A charge paid at the given time, covering the given services. */
    private void cobro(Cliente cliente, long fecha, float valor, float monto, String obs, Servicio... servicios) {
        // The charge is inserted first so that it has an id, which each covered service then
        // stores along with its charged flag.
        Cobro cobro = new Cobro(cliente.getId(), fecha, valor, monto, obs);
        CobroDAO.insert(db(), cobro);
        for (Servicio servicio : servicios) {
            servicio.setCobrado(true);
            servicio.setIdCobro(cobro.getId());
            ServicioDAO.update(db(), servicio);
        }
    }

    /** Taps a listed service, says yes to "registrar cobro", types the amount and accepts. */
    private void cobrar(String servicio, String monto, String obs) {
        // Tapping an unpaid row asks msg_registrar_cobro. Yes shows the charge popup, whose amount
        // and comment fields are filled and accepted.
        click(row(v(R.id.desglose_container), servicio));
        assertEquals(app.getString(R.string.msg_registrar_cobro), dialogMessage());
        press(AlertDialog.BUTTON_POSITIVE);
        ((EditText) v(R.id.desglose_popupCobro_value_cobro)).setText(monto);
        ((EditText) v(R.id.desglose_popupCobro_value_obs)).setText(obs);
        click(v(R.id.desglose_popupCobro_btn_aceptar));
        // After accepting, the popup hides and the notify question follows. The caller answers it.
        assertEquals(View.GONE, v(R.id.desglose_popupCobro_layout).getVisibility());
        assertEquals(app.getString(R.string.desea_notificarle_al_cliente_nuevo_cobro), dialogMessage());
    }

    private void notificar(String servicio) {
        // Clicks the notify button inside the row that shows the given text.
        click(row(v(R.id.desglose_container), servicio).findViewById(R.id.item_oblea_avencer_btn_notificar));
    }

    @Test
    public void collectedChargesAreListedPerClientAndOpenTheirDetail() {
        Cliente ana = cliente("Ana Pérez", "ana@correo.com"), beto = cliente("Beto Gómez", "beto@correo.com");
        long ahora = System.currentTimeMillis();
        cobro(ana, ahora, 150, 120, "Paga el resto el lunes",
                servicio(ana, "Herraje", -2, 5, 100), servicio(ana, "Limpieza", -1, 5, 50));
        cobro(beto, ahora, 80, 80, "", servicio(beto, "Vacuna", -1, 3, 80));
        open(0, 0, 0);

        // The total adds the collected amounts, 120 + 80 = 200, not the values 150 + 80.
        assertEquals("Total cobrado $200.0", total());
        String hoy = Tools.TimeInMillisToString(ahora);
        // One row per charge: client, the client's activity "Herrado", the date and the collected
        // amount.
        assertEquals("Ana Pérez | Herrado | " + hoy + " | $120.0 | Beto Gómez | Herrado | " + hoy + " | $80.0", lista());

        click(row(v(R.id.desglose_container), "$120.0"));
        assertEquals(View.VISIBLE, v(R.id.desglose_popup_layout).getVisibility());
        // The popup shows the value, the collected amount and the comment of the charge that was
        // tapped.
        assertEquals("$ 150.0 | $ 120.0 | Paga el resto el lunes", texts(v(R.id.desglose_popup_montoEst_value)) + " | "
                + texts(v(R.id.desglose_popup_montoCobrado_value)) + " | " + texts(v(R.id.desglose_popup_obs_value)));
        String servicios = texts(v(R.id.desglose_popup_scroll));
        // Limpieza, dated 1 day ago, is listed before Herraje, dated 2 days ago, so the newest
        // service comes first.
        assertTrue(servicios, servicios.matches("Limpieza \\| .* \\| \\$50\\.0 \\| Herraje \\| .* \\| \\$100\\.0"));

        click(v(R.id.desglose_popup_btn_cerrar));
        assertEquals(View.GONE, v(R.id.desglose_popup_layout).getVisibility());
        click(row(v(R.id.desglose_container), "$80.0"));
        assertEquals("$ 80.0", texts(v(R.id.desglose_popup_montoCobrado_value)));
        assertTrue(texts(v(R.id.desglose_popup_scroll)).matches("Vacuna \\| .* \\| \\$80\\.0"));
    }

    @Test
    public void theWeekAndTodayPagesKeepOnlyTheirCharges() {
        Cliente ana = cliente("Ana Pérez", "ana@correo.com");
        long ahora = System.currentTimeMillis();
        cobro(ana, ahora, 50, 50, "");
        cobro(ana, ahora - 3 * DIA, 30, 30, "");
        cobro(ana, ahora - 8 * DIA, 20, 20, "");
        // The week page keeps today's 50 and the 3-day-old 30 (80) and drops the 8-day-old 20. The
        // today page keeps only the 50.
        open(0, 1, 0);
        assertEquals("Total cobrado $80.0", total());
        open(0, 2, 0);
        assertEquals("Total cobrado $50.0", total());
    }

    @Test
    public void anEarlierMonthPageListsThatMonthsCharges() {
        Cliente ana = cliente("Ana Pérez", "ana@correo.com");
        Calendar mesAnterior = Calendar.getInstance();
        mesAnterior.add(Calendar.MONTH, -1);
        // Day 15 at noon exists in every month and stays clear of midnight, so this charge falls
        // inside the previous month in every time zone.
        mesAnterior.set(Calendar.DAY_OF_MONTH, 15);
        mesAnterior.set(Calendar.HOUR_OF_DAY, 12);
        cobro(ana, mesAnterior.getTimeInMillis(), 20, 20, "");
        cobro(ana, System.currentTimeMillis(), 50, 50, "");

        open(0, 0, 1);
        assertEquals("Total cobrado $20.0", total());
        assertTrue(lista(), lista().contains(Tools.TimeInMillisToString(mesAnterior.getTimeInMillis())));
        open(0, 0, 0);
        assertEquals("Total cobrado $50.0", total());

        // Paid services are found by the month, and the day, of their payment.
        Servicio vacuna = servicio(ana, "Vacuna", -40, -35, 20);
        vacuna.setCobrado(true);
        vacuna.setFechaPago(mesAnterior.getTimeInMillis());
        ServicioDAO.update(db(), vacuna);
        assertEquals(1, ServicioDAO.getAllCobradoOrderByFechaServicio(db(), mesAnterior.get(Calendar.MONTH)).size());
        assertEquals(1, ServicioDAO.getAllCobradoOrderByFechaServicio(db(), mesAnterior.get(Calendar.MONTH), 15).size());
    }

    @Test
    public void upcomingAndOverdueServicesAreListedPerClientWithTheirTotals() {
        Cliente ana = cliente("Ana Pérez", "ana@correo.com"), beto = cliente("Beto Gómez", "beto@correo.com");
        servicio(ana, "Herraje", -1, 5, 100);
        servicio(ana, "Vacuna", -10, -3, 40);
        servicio(beto, "Limpieza", 0, 10, 60);
        Servicio cobrado = servicio(beto, "Desparasitado", -1, 4, 999);
        // Desparasitado is paid through a charge, so it leaves the pending lists.
        cobro(beto, System.currentTimeMillis(), 999, 999, "", cobrado);

        open(1, 0, 0);
        // Still due and unpaid: Herraje 100 + Limpieza 60 = 160. Vacuna, due 3 days ago, is
        // counted only under overdue.
        assertEquals("Total a vencer $160.0", total());
        String lista = lista();
        assertTrue(lista, lista.matches("Ana Pérez \\| Herraje \\| .* \\| Beto Gómez \\| Limpieza \\| .*"));
        assertFalse(lista, lista.contains("Vacuna") || lista.contains("Desparasitado"));

        open(2, 0, 0);
        assertEquals("Total vencido $40.0", total());
        // An overdue row shows client, service, "$ 40.0", the due date and a "Notificar" button.
        assertTrue(lista(), lista().matches("Ana Pérez \\| Vacuna \\| \\$ 40\\.0 \\| "
                + Tools.TimeInMillisToString(System.currentTimeMillis() - 3 * DIA) + " \\| Notificar"));
    }

    @Test
    public void theNameFilterStartsAtThreeLettersAndIgnoresCase() {
        Cliente ana = cliente("Ana Pérez", "ana@correo.com"), beto = cliente("Beto Gómez", "beto@correo.com");
        servicio(ana, "Herraje", -1, 5, 100);
        servicio(beto, "Limpieza", 0, 10, 60);
        open(1, 0, 0);
        EditText busqueda = (EditText) v(R.id.desglose_busqueda_ed);

        // "be" is under three letters and does not filter. "BET" keeps only Beto, case aside, and
        // the total follows: 60.
        busqueda.setText("be");
        assertTrue(lista().contains("Ana Pérez") && lista().contains("Beto Gómez"));
        busqueda.setText("BET");
        assertEquals("Total a vencer $60.0", total());
        assertFalse(lista(), lista().contains("Ana"));
        // Three letters that match no one empty the list. Dropping back to two shows both again
        // with the full 160.
        busqueda.setText("xyz");
        assertEquals("", lista());
        busqueda.setText("xy");
        assertEquals("Total a vencer $160.0", total());
        assertTrue(lista().contains("Ana Pérez") && lista().contains("Beto Gómez"));
    }

    @Test
    public void chargingAListedServiceWithTheNoticeMailsTheReceiptAndItsCopy() throws Exception {
        SharedPreferencesManager.setShowTutorialCobro(app, false);
        Cliente ana = cliente("Ana Pérez", "ana@correo.com");
        Servicio vacuna = servicio(ana, "Vacuna", -10, -3, 40);
        open(2, 0, 0);
        cobrar("Vacuna", "35", "resto el lunes");
        // After yes to the notice, the dialog's view is a CheckBox that asks for a copy to the
        // user.
        CheckBox conCopia = (CheckBox) shadowOf(dialog()).getView();
        conCopia.performClick();
        assertTrue(conCopia.isChecked());
        press(AlertDialog.BUTTON_POSITIVE);

        Cobro cobro = CobroDAO.getAllOrderByFechaCobro(db()).get(0);
        // The charge keeps the service value 40 and the typed 35, and the service now points to
        // it. The overdue total falls to 0.
        assertEquals("40.0 35.0", cobro.getValor() + " " + cobro.getMontoCobrado());
        assertEquals(cobro.getId(), ServicioDAO.getForId(db(), vacuna.getId()).getIdCobro());
        assertEquals("Total vencido $0.0", total());
        assertEquals(app.getString(R.string.msg_su_cobro_ha), ShadowToast.getTextOfLatestToast());

        // Two mails, and the SendMailDAO queue empty once both have gone out. The first file name
        // ends in "-cobro.txt". The last is the copy to the logged-in address.
        waitFor(() -> mails().length == 2 && SendMailDAO.getAll(db()).isEmpty());
        assertTrue(mails()[0].getName().endsWith("-cobro.txt"));
        String copia = lastMail();
        assertTrue(copia, copia.startsWith("To: yo@equimera.com\nSubject: Copia: Comprobante de cobro")
                && copia.contains("Enviado a ana@correo.com") && copia.contains("- Vacuna")
                && copia.contains("Cobrado: $ 35.0") && copia.contains("Comentarios: resto el lunes"));
    }

    @Test
    public void chargingWithoutTheNoticeStoresTheFullValueAndMailsNothing() throws Exception {
        Cliente ana = cliente("Ana Pérez", "ana@correo.com");
        Servicio herraje = servicio(ana, "Herraje", -1, 5, 100);
        open(1, 0, 0);
        click(row(v(R.id.desglose_container), "Herraje"));
        // "No" to msg_registrar_cobro leaves the popup hidden and charges nothing.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(View.GONE, v(R.id.desglose_popupCobro_layout).getVisibility());

        // "12,5" with a comma is refused with msg_monto_invalido only after the notice question is
        // answered, and nothing is stored.
        cobrar("Herraje", "12,5", "");
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(app.getString(R.string.msg_monto_invalido), ShadowToast.getTextOfLatestToast());
        assertTrue(CobroDAO.getAllOrderByFechaCobro(db()).isEmpty());
        assertFalse(ServicioDAO.getForId(db(), herraje.getId()).isCobrado());

        // An empty amount stores the full value 100. The paid service then leaves the pending
        // list.
        cobrar("Herraje", "", "");
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(100f, CobroDAO.getAllOrderByFechaCobro(db()).get(0).getMontoCobrado(), 0);
        assertTrue(ServicioDAO.getForId(db(), herraje.getId()).isCobrado());
        assertEquals("", lista());
        // After background work ends, neither a queued mail nor a sent one exists, since the
        // notice was declined.
        waitForTasks();
        assertEquals(0, SendMailDAO.getAll(db()).size() + mails().length);
    }

    @Test
    public void aClientWithoutEmailIsAskedForOneBeforeTheNotice() throws Exception {
        SharedPreferencesManager.setShowTutorialCobro(app, false);
        Cliente beto = cliente("Beto Gómez", "");
        servicio(beto, "Limpieza", 0, 10, 60);
        open(1, 0, 0);
        cobrar("Limpieza", "", "");
        press(AlertDialog.BUTTON_POSITIVE);
        // Yes to the notice for a client with no email asks for one. "beto-correo" is refused with
        // a toast and no charge is stored.
        assertEquals(app.getString(R.string.msg_debe_ingresar_mail_para_completar), dialogMessage());
        ((EditText) shadowOf(dialog()).getView()).setText("beto-correo");
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.msg_email_incorrecto), ShadowToast.getTextOfLatestToast());
        assertTrue(CobroDAO.getAllOrderByFechaCobro(db()).isEmpty());

        cobrar("Limpieza", "", "");
        press(AlertDialog.BUTTON_POSITIVE);
        ((EditText) shadowOf(dialog()).getView()).setText("beto@correo.com");
        press(AlertDialog.BUTTON_POSITIVE);
        // With a valid address the charge is stored at the full 60, and the receipt goes to that
        // address.
        assertEquals(60f, CobroDAO.getAllOrderByFechaCobro(db()).get(0).getMontoCobrado(), 0);
        waitFor(() -> mails().length == 1);
        assertTrue(lastMail().startsWith("To: beto@correo.com\nSubject: Comprobante de cobro"));
    }

    @Test
    public void aReminderReachesTheClientOnlyOnceADay() throws Exception {
        SharedPreferencesManager.setShowTutorialAVencer(app, false);
        SharedPreferencesManager.setShowTutorialVencido(app, false);
        Cliente ana = cliente("Ana Pérez", "ana@correo.com"), beto = cliente("Beto Gómez", "");
        Servicio herraje = servicio(ana, "Herraje", -1, 5, 100);
        Servicio vacuna = servicio(ana, "Vacuna", -10, -3, 40);
        // Vacuna already had one notice 2 days ago, so another is allowed today.
        vacuna.setNumNotif(1);
        vacuna.setLastNotif(System.currentTimeMillis() - 2 * DIA);
        ServicioDAO.update(db(), vacuna);
        Servicio limpieza = servicio(beto, "Limpieza", -10, -2, 60);

        open(1, 0, 0);
        notificar("Herraje");
        waitFor(() -> lista().contains("Notificado"));
        assertEquals(1, ServicioDAO.getForId(db(), herraje.getId()).getNumNotif());
        assertTrue(lastMail(), lastMail().startsWith("To: ana@correo.com\nSubject: Recordatorio")
                && lastMail().contains("Herraje"));
        // A second reminder on the same day shows msg_podra and sends nothing, so the outbox keeps
        // one mail.
        notificar("Herraje");
        assertEquals(app.getString(R.string.msg_podra), dialogMessage());
        waitForTasks();
        assertEquals(1, mails().length);

        open(2, 0, 0);
        notificar("Vacuna");
        // Vacuna's second notice raises the count to 2, under the overdue subject.
        waitFor(() -> texts(row(v(R.id.desglose_container), "Vacuna")).contains("Notificado x 2"));
        assertTrue(lastMail(), lastMail().contains("Subject: Aviso: servicio vencido"));
        // Beto has no email: tapping notify sends no mail, and the count stays 0.
        notificar("Limpieza");
        waitForTasks();
        assertEquals(2, mails().length);
        assertEquals(0, ServicioDAO.getForId(db(), limpieza.getId()).getNumNotif());
    }
}
