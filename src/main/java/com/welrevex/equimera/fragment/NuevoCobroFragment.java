/*
 * Shows one client's unpaid services as a checklist, records a payment for the ticked ones, and
 * can email the client about it. Services can also be deleted through a chain of dialogs.
 * onCreateView reads the client id and calls loadClienteServicios, which builds one row per
 * service. Each row's check and delete buttons carry their Servicio as a tag and route to onClick.
 * Ticking keeps serviciosSeleccionados and totalCobro in step. Aceptar leads through the
 * notification dialogs to registrarCobro or notificarCliente. A deletion runs
 * eliminarServicioDialog, cobrarServicioEliminadoDialog, notificarCancelacionClienteDialog and
 * then enviarNotificacionCancelacion. When a tutorial activity is shown first, onActivityResult
 * starts the matching PutService upload.
 */
package com.welrevex.equimera.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrevex.equimera.EquimeraApplication;
import com.welrevex.equimera.R;
import com.welrevex.equimera.activity.MainActivity;
import com.welrevex.equimera.activity.TutorialNotificacionActivity;
import com.welrevex.equimera.database.dao.ClienteDAO;
import com.welrevex.equimera.database.dao.CobroDAO;
import com.welrevex.equimera.database.dao.SendMailDAO;
import com.welrevex.equimera.database.dao.ServicioDAO;
import com.welrevex.equimera.database.model.Cliente;
import com.welrevex.equimera.database.model.Cobro;
import com.welrevex.equimera.database.model.SendMail;
import com.welrevex.equimera.database.model.Servicio;
import com.welrevex.equimera.service.PutService;
import com.welrevex.equimera.util.DialogManager;
import com.welrevex.equimera.util.NetworkConnectionChecker;
import com.welrevex.equimera.util.SharedPreferencesManager;
import com.welrevex.equimera.util.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * InflateParams is suppressed because loadClienteServicios inflates each row with a null parent
 * before adding it to serviciosContainer.
 */
@SuppressLint("InflateParams")
public class NuevoCobroFragment extends Fragment implements View.OnClickListener {

	/**
	 * Ticked services in tick order. They are the same objects set as tags on the row buttons,
	 * which onClick relies on when it removes one.
	 */
	private List<Servicio> serviciosSeleccionados;
	/**
	 * The list last read by loadClienteServicios. registrarCobro takes the client id for the new
	 * Cobro from its first element.
	 */
	private List<Servicio> servicios;
	private MainActivity activity;
	private TextView txtMontoSeleccionado;
	private TextView btnAceptar;
	private TextView btnBack;
	private EditText edCobro;
	private EditText edObs;
	/**
	 * Stays 0 when the fragment has no arguments, and then no services are loaded.
	 */
	private int idCliente;
	private LinearLayout serviciosContainer;
	/**
	 * Sum of getValor over serviciosSeleccionados. It is recomputed on every tick and reset to 0
	 * whenever the list reloads or a payment is saved.
	 */
	private float totalCobro = 0;
	/**
	 * Replaced each time dialogIngreseEmail or dialogCargarEmail builds a dialog. The listeners
	 * read whichever field was built last.
	 */
	private EditText edPopupEmail;
	private Cliente cliente;
	/**
	 * Created by dialogEnviarNotificacion and read by notificarCliente. In this class
	 * notificarCliente is reached only after that dialog has been built.
	 */
	private CheckBox dialogCheckCopiaNotificacion;

	private Servicio servicioFromTutorial = null;

	/**
	 * Bundle key holding the client id that onCreateView reads.
	 */
	public static final String PARAM_ID = "PARAM_ID";

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_nuevo_cobro, container,
				false);

		// The host must be a MainActivity, since fonts, the database helper and fragment
		// navigation all come from it; any other host fails this cast.
		activity = (MainActivity) getActivity();

		((TextView) view.findViewById(R.id.nuevo_cobro_aviso))
				.setTypeface(activity.getFontBold());

		txtMontoSeleccionado = (TextView) view
				.findViewById(R.id.nuevo_cobro_value_seleccion);
		edCobro = (EditText) view.findViewById(R.id.nuevo_cobro_value_cobro);
		edObs = (EditText) view.findViewById(R.id.nuevo_cobro_value_obs);

		btnAceptar = (TextView) view.findViewById(R.id.nuevo_cobro_btn_aceptar);
		btnBack = (TextView) view.findViewById(R.id.nuevo_cobro_label);
		serviciosContainer = (LinearLayout) view
				.findViewById(R.id.nuevo_cobro_lista_servicios);

		txtMontoSeleccionado.setTypeface(activity.getFontBold());

		btnAceptar.setOnClickListener(this);
		btnBack.setOnClickListener(this);

		serviciosSeleccionados = new ArrayList<Servicio>();

		EquimeraApplication.sendToAnalytics(activity,
				R.string.analytics_nuevo_cobro);

		// Without arguments, or with an id that matches no client, the list stays empty and the
		// total shows "$ 0.0".
		if (getArguments() != null) {
			idCliente = getArguments().getInt(PARAM_ID);
			cliente = ClienteDAO.getForId(activity.getHelper(), idCliente);

			if (cliente != null) {
				btnBack.setText(cliente.getNombre().trim());
				loadClienteServicios();
			}
		}

		// String.valueOf on a float always shows a decimal, e.g. 0 prints "$ 0.0" and 150.5 prints
		// "$ 150.5".
		txtMontoSeleccionado.setText("$ " + String.valueOf(totalCobro));

		return view;
	}

	/**
	 * Saves one Cobro for the selected services and returns its id, or -1 when nothing is
	 * selected or the amount paid does not parse.
	 */
	private int registrarCobro() {

		// -1 is the "nothing saved" signal that notificarCliente checks before queueing any email.
		int idCobro = -1;

		if (serviciosSeleccionados != null
				&& serviciosSeleccionados.size() > 0) {

			float montoCobrado = 0;

			// An empty field means the full selected total was paid. Text that does not parse
			// saves nothing and keeps the selection.
			if (edCobro.getText().toString().length() > 0) {
				try {
					montoCobrado = Float.parseFloat(edCobro.getText()
							.toString().trim());
				} catch (NumberFormatException e) {
					e.printStackTrace();
					DialogManager.showToastShort(activity, activity.getResources()
							.getString(R.string.msg_monto_invalido));
					return idCobro;
				}
			} else {
				montoCobrado = totalCobro;
			}

			// The Cobro keeps both amounts: with services of 100 and 50 ticked and "120" typed, it
			// stores a total of 150 and a paid amount of 120. The client id comes from the loaded
			// list, which was fetched by idCliente.
			Cobro cobro = new Cobro(servicios.get(0).getIdCliente(),
					Tools.getTimeStamp(), totalCobro, montoCobrado, edObs
							.getText().toString().trim());

			CobroDAO.insert(activity.getHelper(), cobro);
			// The new id is read back as the table's last id, so no other Cobro insert may happen
			// between these two calls.
			idCobro = CobroDAO.getLastId(activity.getHelper());

			// Marking each service cobrado removes it from the next loadClienteServicios, which
			// fetches only unpaid services. setIdCobro links it to this payment.
			for (int i = 0; i < serviciosSeleccionados.size(); i++) {
				Servicio servicio = serviciosSeleccionados.get(i);
				servicio.setCobrado(true);
				servicio.setIdCobro(idCobro);
				ServicioDAO.update(activity.getHelper(), servicio);
			}

			serviciosSeleccionados.clear();
			// Views are cleared before the reload because loadClienteServicios only appends rows.
			serviciosContainer.removeAllViews();
			totalCobro = 0;
			txtMontoSeleccionado.setText("$ " + String.valueOf(totalCobro));
			edObs.setText("");
			edCobro.setText("");
			loadClienteServicios();

			DialogManager.showToastLong(activity, activity.getResources()
					.getString(R.string.msg_su_cobro_ha));

		}

		return idCobro;
	}

	/**
	 * Values for the tipo argument of showDialogIngreseEmail, which picks the step that follows a
	 * valid email.
	 */
	public static final int NOTIFICACION_COBRO = 0;
	public static final int NOTIFICACION_CANCELACION = 1;

	/**
	 * A cancelled service is still unpaid, so after the reload it comes back struck through with
	 * its delete button hidden.
	 */
	private void registrarServicioCancelado(Servicio servicio) {
		servicio.setCancelado(true);
		ServicioDAO.update(activity.getHelper(), servicio);
		serviciosContainer.removeAllViews();
		loadClienteServicios();
	}

	/**
	 * Saves the payment first and queues a SendMail only if that worked. The record stores the
	 * recipient and the copy-to-me checkbox state.
	 */
	private void notificarCliente(String email) {

		int idCobro = registrarCobro();

		if (idCobro != -1) {
			SendMail sendMail = new SendMail(
					SharedPreferencesManager.getIdUser(activity), -1, idCobro,
					email, 5, dialogCheckCopiaNotificacion.isChecked(), false,
					null);
			SendMailDAO.insert(activity.getHelper(), sendMail);

			// Offline, the SendMail row stays stored locally and no upload starts here. When the
			// payment tutorial is still due, it is shown first and onActivityResult starts the
			// upload.
			if (NetworkConnectionChecker.hasInternetConnection(activity)) {
				if (SharedPreferencesManager.isShowTutorialCobro(activity)) {
					showTutorial(TutorialNotificacionActivity.COBRO);
				} else {
					new PutService(activity, NuevoCobroFragment.this, PutService.COBROS, -1)
							.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}
		}
	}

	/**
	 * Stores the service id and client email in preferences for the NOTIFICACION upload. Without a
	 * connection nothing is stored and only a toast is shown.
	 */
	private void enviarNotificacionCancelacion(Servicio servicio) {

		if (NetworkConnectionChecker.hasInternetConnection(activity)) {
			Cliente cliente = ClienteDAO.getForId(activity.getHelper(),
					servicio.getIdCliente());
			SharedPreferencesManager.setNotificacionParams(activity,
					servicio.getId(), cliente.getEmail(), 4);

			// The tutorial is picked by the saved "charge the cancelled service" answer combined
			// with that tutorial's show flag. If neither tutorial is due, the upload starts at
			// once.
			if (SharedPreferencesManager.isShowTutorialCancelado(activity)
					&& !SharedPreferencesManager
							.isNotificacionCobraCancelado(activity)) {
				servicioFromTutorial = servicio;
				showTutorial(TutorialNotificacionActivity.CANCELACION);
			} else if (SharedPreferencesManager
					.isShowTutorialCanceladoCobro(activity)
					&& SharedPreferencesManager
							.isNotificacionCobraCancelado(activity)) {
				servicioFromTutorial = servicio;
				showTutorial(TutorialNotificacionActivity.CANCELACION_COBRO);
			} else {
				new PutService(activity, NuevoCobroFragment.this, PutService.NOTIFICACION,
						MainActivity.NUEVO_COBRO)
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		} else {
			DialogManager.showToastShort(activity, getResources().getString(
					R.string.msg_error_sin_conexion));
		}
	}

	/**
	 * Appends one row per unpaid service without clearing serviciosContainer, so callers must
	 * remove the old views first. The rows come back unticked, so the selection and its total
	 * start again with them.
	 */
	void loadClienteServicios() {

		// Resetting here keeps the selection in step with the freshly built rows, which all start
		// unticked.
		serviciosSeleccionados.clear();
		totalCobro = 0;
		txtMontoSeleccionado.setText("$ " + String.valueOf(totalCobro));

		// Only unpaid services are fetched, but cancelled ones are still included and drawn struck
		// through below.
		servicios = ServicioDAO.getAllNoCobradosByIdClienteOrderByFechaServicio(
				activity.getHelper(), idCliente);

		if (servicios != null) {
			for (int i = 0; i < servicios.size(); i++) {
				LinearLayout item = (LinearLayout) LayoutInflater
						.from(activity).inflate(
								R.layout.item_oblea_nuevo_cobro, null);

				LinearLayout layout = (LinearLayout) item
						.findViewById(R.id.item_oblea_nuevoCobro_container);
				FrameLayout separador = (FrameLayout) item
						.findViewById(R.id.item_oblea_nuevoCobro_separador);
				TextView servicio = (TextView) item
						.findViewById(R.id.item_oblea_nuevoCobro_servicio);
				TextView vencimiento = (TextView) item
						.findViewById(R.id.item_oblea_nuevoCobro_fecha);
				TextView monto = (TextView) item
						.findViewById(R.id.item_oblea_nuevoCobro_monto);

				// Rows form one rounded card. With 3 services, row 0 gets the top shape, row 1 the
				// flat colour and row 2 the footer shape without a separator. A single row is the
				// last row and is then given the fully rounded shape below.
				if (i < servicios.size() - 1) {

					if (i == 0) {
						layout.setBackgroundResource(R.drawable.rectangulo_oblea_first);
						separador.setVisibility(View.VISIBLE);
					} else {
						layout.setBackgroundResource(R.color.home_oblea_back);
						separador.setVisibility(View.VISIBLE);
					}

				} else {
					layout.setBackgroundResource(R.drawable.rectangulo_oblea_footer);
					separador.setVisibility(View.GONE);
				}

				if (servicios.size() == 1) {
					layout.setBackgroundResource(R.drawable.rectangulo_oblea_redondeado);
					separador.setVisibility(View.GONE);
				}

				ImageView btnCheck = (ImageView) item
						.findViewById(R.id.item_oblea_nuevoCobro_check);

				FrameLayout btnEliminar = (FrameLayout) item
						.findViewById(R.id.item_oblea_nuevoCobro_btn_eliminar);

				btnCheck.setOnClickListener(this);
				btnEliminar.setOnClickListener(this);

				// Both buttons get the same Servicio, so onClick can tell which service was tapped
				// even though every row shares the same view ids.
				btnCheck.setTag(servicios.get(i));
				btnEliminar.setTag(servicios.get(i));

				if (servicios.get(i).isCancelado()) {
					// INVISIBLE keeps the button's space so cancelled rows line up with the
					// others. The strike-through is OR-ed into the existing paint flags, and since
					// rows are inflated fresh on each load it never builds up.
					btnEliminar.setVisibility(View.INVISIBLE);
					btnEliminar.setEnabled(false);
					servicio.setPaintFlags(servicio.getPaintFlags()
							| Paint.STRIKE_THRU_TEXT_FLAG);
				} else {
					btnEliminar.setVisibility(View.VISIBLE);
					btnEliminar.setEnabled(true);
				}

				servicio.setText(servicios.get(i).getNombre());
				vencimiento.setText(Tools.TimeInMillisToString(servicios.get(i)
						.getFechaVencimiento()));

				// A due date earlier than the current timestamp is drawn red as overdue.
				if (servicios.get(i).getFechaVencimiento() < Tools
						.getTimeStamp()) {
					vencimiento.setTextColor(ContextCompat.getColor(
							activity, R.color.text_red));
				} else {
					vencimiento.setTextColor(ContextCompat.getColor(
							activity,
							R.color.text_default));
				}

				monto.setText("$" + String.valueOf(servicios.get(i).getValor()));

				serviciosContainer.addView(item);

			}
		}
	}

	/**
	 * Only Yes moves on to the next question; No or dismissing the dialog leaves the service
	 * untouched.
	 */
	private void eliminarServicioDialog(final Servicio servicio) {
		DialogManager.showDialog(activity, null, activity.getResources()
				.getString(R.string.app_name), activity.getResources()
				.getString(R.string.msg_confirma_que), activity.getResources()
				.getString(R.string.si), activity.getResources().getString(
				R.string.no), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					cobrarServicioEliminadoDialog(servicio);
					break;
				}
			}
		});
	}

	/**
	 * Asked after the delete is confirmed. Yes keeps the service as cancelled, and No flags it as
	 * eliminado. The answer is saved in preferences, where enviarNotificacionCancelacion uses it
	 * to pick tutorial CANCELACION or CANCELACION_COBRO.
	 */
	private void cobrarServicioEliminadoDialog(final Servicio servicio) {
		DialogManager.showDialog(activity, null, activity.getResources()
				.getString(R.string.app_name), activity.getResources()
				.getString(R.string.msg_cobra_el_servicio),
				activity.getResources().getString(R.string.si), activity
						.getResources().getString(R.string.no),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							SharedPreferencesManager
									.setNotificacionCobraCancelado(activity,
											true);
							registrarServicioCancelado(servicio);
							break;
						case DialogInterface.BUTTON_NEGATIVE:
							SharedPreferencesManager
									.setNotificacionCobraCancelado(activity,
											false);
							servicio.setEliminado(true);
							ServicioDAO.update(activity.getHelper(), servicio);
							serviciosContainer.removeAllViews();
							loadClienteServicios();
							break;
						default:
							break;
						}
						// This runs after either answer, so the client may be notified whether the
						// service was cancelled or flagged eliminado.
						notificarCancelacionClienteDialog(servicio);
					}
				});
	}

	/**
	 * Yes does nothing when no client was loaded. A stored email that fails validation opens the
	 * email prompt in cancellation mode instead of sending.
	 */
	private void notificarCancelacionClienteDialog(final Servicio servicio) {
		DialogManager.showDialog(activity, null, activity.getResources()
				.getString(R.string.app_name), activity.getResources()
				.getString(R.string.msg_notificar_cliente), activity
				.getResources().getString(R.string.si), activity
				.getResources().getString(R.string.no),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							if (cliente != null) {
								if (!Tools.isEmailValid(cliente.getEmail())) {
									showDialogIngreseEmail(
											NOTIFICACION_CANCELACION, servicio);
								} else {
									enviarNotificacionCancelacion(servicio);
								}
							}
							break;
						default:
							break;
						}
					}
				});
	}

	/**
	 * A valid email is saved on the client before continuing, so later notifications can use it.
	 * An invalid one shows a toast and reopens this dialog, looping until a valid address or
	 * Cancel.
	 */
	private void showDialogIngreseEmail(final int tipo, final Servicio servicio) {
		dialogIngreseEmail(activity, null,
				getResources().getString(R.string.app_name), getResources()
						.getString(R.string.debe_ingresar), getResources()
						.getString(R.string.aceptar), getResources()
						.getString(R.string.cancelar),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:

							if (Tools.isEmailValid(edPopupEmail.getText()
									.toString().trim())) {

								cliente.setEmail(edPopupEmail.getText()
										.toString().trim());
								ClienteDAO.update(activity.getHelper(),
										cliente);

								if (tipo == NOTIFICACION_COBRO) {
									notificarCliente(cliente.getEmail());
								} else if (tipo == NOTIFICACION_CANCELACION) {
									enviarNotificacionCancelacion(servicio);
								}

							} else {
								DialogManager
										.showToastShort(
												activity,
												getResources()
														.getString(
																R.string.el_email_ingresado));
								showDialogIngreseEmail(tipo, servicio);
							}
							break;
						}
					}
				});
	}

	/**
	 * Both buttons share one listener, which tells them apart by the which argument. The dialog is
	 * posted through runOnUiThread on the activity.
	 */
	public void dialogIngreseEmail(Activity activity, Drawable icon,
			final String titulo, final String mensaje,
			final String textButtonYes, final String textButtonNo,
			final DialogInterface.OnClickListener onClickListener) {
		final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
				activity);
		dialogBuilder.setIcon(icon);
		dialogBuilder.setTitle(titulo);
		dialogBuilder.setMessage(mensaje);

		edPopupEmail = new EditText(activity);
		edPopupEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		edPopupEmail.setLayoutParams(lp);
		dialogBuilder.setView(edPopupEmail);

		dialogBuilder.setPositiveButton(textButtonYes, onClickListener);
		dialogBuilder.setNegativeButton(textButtonNo, onClickListener);

		activity.runOnUiThread(new Runnable() {
			public void run() {
				dialogBuilder.create().show();
			}
		});
	}

	/**
	 * Yes notifies at the client's stored email when it is valid and otherwise asks for one. No
	 * saves the payment without any email.
	 */
	private void showDialogEnviarNotificacion() {
		dialogEnviarNotificacion(activity, null, getResources().getString(
				R.string.app_name), getResources().getString(
				R.string.desea_notificarle_al_cliente_nuevo_cobro),
				getResources().getString(R.string.si), getResources()
						.getString(R.string.no),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							if (cliente != null && Tools.isEmailValid(cliente.getEmail())) {
								notificarCliente(cliente.getEmail());
							} else {
								showDialogCargarEmail();
							}
							break;
						case DialogInterface.BUTTON_NEGATIVE:
							registrarCobro();
							break;
						default:
							break;
						}
					}
				});
	}

	public void dialogEnviarNotificacion(Activity activity, Drawable icon,
			final String titulo, final String mensaje,
			final String textButtonYes, final String textButtonNo,
			final DialogInterface.OnClickListener onClickListener) {
		final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
				activity);
		dialogBuilder.setIcon(icon);
		dialogBuilder.setTitle(titulo);
		dialogBuilder.setMessage(mensaje);

		// A new checkbox is made for each dialog, and the field always points to the latest one,
		// which notificarCliente reads.
		dialogCheckCopiaNotificacion = new CheckBox(activity);
		dialogCheckCopiaNotificacion.setText(activity.getResources().getString(
				R.string.msg_desea_recibir));
		dialogCheckCopiaNotificacion.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				11);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		dialogCheckCopiaNotificacion.setLayoutParams(lp);
		dialogBuilder.setView(dialogCheckCopiaNotificacion);

		dialogBuilder.setPositiveButton(textButtonYes, onClickListener);
		dialogBuilder.setNegativeButton(textButtonNo, onClickListener);

		activity.runOnUiThread(new Runnable() {
			public void run() {
				dialogBuilder.create().show();
			}
		});
	}

	/**
	 * Unlike showDialogIngreseEmail, the typed address is used only for this notification and is
	 * not saved on the client. An invalid address shows a toast without reopening, so no payment
	 * is saved.
	 */
	private void showDialogCargarEmail() {
		dialogCargarEmail(activity, null, getResources().getString(
				R.string.app_name), getResources().getString(
				R.string.msg_debe_ingresar_mail_para_completar),
				getResources().getString(R.string.aceptar), getResources()
						.getString(R.string.cancelar),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:

							if (Tools.isEmailValid(edPopupEmail.getText()
									.toString().trim())) {
								notificarCliente(edPopupEmail.getText()
										.toString().trim());
							} else {
								DialogManager.showToastShort(
										activity,
										activity.getResources()
												.getString(
														R.string.msg_email_incorrecto));
							}
							break;
						case DialogInterface.BUTTON_NEGATIVE:
							registrarCobro();
							break;
						}
					}
				});
	}

	public void dialogCargarEmail(Activity activity, Drawable icon,
			final String titulo, final String mensaje,
			final String textButtonYes, final String textButtonNo,
			final DialogInterface.OnClickListener onClickListener) {
		final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
				activity);
		dialogBuilder.setIcon(icon);
		dialogBuilder.setTitle(titulo);
		dialogBuilder.setMessage(mensaje);

		edPopupEmail = new EditText(activity);
		edPopupEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		edPopupEmail.setLayoutParams(lp);
		dialogBuilder.setView(edPopupEmail);

		dialogBuilder.setPositiveButton(textButtonYes, onClickListener);
		dialogBuilder.setNegativeButton(textButtonNo, onClickListener);

		activity.runOnUiThread(new Runnable() {
			public void run() {
				dialogBuilder.create().show();
			}
		});
	}

	/**
	 * Request code 0 is the only one onActivityResult handles. The tutorial id sent here is read
	 * back from the result to pick the upload.
	 */
	private void showTutorial(int idTutorial) {
		Intent intent = new Intent(activity, TutorialNotificacionActivity.class);
		intent.putExtra(TutorialNotificacionActivity.PARAM_ID_TUTORIAL,
				idTutorial);
		startActivityForResult(intent, 0);
	}

	@Override
	public void onClick(View view) {

		// Every row shares the check and delete ids, so those cases find their service through the
		// view tag.
		switch (view.getId()) {
		case R.id.nuevo_cobro_label:
			activity.loadFragmentDetalleCliente(activity.getIdClienteActual());
			break;
		case R.id.nuevo_cobro_btn_aceptar:

			// Aceptar needs at least one ticked service before any dialog opens.
			if (serviciosSeleccionados != null
					&& serviciosSeleccionados.size() > 0) {
				showDialogEnviarNotificacion();
			} else {
				DialogManager
						.showToastLong(
								activity,
								activity.getString(R.string.msg_no_ha_seleccionado_servicio));
			}

			break;
		case R.id.item_oblea_nuevoCobro_check:

			ImageView btnCheck = (ImageView) view;

			// The image's selected state acts as the toggle. Ticking 100 and 50 shows "$ 150.0",
			// and unticking the 50 shows "$ 100.0".
			if (btnCheck.isSelected()) {
				btnCheck.setSelected(false);
				btnCheck.setImageResource(R.drawable.icono_uncheck);
				serviciosSeleccionados.remove(view.getTag());
			} else {
				btnCheck.setSelected(true);
				btnCheck.setImageResource(R.drawable.icono_check);
				serviciosSeleccionados.add((Servicio) view.getTag());
			}

			// The total is summed again from the full selection on every tap instead of being
			// adjusted by the tapped value.
			totalCobro = 0;

			for (int i = 0; i < serviciosSeleccionados.size(); i++) {
				totalCobro += serviciosSeleccionados.get(i).getValor();
			}

			txtMontoSeleccionado.setText("$ " + String.valueOf(totalCobro));
			break;
		case R.id.item_oblea_nuevoCobro_btn_eliminar:
			eliminarServicioDialog((Servicio) view.getTag());
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The upload starts only when the tutorial returns RESULT_CANCELED. The tutorial id in the
		// result picks a COBROS or NOTIFICACION upload, and any other id starts nothing.
		if (requestCode == 0) {
			if (resultCode == Activity.RESULT_CANCELED) {
				int id = data.getIntExtra(
						TutorialNotificacionActivity.PARAM_ID_TUTORIAL, -1);

				if (id == TutorialNotificacionActivity.COBRO) {
					new PutService(activity, NuevoCobroFragment.this, PutService.COBROS, -1)
							.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else if (id == TutorialNotificacionActivity.CANCELACION
						|| id == TutorialNotificacionActivity.CANCELACION_COBRO) {
					new PutService(activity, NuevoCobroFragment.this, PutService.NOTIFICACION,
							MainActivity.NUEVO_COBRO)
							.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}
		}
	}
}
