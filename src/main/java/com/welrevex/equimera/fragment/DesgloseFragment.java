/*
 * Shows a per-client breakdown of one money category (payments collected, services coming due, or
 * overdue services) and lets the user record a payment or send a reminder from any row. Arguments
 * select the category and time window, and loadList dispatches to cobrado, aVencer or vencido,
 * which rebuild clientesContainer and the total label from the database. Tapping a due row walks
 * through registrarCobroDialog, the new-payment popup, showDialogEnviarNotificacion and possibly
 * showDialogCargarEmail before registrarCobro or notificarCliente runs. Reminders and payment
 * notices may first open the tutorial activity, parking the service in servicioFromTutorial until
 * onActivityResult resumes the action. serviceResponse receives the reminder result and reloads
 * the screen through the activity.
 */
package com.welrevex.equimera.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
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
import com.welrevex.equimera.database.dao.CobroDAO;
import com.welrevex.equimera.database.dao.SendMailDAO;
import com.welrevex.equimera.database.dao.ServicioDAO;
import com.welrevex.equimera.database.model.Cliente;
import com.welrevex.equimera.database.model.Cobro;
import com.welrevex.equimera.database.model.SendMail;
import com.welrevex.equimera.database.model.Servicio;
import com.welrevex.equimera.service.PutService;
import com.welrevex.equimera.service.model.BaseHttpResponse;
import com.welrevex.equimera.util.DialogManager;
import com.welrevex.equimera.util.NetworkConnectionChecker;
import com.welrevex.equimera.util.SharedPreferencesManager;
import com.welrevex.equimera.util.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that also serves as click listener for the back label and the buttons of both in-layout
 * popups; row clicks use their own anonymous listeners.
 */
@SuppressLint("InflateParams")
public class DesgloseFragment extends Fragment  implements View.OnClickListener {
	
	/**
	 * Host activity, cast once in onCreateView; supplies the database helper, the progress overlay
	 * and fragment switching.
	 */
	private MainActivity activity;
	private TextView btnBack;
	private TextView txtValorTotal;
	private LinearLayout clientesContainer;
	/**
	 * Reused for each row inflated in the list builders; only the row being built at the moment is
	 * referenced.
	 */
	private LinearLayout item;
	/**
	 * Holds the service rows of the payment-detail popup; detalleCobro appends to it and the popup
	 * close button empties it.
	 */
	private LinearLayout popupitemContainer;
	private RelativeLayout popupLayout;
    private RelativeLayout popupNuevoCobroLayout;
	private FrameLayout popupBtnCerrar;
	private FrameLayout popupNuevoCobroBtnCerrar;
	private TextView popupTxtObs;
	private TextView popupTxtMontoEst;
	private TextView popupTxtMontoCobrado;
	private TextView popupNuevoCobroTxtMonto;
	private EditText popupNuevoCobroEdMonto;
	private EditText popupNuevoCobroEdObs;
	private TextView popupNuevoCobroBtnAceptar;
	/**
	 * Reassigned for every client inside cobrado; stays null if plazo matches none of MES, DIAS7
	 * or HOY.
	 */
	private List<Cobro> cobros;
	/**
	 * Number of months back from the current one, used only when plazo is MES.
	 */
	private int periodo;
	public final static String PARAM_CATEGORIA 			= "PARAM_CATEGORIA";
	public final static String PARAM_PLAZO 				= "PARAM_PLAZO";
	public final static String PARAM_PERIODO 			= "PARAM_PERIODO";
	/**
	 * One of COBRADO, A_COBRAR or VENCIDO; -1 until arguments are read, and loadList draws nothing
	 * while it is -1.
	 */
	private int categoria = -1;
	public final static int COBRADO  		= 0;
	public final static int A_COBRAR 	= 1;
	public final static int VENCIDO 			= 2;
	/**
	 * One of MES, DIAS7 or HOY, read only by cobrado; it must also differ from -1 for loadList to
	 * render any category.
	 */
	private int plazo = -1;
	public final static int MES 		= 0;
	public final static int DIAS7 	= 1;
	public final static int HOY 		= 2;
	private EditText edBusqueda;
	/**
	 * True while a filter of more than two characters is applied, so the full list is reloaded
	 * only once when the text gets shorter.
	 */
	private boolean filtroActivado = false;
	/**
	 * Service waiting for the tutorial activity to finish; onActivityResult reads it to resume the
	 * reminder or payment notice.
	 */
	private Servicio servicioFromTutorial = null;
	/**
	 * Created anew each time dialogCargarEmail runs and read by that dialog's positive button.
	 */
	private EditText edPopupEmail;
    /**
     * Created anew by dialogEnviarNotificacion; notificarCliente reads its checked state for the
     * SendMail copy flag.
     */
    private CheckBox dialogCheckCopiaNotificacion;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Popup fields below must be bound before the listeners are set, and both popups start
		// hidden.
		View view =  inflater.inflate(R.layout.fragment_desglose, container, false);

		activity = (MainActivity) getActivity();
		
		btnBack 				= (TextView) view.findViewById(R.id.desglose_label);
		txtValorTotal 			= (TextView) view.findViewById(R.id.desglose_value);
		edBusqueda 				= (EditText) view.findViewById(R.id.desglose_busqueda_ed);
		clientesContainer		= (LinearLayout) 	view.findViewById(R.id.desglose_container);
		popupLayout 			= (RelativeLayout) 	view.findViewById(R.id.desglose_popup_layout);
		popupBtnCerrar 			= (FrameLayout)		view.findViewById(R.id.desglose_popup_btn_cerrar);
		popupTxtObs 			= (TextView) 	view.findViewById(R.id.desglose_popup_obs_value);
		popupTxtMontoEst 		= (TextView) 	view.findViewById(R.id.desglose_popup_montoEst_value);
		popupTxtMontoCobrado 	= (TextView) 	view.findViewById(R.id.desglose_popup_montoCobrado_value);
		popupitemContainer		=  (LinearLayout) 	view.findViewById(R.id.desglose_popup_scroll);
		popupNuevoCobroLayout	= (RelativeLayout) 	view.findViewById(R.id.desglose_popupCobro_layout);
		popupNuevoCobroBtnCerrar= (FrameLayout)		view.findViewById(R.id.desglose_popupCobro_btn_cerrar);
		popupNuevoCobroTxtMonto	= (TextView) 	view.findViewById(R.id.desglose_popupCobro_value_monto);
		popupNuevoCobroEdMonto	= (EditText) 	view.findViewById(R.id.desglose_popupCobro_value_cobro);
		popupNuevoCobroEdObs	= (EditText) 	view.findViewById(R.id.desglose_popupCobro_value_obs);
		popupNuevoCobroBtnAceptar	= (TextView) 	view.findViewById(R.id.desglose_popupCobro_btn_aceptar);
		
		popupLayout.setVisibility(RelativeLayout.GONE);
        popupNuevoCobroLayout.setVisibility(RelativeLayout.GONE);
		
		btnBack.		  		setOnClickListener(this);
		popupBtnCerrar.			setOnClickListener(this);
		popupNuevoCobroBtnCerrar.setOnClickListener(this);
		popupNuevoCobroBtnAceptar.setOnClickListener(this);
		
		edBusqueda.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			    // filter your list from your input
			    if(s.length() > 2){
			    	filtroActivado = true;
			    	filtrarClientes(s.toString());
			    }else if(filtroActivado){
			    	filtroActivado = false;
			    	clientesContainer.removeAllViews();
			    	loadList(ClienteDAO.getAllOrderByNombre(activity.getHelper()));
			    }
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// vacio
			}
			@Override
			public void afterTextChanged(Editable s) {
				// vacio
			}
		});
		
		// Without arguments categoria and plazo stay -1, so loadList would draw nothing and the
		// list starts empty.
		if (getArguments()!=null) {
			categoria = getArguments().getInt(PARAM_CATEGORIA);
			plazo = getArguments().getInt(PARAM_PLAZO);
			periodo = getArguments().getInt(PARAM_PERIODO);
			loadList(ClienteDAO.getAllOrderByNombre(activity.getHelper()));
        }

		return view;
	}
	
	/**
	 * Renders only when both categoria and plazo are set; the category builder then fills the
	 * container and sets the total, and an analytics event is sent for the category shown.
	 */
	private void loadList(List<Cliente> clientes){
		
		if(categoria!=-1 && plazo!=-1){
			clientesContainer.removeAllViews();
			switch (categoria) {
			case COBRADO:
				cobrado(plazo, periodo, clientes);
				EquimeraApplication.sendToAnalytics(activity, R.string.analytics_desglose_cobrado);
				break;
			case A_COBRAR:
				aVencer(clientes);
				EquimeraApplication.sendToAnalytics(activity, R.string.analytics_desglose_avencer);
				break;
			case VENCIDO:
				vencido(clientes);
				EquimeraApplication.sendToAnalytics(activity, R.string.analytics_desglose_vencido);
				break;
			}
		}
		
	}
	
	
	/**
	 * Lists the payments per client for the chosen period and shows their sum. For MES, periodo
	 * counts months back from the current month and wraps into the previous year as
	 * HomePageFragment does, so with the current month 1 and periodo 3 the month asked for is 10.
	 * The cobros field is reused for every client in the loop.
	 */
	private void cobrado(int plazo, int periodo, List<Cliente> clientes) {
		float totalCobrado = 0;
		// Note that a result of exactly 0 is not wrapped; only negative values get 12 added.
		int mes = Tools.getMes() - periodo;
		if (mes < 0) {
			mes = mes + 12;
		}
		for (int i = 0; i < clientes.size(); i++) {
			Cliente cliente = clientes.get(i);
			
			switch (plazo) {
			case MES:
				cobros = CobroDAO.getAllMesByCliente(activity.getHelper(), cliente.getId(), mes);
				break;
			case DIAS7:
				cobros = CobroDAO.getAllUltimos7DiasByCliente(activity.getHelper(), cliente.getId());
				break;
			case HOY:
				cobros = CobroDAO.getAllHoyByCliente(activity.getHelper(), cliente.getId());
				break;
			}
			
			// Clients with no payments in the window get no header and add nothing to the total.
			if(cobros!=null && cobros.size()>0){
				LinearLayout header = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.item_oblea_header, null);
				TextView headerList1Label1 = (TextView) header.findViewById(R.id.item_oblea_header_label1);
				headerList1Label1.setText(cliente.getNombre());
				clientesContainer.addView(header);
				
				for (int j = 0; j < cobros.size(); j++) {
					Cobro cobro = cobros.get(j);
					
					// The last payment of a client uses the footer layout; with three payments,
					// rows 0 and 1 are regular and row 2 is the footer.
					if(j!=cobros.size()-1){
						item = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.item_oblea_cobrado, null);
					}else{
						item = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.item_oblea_cobrado_footer, null);
					}
					
					TextView nombre = (TextView) item.findViewById(R.id.item_oblea_cobrado_servicio);
					TextView fecha = (TextView) item.findViewById(R.id.item_oblea_cobrado_fecha);
					TextView monto = (TextView) item.findViewById(R.id.item_oblea_cobrado_monto);
					ImageView icon = (ImageView) item.findViewById(R.id.item_oblea_cobrado_btn_obs_icon);
					// The observations icon appears only for a non-empty comment and is kept
					// INVISIBLE, not GONE, so the row layout keeps its place.
					if(cobro.getComentarios().length()>0){
						icon.setVisibility(ImageView.VISIBLE);
					}else{
						icon.setVisibility(ImageView.INVISIBLE);
					}
					// The payment travels in the view tag so the shared click listener can open
					// its detail popup.
					item.setTag(cobro);
					item.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							detalleCobro((Cobro)view.getTag());
						}
					});
					nombre.setText(SharedPreferencesManager.getActividad(activity));
					fecha.setText(Tools.TimeInMillisToString(cobro.getFechaPago()));
					monto.setText("$" + String.valueOf(cobro.getMontoCobrado()));
					totalCobrado += cobro.getMontoCobrado();
					
					clientesContainer.addView(item);
				}
				
				// A blank header with the home_back background closes each client's group.
				LinearLayout header1 = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.item_oblea_header, null);
				TextView headerList1Label11 = (TextView) header1.findViewById(R.id.item_oblea_header_label1);
				headerList1Label11.setText("");
				header1.setBackgroundResource(R.color.home_back);
				clientesContainer.addView(header1);
			}
		}	
		
		// The total is the sum of montoCobrado over every row drawn, so clients removed by the
		// search filter are not counted.
		btnBack.setText(activity.getResources().getString(R.string.total_cobrado));
		txtValorTotal.setText(" $" + String.valueOf(totalCobrado));
	}

	/**
	 * Fills the detail popup with the payment's comment, expected value and collected amount, then
	 * lists the services linked to it by id in service-date order.
	 */
	private void detalleCobro(Cobro cobro) {
		popupLayout.setVisibility(RelativeLayout.VISIBLE);
		popupTxtObs.setText(cobro.getComentarios());
		popupTxtMontoEst.setText("$ " + String.valueOf(cobro.getValor()));
		popupTxtMontoCobrado.setText("$ " + String.valueOf(cobro.getMontoCobrado()));
		
		List<Servicio> servicios = ServicioDAO.getAllByCobroOrderByFechaServicio(activity.getHelper(), cobro.getId());
		if(servicios!=null){
			for (int i = 0; i < servicios.size(); i++) {
				Servicio servicio = servicios.get(i);
				LinearLayout itemPopup = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.item_oblea_detalle_cobro, null);
				LinearLayout itemPopupContainer = (LinearLayout) itemPopup.findViewById(R.id.item_oblea_detalle_cobro_container);
				FrameLayout itemPopupSeparador  = (FrameLayout) itemPopup.findViewById(R.id.item_oblea_detalle_cobro_separador);
				
				// Background choice by position: one service gets the fully rounded white box;
				// with three, index 0 gets the first shape with a separator, index 1 the plain
				// color with a separator, and index 2 the footer shape without one.
				if(servicios.size()==1){
					itemPopupContainer.setBackgroundResource(R.drawable.rectangulo_blanco_redondeado);
					itemPopupSeparador.setVisibility(FrameLayout.INVISIBLE);
				}else if(i==0){
					itemPopupContainer.setBackgroundResource(R.drawable.rectangulo_oblea_first);
					itemPopupSeparador.setVisibility(FrameLayout.VISIBLE);
				}else if(i==servicios.size()-1){
					itemPopupContainer.setBackgroundResource(R.drawable.rectangulo_oblea_footer);
					itemPopupSeparador.setVisibility(FrameLayout.INVISIBLE);
				} else {
					itemPopupContainer.setBackgroundResource(R.color.home_oblea_back);
					itemPopupSeparador.setVisibility(FrameLayout.VISIBLE);
				}
				
				TextView nombre = (TextView) itemPopup.findViewById(R.id.item_oblea_detalle_cobro_servicio);
				TextView fecha = (TextView) itemPopup.findViewById(R.id.item_oblea_detalle_cobro_fecha);
				TextView monto = (TextView) itemPopup.findViewById(R.id.item_oblea_detalle_cobro_monto);
				nombre.setText(servicio.getNombre());
				fecha.setText(Tools.TimeInMillisToString(servicio.getFechaServicio()));
				monto.setText("$" + String.valueOf(servicio.getValor()));
				
				popupitemContainer.addView(itemPopup);
			}
		}
	}

	/**
	 * Lists each client's services due but not yet overdue, sums their valor into the total, and
	 * wires each row for payment entry and its notify button for a reminder.
	 */
	private void aVencer(List<Cliente> clientes) {
		float totalACobrar = 0;
		for (int i = 0; i < clientes.size(); i++) {
			Cliente cliente = clientes.get(i);
			List<Servicio> servicios = ServicioDAO.getAllaVencerByIdClienteOrderByFechaServicio(activity.getHelper(), cliente.getId());
			if(servicios!=null && servicios.size()>0){
				
				LinearLayout header = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.item_oblea_header, null);
				TextView headerList1Label1 = (TextView) header.findViewById(R.id.item_oblea_header_label1);
				headerList1Label1.setText(cliente.getNombre());
				clientesContainer.addView(header);
				
				for (int j = 0; j < servicios.size(); j++) {
					Servicio servicio = servicios.get(j);
					if(j!=servicios.size()-1){
						item = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.item_oblea_avencer, null);
					}else{
						item = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.item_oblea_avencer_footer, null);
					}
					
					TextView nombre = (TextView) item.findViewById(R.id.item_oblea_avencer_actividad);
					TextView fecha = (TextView) item.findViewById(R.id.item_oblea_avencer_fecha);
					TextView monto = (TextView) item.findViewById(R.id.item_oblea_avencer_monto);
					TextView notif = (TextView) item.findViewById(R.id.item_oblea_avencer_notificado);
					FrameLayout btnNotif = (FrameLayout) item.findViewById(R.id.item_oblea_avencer_btn_notificar);
					ImageView icon = (ImageView) item.findViewById(R.id.item_oblea_avencer_icon);
					// Rows coming due show no status icon; vencido reuses the same layouts with a
					// visible icon instead.
					icon.setVisibility(ImageView.INVISIBLE);
					// The service is tagged on both the row and the notify button so each listener
					// gets it back without captured variables.
					item.setTag(servicio);
					item.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							registrarCobroDialog((Servicio)view.getTag());
						}
					});
					btnNotif.setTag(servicio);
					btnNotif.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (NetworkConnectionChecker.hasInternetConnection(activity)) {
								// While the tutorial is still pending, the service is parked in
								// servicioFromTutorial and the tutorial opens with A_VENCER.
								// onActivityResult then resumes with enviarNotificacion of type 2.
								if(SharedPreferencesManager.isShowTutorialAVencer(activity)) {
									servicioFromTutorial = (Servicio) view.getTag();
									showTutorial(TutorialNotificacionActivity.A_VENCER);
								} else {
									enviarNotificacion((Servicio)view.getTag(), 2);
								}
							} else {
								DialogManager.showToastShort(activity, getResources().getString(R.string.msg_error_sin_conexion));
							}
						}
					});
					
					nombre.setText(servicio.getNombre());
					fecha.setText(Tools.TimeInMillisToString(servicio.getFechaVencimiento()));
					monto.setText("$ " + servicio.getValor());
					totalACobrar += servicio.getValor();
					// Label examples: 0 notifications gives an empty label, 1 gives the notificado
					// string alone, 3 gives that string followed by " x 3".
					if(servicio.getNumNotif()<1){
						notif.setText("");
					}else if (servicio.getNumNotif()==1) {
						notif.setText(activity.getResources().getString(R.string.notificado));
					} else {
						notif.setText(activity.getResources().getString(R.string.notificado) + " x " + String.valueOf(servicio.getNumNotif()));
					}
					
					clientesContainer.addView(item);
				}
				
				LinearLayout header1 = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.item_oblea_header, null);
				TextView headerList1Label11 = (TextView) header1.findViewById(R.id.item_oblea_header_label1);
				headerList1Label11.setText("");
				header1.setBackgroundResource(R.color.home_back);
				clientesContainer.addView(header1);
			}
		}	
		btnBack.setText(activity.getResources().getString(R.string.total_a_vencer));
		txtValorTotal.setText(" $" + String.valueOf(totalACobrar));
	}

	/**
	 * Requests a reminder email for one service, with tipo 2 used from aVencer and 3 from vencido;
	 * the outcome arrives later in serviceResponse.
	 */
	private void enviarNotificacion(Servicio servicio, int tipo) {
		
		// solo se permite una notificacion por dia
		if(servicio.getLastNotif()!=-1 && servicio.getLastNotif() + 86400000L > Tools.getTimeStamp()){
			DialogManager.showDialog(activity, null, activity.getResources().getString(R.string.app_name), activity.getResources().getString(R.string.msg_podra), activity.getResources().getString(R.string.aceptar));
		}else if(NetworkConnectionChecker.hasInternetConnection(activity)){
			final Cliente cliente = ClienteDAO.getForId(activity.getHelper(), servicio.getIdCliente());
			// Service id, client email and tipo are saved to shared preferences before the request
			// starts; a null client from the lookup would fail here.
			SharedPreferencesManager.setNotificacionParams(activity, 
					servicio.getId(), 
					cliente.getEmail(),
					tipo);
			// The progress overlay shown here is hidden again in serviceResponse.
			activity.showCustomProgress();
			new PutService(activity, this, PutService.NOTIFICACION, MainActivity.DESGLOSE).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }else{
        	DialogManager.showToastShort(activity, getResources().getString(R.string.msg_error_sin_conexion));
        }
		
	}

	/**
	 * Same rows as aVencer but for overdue services, marked with the unlike icon and using
	 * tutorial VENCIDO and notification type 3.
	 */
	private void vencido(List<Cliente> clientes) {
		
		float totalACobrar = 0;
		
		for (int i = 0; i < clientes.size(); i++) {
			Cliente cliente = clientes.get(i);
			List<Servicio> servicios = ServicioDAO.getAllVencidosByClienteOrderByFechaServicio(activity.getHelper(), cliente.getId());
			if(servicios!=null && servicios.size()>0){
				
				LinearLayout header = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.item_oblea_header, null);
				TextView headerList1Label1 = (TextView) header.findViewById(R.id.item_oblea_header_label1);
				headerList1Label1.setText(cliente.getNombre());
				clientesContainer.addView(header);
				
				for (int j = 0; j < servicios.size(); j++) {
					Servicio servicio = servicios.get(j);
					if(j!=servicios.size()-1){
						item = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.item_oblea_avencer, null);
					}else{
						item = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.item_oblea_avencer_footer, null);
					}
					
					TextView nombre = (TextView) item.findViewById(R.id.item_oblea_avencer_actividad);
					TextView fecha = (TextView) item.findViewById(R.id.item_oblea_avencer_fecha);
					TextView monto = (TextView) item.findViewById(R.id.item_oblea_avencer_monto);
					TextView notif = (TextView) item.findViewById(R.id.item_oblea_avencer_notificado);
					FrameLayout btnNotif = (FrameLayout) item.findViewById(R.id.item_oblea_avencer_btn_notificar);
					ImageView icon = (ImageView) item.findViewById(R.id.item_oblea_avencer_icon);
					// Overdue rows always show the unlike icon, unlike the hidden icon in aVencer.
					icon.setImageResource(R.drawable.unlike);
					icon.setVisibility(ImageView.VISIBLE);
					item.setTag(servicio);
					item.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							registrarCobroDialog((Servicio)view.getTag());
						}
					});
					btnNotif.setTag(servicio);
					btnNotif.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (NetworkConnectionChecker.hasInternetConnection(activity)) {
								if(SharedPreferencesManager.isShowTutorialVencido(activity)) {
									servicioFromTutorial = (Servicio) view.getTag();
									showTutorial(TutorialNotificacionActivity.VENCIDO);
								} else {
									enviarNotificacion((Servicio) view.getTag(), 3);
								}
							} else {
								DialogManager.showToastShort(activity, getResources().getString(R.string.msg_error_sin_conexion));
							}
						}
					});
					
					nombre.setText(servicio.getNombre());
					fecha.setText(Tools.TimeInMillisToString(servicio.getFechaVencimiento()));
					monto.setText("$ " + servicio.getValor());
					totalACobrar += servicio.getValor();
					if(servicio.getNumNotif()<1){
						notif.setText("");
					}else if (servicio.getNumNotif()==1) {
						notif.setText(activity.getResources().getString(R.string.notificado));
					} else {
						notif.setText(activity.getResources().getString(R.string.notificado) + " x " + String.valueOf(servicio.getNumNotif()));
					}
					clientesContainer.addView(item);
				}
				
				LinearLayout header1 = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.item_oblea_header, null);
				TextView headerList1Label11 = (TextView) header1.findViewById(R.id.item_oblea_header_label1);
				headerList1Label11.setText("");
				header1.setBackgroundResource(R.color.home_back);
				clientesContainer.addView(header1);
			}
		}	
		
		btnBack.setText(activity.getResources().getString(R.string.total_vencido));
		txtValorTotal.setText(" $" + String.valueOf(totalACobrar));
	}
	
	/**
	 * First step of recording a payment: on yes it shows the new-payment popup with the service's
	 * valor, stores the service in the popup tag for the accept button and clears both input
	 * fields.
	 */
	private void registrarCobroDialog(final Servicio servicio) {
		DialogManager.showDialog(activity, null, getResources().getString(R.string.app_name), 
				getResources().getString(R.string.msg_registrar_cobro),
				getResources().getString(R.string.si),
				getResources().getString(R.string.no),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							popupNuevoCobroTxtMonto.setText("$ " + String.valueOf(servicio.getValor()));
							popupNuevoCobroLayout.setVisibility(RelativeLayout.VISIBLE);
							popupNuevoCobroLayout.setTag(servicio);
							popupNuevoCobroEdMonto.setText("");
							popupNuevoCobroEdObs.setText("");
							break;
						default:
							break;
						}
					}
				});	
	}

	/**
	 * Stores a payment for the service and returns its id. An empty amount field means the full
	 * valor was paid. Text that does not parse stores nothing and returns -1.
	 */
	private int registrarCobro(Servicio servicio) {
		float montoCobrado = 0;
		
		// The length check is on the untrimmed text, so only a field that is truly empty takes the
		// full valor; a value like "1500" stores 1500 while valor stays the expected amount.
		if(popupNuevoCobroEdMonto.getText().toString().length()>0){
			try {
				montoCobrado = Float.parseFloat(popupNuevoCobroEdMonto.getText().toString().trim());
			} catch (NumberFormatException e) {
				e.printStackTrace();
				DialogManager.showToastShort(activity, activity.getResources().getString(R.string.msg_monto_invalido));
				return -1;
			}
		}else{
			montoCobrado = servicio.getValor();
		}
		
		Cobro cobro = new Cobro(servicio.getIdCliente(), 
				Tools.getTimeStamp(), 
				servicio.getValor(), 
				montoCobrado,
				popupNuevoCobroEdObs.getText().toString().trim());
		
		// The new id is read back right after the insert and linked to the service, which is then
		// saved as paid.
		CobroDAO.insert(activity.getHelper(), cobro);
		int idCobro = CobroDAO.getLastId(activity.getHelper());
		
		servicio.setCobrado(true);
		servicio.setIdCobro(idCobro);
		ServicioDAO.update(activity.getHelper(), servicio);
		
		// Reloading from the database redraws the current category and total after the service
		// changes.
		loadList(ClienteDAO.getAllOrderByNombre(activity.getHelper()));
		DialogManager.showToastLong(activity, activity.getResources().getString(R.string.msg_su_cobro_ha));
		
		return idCobro;
	}


	@SuppressLint("DefaultLocale") 
	private void filtrarClientes(String secuencia) {
		List<Cliente> clientes = ClienteDAO.getAllOrderByNombre(activity.getHelper());
		List<Cliente> clientesTemp = new ArrayList<>();
		
		for (int i = 0; i < clientes.size(); i++) {
			if(clientes.get(i).getNombre().toUpperCase().contains(secuencia.toUpperCase())){
				clientesTemp.add(clientes.get(i));
			}
		}
		
		clientesContainer.removeAllViews();
		if(clientesTemp.size()>0) loadList(clientesTemp);
	}
	
	/**
	 * Request code 0 is what onActivityResult checks before resuming the parked action.
	 */
	private void showTutorial(int idTutorial) {
		Intent intent = new Intent(activity, TutorialNotificacionActivity.class);
		intent.putExtra(TutorialNotificacionActivity.PARAM_ID_TUTORIAL, idTutorial);
        startActivityForResult(intent, 0);
	}
	
	/**
	 * Second step after the new-payment popup: yes notifies the client when the stored email is
	 * valid (through the tutorial if it is still pending) or asks for an email otherwise; no
	 * records the payment without any notice.
	 */
	private void showDialogEnviarNotificacion(final Servicio servicio) {
		final Cliente cliente = ClienteDAO.getForId(activity.getHelper(), servicio.getIdCliente());
		dialogEnviarNotificacion(activity, null, getResources().getString(R.string.app_name), 
				getResources().getString(R.string.desea_notificarle_al_cliente_nuevo_cobro),
				getResources().getString(R.string.si),
				getResources().getString(R.string.no),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							if(cliente!=null && Tools.isEmailValid(cliente.getEmail())){
								if(SharedPreferencesManager.isShowTutorialCobro(activity)) {
									servicioFromTutorial = servicio;
									showTutorial(TutorialNotificacionActivity.COBRO);
								} else {
									notificarCliente(cliente.getEmail(), servicio);
								}
							} else {
								showDialogCargarEmail(servicio);
							}
							break;
						case DialogInterface.BUTTON_NEGATIVE:
							registrarCobro(servicio);
							break;
						}
					}
				});	
	}
	
	/*** Muestra un dialogo con un CheckBox para recibir copia de la notificacion */
	public void dialogEnviarNotificacion(final Activity activity, 
			final Drawable icon, 
			final String titulo, 
			final String mensaje, 
			final String textButtonYes, 
			final String textButtonNo, 
			final DialogInterface.OnClickListener onClickListener) {
		
		// Same shape as a plain yes/no dialog but with a checkbox as its view; both buttons share
		// one listener that switches on which.
		final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setIcon(icon);
        dialogBuilder.setTitle(titulo);
        dialogBuilder.setMessage(mensaje);
        
        //se declara el CheckBox que se muestra en el dialog
        dialogCheckCopiaNotificacion = new CheckBox(activity);
        dialogCheckCopiaNotificacion.setText(activity.getResources().getString(R.string.msg_desea_recibir));
        dialogCheckCopiaNotificacion.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        dialogCheckCopiaNotificacion.setLayoutParams(lp);
        dialogBuilder.setView(dialogCheckCopiaNotificacion);
      
        dialogBuilder.setPositiveButton(textButtonYes, onClickListener);
        dialogBuilder.setNegativeButton(textButtonNo, onClickListener);

        // Creation and show are posted to the UI thread of the given activity.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
               dialogBuilder.create().show();
            }
        });
    }
	
	/**
	 * Asks for an email when the client has no valid one; accept with an invalid address only
	 * shows a toast and records nothing, while cancel records the payment without a notice.
	 */
	private void showDialogCargarEmail(final Servicio servicio) {
		dialogCargarEmail(activity, null, getResources().getString(R.string.app_name), 
				getResources().getString(R.string.msg_debe_ingresar_mail_para_completar),
				getResources().getString(R.string.aceptar),
				getResources().getString(R.string.cancelar),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							if(Tools.isEmailValid(edPopupEmail.getText().toString().trim())){
								notificarCliente(edPopupEmail.getText().toString().trim(), servicio);
							}else{
								DialogManager.showToastShort(activity, activity.getResources().getString(R.string.msg_email_incorrecto));
							}
							break;
						case DialogInterface.BUTTON_NEGATIVE:
							registrarCobro(servicio);
							break;
						}
					}
				});	
	}
	
	/*** Muestra un dialogo con un campo para ingresar el email */
	public void dialogCargarEmail(final Activity activity, 
			final Drawable icon, 
			final String titulo, 
			final String mensaje, 
			final String textButtonYes, 
			final String textButtonNo, 
			final DialogInterface.OnClickListener onClickListener) {
		
		final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setIcon(icon);
        dialogBuilder.setTitle(titulo);
        dialogBuilder.setMessage(mensaje);
        
        // A fresh field each time, since the listener reads edPopupEmail when the button is
        // pressed.
        edPopupEmail = new EditText(activity);
        edPopupEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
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
	 * Records the payment first; when that fails with -1 no mail row is created and no upload
	 * starts.
	 */
	private void notificarCliente(String email, Servicio servicio) {
		int idCobro = registrarCobro(servicio);
		
		if(idCobro!=-1){
			SendMail sendMail = new SendMail(
					SharedPreferencesManager.getIdUser(activity), 
					servicio.getIdCliente(), 
					idCobro, 
					email, 
					5, 
					dialogCheckCopiaNotificacion.isChecked(), 
					false, 
					null);
			// The mail row is stored locally whether or not there is a connection; the upload is
			// only started when one is available.
			SendMailDAO.insert(activity.getHelper(), sendMail);
			
			if (NetworkConnectionChecker.hasInternetConnection(activity)) {
		    	new PutService(activity, this, PutService.COBROS, -1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
	}

	/**
	 * Back returns to the home fragment; closing the detail popup also empties its service rows so
	 * the next detail starts clean.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.desglose_label:
			activity.updateFragment(MainActivity.HOME);
			break;
		case R.id.desglose_popup_btn_cerrar:
			popupitemContainer.removeAllViews();
			popupLayout.setVisibility(RelativeLayout.GONE);
			break;
		case R.id.desglose_popupCobro_btn_cerrar:
			popupNuevoCobroLayout.setVisibility(RelativeLayout.GONE);
			break;
		case R.id.desglose_popupCobro_btn_aceptar:
			// The popup hides before the notification dialog opens; the service comes from the tag
			// set in registrarCobroDialog.
			popupNuevoCobroLayout.setVisibility(RelativeLayout.GONE);
			showDialogEnviarNotificacion((Servicio)popupNuevoCobroLayout.getTag());
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Request code 0 is the one used by showTutorial. The returned PARAM_ID_TUTORIAL id decides
		// which deferred action resumes for servicioFromTutorial: A_VENCER and VENCIDO send reminders,
		// and COBRO records and notifies a payment.
		if (requestCode == 0 && resultCode == 0) {
			// A missing extra gives -1, which matches none of the tutorial ids, so nothing
			// resumes.
			int id = data.getIntExtra(TutorialNotificacionActivity.PARAM_ID_TUTORIAL, -1);
			if (id == TutorialNotificacionActivity.A_VENCER) {
				enviarNotificacion(servicioFromTutorial, 2);
			} else if(id == TutorialNotificacionActivity.VENCIDO){
				enviarNotificacion(servicioFromTutorial, 3);
			} else if(id == TutorialNotificacionActivity.COBRO) {
				// The COBRO case sends to the client's stored email; showDialogEnviarNotificacion
				// only took this path after checking that email.
				final Cliente cliente = ClienteDAO.getForId(activity.getHelper(), servicioFromTutorial.getIdCliente());
				notificarCliente(cliente.getEmail(), servicioFromTutorial); 
			}
		}
	}
	
	/**
	 * Result of the reminder request started in enviarNotificacion; the progress overlay is hidden
	 * for any code.
	 */
	public void serviceResponse(BaseHttpResponse result, Servicio servicio) {
		activity.cancelCustomProgress();
		
		// On code 0 the count goes up by one and lastNotif is set to now, which starts the one-day
		// window checked in enviarNotificacion; the activity then reloads the breakdown with the
		// same category, plazo and periodo.
		if (result.getCode()==0){
			servicio.setNumNotif(servicio.getNumNotif()+1);
			servicio.setLastNotif(Tools.getTimeStamp());
			ServicioDAO.update(activity.getHelper(), servicio);
			activity.loadFragmentDesglose(categoria, plazo, periodo);
		}
	}
}
