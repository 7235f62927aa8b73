/*
 * Drives the sign-in screen: it styles and wires the form, checks the username and password fields
 * locally, saves them to shared preferences and starts a background GetService request for login
 * or password recovery. serviceResponse then handles a finished request by service id. On success
 * it stores the returned user data and moves on to MainActivity; on failure it shows a toast or
 * dialog. The typed values are not passed to GetService directly; they are written to
 * SharedPreferencesManager before each request starts.
 */
package com.welrevex.equimera.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.welrevex.equimera.BaseActivity;
import com.welrevex.equimera.EquimeraApplication;
import com.welrevex.equimera.R;
import com.welrevex.equimera.service.GetService;
import com.welrevex.equimera.service.model.BaseHttpResponse;
import com.welrevex.equimera.service.model.LoginResponse;
import com.welrevex.equimera.util.DialogManager;
import com.welrevex.equimera.util.NetworkConnectionChecker;
import com.welrevex.equimera.util.SharedPreferencesManager;
import com.welrevex.equimera.util.Tools;

public class LoginActivity extends BaseActivity implements OnClickListener {

    /**
     * Form fields and the three clickable text buttons are looked up in injectViews, so they stay
     * null until it has run.
     */
    private EditText edUsuario;
    private EditText edPass;
    private TextView btnOlvidoPass;
    private TextView btnEntrar;
    private TextView btnNuevoUsuario;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void injectViews() {
        // The layout must be set before the findViewById calls below, or they would return null.
        this.setContentView(R.layout.activity_login);

        TextView usuarioLabel = (TextView) this.findViewById(R.id.login_usuario_label);
        usuarioLabel.setTypeface(getFontBold());
        TextView passLabel = (TextView) this.findViewById(R.id.login_pass_label);
        passLabel.setTypeface(getFontBold());

        edUsuario = (EditText) this.findViewById(R.id.login_usuario_edit);
        edPass = (EditText) this.findViewById(R.id.login_pass_edit);
        btnOlvidoPass = (TextView) this.findViewById(R.id.login_btn_olvido_pass);
        btnEntrar = (TextView) this.findViewById(R.id.login_btn_entrar);
        btnNuevoUsuario = (TextView) this.findViewById(R.id.login_btn_nuevo_usuario);

        edUsuario.setTypeface(getFontBold());
        edPass.setTypeface(getFontBold());
        btnOlvidoPass.setTypeface(getFontBold());
        btnEntrar.setTypeface(getFontBold());
        btnNuevoUsuario.setTypeface(getFontBold());

        // OR-ing keeps the view's existing paint flags and only adds underlining, so the
        // forgotten-password text reads as a link.
        btnOlvidoPass.setPaintFlags(btnOlvidoPass.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // All three buttons share this activity's onClick, which picks the action by view id.
        btnOlvidoPass.setOnClickListener(this);
        btnEntrar.setOnClickListener(this);
        btnNuevoUsuario.setOnClickListener(this);

        EquimeraApplication.sendToAnalytics(this, R.string.analytics_login);
    }

    @Override
    public void onBackPressed() {
        // Back closes the login screen outright instead of using the superclass behaviour.
        finish();
    }

    // region LOGICA

    private void entrar() {
        // Lengths are counted on the raw, untrimmed text: "ab" is rejected while "abc" or three
        // spaces pass. The username is checked first, so if both fields are short only the
        // username message appears.
        if (edUsuario.getText().toString().length() < 3) {
            shakeAnimator();
            DialogManager.showToastShort(this, getResources().getString(R.string.msg_error_user));
        } else if (edPass.getText().toString().length() < 3) {
            shakeAnimator();
            DialogManager.showToastShort(this, getResources().getString(R.string.msg_error_pass));
        } else {
            // The credentials are saved before the connectivity check, so they stay stored even
            // when the device is offline and no request is sent.
            SharedPreferencesManager.setUser(this, edUsuario.getText().toString());
            SharedPreferencesManager.setPass(this, edPass.getText().toString());

            if(NetworkConnectionChecker.hasInternetConnection(this)){
                // The progress indicator shown here is dismissed at the start of serviceResponse.
                showCustomProgress();
                // Runs on the shared thread pool rather than AsyncTask's serial executor, so it is
                // not queued behind other tasks.
                new GetService(this, null, GetService.LOGIN).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                DialogManager.showToastShort(this, getResources().getString(R.string.msg_error_sin_conexion));
            }
        }
    }

    private void recuperarPass() {
        // Recovery reuses the username field and requires it to hold a valid email after trimming;
        // otherwise a dialog asks for one and no request is made.
        if(!Tools.isEmailValid(edUsuario.getText().toString().trim())){
            recuperarPassDialog();
        } else {
            // Unlike entrar, the trimmed value is stored here, and GetService again receives only
            // the service id.
            SharedPreferencesManager.setUser(this, edUsuario.getText().toString().trim());
            if(NetworkConnectionChecker.hasInternetConnection(this)){
                showCustomProgress();
                new GetService(this, null, GetService.RECUPERAR_PASS).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                DialogManager.showToastShort(this, getResources().getString(R.string.msg_error_sin_conexion));
            }
        }
    }

    private void recuperarPassDialog() {
        DialogManager.showDialog(this, null, getResources().getString(R.string.app_name),
                getResources().getString(R.string.msg_debe_ingresar_email), getResources()
                        .getString(R.string.si));
    }

    private void shakeAnimator() {
        // Shakes the enter button for 300 ms, whichever field failed the check.
        YoYo.with(Techniques.Shake).duration(300).playOn(btnEntrar);
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()){
            case R.id.login_btn_olvido_pass:
                recuperarPass();
                break;

            case R.id.login_btn_entrar:
                entrar();
                break;

            case R.id.login_btn_nuevo_usuario:
                // Registration replaces the login screen: finish removes it from the back stack
                // after the transition starts.
                intent = new Intent(this, AltaUsuarioActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.open_next, R.anim.close_main);
                finish();
                break;
        }
    }

    // region SERVICIO

    public void serviceResponse(final BaseHttpResponse result, final int idServicio) {
        // The indicator is dismissed first, so every outcome, including a null result, clears it.
        cancelCustomProgress();
        if (result != null) {
            if (idServicio == GetService.LOGIN) {
                // The cast relies on a LOGIN result being a LoginResponse; any other type would
                // throw ClassCastException.
                LoginResponse response = (LoginResponse) result;
                // Code 0 means success; any other code only shows the generic login error.
                if (response.getCode() == 0) {
                    // LOGIN OK
                    SharedPreferencesManager.setIdUser(this, response.getId());
                    SharedPreferencesManager.setNombre(this, response.getNombre());
                    SharedPreferencesManager.setActividad(this, response.getActividad());

                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.open_next, R.anim.close_main);
                    finish();
                } else {
                    DialogManager.showToastShort(this, getResources().getString(R.string.msg_error_login));
                }
            } else if (idServicio == GetService.RECUPERAR_PASS) {
                if(result.getCode() == 0){
                    DialogManager.showDialog(this, null, getResources().getString(R.string.app_name),
                            getResources().getString(R.string.msg_recuperar_pass), getResources().getString(R.string.aceptar));
                } else {
                    DialogManager.showToastShort(this, getResources().getString(R.string.msg_email_incorrecto));
                }
            }
        } else {
            // A null result, whatever the service id, is reported as a server connection failure.
            DialogManager.showDialog(this, null, getResources().getString(R.string.app_name),
                    getResources().getString(R.string.msg_error_conexion_servidor), getResources()
                            .getString(R.string.aceptar));
        }
    }

    // endregion
}
