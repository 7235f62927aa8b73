/*
 * Base class for the Robolectric tests. Before each test it starts EquimeraServer with a temporary
 * outbox folder, where sent mails land as files, and points ServerConfig.BASE_URL at it. After
 * each test it stops the server and resets OpenHelperManager's statics. Subclasses seed a user
 * with logIn or main, insert rows through the DAOs with cliente and servicio, and drive the screen
 * with click, press and waitFor. Each of these idles the main looper so that posted work has run
 * before the next assertion.
 */
package com.welrevex.equimera;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.welrevex.equimera.activity.MainActivity;
import com.welrevex.equimera.database.DatabaseHelper;
import com.welrevex.equimera.database.dao.ClienteDAO;
import com.welrevex.equimera.database.dao.ServicioDAO;
import com.welrevex.equimera.database.model.Cliente;
import com.welrevex.equimera.database.model.Servicio;
import com.welrevex.equimera.service.ServerConfig;
import com.welrevex.equimera.util.SharedPreferencesManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import stub.EquimeraServer;

/**
 * Shared set-up: the stand-in server on a free port, a logged-in user, the app's database, and
 * the small moves a person makes on screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

    /**
     * Milliseconds in a day: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    protected static final long DIA = 86400000L;
    protected Context app;
    protected EquimeraServer server;
    /**
     * Opened lazily by db(). JUnit builds a new test instance for each test, so each test starts
     * with no helper.
     */
    private DatabaseHelper helper;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Android grants the manifest's normal permissions at install; Google Analytics checks them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE);
        // The server is given port 0 and its real port is read back from getPort. Tests therefore
        // never depend on a fixed port being free.
        server = new EquimeraServer(0, Files.createTempDirectory("outbox").toFile());
        // BASE_URL is a static and is rewritten before every test, so the app's calls reach this
        // test's server and not the previous one's.
        ServerConfig.BASE_URL = "http://127.0.0.1:" + server.getPort() + "/";
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        // OpenHelperManager keeps its helper in statics, which outlive each test's database.
        Field helperField = OpenHelperManager.class.getDeclaredField("helper");
        Field countField = OpenHelperManager.class.getDeclaredField("instanceCount");
        helperField.setAccessible(true);
        countField.setAccessible(true);
        // When no test step opened the database, helper is null and there is nothing to close.
        if (helperField.get(null) != null) {
            ((DatabaseHelper) helperField.get(null)).close();
        }
        helperField.set(null, null);
        countField.set(null, 0);
    }

    protected void logIn() {
        SharedPreferencesManager.setIdUser(app, 7);
        SharedPreferencesManager.setUser(app, "yo@equimera.com");
        SharedPreferencesManager.setNombre(app, "Laura");
        SharedPreferencesManager.setActividad(app, "Herrado");
    }

    protected DatabaseHelper db() {
        if (helper == null) {
            helper = OpenHelperManager.getHelper(app, DatabaseHelper.class);
        }
        return helper;
    }

    protected Cliente cliente(String nombre, String email) {
        // Every client gets phone "4444", an empty fourth field and activity "Herrado"; the insert
        // gives it the id that getId later returns.
        Cliente cliente = new Cliente(nombre, email, "4444", "", "Herrado");
        ClienteDAO.insert(db(), cliente);
        return cliente;
    }

    /** A service dated and due the given number of days from now (negative: in the past). */
    protected Servicio servicio(Cliente cliente, String nombre, int diasServicio, int diasVence, float valor) {
        long ahora = System.currentTimeMillis();
        // Example: diasServicio = -2 gives now − 2 × 86,400,000 ms, two days ago. The int days
        // times the long DIA is computed in long, so large offsets do not overflow.
        Servicio servicio = new Servicio(cliente.getId(), -1, -1, nombre, ahora + diasServicio * DIA, 0L,
                ahora + diasVence * DIA, 0L, valor, "", false);
        ServicioDAO.insert(db(), servicio);
        return servicio;
    }

    protected MainActivity main() {
        logIn();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, as background calls to the server end. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of 20 ms, about 10 seconds, then fails with "condition not reached".
        // The condition is tested before the first sleep, so one that already holds costs no wait.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /** Runs the main looper until no background call is running, and their answers are handled. */
    protected static void waitForTasks() throws InterruptedException {
        // The cast only holds because AsyncTask's shared pool is a ThreadPoolExecutor, which
        // exposes the active count and the queue.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // The first sleep gives a task that was just submitted time to be queued or running before
        // the pool is seen as idle.
        Thread.sleep(20);
        waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        // The last idle runs the result handlers that the final task posted back to the main
        // thread.
        idle();
    }

    /** What the view shows: the texts of its TextViews, in order, joined by " | ". */
    protected static String texts(View view) {
        // Any TextView, EditTexts and Buttons included, yields its text even when empty. The
        // caller then drops empty children, so children "Ana", "" and "x" give "Ana | x".
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = texts(((ViewGroup) view).getChildAt(i));
                if (!text.isEmpty()) sb.append(sb.length() > 0 ? " | " : "").append(text);
            }
        }
        return sb.toString();
    }

    /** The row of a list that shows the given text. */
    protected static View row(View list, String text) {
        ViewGroup group = (ViewGroup) list;
        for (int i = 0; i < group.getChildCount(); i++) {
            // Searches only the direct children and returns the first whose flattened text
            // contains the string.
            if (texts(group.getChildAt(i)).contains(text)) return group.getChildAt(i);
        }
        throw new AssertionError("no row shows " + text + " in " + texts(list));
    }

    protected static void click(View view) {
        // performClick returns false when the view has no click listener, so clicking a view that
        // handles no clicks fails the test here.
        assertTrue(view.performClick());
        idle();
    }

    protected static AlertDialog dialog() {
        // The most recently shown AlertDialog, which may already be dismissed. It is null when no
        // dialog was shown.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static String dialogMessage() {
        // Throws when no dialog has been shown, because dialog() is null then.
        return shadowOf(dialog()).getMessage().toString();
    }

    /** Presses a button of the dialog on screen, e.g. AlertDialog.BUTTON_POSITIVE. */
    protected static void press(int button) {
        AlertDialog dialog = dialog();
        dialog.getButton(button).performClick();
        idle();
    }

    protected File[] mails() {
        File[] files = server.getOutbox().listFiles();
        // Sorted by file name. lastMail takes the last one as the newest mail, so that choice
        // depends on the names sorting in the order the mails were sent.
        java.util.Arrays.sort(files);
        return files;
    }

    protected String lastMail() throws Exception {
        File[] files = mails();
        // An empty outbox makes the index −1 and throws, so a caller must first wait for at least
        // one mail.
        return new String(Files.readAllBytes(files[files.length - 1].toPath()), "UTF-8");
    }
}
