/*
 * Form screen for creating a client: it reads four text fields, refuses a name that a lookup by
 * trimmed name already finds, and otherwise inserts the record and stores its id on the host
 * activity as the current client. When the device is online it then writes a statistics preference
 * and starts a background PUT. A yes/no dialog follows. Yes opens a new-service screen, whose
 * return with request code 0 opens the client's detail, and no goes back to the client list.
 * onCreateView must run first, since it sets the host reference and the fields every handler uses.
 */
package com.welrevex.equimera.fragment;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.welrevex.equimera.EquimeraApplication;
import com.welrevex.equimera.R;
import com.welrevex.equimera.activity.MainActivity;
import com.welrevex.equimera.activity.NuevoServicioActivity;
import com.welrevex.equimera.database.dao.ClienteDAO;
import com.welrevex.equimera.database.model.Cliente;
import com.welrevex.equimera.service.PutService;
import com.welrevex.equimera.util.DialogManager;
import com.welrevex.equimera.util.NetworkConnectionChecker;
import com.welrevex.equimera.util.SharedPreferencesManager;

public class NuevoClienteFragment extends Fragment implements View.OnClickListener {

	/**
	 * Argument key whose string value prefills the name field when present and non-empty.
	 */
	public static final String PARAM_NOMBRE_CLIENTE = "PARAM_NOMBRE_CLIENTE";

	private EditText edNombre, edEmail, edActividad, edObservaciones;
	private TextView btnCancelar, btnAceptar;
	/**
	 * Host cast from getActivity in onCreateView; every handler and dialog callback goes through
	 * it for fonts, the database helper, navigation and the current client id.
	 */
	private MainActivity activity;
	/**
	 * Stays null when no arguments were passed or the key is absent.
	 */
	private String nombreCliente;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_nuevo_cliente, container, false);

		// The cast throws ClassCastException if the fragment is hosted by any other activity.
		activity = (MainActivity) getActivity();

		((TextView) view.findViewById(R.id.nuevo_cliente_nombre_label)).setTypeface(activity.getFontBold());
		((TextView) view.findViewById(R.id.nuevo_cliente_email_label)).setTypeface(activity.getFontBold());
		((TextView) view.findViewById(R.id.nuevo_cliente_actividad_label)).setTypeface(activity.getFontBold());
		((TextView) view.findViewById(R.id.nuevo_cliente_observaciones_label)).setTypeface(activity.getFontBold());

		edNombre = (EditText) view.findViewById(R.id.nuevo_cliente_nombre_ed);
		edEmail = (EditText) view.findViewById(R.id.nuevo_cliente_email_ed);
		edActividad = (EditText) view.findViewById(R.id.nuevo_cliente_actividad_ed);
		edObservaciones = (EditText) view.findViewById(R.id.nuevo_cliente_observaciones_ed);

		btnCancelar = (TextView) view.findViewById(R.id.nuevo_cliente_btn_cancelar);
		btnAceptar = (TextView) view.findViewById(R.id.nuevo_cliente_btn_aceptar);

		btnCancelar.setOnClickListener(this);
		btnAceptar.setOnClickListener(this);

		if (getArguments() != null) {
			nombreCliente = getArguments().getString(PARAM_NOMBRE_CLIENTE);
		}

		// An empty string is treated like null, leaving the field as inflated.
		if (nombreCliente != null && nombreCliente.length() > 0) {
			edNombre.setText(nombreCliente);
		}

		//Seteo GA
		EquimeraApplication.sendToAnalytics(activity, R.string.analytics_nuevo_cliente);

		return view;
	}

	@Override
	public void onClick(View view) {
		// Both buttons share this listener, so the view id picks the action; any other id does
		// nothing.
		switch (view.getId()) {
			case R.id.nuevo_cliente_btn_cancelar:
				cancelar();
				break;

			case R.id.nuevo_cliente_btn_aceptar:
				guardar();
				break;
		}
	}

	/**
	 * Returns to the home fragment without saving anything typed.
	 */
	private void cancelar() {
		activity.updateFragment(MainActivity.HOME);
	}

	private void guardar() {
		// Names are compared after trimming, so " abc " and "abc" count as the same client.
		Cliente cliente = ClienteDAO.getByNombre(activity.getHelper(), edNombre.getText().toString().trim());

		if (cliente != null) {
			DialogManager.showToastLong(activity, activity.getResources()
					.getString(R.string.msg_cliente_existente));
		} else {
			Cliente clienteNuevo = new Cliente(
					edNombre.getText().toString().trim(),
					edEmail.getText().toString().trim(),
					edActividad.getText().toString().trim(),
					edObservaciones.getText().toString().trim(),
					SharedPreferencesManager.getActividad(activity));

			ClienteDAO.insert(activity.getHelper(), clienteNuevo);

			// The insert does not hand back the id, so the record is read back by its trimmed name
			// to get it.
			clienteNuevo = ClienteDAO.getByNombre(activity.getHelper(), edNombre.getText().toString().trim());

			activity.setIdClienteActual(clienteNuevo.getId());

			// Si hay conexion a internet
			if (NetworkConnectionChecker.hasInternetConnection(activity)) {
				// Hago el PUT del usuario por nuevo cliente
				SharedPreferencesManager.setEstadisticasParam(activity,
						SharedPreferencesManager.getIdUser(activity),
						1);

				// The thread pool executor lets this PUT run alongside other AsyncTasks instead of
				// queuing behind them on the default serial executor.
				new PutService(activity,
						this,
						PutService.ESTADISTICA,
						MainActivity.NUEVO_CLIENTE).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}

			// Shown whether or not the PUT was started; offline the client is only saved locally.
			nuevoClienteDialog();
		}
	}

	private void nuevoClienteDialog() {
		String msg = "Su cliente " + edNombre.getText().toString().trim() +
				" fue dado de alta. \u00bfDesea registrar un servicio para el mismo?";

		DialogManager.showDialog(activity, null,
				getResources().getString(R.string.app_name),
				msg,
				getResources().getString(R.string.si),
				getResources().getString(R.string.no),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which identifies the pressed button; any other value is ignored.
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								Intent intent = new Intent(activity, NuevoServicioActivity.class);
								intent.putExtra(NuevoServicioActivity.PARAM_ID_CLIENTE, activity.getIdClienteActual());
								// Started from the fragment so the result returns to this
								// fragment's onActivityResult, which matches request code 0.
								startActivityForResult(intent, 0);
								break;
							case DialogInterface.BUTTON_NEGATIVE:
								activity.updateFragment(MainActivity.CLIENTES);
								break;
							default:
								break;
						}
					}
				});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The result code is not checked, so the detail opens however the service screen closed,
		// using the id stored in guardar.
		if(requestCode == 0) {
			activity.loadFragmentDetalleCliente(activity.getIdClienteActual());
		}
	}
}
