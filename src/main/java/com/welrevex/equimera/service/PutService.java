/*
 * Runs one server call chosen by idServicio on a background thread and routes the answer back to
 * the screen that started it. onPreExecute takes an ORMLite helper on the main thread.
 * doInBackground reads the database and preferences and sends one request, or one per queued
 * SendMail for the pending-mail kinds. onPostExecute releases the helper before dispatching.
 * Notices and statistics take their inputs from values stored beforehand through
 * SharedPreferencesManager, so those setters must run before execute(). Queued mails are deleted
 * only when the server accepts them, so a failed mail stays for a later run.
 */
package com.welrevex.equimera.service;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.AsyncTask;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.welrevex.equimera.activity.AltaUsuarioActivity;
import com.welrevex.equimera.activity.MainActivity;
import com.welrevex.equimera.database.DatabaseHelper;
import com.welrevex.equimera.database.dao.ClienteDAO;
import com.welrevex.equimera.database.dao.CobroDAO;
import com.welrevex.equimera.database.dao.SendMailDAO;
import com.welrevex.equimera.database.dao.ServicioDAO;
import com.welrevex.equimera.database.model.Cliente;
import com.welrevex.equimera.database.model.Cobro;
import com.welrevex.equimera.database.model.SendMail;
import com.welrevex.equimera.database.model.Servicio;
import com.welrevex.equimera.fragment.ClienteDetalleFragment;
import com.welrevex.equimera.fragment.DesgloseFragment;
import com.welrevex.equimera.service.model.BaseHttpResponse;
import com.welrevex.equimera.util.SharedPreferencesManager;
import com.welrevex.equimera.util.Tools;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends to the server: 0 access request, 2 a notice for one service, 3 pending charge mails,
 * 4 pending new-service mails, 5 a statistic. idFragment is MainActivity's screen constant of the
 * caller; only DETALLE_CLIENTE and DESGLOSE get the notice's answer back.
 * The task holds its own database helper, so it still works after the calling screen finished.
 */
public class PutService extends AsyncTask<Void, Void, BaseHttpResponse> {

    public static final int SOLICITUD_ACCESO = 0;
    public static final int NOTIFICACION = 2;
    public static final int COBROS = 3;
    public static final int NUEVOS_SERVICIOS = 4;
    public static final int ESTADISTICA = 5;

    private final Activity activity;
    private final Fragment fragment;
    private final int idServicio;
    private final int idFragment;
    /**
     * Application context, used for preferences and the helper during the background work.
     */
    private final Context context;
    /**
     * Null until onPreExecute and released in onPostExecute. doInBackground depends on that order.
     * OpenHelperManager counts each getHelper against a releaseHelper, so the two must stay
     * paired.
     */
    private DatabaseHelper helper;
    // The service of a notice (2), handed to the fragment's callback.
    private Servicio servicio;

    public PutService(Activity activity, Fragment fragment, int idServicio, int idFragment) {
        this.activity = activity;
        this.fragment = fragment;
        this.idServicio = idServicio;
        this.idFragment = idFragment;
        this.context = activity.getApplicationContext();
    }

    @Override
    protected void onPreExecute() {
        // Taken here on the main thread, before doInBackground starts, so the database is open for
        // the background reads.
        helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
    }

    @Override
    protected BaseHttpResponse doInBackground(Void... voids) {
        switch (idServicio) {
            case SOLICITUD_ACCESO:
                Map<String, String> params = new LinkedHashMap<>();
                params.put("nombre", SharedPreferencesManager.getNombre(context));
                params.put("email", SharedPreferencesManager.getUser(context));
                params.put("actividad", SharedPreferencesManager.getActividad(context));
                return HttpRequest.send("PUT", "solicitudAcceso", params, false);
            case NOTIFICACION:
                return notificacion();
            case COBROS:
                return pendientes(SendMailDAO.getAllCobros(helper), "cobro");
            case NUEVOS_SERVICIOS:
                return pendientes(SendMailDAO.getAllNuevoServicio(helper), "nuevoServicio");
            case ESTADISTICA:
                Map<String, String> estadistica = new LinkedHashMap<>();
                // Both values are -1 when setEstadisticasParam was never called, and are then sent
                // as "-1".
                estadistica.put("idUser", String.valueOf(SharedPreferencesManager.getEstadisticasIdUser(context)));
                estadistica.put("tipo", String.valueOf(SharedPreferencesManager.getEstadisticasTipo(context)));
                return HttpRequest.send("PUT", "estadistica", estadistica, false);
            default:
                return null;
        }
    }

    @Override
    protected void onPostExecute(BaseHttpResponse result) {
        // Released before any branch, so the helper's usage count drops whatever the result or
        // kind of call.
        OpenHelperManager.releaseHelper();
        // The access request always gets its callback, even with a null result when the server
        // could not be reached.
        if (idServicio == SOLICITUD_ACCESO) {
            ((AltaUsuarioActivity) activity).serviceResponse(result);
        } else if (idServicio == NOTIFICACION && result != null) {
            // These callbacks need a result; without one only their cancelable progress stays.
            if (idFragment == MainActivity.DETALLE_CLIENTE) {
                ((ClienteDetalleFragment) fragment).serviceResponse(result, servicio);
            } else if (idFragment == MainActivity.DESGLOSE) {
                ((DesgloseFragment) fragment).serviceResponse(result, servicio);
            }
        }
    }

    // region ENVIOS

    /**
     * Notice for one service: tipo 2 due soon, 3 overdue, 4 cancelled.
     */
    private BaseHttpResponse notificacion() {
        // The id comes from setNotificacionParams. When no service matches, the task returns null,
        // which onPostExecute ignores for notices.
        servicio = ServicioDAO.getForId(helper, SharedPreferencesManager.getNotificacionIdServicio(context));
        if (servicio == null) {
            return null;
        }
        // A missing client sends an empty name instead of stopping the notice.
        Cliente cliente = ClienteDAO.getForId(helper, servicio.getIdCliente());
        Map<String, String> params = usuario();
        // "email" is the recipient chosen for this notice, separate from emailUsuario, which
        // usuario() already added.
        params.put("email", SharedPreferencesManager.getNotificacionEmail(context));
        params.put("tipo", String.valueOf(SharedPreferencesManager.getNotificacionTipo(context)));
        params.put("cliente", cliente != null ? cliente.getNombre() : "");
        params.put("servicio", servicio.getNombre());
        params.put("fecha", Tools.TimeInMillisToString(servicio.getFechaServicio()));
        params.put("hora", Tools.HourInMillisToString(servicio.getHoraServicio()));
        params.put("vencimiento", Tools.TimeInMillisToString(servicio.getFechaVencimiento()));
        params.put("valor", String.valueOf(servicio.getValor()));
        return HttpRequest.send("PUT", "notificacion", params, false);
    }

    /**
     * Pending mails of one kind: charges (tipoCorreo 5) or new services (tipoCorreo 1). Each one
     * the server accepts is deleted. The answer is the last one received.
     */
    private BaseHttpResponse pendientes(List<SendMail> pendientes, String llamada) {
        // Holds the last answer received. It stays null when the queue is empty, every row is
        // skipped or no request gets an answer.
        BaseHttpResponse ultima = null;
        // A null list sends nothing and returns null.
        if (pendientes == null) {
            return null;
        }
        for (SendMail sendMail : pendientes) {
            // llamada also names the server path. Any value other than "cobro" is built as a
            // new-service mail.
            Map<String, String> params = llamada.equals("cobro") ? cobro(sendMail) : nuevoServicio(sendMail);
            if (params == null) {
                // A row with nothing to send is skipped but not deleted, so the next run tries it
                // again.
                continue;
            }
            // Added after the builder, so each mail goes to its own row's recipient.
            params.put("email", sendMail.getEmailDestinatario());
            BaseHttpResponse result = HttpRequest.send("PUT", llamada, params, false);
            if (result != null) {
                ultima = result;
                // Only code 0 deletes the row. For example, answers 0, none and 1 for rows A, B
                // and C delete only A, and the method returns C's answer.
                if (result.getCode() == 0) {
                    SendMailDAO.deleteById(helper, sendMail.getId());
                }
            }
        }
        return ultima;
    }

    /**
     * A charge mail: the Cobro and its services. Null when the charge is gone.
     */
    private Map<String, String> cobro(SendMail sendMail) {
        // When the charge no longer exists, this returns null, and pendientes skips the row and
        // keeps it queued.
        Cobro cobro = CobroDAO.getForId(helper, sendMail.getIdCobro());
        if (cobro == null) {
            return null;
        }
        // The client comes from the charge: the row's idCliente may be -1.
        Cliente cliente = ClienteDAO.getForId(helper, cobro.getIdCliente());
        Map<String, String> params = usuario();
        params.put("conCopia", String.valueOf(sendMail.isConCopia()));
        params.put("cancelacion", String.valueOf(sendMail.isCobroCancelacion()));
        params.put("cliente", cliente != null ? cliente.getNombre() : "");
        params.put("fechaPago", Tools.TimeInMillisToString(cobro.getFechaPago()));
        // String.valueOf of a float. For example, a total of 150 is sent as "150.0".
        params.put("total", String.valueOf(cobro.getValor()));
        params.put("montoCobrado", String.valueOf(cobro.getMontoCobrado()));
        params.put("comentarios", cobro.getComentarios());
        // The services are numbered from 0 in order of service date.
        servicios(params, ServicioDAO.getAllByCobroOrderByFechaServicio(helper, cobro.getId()));
        return params;
    }

    /**
     * A new-service mail: the services that carry the row's id. Null while there are none.
     */
    private Map<String, String> nuevoServicio(SendMail sendMail) {
        // These are the services whose send id equals this SendMail's id.
        List<Servicio> servicios = ServicioDAO.getAllByIdSendServicio(helper, sendMail.getId());
        if (servicios == null || servicios.isEmpty()) {
            return null;
        }
        // Only the first service's client is looked up, so the mail carries a single client name.
        Cliente cliente = ClienteDAO.getForId(helper, servicios.get(0).getIdCliente());
        Map<String, String> params = usuario();
        params.put("cliente", cliente != null ? cliente.getNombre() : "");
        servicios(params, servicios);
        return params;
    }

    /**
     * The user's data, so the server can sign the mail.
     */
    private Map<String, String> usuario() {
        // A LinkedHashMap, so these three fields go first on the wire, ahead of the mail-specific
        // ones.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("nombreUsuario", SharedPreferencesManager.getNombre(context));
        params.put("actividadUsuario", SharedPreferencesManager.getActividad(context));
        params.put("emailUsuario", SharedPreferencesManager.getUser(context));
        return params;
    }

    /**
     * A list of services as servicios=n and nombre0, fecha0, hora0, vencimiento0, valor0, ...
     */
    private static void servicios(Map<String, String> params, List<Servicio> servicios) {
        // A null list counts as zero, so "servicios=0" is sent with no indexed fields.
        int n = servicios != null ? servicios.size() : 0;
        params.put("servicios", String.valueOf(n));
        for (int i = 0; i < n; i++) {
            Servicio s = servicios.get(i);
            // For example, two services yield servicios=2, then nombre0, fecha0, hora0,
            // vencimiento0, valor0, then the same five keys ending in 1.
            params.put("nombre" + i, s.getNombre());
            params.put("fecha" + i, Tools.TimeInMillisToString(s.getFechaServicio()));
            params.put("hora" + i, Tools.HourInMillisToString(s.getHoraServicio()));
            params.put("vencimiento" + i, Tools.TimeInMillisToString(s.getFechaVencimiento()));
            params.put("valor" + i, String.valueOf(s.getValor()));
        }
    }

    // endregion
}
