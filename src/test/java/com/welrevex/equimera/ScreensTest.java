package com.welrevex.equimera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.welrevex.equimera.activity.DemoActivity;
import com.welrevex.equimera.activity.LoginActivity;
import com.welrevex.equimera.activity.TutorialNotificacionActivity;
import com.welrevex.equimera.util.SharedPreferencesManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

public class ScreensTest extends AppHarness {

    private static int image(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theDemoHasFourPagesFollowedByItsIndicatorsAndCanBeSkipped() {
        DemoActivity demo = Robolectric.buildActivity(DemoActivity.class).setup().get();
        ViewPager pager = (ViewPager) demo.findViewById(R.id.pager);
        assertEquals(4, pager.getAdapter().getCount());
        click(demo.findViewById(R.id.demoPage_page_indicator3));
        assertEquals(2, pager.getCurrentItem());
        assertEquals(R.drawable.pasos_on, image((ImageView) demo.findViewById(R.id.demoPage_page_indicator3)));
        assertEquals(R.drawable.pasos_off, image((ImageView) demo.findViewById(R.id.demoPage_page_indicator1)));
        click(demo.findViewById(R.id.demoPage_btn_omitir));
        assertTrue(demo.isFinishing());

        // Pages the system brings back after the process is restarted keep their layout.
        ActivityController<DemoActivity> controller = Robolectric.buildActivity(DemoActivity.class).setup();
        controller.recreate();
        for (Fragment page : controller.get().getFragmentManager().getFragments()) {
            assertNotNull(page.getView());
        }
    }

    private static TutorialNotificacionActivity tutorial(int id) {
        Intent intent = new Intent().putExtra(TutorialNotificacionActivity.PARAM_ID_TUTORIAL, id);
        return Robolectric.buildActivity(TutorialNotificacionActivity.class, intent).setup().get();
    }

    @Test
    public void aTutorialShowsItsNoticeAndCanBeTurnedOff() {
        TutorialNotificacionActivity vencido = tutorial(TutorialNotificacionActivity.VENCIDO);
        assertEquals(R.drawable.image_tutorial_vencido, image((ImageView) vencido.findViewById(R.id.tutorial_image)));
        ((CheckBox) vencido.findViewById(R.id.tutorial_check)).setChecked(true);
        click(vencido.findViewById(R.id.tutorial_btn_continuar));
        assertFalse(SharedPreferencesManager.isShowTutorialVencido(app));
        assertEquals(0, shadowOf(vencido).getResultCode());
        assertEquals(200, shadowOf(vencido).getResultIntent().getIntExtra("PARAM_TUTORIAL", -1));

        // Unchecked, or left with back, the tutorial stays on.
        TutorialNotificacionActivity cobro = tutorial(TutorialNotificacionActivity.COBRO);
        assertEquals(R.drawable.image_tutorial_cobro, image((ImageView) cobro.findViewById(R.id.tutorial_image)));
        click(cobro.findViewById(R.id.tutorial_btn_continuar));
        assertTrue(SharedPreferencesManager.isShowTutorialCobro(app));
        TutorialNotificacionActivity alta = tutorial(TutorialNotificacionActivity.NUEVO_SERVICIO);
        ((CheckBox) alta.findViewById(R.id.tutorial_check)).setChecked(true);
        alta.onBackPressed();
        assertEquals(1, shadowOf(alta).getResultCode());
        assertTrue(SharedPreferencesManager.isShowTutorialNuevoServicio(app));

        // Started with no extras, it opens and continues.
        TutorialNotificacionActivity ninguno = Robolectric.buildActivity(TutorialNotificacionActivity.class).setup().get();
        click(ninguno.findViewById(R.id.tutorial_btn_continuar));
        assertTrue(ninguno.isFinishing());
    }

    @Test
    public void eachScreenSendsItsHitToGoogleAnalytics() throws Exception {
        GoogleAnalytics.getInstance(app).setDryRun(true);
        Robolectric.buildActivity(LoginActivity.class).setup();
        final String hit = "cd=" + app.getString(R.string.analytics_login) + ",";
        waitFor(() -> ShadowLog.getLogsForTag("GAv4").stream()
                .anyMatch(log -> log.msg.contains("t=screenview") && log.msg.contains(hit)));
    }
}
