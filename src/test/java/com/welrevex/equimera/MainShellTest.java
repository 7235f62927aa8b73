/*
 * Drives MainActivity under Robolectric through its navigation shell: the side drawer, the
 * floating button's bottom menu, the chain of back presses, the work done at start-up and the
 * profile screen. The current screen is whichever fragment sits in fragment_container, and
 * launched activities are read from the shadow activity's queue of started intents. Each test
 * builds its own data before calling main(), because some checks depend on what exists when the
 * activity starts.
 */
package com.welrevex.equimera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.welrevex.equimera.activity.DemoActivity;
import com.welrevex.equimera.activity.MainActivity;
import com.welrevex.equimera.activity.NuevoServicioActivity;
import com.welrevex.equimera.database.dao.CobroDAO;
import com.welrevex.equimera.database.dao.SendMailDAO;
import com.welrevex.equimera.database.model.Cliente;
import com.welrevex.equimera.database.model.Cobro;
import com.welrevex.equimera.database.model.SendMail;
import com.welrevex.equimera.database.model.Servicio;
import com.welrevex.equimera.fragment.ClientesFragment;
import com.welrevex.equimera.fragment.HomeFragment;
import com.welrevex.equimera.fragment.NuevoClienteFragment;
import com.welrevex.equimera.fragment.NuevoCobroFragment;
import com.welrevex.equimera.fragment.PerfilFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MainShellTest extends AppHarness {

    /**
     * Returns the fragment attached to the main container; a null result makes the instanceof
     * checks fail.
     */
    private static Fragment screen(MainActivity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Clicks the drawer row at the given position through the list's shadow, then calls idle() so
     * the resulting fragment change is processed before the caller checks the screen.
     */
    private static void drawer(MainActivity activity, int position) {
        shadowOf((ListView) activity.findViewById(R.id.lista_drawer)).performItemClick(position);
        idle();
    }

    @Test
    public void theDrawerOpensEachScreen() {
        MainActivity activity = main();
        assertTrue(screen(activity) instanceof HomeFragment);
        drawer(activity, 1);
        assertTrue(screen(activity) instanceof ClientesFragment);
        drawer(activity, 2);
        assertTrue(screen(activity) instanceof PerfilFragment);
        drawer(activity, 0);
        assertTrue(screen(activity) instanceof HomeFragment);
        drawer(activity, 3);
        assertEquals(DemoActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theBottomMenuAsksForAClientOutsideItsDetail() {
        Cliente cliente = cliente("Marta", "marta@correo.com");
        MainActivity activity = main();
        View menu = activity.findViewById(R.id.main_bottomMenu_container);
        click(activity.findViewById(R.id.main_btn_flotante));
        assertEquals(View.VISIBLE, menu.getVisibility());

        // Outside a client's detail, new service closes the menu, shows a toast asking for a
        // client and switches to the client list; the service screen starts only once a row is
        // tapped.
        click(activity.findViewById(R.id.main_bottomMenu_btn_nuevoServicio));
        assertEquals(View.GONE, menu.getVisibility());
        assertEquals(app.getString(R.string.msg_seleccione_cliente), ShadowToast.getTextOfLatestToast());
        assertTrue(screen(activity) instanceof ClientesFragment);
        click(clientRow(activity));
        Intent servicio = shadowOf(activity).getNextStartedActivity();
        assertEquals(NuevoServicioActivity.class.getName(), servicio.getComponent().getClassName());
        // The -1 default makes a missing client id extra fail the comparison.
        assertEquals(cliente.getId(), servicio.getIntExtra(NuevoServicioActivity.PARAM_ID_CLIENTE, -1));

        // The new charge entry follows the same route but with its own toast, and the chosen
        // client opens NuevoCobroFragment instead of starting an activity.
        click(activity.findViewById(R.id.main_btn_flotante));
        click(activity.findViewById(R.id.main_bottomMenu_btn_nuevoCobro));
        assertEquals(app.getString(R.string.msg_seleccione_cliente_cobro), ShadowToast.getTextOfLatestToast());
        click(clientRow(activity));
        assertTrue(screen(activity) instanceof NuevoCobroFragment);

        // Inside a client's detail the new charge is for that client at once.
        activity.loadFragmentDetalleCliente(cliente.getId());
        idle();
        click(activity.findViewById(R.id.main_btn_flotante));
        click(activity.findViewById(R.id.main_bottomMenu_btn_nuevoServicio));
        // From the detail screen the service activity is started for a result, so it is read from
        // the for-result queue rather than the plain one.
        assertEquals(cliente.getId(), shadowOf(activity).getNextStartedActivityForResult()
                .intent.getIntExtra(NuevoServicioActivity.PARAM_ID_CLIENTE, -1));

        // New client needs no client choice and opens its fragment directly.
        click(activity.findViewById(R.id.main_btn_flotante));
        click(activity.findViewById(R.id.main_bottomMenu_btn_nuevoCliente));
        assertTrue(screen(activity) instanceof NuevoClienteFragment);
    }

    /**
     * Takes the last row of the inactive clients container; the tests that use it have only one
     * client, which is expected to land there.
     */
    private static View clientRow(MainActivity activity) {
        ViewGroup rows = (ViewGroup) activity.findViewById(R.id.clientesInactivos_container);
        return rows.getChildAt(rows.getChildCount() - 1);
    }

    @Test
    public void backClosesTheMenuThenGoesHomeThenAsksToExit() {
        MainActivity activity = main();
        click(activity.findViewById(R.id.main_btn_flotante));
        // The first back only closes the open menu, with no exit dialog.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.main_bottomMenu_container).getVisibility());
        assertNull(dialog());

        activity.loadFragmentDetalleCliente(cliente("Marta", "").getId());
        idle();
        // From a client's detail, back leads to the client list, the next back leads home, and
        // only back at home asks whether to exit.
        activity.onBackPressed();
        idle();
        assertTrue(screen(activity) instanceof ClientesFragment);
        activity.onBackPressed();
        idle();
        assertTrue(screen(activity) instanceof HomeFragment);

        activity.onBackPressed();
        assertEquals(app.getString(R.string.desea_salir), dialogMessage());
        // The negative answer keeps the activity running; repeating back and answering positive
        // finishes it.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theStartPurgesOldChargesAndSendsPendingMails() throws Exception {
        logIn();
        Cliente cliente = cliente("Marta", "marta@correo.com");
        long ahora = System.currentTimeMillis();
        // Worked case: a charge 151 days old is expected to be removed at start-up and one 140
        // days old kept, so one charge of 20 remains.
        CobroDAO.insert(db(), new Cobro(cliente.getId(), ahora - 151 * DIA, 10, 10, ""));
        CobroDAO.insert(db(), new Cobro(cliente.getId(), ahora - 140 * DIA, 20, 20, ""));
        // The first pending mail points at the kept charge through its id; the second uses -1 for
        // the charge and is linked to the Corte service through setIdSendServicio.
        int idCobro = CobroDAO.getLastId(db());
        SendMailDAO.insert(db(), new SendMail(7, cliente.getId(), idCobro, "marta@correo.com", 5, false, false, null));
        SendMailDAO.insert(db(), new SendMail(7, cliente.getId(), -1, "marta@correo.com", 1, false, false, null));
        Servicio servicio = servicio(cliente, "Corte", 2, 9, 35);
        servicio.setIdSendServicio(SendMailDAO.getLastId(db()));
        com.welrevex.equimera.database.dao.ServicioDAO.update(db(), servicio);

        main();
        // Sending finishes some time after main() returns, so the test polls until the mail table
        // is empty, then expects one sent mail for each of the two pending rows.
        waitFor(() -> SendMailDAO.getAll(db()).isEmpty());
        assertEquals(2, mails().length);
        assertEquals(1, CobroDAO.getAllOrderByFechaCobro(db()).size());
        assertEquals(20f, CobroDAO.getAllOrderByFechaCobro(db()).get(0).getValor(), 0);
    }

    @Test
    public void theProfileShowsTheLoggedInUser() {
        // The name, email and activity are expected without a logIn() call in this test.
        MainActivity activity = main();
        drawer(activity, 2);
        assertEquals("Laura", ((TextView) activity.findViewById(R.id.perfil_nombre_value)).getText().toString());
        assertEquals("yo@equimera.com", ((TextView) activity.findViewById(R.id.perfil_email_value)).getText().toString());
        assertEquals("Herrado", ((TextView) activity.findViewById(R.id.perfil_actividad_value)).getText().toString());
    }
}
