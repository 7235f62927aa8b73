/*
 * Checks the home screen's pager of monthly pages by seeding charges and services for one client,
 * starting the main activity and reading the totals shown on each tile. A page is found by the
 * label on its month tile, not by its position in the pager. The first test also taps tiles to
 * open the breakdown view and comes back with back. The second test checks that the week and today
 * tiles use a window counted back from now.
 */
package com.welrevex.equimera;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.welrevex.equimera.activity.MainActivity;
import com.welrevex.equimera.database.dao.CobroDAO;
import com.welrevex.equimera.database.dao.ServicioDAO;
import com.welrevex.equimera.database.model.Cliente;
import com.welrevex.equimera.database.model.Cobro;
import com.welrevex.equimera.database.model.Servicio;
import com.welrevex.equimera.util.Constantes;
import com.welrevex.equimera.util.Tools;

import org.junit.Test;

import java.util.Calendar;

public class HomeTest extends AppHarness {

    /**
     * Casts the view with that id under root to TextView, so an id that is missing or is not a
     * text view fails the test with an exception rather than a false comparison.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The home page whose month tile names the given month. */
    private static View page(MainActivity activity, int mes) {
        // Matching by label keeps the tests independent of where the adapter puts the current
        // month; only pages the pager already holds as children are searched, so a month whose
        // page is not built ends in the AssertionError below.
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (text(pager.getChildAt(i), R.id.home_oblea_cobrado_mes_label).equals(Constantes.MESES[mes])) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page for " + Constantes.MESES[mes]);
    }

    /**
     * The charge's last three arguments are monto, monto and an empty string, so its first amount
     * and its second amount are equal; the client is returned so later records can be tied to its
     * id.
     */
    private Cliente conCobro(long fechaPago, float monto) {
        Cliente cliente = cliente("Marta", "marta@correo.com");
        CobroDAO.insert(db(), new Cobro(cliente.getId(), fechaPago, monto, monto, ""));
        return cliente;
    }

    @Test
    public void theHomeShowsTheTotalsAndEachTileOpensItsBreakdown() {
        logIn();
        // Pinning day 15 at noon and then going back one month puts the charge well inside the
        // previous month, away from month edges and midnight, whatever today is; in January
        // Calendar.add rolls the year back as well.
        Calendar anterior = Calendar.getInstance();
        anterior.set(Calendar.DAY_OF_MONTH, 15);
        anterior.set(Calendar.HOUR_OF_DAY, 12);
        anterior.add(Calendar.MONTH, -1);
        Cliente cliente = conCobro(System.currentTimeMillis(), 100);
        CobroDAO.insert(db(), new Cobro(cliente.getId(), anterior.getTimeInMillis(), 25, 25, ""));
        // The test expects Corte's 30 on the overdue tile and Tinte's 70 on the due tile, while
        // Peinado's 500 is saved as charged and must appear on neither.
        servicio(cliente, "Corte", -5, -2, 30);
        servicio(cliente, "Tinte", 1, 5, 70);
        Servicio pagado = servicio(cliente, "Peinado", -1, 3, 500);
        pagado.setCobrado(true);
        ServicioDAO.update(db(), pagado);

        MainActivity activity = main();
        // The adapter is expected to hold five monthly pages.
        assertEquals(5, ((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getCount());
        View actual = page(activity, Tools.getMes());
        // Only today's 100 counts for the month, week and day; the 25, dated at least two weeks
        // back, falls outside the week as well.
        assertEquals("$ 100.0", text(actual, R.id.home_oblea_cobrado_mes_value));
        assertEquals("$ 100.0", text(actual, R.id.home_oblea_cobrado_semana_value));
        assertEquals("$ 100.0", text(actual, R.id.home_oblea_cobrado_hoy_value));
        assertEquals("$ 30.0", text(actual, R.id.home_oblea_a_cobrar_vencido_value));
        assertEquals("$ 70.0", text(actual, R.id.home_oblea_a_cobrar_a_vencer_value));

        View previo = page(activity, anterior.get(Calendar.MONTH));
        assertEquals("$ 25.0", text(previo, R.id.home_oblea_cobrado_mes_value));
        // On a past month's page the to-collect block is expected to be hidden.
        assertEquals(View.INVISIBLE, previo.findViewById(R.id.home_oblea_a_cobrar).getVisibility());
        click(previo.findViewById(R.id.home_oblea_cobrado_mes));
        // The breakdown formats the amount differently from the tile, with a leading space and no
        // space after the dollar sign.
        assertEquals(" $25.0", text(activity.getWindow().getDecorView(), R.id.desglose_value));
        assertEquals(app.getString(R.string.total_cobrado), text(activity.getWindow().getDecorView(), R.id.desglose_label));

        // After back and idle() the breakdown is gone, so the current page is found again before
        // its overdue tile is tapped, which should list Corte's 30.
        activity.onBackPressed();
        idle();
        click(page(activity, Tools.getMes()).findViewById(R.id.home_oblea_a_cobrar_vencido));
        assertEquals(" $30.0", text(activity.getWindow().getDecorView(), R.id.desglose_value));
    }

    @Test
    public void theWeekTileCountsTheLastSevenDaysOnly() {
        long ahora = System.currentTimeMillis();
        Cliente cliente = conCobro(ahora - 3 * DIA, 40);
        CobroDAO.insert(db(), new Cobro(cliente.getId(), ahora - 8 * DIA, 15, 15, ""));

        View actual = page(main(), Tools.getMes());
        assertEquals("$ 40.0", text(actual, R.id.home_oblea_cobrado_semana_value));
        assertEquals("$ 0.0", text(actual, R.id.home_oblea_cobrado_hoy_value));
    }
}
