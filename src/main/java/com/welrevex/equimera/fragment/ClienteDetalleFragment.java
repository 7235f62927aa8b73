/*
 * Shows one client's details and their scheduled services, and lets the user edit the client's
 * fields and cancel, delete or notify services. onCreateView binds the views, loads the client by
 * its id argument and builds the service list. Edit, save and cancel switch between read-only and
 * editable fields, using the button container's visibility as the state. Deleting a service runs a
 * chain of confirmation dialogs. Notifications store their parameters in SharedPreferencesManager,
 * then either open a tutorial activity, whose result continues the flow in onActivityResult, or
 * start PutService at once.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrevex.equimera.EquimeraApplication;
import com.welrevex.equimera.R;
import com.welrevex.equimera.activity.MainActivity;
import com.welrevex.equimera.activity.TutorialNotificacionActivity;
import com.welrevex.equimera.database.dao.ClienteDAO;
import com.welrevex.equimera.database.dao.ServicioDAO;
import com.welrevex.equimera.database.model.Cliente;
import com.welrevex.equimera.database.model.Servicio;
import com.welrevex.equimera.service.PutService;
import com.welrevex.equimera.service.model.BaseHttpResponse;
import com.welrevex.equimera.util.DialogManager;
import com.welrevex.equimera.util.NetworkConnectionChecker;
import com.welrevex.equimera.util.SharedPreferencesManager;
import com.welrevex.equimera.util.Tools;

import java.util.List;

/**
 * The fragment is the click listener for every button, including the per-service buttons built at
 * run time, and onClick tells them apart by view id.
 */
@SuppressLint("InflateParams")
public class ClienteDetalleFragment extends Fragment implements View.OnClickListener{

	/**
	 * Key of the int argument holding the client id; without arguments idCliente stays 0 and
	 * cliente stays null.
	 */
	public static final String	PARAM_ID	= "PARAM_ID";	
	
	/**
	 * btnContainer's visibility is the edit-mode flag: GONE means read-only and VISIBLE means
	 * editable. serviciosContainer receives a header and one row per service and is cleared before
	 * each rebuild.
	 */
	private LinearLayout		btnContainer, serviciosContainer;
	
	private MainActivity		activity;	
	private TextView			btnCancelar, btnGuardar, btnBack;
	private ImageView			btnEditar;
	/**
	 * idCliente is used both for the client lookup and for the service query.
	 */
	private int					idCliente;
	/**
	 * Null when no arguments were passed; loadClienteData and the notify paths check it before
	 * use.
	 */
	private Cliente				cliente;
	private RelativeLayout		popupNotificacion;
	
	private TextView				popupNotificacionBtnEnviar;
	private FrameLayout				popupNotificacionBtnCerrar;
	/**
	 * edPopupEmail is replaced each time an email dialog is built, so the listener in
	 * showDialogIngreseEmail reads the field of the most recently built dialog.
	 */
	private EditText 		edNombre, edTel, edObs, edEmail, edPopupEmail;
	private CheckBox dialogCheck;
	
	/**
	 * Holds the filtered list currently shown; loadClienteServicios replaces it on every rebuild.
	 */
	private List<Servicio>			servicios;
	
	/**
	 * Notification kinds passed to showDialogIngreseEmail to choose what to send once an email is
	 * entered; NOTIFICACION is also the code handed to PutService.
	 */
	public static final int			NOTIFICACION_VENCIMIENTO = 0;
	public static final int			NOTIFICACION_CANCELACION = 1;
	public static final int			NOTIFICACION = 2;
	
	/**
	 * Set to the service in question just before a tutorial activity is launched.
	 */
	private Servicio				servicioFromTutorial = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_cliente_detalle, container, false);
		
		// The cast requires the host to be MainActivity, whose fonts, database helper, progress
		// methods and navigation are used throughout.
		activity = (MainActivity) getActivity();
		
		((TextView) view.findViewById(R.id.cliente_detalle_nombre_label)).setTypeface(activity.getFontBold());
		((TextView) view.findViewById(R.id.cliente_detalle_email_label)).setTypeface(activity.getFontBold());
		((TextView) view.findViewById(R.id.cliente_detalle_telefono_label)).setTypeface(activity.getFontBold());	
		((TextView) view.findViewById(R.id.cliente_detalle_observaciones_label)).setTypeface(activity.getFontBold());
		
		btnContainer = (LinearLayout) view.findViewById(R.id.cliente_detalle_btn_container);
		
		edNombre = (EditText) view.findViewById(R.id.cliente_detalle_nombre_value);
		edEmail = (EditText) view.findViewById(R.id.cliente_detalle_email_value);
		edTel = (EditText) view.findViewById(R.id.cliente_detalle_telefono_value);
		edObs = (EditText) view.findViewById(R.id.cliente_detalle_observaciones_value);
		
		btnCancelar = (TextView) view.findViewById(R.id.cliente_detalle_btn_cancelar);
		btnGuardar = (TextView) view.findViewById(R.id.cliente_detalle_btn_guardar);
		btnEditar = (ImageView) view.findViewById(R.id.cliente_detalle_btn_editar);
		btnBack = (TextView) view.findViewById(R.id.cliente_detalle_label);
		
		serviciosContainer = (LinearLayout) view.findViewById(R.id.cliente_detalle_servicios_container);
		
		popupNotificacion = (RelativeLayout) view.findViewById(R.id.popupNotificacion);
		popupNotificacionBtnEnviar = (TextView) view.findViewById(R.id.popupNotificacion_btnEnviar);
		popupNotificacionBtnCerrar = (FrameLayout) view.findViewById(R.id.popupNotificacion_btnCerrar);
		
		btnCancelar.setOnClickListener(this);
		btnEditar.setOnClickListener(this);
		btnGuardar.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		popupNotificacionBtnEnviar.setOnClickListener(this);
		popupNotificacionBtnCerrar.setOnClickListener(this);
		popupNotificacion.setOnClickListener(this);
		
		// Starts in read-only mode, matching the GONE state that editar tests to decide which way
		// to toggle.
		btnContainer.setVisibility(View.GONE);
		edNombre.setEnabled(false);
		edEmail.setEnabled(false);
		edTel.setEnabled(false);
		edObs.setEnabled(false);
		edNombre.setBackgroundResource(R.drawable.rectangulo_invisible);
		edEmail.setBackgroundResource(R.drawable.rectangulo_invisible);
		edTel.setBackgroundResource(R.drawable.rectangulo_invisible);
		edObs.setBackgroundResource(R.drawable.rectangulo_invisible);
		
		popupNotificacion.setVisibility(View.GONE);

		// Without arguments idCliente keeps its default of 0 and cliente stays null, so
		// loadClienteData leaves the fields empty.
		if (getArguments() != null) {
			idCliente = getArguments().getInt(PARAM_ID);
			cliente = ClienteDAO.getForId(activity.getHelper(), idCliente);
		}
		
		// Both loads write into views, so they must run after every findViewById above.
		loadClienteData();
		
		loadClienteServicios();
		
		// Reports one analytics screen event each time the view is created.
		EquimeraApplication.sendToAnalytics(activity, R.string.analytics_detalle_cliente);
		
		return view;
	}
	
	/**
	 * Copies the four client values into the fields and does nothing when cliente is null.
	 */
	private void loadClienteData() {
		if (cliente != null) {
			edNombre.setText(cliente.getNombre());
			edEmail.setText(cliente.getEmail());
			edTel.setText(cliente.getTelefono());
			edObs.setText(cliente.getObservaciones());
		}
	}
	
	/**
	 * Toggles edit mode. When btnContainer is hidden, it shows the save and cancel buttons,
	 * enables the four fields and gives them a bordered background. Otherwise it restores the
	 * hidden container, the disabled fields and the invisible background.
	 */
	private void editar() {
		if (btnContainer.getVisibility() == View.GONE) {
			btnContainer.setVisibility(View.VISIBLE);
			edNombre.setEnabled(true);
			edEmail.setEnabled(true);
			edTel.setEnabled(true);
			edObs.setEnabled(true);
			edNombre.setBackgroundResource(R.drawable.rectangulo_blanco_redondeado_contorno_azul);
			edEmail.setBackgroundResource(R.drawable.rectangulo_blanco_redondeado_contorno_azul);
			edTel.setBackgroundResource(R.drawable.rectangulo_blanco_redondeado_contorno_azul);
			edObs.setBackgroundResource(R.drawable.rectangulo_blanco_redondeado_contorno_azul);
		} else {
			btnContainer.setVisibility(View.GONE);
			edNombre.setEnabled(false);
			edEmail.setEnabled(false);
			edTel.setEnabled(false);
			edObs.setEnabled(false);
			edNombre.setBackgroundResource(R.drawable.rectangulo_invisible);
			edEmail.setBackgroundResource(R.drawable.rectangulo_invisible);
			edTel.setBackgroundResource(R.drawable.rectangulo_invisible);
			edObs.setBackgroundResource(R.drawable.rectangulo_invisible);
		}
	}
	
	/**
	 * While in edit mode, editar switches back to read-only. The typed text stays in the fields
	 * but is not written to the database.
	 */
	private void cancelar() {
		editar();
	}
	
	/**
	 * Trims each field, copies it into cliente and writes it with ClienteDAO.update, then returns
	 * to read-only exactly as editar's second branch does. cliente must be non-null here.
	 */
	private void guardar() {
		cliente.setNombre(edNombre.getText().toString().trim());
		cliente.setEmail(edEmail.getText().toString().trim());
		cliente.setTelefono(edTel.getText().toString().trim());
		cliente.setObservaciones(edObs.getText().toString().trim());
		ClienteDAO.update(activity.getHelper(), cliente);
		
		btnContainer.setVisibility(View.GONE);
		edNombre.setEnabled(false);
		edEmail.setEnabled(false);
		edTel.setEnabled(false);
		edObs.setEnabled(false);
		edNombre.setBackgroundResource(R.drawable.rectangulo_invisible);
		edEmail.setBackgroundResource(R.drawable.rectangulo_invisible);
		edTel.setBackgroundResource(R.drawable.rectangulo_invisible);
		edObs.setBackgroundResource(R.drawable.rectangulo_invisible);
	}
	
	/**
	 * Queries the client's services ordered by service date and drops those whose date has passed
	 * and which are already charged. It then appends a header and one row per remaining service.
	 * It only adds views, so callers clear serviciosContainer first.
	 */
	@SuppressLint("InflateParams")
	private void loadClienteServicios() {		
		/* servicios */
		servicios = ServicioDAO.getAllByIdClienteOrderByFechaServicio(activity.getHelper(), idCliente);
		// The header is added whenever the query returned anything, so it still appears when every
		// service is filtered out.
		if (servicios != null && servicios.size() > 0) {
			// k advances only when nothing was removed, because remove shifts the next element
			// into index k. Example: for the list past-charged A, past-charged B, C, it removes A
			// at k=0, then B at k=0, keeps C and ends with k=1.
			int k = 0;
			while (k < servicios.size()) {
				
				System.out.println("Fecha>>>>" + servicios.get(k).getFechaServicio());
				System.out.println("Hora>>>>" + servicios.get(k).getHoraServicio());
				
				/* borramos el servicio en caso que ya haya pasado y se haya cobrado */
				if (servicios.get(k).getFechaServicio() < Tools.getTimeStamp() && servicios.get(k).isCobrado()) {
					servicios.remove(k);
				} else {
					k++;
				}
			}
			
			/* header */
			LinearLayout header = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.item_oblea_header, null);
			TextView headerList1Label1 = (TextView) header.findViewById(R.id.item_oblea_header_label1);
			headerList1Label1.setText(activity.getResources().getString(R.string.agenda));
			serviciosContainer.addView(header);
			
			for(int j = 0; j < servicios.size(); j++) {
				LinearLayout item;
				
				// The last row uses the footer layout; with a single service, j=0 equals size-1,
				// so that row is the footer.
				if (j < servicios.size() - 1) {
					item = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.item_oblea_servicio, null);
				} else {
					item = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.item_oblea_servicio_footer, null);
				}
				
				TextView actividad = (TextView) item.findViewById(R.id.item_oblea_servicio_actividad);
				TextView vencimiento = (TextView) item.findViewById(R.id.item_oblea_servicio_vencimiento);
				TextView fecha = (TextView) item.findViewById(R.id.item_oblea_servicio_fecha);
				TextView notificado = (TextView) item.findViewById(R.id.item_oblea_servicio_notificado);
				FrameLayout btnEliminar = (FrameLayout) item.findViewById(R.id.item_oblea_servicio_btn_eliminar);
				FrameLayout btnNotificar = (FrameLayout) item.findViewById(R.id.item_oblea_servicio_btn_notificar);
				
				btnEliminar.setOnClickListener(this);
				btnNotificar.setOnClickListener(this);
				
				// Each button carries its Servicio as a tag so onClick can recover it, since every
				// row reuses the same view ids.
				btnEliminar.setTag(servicios.get(j));
				btnNotificar.setTag(servicios.get(j));
				
				actividad.setText(servicios.get(j).getNombre());
				vencimiento.setText("Venc. " + Tools.TimeInMillisToString(servicios.get(j).getFechaVencimiento()));
				fecha.setText(Tools.TimeInMillisToString(servicios.get(j).getFechaServicio()));
				
				// A cancelled service cannot be deleted again: its delete button is disabled and
				// made INVISIBLE, so it still keeps its space in the row.
				if (servicios.get(j).isCancelado()) {
					btnEliminar.setVisibility(View.INVISIBLE);
					btnEliminar.setEnabled(false);
				} else {
					btnEliminar.setVisibility(View.VISIBLE);
					btnEliminar.setEnabled(true);
				}
				
				if (servicios.get(j).isCancelado()) {
					// ORs the strike-through flag into the existing paint flags, so the other
					// flags are kept.
					fecha.setPaintFlags(fecha.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

					btnNotificar.setVisibility(View.INVISIBLE);
					btnNotificar.setEnabled(false);
				}
				
				// A charged service shows the paid label and no notify button. Otherwise the label
				// shows the notification count, for example the notified text followed by " x 2"
				// for a count of 2, or stays blank when the count is 0.
				if (servicios.get(j).isCobrado()) {
					notificado.setText(activity.getResources().getString(R.string.pagado));
					
					btnNotificar.setVisibility(View.INVISIBLE);
					btnNotificar.setEnabled(false);
				} else {
					if(servicios.get(j).getNumNotif() > 0) {
						notificado.setText(activity.getResources().getString(R.string.notificado)+" x "+String.valueOf(servicios.get(j).getNumNotif()));
					} else {
						notificado.setText("");
					}
					
					btnNotificar.setEnabled(true);
					btnNotificar.setVisibility(View.VISIBLE);
					
					// An uncharged service whose due timestamp has passed gets its due date in
					// red; otherwise it gets the default color.
					if (servicios.get(j).getFechaVencimiento() < Tools.getTimeStamp()) {
						vencimiento.setTextColor(ContextCompat.getColor(activity, R.color.text_red));
					} else {
						vencimiento.setTextColor(ContextCompat.getColor(activity, R.color.text_default));
					}
				}
				
				serviciosContainer.addView(item);
			}
		}
	}
	
	/**
	 * Se registra el servicio como cancelado y se recargan los servicios del cliente
	 * @param servicio
	 */
	private void registrarServicioCancelado(Servicio servicio){
		
		// Marks the service cancelled rather than deleted, so it stays listed with the cancelled
		// styling.
		servicio.setCancelado(true);
		ServicioDAO.update(activity.getHelper(), servicio);
		
		/* volvemos a cargar los servicios del cliente */
		serviciosContainer.removeAllViews();
		// The container is cleared first because loadClienteServicios only appends; without
		// clearing, the header and rows would be duplicated.
		loadClienteServicios();	
	}
	
	/**
	 * First step of the delete flow. Yes moves on to asking whether the cancelled service is
	 * charged, and No ends the flow.
	 */
	private void eliminarServicioDialog(final Servicio servicio) {
		DialogManager.showDialog(activity, null, activity.getResources().getString(R.string.app_name), activity.getResources()
				.getString(R.string.msg_confirma_que), activity.getResources().getString(R.string.si), activity.getResources().getString(
				R.string.no), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						cobrarServicioEliminadoDialog(servicio);
					break;
					case DialogInterface.BUTTON_NEGATIVE:
					break;
					
				}
			}
		});
	}
	
	/**
	 * Second step. Yes saves in preferences that the cancellation is charged and marks the service
	 * cancelled. No saves the opposite and marks it deleted. Both rebuild the list, and the flag
	 * saved here later selects the tutorial in enviarNotificacionCancelacion.
	 */
	private void cobrarServicioEliminadoDialog(final Servicio servicio) {
		DialogManager.showDialog(activity, null, activity.getResources().getString(R.string.app_name), activity.getResources()
				.getString(R.string.msg_cobra_el_servicio), activity
				.getResources().getString(R.string.si), activity.getResources().getString(
				R.string.no), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						/* Se editan las preferencias del usuario */
						SharedPreferencesManager.setNotificacionCobraCancelado(activity, true);
						
						registrarServicioCancelado(servicio);
					break;
					case DialogInterface.BUTTON_NEGATIVE:
						/* Se editan las preferencias del usuario */
						SharedPreferencesManager.setNotificacionCobraCancelado(activity, false);
						
						/* elimina el servicio y recarga la lista */
						servicio.setEliminado(true);
						ServicioDAO.update(activity.getHelper(), servicio);
						
						/* volvemos a cargar los servicios del cliente */
						serviciosContainer.removeAllViews();
						// Same clear-then-reload as registrarServicioCancelado, so the list is
						// rebuilt from the database after the update.
						loadClienteServicios();
					break;
				}

				// Runs after the switch, so the client is offered a cancellation notice whichever
				// way the charge question was answered.
				notificarCancelacionClienteDialog(servicio);
			}
		});
	}
	
	/**
	 * Third step. On Yes it asks for an email first when the stored one fails Tools.isEmailValid,
	 * and otherwise sends the cancellation directly. Nothing happens if cliente is null.
	 */
	private void notificarCancelacionClienteDialog(final Servicio servicio) {
		DialogManager.showDialog(activity, null, activity.getResources().getString(R.string.app_name), activity.getResources()
				.getString(R.string.msg_notificar_cliente), activity.getResources().getString(R.string.si), activity.getResources().getString(
				R.string.no), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						
						/* Si el cliente no tiene un mail valido, se le pide */
						if (cliente != null) {
							if (!Tools.isEmailValid(cliente.getEmail())) {
								showDialogIngreseEmail(NOTIFICACION_CANCELACION, servicio);
							} else {
								enviarNotificacionCancelacion(servicio);
							}
						}
					
					break;
					case DialogInterface.BUTTON_NEGATIVE:
						
					break;
				}
			}
		});
	}
	
	/**
	 * On Accept with a valid address, saves the address to cliente and the database, then sends
	 * the kind of notification given by tipo. An invalid address shows a toast and opens a fresh
	 * prompt with the same arguments, so the prompt repeats until the address is valid or the user
	 * cancels.
	 */
	private void showDialogIngreseEmail(final int tipo, final Servicio servicio) {
		dialogIngreseEmail(activity, null, getResources().getString(R.string.app_name), 
			getResources().getString(R.string.debe_ingresar), 
			getResources().getString(R.string.aceptar), 
			getResources().getString(R.string.cancelar), 
			new DialogInterface.OnClickListener() {
	        	@Override
				public void onClick(DialogInterface dialog, int which) {
	        		switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							if (Tools.isEmailValid(edPopupEmail.getText().toString().trim())) {
								cliente.setEmail(edPopupEmail.getText().toString().trim()); // set en el modelo
								ClienteDAO.update(activity.getHelper(), cliente); // set en la DB
								// NOTIFICACION_VENCIMIENTO and NOTIFICACION both lead to
								// enviarNotificacion; only NOTIFICACION_CANCELACION takes the
								// cancellation path.
								if (tipo == NOTIFICACION_VENCIMIENTO) {
									enviarNotificacion(servicio);
								} else if(tipo == NOTIFICACION_CANCELACION) {
									enviarNotificacionCancelacion(servicio);
								}else if(tipo == NOTIFICACION){
									enviarNotificacion(servicio);
								}
							} else {
								DialogManager.showToastShort(activity, getResources().getString(R.string.el_email_ingresado));
								showDialogIngreseEmail(tipo, servicio);
							}
						break;
						case DialogInterface.BUTTON_NEGATIVE:
						break;
					}
				}
		});
	}
	
	/**
	 * Builds an AlertDialog whose body is a new email EditText kept in edPopupEmail. Both buttons
	 * share one listener, which tells them apart by its which argument. The dialog is shown
	 * through runOnUiThread.
	 */
	public void dialogIngreseEmail(final Activity activity, final Drawable icon, final String titulo, final String mensaje, final String textButtonYes, final String textButtonNo, final DialogInterface.OnClickListener onClickListener) {
		final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setIcon(icon);
        dialogBuilder.setTitle(titulo);
        dialogBuilder.setMessage(mensaje);
        edPopupEmail = new EditText(activity);
        edPopupEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        edPopupEmail.setLayoutParams(lp);
        dialogBuilder.setView(edPopupEmail);
        dialogBuilder.setPositiveButton(textButtonYes, onClickListener);
        dialogBuilder.setNegativeButton(textButtonNo, onClickListener);
        activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialogBuilder.create().show();
			}
        });
    }
	
	/**
	 * Sends a due or overdue notice, but only if no notice was sent within the last 24 hours and
	 * there is a network connection.
	 */
	private void enviarNotificacion(final Servicio servicio) {
		
		/* Si no pasaron 24hs desde la ultima notificacion, no lo envio */
		if(servicio.getLastNotif() != -1 && (servicio.getLastNotif() + 86400000L) > Tools.getTimeStamp()){
			
			DialogManager.showDialog(activity, null, activity.getResources()
	                   .getString(R.string.app_name), activity.getResources().getString(R.string.msg_podra),
	                   activity.getResources().getString(R.string.aceptar));
		}
		else
		{
			/* notificamos */
			if (NetworkConnectionChecker.hasInternetConnection(activity)) {
				
				/* Buscamos el cliente al que pertenece el servicio */
				Cliente cliente = ClienteDAO.getForId(activity.getHelper(), servicio.getIdCliente());
				
				/* Tipo de notificacion: 2 por vencer, 3 vencido */
				int tipo;
				// tipo is 3 once the due timestamp has passed and 2 before it. It is stored with
				// the service id and the email of the client loaded by the service's own client
				// id, and it decides which tutorial may show.
				if(servicio.getFechaVencimiento() < Tools.getTimeStamp()) {
					tipo = 3;
				} else {
					tipo = 2;
				}
				
				/* Completamos el objeto en el manejador de las preferencias de usuario 
				 * que se enviaran al finalizar el tutorial (si se visualiza)
				 */
				SharedPreferencesManager.setNotificacionParams(activity, servicio.getId(), cliente.getEmail(), tipo);
				
				/* Segun corresponda, mostramos el tutorial de vencidos o por vencer */
				if(tipo == 3 && SharedPreferencesManager.isShowTutorialVencido(activity)) {
					
					/* El servicio para pasarlo al tutorial */
					this.servicioFromTutorial = servicio;
					
					/* mostramos el tutorial de vencido */
					this.showTutorial(TutorialNotificacionActivity.VENCIDO);
				} else {					
					// When the tutorial for this type is due, sending waits for onActivityResult.
					// Otherwise the progress indicator is shown and PutService starts at once on
					// the thread-pool executor.
					if (tipo == 2 && SharedPreferencesManager.isShowTutorialAVencer(activity)) {
						/* El servicio para pasarlo al tutorial */
						this.servicioFromTutorial = servicio;
						
						/* mostramos el tutorial de por vencer */
						this.showTutorial(TutorialNotificacionActivity.A_VENCER);
					} else {
						/* Si ya se visualizo el tutorial, enviamos la notificacion */
						activity.showCustomProgress();
						// serviceResponse is the method that hides this progress and records the
						// send.
						new PutService(activity, this, NOTIFICACION, MainActivity.DETALLE_CLIENTE).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				}
			} else {
				DialogManager.showToastShort(activity, getResources().getString(R.string.msg_error_sin_conexion));
			}
		}
	}
	
	/**
	 * Stores the parameters with type 4 after a connectivity check. If the cancellation was saved
	 * as uncharged and its tutorial is due, that tutorial runs. If it was saved as charged and the
	 * charged tutorial is due, that one runs. Otherwise PutService starts immediately, here
	 * without the progress indicator.
	 */
	private void enviarNotificacionCancelacion(final Servicio servicio) {
		if (NetworkConnectionChecker.hasInternetConnection(activity)) {
			
			/* Buscamos el cliente al que pertenece el servicio */
			Cliente cliente = ClienteDAO.getForId(activity.getHelper(), servicio.getIdCliente());
			
			/* Completamos el objeto en el manejador de las preferencias de usuario 
			 * que se enviaran al finalizar el tutorial (si se visualiza)
			 */
			SharedPreferencesManager.setNotificacionParams(activity, servicio.getId(), cliente.getEmail(), 4);
			
			/* Tutorial de cancelacion sin cobro */
			if(SharedPreferencesManager.isShowTutorialCancelado(activity) && !SharedPreferencesManager.isNotificacionCobraCancelado(activity) ) {
				
				/* El servicio para pasarlo al tutorial */
				this.servicioFromTutorial = servicio;
				
				/* mostramos el tutorial de cancelacion */
				this.showTutorial(TutorialNotificacionActivity.CANCELACION);
			} else {
				
				/* Tutorial de cancelacion con cobro */
				if(SharedPreferencesManager.isShowTutorialCanceladoCobro(activity) && SharedPreferencesManager.isNotificacionCobraCancelado(activity)){
					
					/* El servicio para pasarlo al tutorial */
					this.servicioFromTutorial = servicio;
					
					/* mostramos el tutorial de cancelacion con cobro */
					this.showTutorial(TutorialNotificacionActivity.CANCELACION_COBRO);
				}
				else
				{		
					new PutService(activity, this, NOTIFICACION, MainActivity.DETALLE_CLIENTE).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}
		} else {
			DialogManager.showToastShort(activity, getResources().getString(R.string.msg_error_sin_conexion));
		}
	}
	
	/**
	 * Same builder pattern as dialogIngreseEmail, but the body is an 11sp CheckBox kept in
	 * dialogCheck, so a listener can read its checked state.
	 */
	public void dialogEnviarNotificacion(final Activity activity, final Drawable icon, final String titulo, final String mensaje, final String textButtonYes, final String textButtonNo, final DialogInterface.OnClickListener onClickListener) {
		final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setIcon(icon);
        dialogBuilder.setTitle(titulo);
        dialogBuilder.setMessage(mensaje);
        dialogCheck = new CheckBox(activity);
        dialogCheck.setText(activity.getResources().getString(R.string.msg_desea_recibir));
        dialogCheck.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        dialogCheck.setLayoutParams(lp);
        dialogBuilder.setView(dialogCheck);
        dialogBuilder.setPositiveButton(textButtonYes, onClickListener);
        dialogBuilder.setNegativeButton(textButtonNo, onClickListener);
        activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialogBuilder.create().show();
			}
        });
    }
	
	/**
	 * Vamos al activity tutorial especificando cual sera
	 * @param idTutorial
	 */
	private void showTutorial(int idTutorial){
		// Request code 0 is the value onActivityResult checks to recognize the tutorial's return.
		Intent intent = new Intent(activity, TutorialNotificacionActivity.class);
		intent.putExtra(TutorialNotificacionActivity.PARAM_ID_TUTORIAL, idTutorial);
		startActivityForResult(intent, 0);
	}
	
	/**
	 * OnCliks
	 */
	@Override
	public void onClick(View v) {
		// Rows share the item button ids, so the tag set in loadClienteServicios identifies the
		// service. The three popup cases only hide the popup.
		switch (v.getId()) {
			// LABEL
			case R.id.cliente_detalle_label:
				// The back label returns to the client list through MainActivity.
				activity.updateFragment(MainActivity.CLIENTES);
			break;
			// EDITAR
			case R.id.cliente_detalle_btn_editar:
				editar();
			break;
			// CANCELAR
			case R.id.cliente_detalle_btn_cancelar:
				cancelar();
			break;
			// GUARDAR
			case R.id.cliente_detalle_btn_guardar:
				guardar();
			break;
			// POPUP NOTIFICACION
			case R.id.popupNotificacion:
				popupNotificacion.setVisibility(View.GONE);
			break;
			// POPUP NOTIFICACION CANCELAR
			case R.id.popupNotificacion_btnCerrar:
				popupNotificacion.setVisibility(View.GONE);
			break;
			// POPUP NOTIFICACION ENVIAR
			case R.id.popupNotificacion_btnEnviar:
				popupNotificacion.setVisibility(View.GONE);
			break;
			// ELIMINAR SERVICIO
			case R.id.item_oblea_servicio_btn_eliminar:
				eliminarServicioDialog((Servicio) v.getTag());
			break;
			// NOTIFICAR SERVICIO
			case R.id.item_oblea_servicio_btn_notificar:
				// Notifying needs a loaded client. An invalid email goes through the email prompt
				// with NOTIFICACION, which then calls enviarNotificacion.
				if (cliente != null) {
					if (!Tools.isEmailValid(cliente.getEmail())) {
						showDialogIngreseEmail(NOTIFICACION, (Servicio) v.getTag());
					} else {
						enviarNotificacion((Servicio) v.getTag());
					}
				}
			break;
		}
	}
	
	/**
	 * Response de la notificacion enviada
	 */
	public void serviceResponse(BaseHttpResponse result, Servicio servicio) {
		// Progress is hidden for any result. Only code 0 increments the count and stamps lastNotif
		// with the current time, which starts the 24-hour wait in enviarNotificacion. It then
		// reloads the fragment for this client through MainActivity.
		activity.cancelCustomProgress();
		
		if (result.getCode() == 0) {
			servicio.setNumNotif(servicio.getNumNotif() + 1);
			servicio.setLastNotif(Tools.getTimeStamp());
			ServicioDAO.update(activity.getHelper(), servicio);
			activity.loadFragmentDetalleCliente(idCliente);
		}
	}
	
	/**
	 * Listener del tutorial
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 0, from showTutorial, together with result code 0 continues. data must
		// then be non-null, and an unknown tutorial id sends nothing.
		if (requestCode == 0) {
			if (resultCode == 0) {
				int id = data.getIntExtra(TutorialNotificacionActivity.PARAM_ID_TUTORIAL, -1);
				
				// Due and overdue tutorials resume with the progress indicator, as in
				// enviarNotificacion. Cancellation tutorials start PutService without it, as in
				// enviarNotificacionCancelacion.
				if (id == TutorialNotificacionActivity.A_VENCER || id == TutorialNotificacionActivity.VENCIDO) {
					activity.showCustomProgress();
					new PutService(activity, this, NOTIFICACION, MainActivity.DETALLE_CLIENTE).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else if(id == TutorialNotificacionActivity.CANCELACION || id == TutorialNotificacionActivity.CANCELACION_COBRO) {
					new PutService(activity, this, NOTIFICACION, MainActivity.DETALLE_CLIENTE).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}				
			}
		}
	}
}
