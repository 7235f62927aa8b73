package com.welrevex.equimera.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.welrevex.equimera.BaseActivity;
import com.welrevex.equimera.R;
import com.welrevex.equimera.service.PutService;
import com.welrevex.equimera.service.model.BaseHttpResponse;
import com.welrevex.equimera.util.DialogManager;
import com.welrevex.equimera.util.NetworkConnectionChecker;
import com.welrevex.equimera.util.SharedPreferencesManager;

/**
 * Access request form. Name, email and activity are saved locally, then sent with PutService, and
 * the result comes back through serviceResponse.
 */
public class AltaUsuarioActivity extends BaseActivity implements View.OnClickListener {

    private EditText edNombre, edEmail, edActividad;
    private TextView btnSolicitarAcceso;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void injectViews() {

        setContentView(R.layout.activity_nuevo_usuario);

        final TextView lblNombre = (TextView) findViewById(R.id.alta_usuario_nombre_label);
        lblNombre.setTypeface(getFontBold());

        final TextView lblEmail = (TextView) findViewById(R.id.alta_usuario_email_label);
        lblEmail.setTypeface(getFontBold());

        final TextView lblDescripcion = (TextView) findViewById(R.id.alta_usuario_descripcion_label);
        lblDescripcion.setTypeface(getFontBold());

        edNombre = (EditText) findViewById(R.id.alta_usuario_nombre_edit);
        edEmail = (EditText) findViewById(R.id.alta_usuario_email_edit);
        edActividad = (EditText) findViewById(R.id.alta_usuario_descripcion_edit);

        btnSolicitarAcceso = (TextView) findViewById(R.id.alta_usuario_btn_solicitar);

        edNombre.setTypeface(getFontBold());
        edEmail.setTypeface(getFontBold());
        edActividad.setTypeface(getFontBold());
        btnSolicitarAcceso.setTypeface(getFontBold());

        btnSolicitarAcceso.setOnClickListener(this);
    }

    /**
     * Back always opens LoginActivity and finishes this screen instead of popping the stack.
     */
    @Override
    public void onBackPressed() {
        final Intent intent = new Intent(AltaUsuarioActivity.this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {

        // Only a minimum length of 3 is checked, counted before trimming, so "  a" passes. The
        // activity field is never checked and may be empty.
        if (edNombre.getText().toString().length() < 3) {
            shakeAnimator();
            DialogManager.showToastShort(this, getResources().getString(R.string.msg_error_nombre));
        } else if (edEmail.getText().toString().length() < 3) {
            shakeAnimator();
            DialogManager.showToastShort(this, getResources().getString(R.string.msg_error_email));
        } else {
            // Saved trimmed before the connection check, so the values persist even when no
            // request is sent.
            SharedPreferencesManager.setNombre(this, edNombre.getText().toString().trim());
            SharedPreferencesManager.setUser(this, edEmail.getText().toString().trim());
            SharedPreferencesManager.setActividad(this, edActividad.getText().toString().trim());

            if (NetworkConnectionChecker.hasInternetConnection(this)) {

                showCustomProgress();
                // Uses the thread-pool executor so the request does not queue behind other
                // AsyncTasks on the default serial executor.
                new PutService(this, null, PutService.SOLICITUD_ACCESO, -1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            } else {
                DialogManager.showToastShort(this, getResources().getString(R.string.msg_error_sin_conexion));
            }
        }

    }

    /**
     * A null result means no server response. Code 0 means accepted. Otherwise the server message
     * is shown if it is longer than 2 characters, else a generic error.
     */
    public void serviceResponse(BaseHttpResponse result) {
        // The progress dialog is dismissed first on every path.
        cancelCustomProgress();

        if (result != null) {
            if (result.getCode() == 0) {
                DialogManager.showDialog(this, null, getResources().getString(R.string.app_name), getResources().getString(R.string.msg_solicitud_acceso), getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button moves on to the login screen.
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                final Intent intent = new Intent(AltaUsuarioActivity.this, LoginActivity.class);
                                startActivity(intent);
                                finish();
                                break;
                        }
                    }
                });
            } else if (result.getMessage().length() > 2) {
                DialogManager.showToastShort(this, result.getMessage());
            } else {
                DialogManager.showToastShort(this, getResources().getString(R.string.msg_error_solicitud_acceso));
            }
        } else {
            DialogManager.showDialog(this, null, getResources().getString(R.string.app_name), getResources().getString(R.string.msg_error_conexion_servidor), getResources().getString(R.string.aceptar));
        }
    }

    private void shakeAnimator() {
        YoYo.with(Techniques.Shake).duration(300).playOn(btnSolicitarAcceso);
    }
}
