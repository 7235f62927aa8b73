/*
 * Stores every value in one private preferences file through static getters and setters. Each call
 * reads the file fresh, so there is no cached copy to keep in step. Writes use apply(), which
 * updates the in-memory values at once and saves to disk in the background, so a value set just
 * before a task starts is seen by that task's getters. Defaults mark absence: -1 for ids and
 * tipos, "" for strings, false for flags and true for tutorials.
 */
package com.welrevex.equimera.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's session, the screen flags, the tutorial switches and the parameters that
 * PutService reads for a notice or a statistic, in one preferences file.
 */
public class SharedPreferencesManager {

    /**
     * Renaming this file makes every stored value look absent.
     */
    private static final String PREFS = "equimera_prefs";

    private static SharedPreferences prefs(Context context) {
        // getSharedPreferences returns one shared instance per file name within the process, so
        // fetching it on every access reads the same values. MODE_PRIVATE limits the file to this
        // app.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void putString(Context context, String key, String value) {
        // Each helper opens its own editor, so a single key is written per call.
        prefs(context).edit().putString(key, value).apply();
    }

    private static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    private static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    // region USUARIO

    /**
     * -1 when nobody is logged in.
     */
    public static int getIdUser(Context context) {
        // -1 is the default both before login and after the value is removed.
        return prefs(context).getInt("id_user", -1);
    }

    public static void setIdUser(Context context, int idUser) {
        putInt(context, "id_user", idUser);
    }

    /**
     * The user's e-mail, which is the login name.
     */
    public static String getUser(Context context) {
        return prefs(context).getString("user", "");
    }

    public static void setUser(Context context, String user) {
        putString(context, "user", user);
    }

    public static String getPass(Context context) {
        // Read by GetService for the login request, together with getUser.
        return prefs(context).getString("pass", "");
    }

    public static void setPass(Context context, String pass) {
        putString(context, "pass", pass);
    }

    public static String getNombre(Context context) {
        return prefs(context).getString("nombre", "");
    }

    public static void setNombre(Context context, String nombre) {
        putString(context, "nombre", nombre);
    }

    public static String getActividad(Context context) {
        return prefs(context).getString("actividad", "");
    }

    public static void setActividad(Context context, String actividad) {
        putString(context, "actividad", actividad);
    }

    // endregion

    // region FLAGS

    public static boolean isNuevoServicio(Context context) {
        // The flags default to false until a screen sets them.
        return prefs(context).getBoolean("nuevo_servicio", false);
    }

    public static void setNuevoServicio(Context context, boolean nuevoServicio) {
        putBoolean(context, "nuevo_servicio", nuevoServicio);
    }

    public static boolean isNuevoCobro(Context context) {
        return prefs(context).getBoolean("nuevo_cobro", false);
    }

    public static void setNuevoCobro(Context context, boolean nuevoCobro) {
        putBoolean(context, "nuevo_cobro", nuevoCobro);
    }

    public static boolean isNotificacionCobraCancelado(Context context) {
        return prefs(context).getBoolean("cobra_cancelado", false);
    }

    public static void setNotificacionCobraCancelado(Context context, boolean cobra) {
        putBoolean(context, "cobra_cancelado", cobra);
    }

    // endregion

    // region TUTORIALES: each one is shown until it is turned off

    public static boolean isShowTutorialAVencer(Context context) {
        // Defaulting to true means a fresh install, or cleared data, shows every tutorial again.
        return prefs(context).getBoolean("tutorial_a_vencer", true);
    }

    public static void setShowTutorialAVencer(Context context, boolean show) {
        putBoolean(context, "tutorial_a_vencer", show);
    }

    public static boolean isShowTutorialVencido(Context context) {
        return prefs(context).getBoolean("tutorial_vencido", true);
    }

    public static void setShowTutorialVencido(Context context, boolean show) {
        putBoolean(context, "tutorial_vencido", show);
    }

    public static boolean isShowTutorialNuevoServicio(Context context) {
        return prefs(context).getBoolean("tutorial_nuevo_servicio", true);
    }

    public static void setShowTutorialNuevoServicio(Context context, boolean show) {
        putBoolean(context, "tutorial_nuevo_servicio", show);
    }

    public static boolean isShowTutorialCobro(Context context) {
        return prefs(context).getBoolean("tutorial_cobro", true);
    }

    public static void setShowTutorialCobro(Context context, boolean show) {
        putBoolean(context, "tutorial_cobro", show);
    }

    public static boolean isShowTutorialCancelado(Context context) {
        return prefs(context).getBoolean("tutorial_cancelado", true);
    }

    public static void setShowTutorialCancelado(Context context, boolean show) {
        putBoolean(context, "tutorial_cancelado", show);
    }

    public static boolean isShowTutorialCanceladoCobro(Context context) {
        return prefs(context).getBoolean("tutorial_cancelado_cobro", true);
    }

    public static void setShowTutorialCanceladoCobro(Context context, boolean show) {
        putBoolean(context, "tutorial_cancelado_cobro", show);
    }

    // endregion

    // region PARAMETROS DE SERVICIO

    /**
     * A notice for one service: tipo 2 due soon, 3 overdue, 4 cancelled.
     */
    public static void setNotificacionParams(Context context, int idServicio, String email, int tipo) {
        // One editor writes all three keys, so they are applied together and PutService never
        // reads a mix of two notices.
        prefs(context).edit().putInt("notif_id_servicio", idServicio).putString("notif_email", email)
                .putInt("notif_tipo", tipo).apply();
    }

    public static int getNotificacionIdServicio(Context context) {
        // -1 when never set, which matches no service, so the notice returns null.
        return prefs(context).getInt("notif_id_servicio", -1);
    }

    public static String getNotificacionEmail(Context context) {
        return prefs(context).getString("notif_email", "");
    }

    public static int getNotificacionTipo(Context context) {
        return prefs(context).getInt("notif_tipo", -1);
    }

    /**
     * A statistic: tipo 0 new service, 1 new client.
     */
    public static void setEstadisticasParam(Context context, int idUser, int tipo) {
        // Both keys are applied in one edit. PutService reads them back for ESTADISTICA.
        prefs(context).edit().putInt("estadistica_id_user", idUser).putInt("estadistica_tipo", tipo).apply();
    }

    public static int getEstadisticasIdUser(Context context) {
        // -1 when never set, and that value is sent as is.
        return prefs(context).getInt("estadistica_id_user", -1);
    }

    public static int getEstadisticasTipo(Context context) {
        return prefs(context).getInt("estadistica_tipo", -1);
    }

    // endregion
}
