/*
 * Extends the common answer with the user fields. super has already read code and message, so a
 * body without a code still fails before these lines run.
 */
package com.welrevex.equimera.service.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The login answer, which also carries the user's id, name and activity.
 */
public class LoginResponse extends BaseHttpResponse {

    private int id;
    private String nombre;
    private String actividad;

    public LoginResponse(JSONObject json) throws JSONException {
        super(json);
        // The opt getters fill defaults of -1 and "", so a login answer carrying only code and
        // message still builds.
        id = json.optInt("id", -1);
        nombre = json.optString("nombre", "");
        actividad = json.optString("actividad", "");
    }

    public int getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }

    public String getActividad() {
        return actividad;
    }
}
