package com.welrevex.equimera;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.welrevex.equimera.service.ServerConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import stub.EquimeraServer;

/**
 * The app's start on Robolectric (not a test: README's start command runs it): the stand-in
 * server from stubs/ on port 8080, then the launcher activity that the manifest names, and what
 * its first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        EquimeraServer server = new EquimeraServer(8080, new File("outbox"));
        ServerConfig.BASE_URL = "http://127.0.0.1:" + server.getPort() + "/";
        Activity app = null;
        try {
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            app = Robolectric.buildActivity(launcher, launch).setup().get();
            System.out.println("Pantalla: " + launcher.getSimpleName());
            show(app.getWindow().getDecorView());
        } finally {
            server.stop();
        }
    }

    private static void show(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String kind = view instanceof EditText ? "campo" : view instanceof CheckBox ? "casilla"
                    : view.hasOnClickListeners() ? "botón" : "texto";
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            System.out.println("  [" + kind + "] " + (shown != null ? shown : ""));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                show(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
