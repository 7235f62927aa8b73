/*
 * Hosts the signed-in area in a single fragment container whose content is swapped between home,
 * client list, profile, client detail, new client, new charge and breakdown screens.
 * opcionSeleccionada records which screen was loaded last. It steers back navigation and the
 * bottom menu's new-service and new-charge buttons, which act on the current client only from the
 * detail screen. At start-up deleteOld runs on the charges and home is shown. When online,
 * PutService uploads are then launched for any queued mail records. Drawer items and the exit and
 * logout confirmations are handled here too, and logout clears the stored user data.
 */
package com.welrevex.equimera.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.welrevex.equimera.BaseNavDrawActivity;
import com.welrevex.equimera.EquimeraApplication;
import com.welrevex.equimera.R;
import com.welrevex.equimera.database.dao.CobroDAO;
import com.welrevex.equimera.database.dao.SendMailDAO;
import com.welrevex.equimera.database.model.SendMail;
import com.welrevex.equimera.fragment.ClienteDetalleFragment;
import com.welrevex.equimera.fragment.ClientesFragment;
import com.welrevex.equimera.fragment.DesgloseFragment;
import com.welrevex.equimera.fragment.HomeFragment;
import com.welrevex.equimera.fragment.NuevoClienteFragment;
import com.welrevex.equimera.fragment.NuevoCobroFragment;
import com.welrevex.equimera.fragment.PerfilFragment;
import com.welrevex.equimera.service.PutService;
import com.welrevex.equimera.util.DialogManager;
import com.welrevex.equimera.util.NetworkConnectionChecker;
import com.welrevex.equimera.util.SharedPreferencesManager;

import java.util.List;

public class MainActivity extends BaseNavDrawActivity {

    // region ATRIBUTOS

    public FragmentManager fragmentManager;
    /**
     * Screen constant of the last loaded fragment; it starts at 0, which equals HOME.
     */
    private int opcionSeleccionada;
    /**
     * The client that the bottom-menu actions apply to; it changes only through
     * setIdClienteActual, not through loadFragmentDetalleCliente.
     */
    private int idClienteActual;

    /**
     * Screen ids kept in opcionSeleccionada. HOME, CLIENTES and PERFIL (0 to 2) also match the
     * drawer indexes handled in itemSelected, and onBackPressed passes HOME to
     * setItemMenuSeleccionado as a menu index.
     */
    public static final int HOME = 0;
    public static final int CLIENTES = 1;
    public static final int PERFIL = 2;
    public static final int DETALLE_CLIENTE = 5;
    public static final int NUEVO_CLIENTE = 4;
    public static final int DESGLOSE = 6;
    public static final int NUEVO_COBRO = 7;

    // endregion

    // region MAIN

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void injectViews() {
        // deleteOld runs before the home fragment is shown, and the queued mails are sent last.
        CobroDAO.getAllOrderByFechaCobro(getHelper());
        CobroDAO.deleteOld(getHelper());
        CobroDAO.getAllOrderByFechaCobro(getHelper());
        updateFragment(HOME);
        sendMails();
    }

    // endregion

    // region LOGICA

    /*
     * BOTONES FRAGMENT
     */

    public void updateFragment(final int opcion) {
        // FRAGMENT
        fragmentManager = this.getFragmentManager();
        Fragment fragment;

        // Only HOME, CLIENTES and PERFIL are handled; any other value, such as DESGLOSE, changes
        // neither the screen nor opcionSeleccionada.
        switch (opcion) {
            case HOME:
                opcionSeleccionada = opcion;

                fragment = new HomeFragment();
                // commitAllowingStateLoss lets the swap happen even after the activity state has
                // been saved, at the risk of the change being lost if the activity is restored.
                fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commitAllowingStateLoss();
                break;

            case CLIENTES:
                opcionSeleccionada = opcion;
                fragment = new ClientesFragment();
                fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commitAllowingStateLoss();
                break;

            case PERFIL:
                opcionSeleccionada = opcion;
                fragment = new PerfilFragment();
                fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commitAllowingStateLoss();
                break;

        }
    }

    /**
     * Builds the breakdown screen from its three int arguments. Like the other load methods, it
     * uses a local FragmentManager and leaves the public field untouched.
     */
    public void loadFragmentDesglose(int categoria, int plazo, int periodo) {
        opcionSeleccionada = DESGLOSE;

        Bundle param = new Bundle();
        param.putInt(DesgloseFragment.PARAM_CATEGORIA, categoria);
        param.putInt(DesgloseFragment.PARAM_PLAZO, plazo);
        param.putInt(DesgloseFragment.PARAM_PERIODO, periodo);

        FragmentManager fragmentManager = this.getFragmentManager();
        Fragment fragment;

        fragment = new DesgloseFragment();
        fragment.setArguments(param);
        fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commitAllowingStateLoss();
    }

    /**
     * A null nombre, as passed from the bottom menu, still puts the key into the arguments, with a
     * null value.
     */
    public void loadFragmentNuevoCliente(String nombre) {
        opcionSeleccionada = NUEVO_CLIENTE;

        Bundle param = new Bundle();
        param.putString(NuevoClienteFragment.PARAM_NOMBRE_CLIENTE, nombre);

        FragmentManager fragmentManager = this.getFragmentManager();
        Fragment fragment;

        fragment = new NuevoClienteFragment();
        fragment.setArguments(param);
        fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commitAllowingStateLoss();
    }

    /**
     * Callers that need the bottom menu to act on this client must also call setIdClienteActual,
     * since this method leaves idClienteActual unchanged.
     */
    public void loadFragmentDetalleCliente(int idCliente) {
        opcionSeleccionada = DETALLE_CLIENTE;

        Bundle param = new Bundle();
        param.putInt(ClienteDetalleFragment.PARAM_ID, idCliente);

        FragmentManager fragmentManager = this.getFragmentManager();
        Fragment fragment;

        fragment = new ClienteDetalleFragment();
        fragment.setArguments(param);
        fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commitAllowingStateLoss();
    }

    public void loadFragmentNuevoCobro(int idCliente) {
        opcionSeleccionada = NUEVO_COBRO;

        Bundle param = new Bundle();
        param.putInt(NuevoCobroFragment.PARAM_ID, idCliente);

        FragmentManager fragmentManager = this.getFragmentManager();
        Fragment fragment;

        fragment = new NuevoCobroFragment();
        fragment.setArguments(param);
        fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commitAllowingStateLoss();
    }

    /**
     * GETTER Y SETTER ids cliente
     */
    public void setIdClienteActual(int id) {
        idClienteActual = id;
    }

    public int getIdClienteActual() {
        return idClienteActual;
    }

    // endregion

    // region AUXILIARES

    /**
     * SALIR DE LA APP
     */
    private void salir() {
        // Only the positive button finishes the activity; this listener ignores any other button
        // index.
        DialogManager.showDialog(this, null, getResources().getString(R.string.app_name),
                getResources().getString(R.string.desea_salir),
                getResources().getString(R.string.si), getResources().getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                finish();
                                break;
                        }
                    }
                });
    }
    
    private void sendMails() {
        // Offline, nothing is sent here.
        if(NetworkConnectionChecker.hasInternetConnection(this)){
            // The two queues are checked separately. Each non-empty one starts its own PutService
            // on the thread pool, so both uploads can run at once, each with the same -1 argument.
            List<SendMail> sendMails = SendMailDAO.getAllNuevoServicio(this.getHelper());
            if(sendMails != null && sendMails.size() > 0){
                new PutService(this, null, PutService.NUEVOS_SERVICIOS, -1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            sendMails = SendMailDAO.getAllCobros(this.getHelper());
            if(sendMails != null && sendMails.size() > 0){
                new PutService(this, null, PutService.COBROS, -1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    /**
     * CERRAR SESION
     */
    private void cerrarSesion() {
        DialogManager.showDialog(this, null, getResources().getString(R.string.app_name),
                getResources().getString(R.string.desea_cerrar),
                getResources().getString(R.string.si), getResources().getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // Logging out resets the stored user id to -1 and the user, name
                                // and activity values to empty strings before finishing.
                                SharedPreferencesManager.setIdUser(MainActivity.this, -1);
                                SharedPreferencesManager.setUser(MainActivity.this, "");
                                SharedPreferencesManager.setNombre(MainActivity.this, "");
                                SharedPreferencesManager.setActividad(MainActivity.this, "");

                                EquimeraApplication.sendToAnalytics(MainActivity.this,
                                        R.string.analytics_cierre_sesion);

                                finish();
                                break;
                        }
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // The pending new-service and new-charge flags are cleared on every back press, before any
        // branch below, so leaving the client list drops a selection in progress.
        if (SharedPreferencesManager.isNuevoServicio(this)) {
            SharedPreferencesManager.setNuevoServicio(this, false);
        }
        if (SharedPreferencesManager.isNuevoCobro(this)) {
            SharedPreferencesManager.setNuevoCobro(this, false);
        }
        // While the bottom menu is visible, back only hides it, and navigation waits for the next
        // press.
        if (bottomMenuContainer.getVisibility() == View.VISIBLE) { // OCULTA MENU
            bottomMenuContainer.setVisibility(View.GONE);
        } else {
            // Example: from NUEVO_COBRO, back goes to home. From DETALLE_CLIENTE it goes to the
            // client list, and a second back from there goes home. On HOME it asks whether to
            // exit.
            switch (opcionSeleccionada) {
                case HOME: // INICIO
                    salir();
                    break;

                case DETALLE_CLIENTE: // DETALLE DE CLIENTE
                    updateFragment(CLIENTES);
                    break;

                default: // SELECCIONA INICIO
                    setItemMenuSeleccionado(HOME);
                    updateFragment(HOME);
                    break;

            }
        }
    }

    // endregion

    // region MENU

    @Override
    protected void itemSelected(final int i) {
        // Drawer positions 3 and 4 are not screen constants: 3 opens DemoActivity on top of this
        // one, and 4 asks to log out, even though NUEVO_CLIENTE is also 4.
        switch (i) {
            case 0: // INICIO
                updateFragment(HOME);
                break;

            case 1: // CLIENTES
                updateFragment(CLIENTES);
                break;

            case 2: // PERFIL
                updateFragment(PERFIL);
                break;

            case 3: // DEMO
                Intent intent = new Intent(this, DemoActivity.class);
                startActivity(intent);
                break;

            case 4: // CERRAR SESION
                cerrarSesion();
                break;

        }
    }

    // endregion

    // region SERVICIO

    public void serviceResponse(Object object) {
    }

    // endregion

    // region LISTENER

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is the one used to start NuevoServicioActivity in onClick. resultCode is
        // ignored, so the detail screen reloads for idClienteActual even when that activity was
        // cancelled.
        super.onActivityResult(requestCode, resultCode, data);
        // VOLVE DE NUEVO SERVICIO
        if(requestCode == 0){
            loadFragmentDetalleCliente(getIdClienteActual());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // The menu container and the floating button both call bottomMenu, and every menu
            // action below also calls it before acting.
            case R.id.main_bottomMenu_container:
                bottomMenu();
                break;
            case R.id.main_btn_flotante:
                bottomMenu();
                break;

            case R.id.main_bottomMenu_btn_nuevoServicio:
                bottomMenu();

                // SERVICIO
                if (opcionSeleccionada == DETALLE_CLIENTE) {
                    Intent intent = new Intent(this, NuevoServicioActivity.class);
                    intent.putExtra(NuevoServicioActivity.PARAM_ID_CLIENTE, idClienteActual);
                    // Request code 0 links the return to onActivityResult.
                    startActivityForResult(intent, 0);
                } else {
                    DialogManager.showToastShort(this, getResources().getString(R.string.msg_seleccione_cliente));
                    SharedPreferencesManager.setNuevoServicio(this, true);
                    updateFragment(CLIENTES);
                }

                break;

            case R.id.main_bottomMenu_btn_nuevoCliente:
                bottomMenu();
                // null means no client name is prefilled.
                loadFragmentNuevoCliente(null);
                break;

            case R.id.main_bottomMenu_btn_nuevoCobro:
                bottomMenu();
                // Same rule as for a new service, using the new-charge flag instead.
                if (opcionSeleccionada == DETALLE_CLIENTE) {
                    loadFragmentNuevoCobro(idClienteActual);
                } else {
                    DialogManager.showToastShort(this, getResources().getString(R.string.msg_seleccione_cliente_cobro));
                    SharedPreferencesManager.setNuevoCobro(this, true);
                    updateFragment(CLIENTES);
                }

                break;
        }
    }

    // endregion

}
