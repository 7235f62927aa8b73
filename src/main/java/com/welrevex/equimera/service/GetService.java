package com.welrevex.equimera.service;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.AsyncTask;

import com.welrevex.equimera.activity.LoginActivity;
import com.welrevex.equimera.service.model.BaseHttpResponse;
import com.welrevex.equimera.util.SharedPreferencesManager;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Queries from the login screen: 0 login with the stored user and password, 1 password recovery.
 * The answer (null if the server can't be reached) goes to LoginActivity.serviceResponse.
 */
public class GetService extends AsyncTask<Void, Void, BaseHttpResponse> {

    public static final int LOGIN = 0;
    public static final int RECUPERAR_PASS = 1;

    private final Activity activity;
    private final int idServicio;
    private final Context context;

    /**
     * The fragment is not used: every call comes from LoginActivity.
     */
    public GetService(Activity activity, Fragment fragment, int idServicio) {
        this.activity = activity;
        this.idServicio = idServicio;
        this.context = activity.getApplicationContext();
    }

    @Override
    protected BaseHttpResponse doInBackground(Void... voids) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("email", SharedPreferencesManager.getUser(context));
        switch (idServicio) {
            case LOGIN:
                params.put("pass", SharedPreferencesManager.getPass(context));
                return HttpRequest.send("GET", "login", params, true);
            case RECUPERAR_PASS:
                return HttpRequest.send("GET", "recuperarPass", params, false);
            default:
                return null;
        }
    }

    @Override
    protected void onPostExecute(BaseHttpResponse result) {
        ((LoginActivity) activity).serviceResponse(result, idServicio);
    }
}
