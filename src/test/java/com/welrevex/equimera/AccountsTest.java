/*
 * Robolectric tests of the account flows: log in, a wrong password, password recovery, the access
 * request, and log out from the drawer. Each test seeds a user on the server that AppHarness
 * starts, fills the screen's EditTexts and clicks. Where the server's answer arrives in the
 * background, it pumps the main looper through waitFor until the result is on screen. It then
 * checks the next activity started, the toast or dialog shown, the last mail in the outbox, and
 * the user id that SharedPreferencesManager stores.
 */
package com.welrevex.equimera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.welrevex.equimera.activity.AltaUsuarioActivity;
import com.welrevex.equimera.activity.LoginActivity;
import com.welrevex.equimera.activity.MainActivity;
import com.welrevex.equimera.util.SharedPreferencesManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AccountsTest extends AppHarness {

    /**
     * setup() takes the activity through create, start and resume so its views exist. The helper
     * only fills the two fields, and each caller presses the button itself.
     */
    private LoginActivity login(String usuario, String pass) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.login_usuario_edit)).setText(usuario);
        ((EditText) activity.findViewById(R.id.login_pass_edit)).setText(pass);
        return activity;
    }

    @Test
    public void logInStoresTheUserAndOpensTheMainScreen() throws Exception {
        server.addUsuario("ana@correo.com", "Ana", "Peluqueria", "secreto1");
        final LoginActivity activity = login("ana@correo.com", "secreto1");
        click(activity.findViewById(R.id.login_btn_entrar));

        // The login answer comes back from a background call, so the test waits for the activity
        // to start finishing before it reads the activity it launched.
        waitFor(() -> activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(server.getUsuario("ana@correo.com").id, SharedPreferencesManager.getIdUser(app));
        assertEquals("Peluqueria", SharedPreferencesManager.getActividad(app));
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        server.addUsuario("ana@correo.com", "Ana", "Peluqueria", "secreto1");
        final LoginActivity activity = login("ana@correo.com", "otra");
        click(activity.findViewById(R.id.login_btn_entrar));

        waitFor(() -> app.getString(R.string.msg_error_login).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The tests treat -1 as the stored id when no user is logged in, so a refused login must
        // leave it at -1.
        assertEquals(-1, SharedPreferencesManager.getIdUser(app));
    }

    @Test
    public void recoveringThePasswordMailsItAgain() throws Exception {
        server.addUsuario("ana@correo.com", "Ana", "Peluqueria", "secreto1");
        // "ana" has no email form, and the dialog is read right after the click with no waitFor.
        // That shows the refusal happens on screen, with no round trip to the server.
        LoginActivity activity = login("ana", "");
        click(activity.findViewById(R.id.login_btn_olvido_pass));
        assertEquals(app.getString(R.string.msg_debe_ingresar_email), dialogMessage());

        ((EditText) activity.findViewById(R.id.login_usuario_edit)).setText("ana@correo.com");
        click(activity.findViewById(R.id.login_btn_olvido_pass));
        waitFor(() -> app.getString(R.string.msg_recuperar_pass).equals(dialogMessage()));
        // lastMail is the newest file in the outbox. It must be addressed to the user and carry
        // the password that was stored for them.
        String mail = lastMail();
        assertTrue(mail, mail.startsWith("To: ana@correo.com") && mail.contains("secreto1"));
    }

    @Test
    public void requestingAccessCreatesTheUserOnceAndMailsThePassword() throws Exception {
        AltaUsuarioActivity activity = Robolectric.buildActivity(AltaUsuarioActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.alta_usuario_nombre_edit)).setText("Ana Perez");
        ((EditText) activity.findViewById(R.id.alta_usuario_email_edit)).setText("ana@correo.com");
        ((EditText) activity.findViewById(R.id.alta_usuario_descripcion_edit)).setText("Peluqueria");
        click(activity.findViewById(R.id.alta_usuario_btn_solicitar));

        waitFor(() -> dialog() != null && app.getString(R.string.msg_solicitud_acceso).equals(dialogMessage()));
        // The form gives no password, so the test reads back whatever the server stored and
        // expects the same text in the mail it sent.
        String pass = server.getUsuario("ana@correo.com").pass;
        assertTrue(lastMail().contains(pass));
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A second request with the same email but another name must be refused. A toast appears,
        // no activity starts, and the stored name stays "Ana Perez".
        AltaUsuarioActivity again = Robolectric.buildActivity(AltaUsuarioActivity.class).setup().get();
        ((EditText) again.findViewById(R.id.alta_usuario_nombre_edit)).setText("Otra Ana");
        ((EditText) again.findViewById(R.id.alta_usuario_email_edit)).setText("ana@correo.com");
        click(again.findViewById(R.id.alta_usuario_btn_solicitar));
        // Waits for any toast at all; the test does not fix the text of the refusal.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertNull(shadowOf(again).getNextStartedActivity());
        assertEquals("Ana Perez", server.getUsuario("ana@correo.com").nombre);
    }

    @Test
    public void loggingOutFromTheDrawerForgetsTheUser() {
        MainActivity activity = main();
        ListView drawer = (ListView) activity.findViewById(R.id.lista_drawer);
        // Position 4 of the drawer list is the entry whose confirmation dialog shows desea_cerrar.
        shadowOf(drawer).performItemClick(4);
        idle();
        assertEquals(app.getString(R.string.desea_cerrar), dialogMessage());
        press(AlertDialog.BUTTON_POSITIVE);

        // Confirming clears the stored id back to -1 and also finishes MainActivity.
        assertEquals(-1, SharedPreferencesManager.getIdUser(app));
        assertTrue(activity.isFinishing());
    }
}
