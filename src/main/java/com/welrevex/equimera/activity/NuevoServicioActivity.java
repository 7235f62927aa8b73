/*
 * Collects one or more services for a single client and stores each one, then offers to email the
 * client about them. When opened with a client id, it inserts a pending SendMail row and keeps its
 * id in idSendServicio. Every Servicio saved during the session carries that id, so the row groups
 * the services for one notification. The date and time pickers fill millisecond fields that
 * confirmar treats as unset while they are 0. Closing, declining or going offline deletes the
 * pending row. Accepting with a valid email sends it through PutService.
 */
package com.welrevex.equimera.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.welrevex.equimera.BaseActivity;
import com.welrevex.equimera.EquimeraApplication;
import com.welrevex.equimera.R;
import com.welrevex.equimera.database.dao.ClienteDAO;
import com.welrevex.equimera.database.dao.SendMailDAO;
import com.welrevex.equimera.database.dao.ServicioDAO;
import com.welrevex.equimera.database.model.Cliente;
import com.welrevex.equimera.database.model.SendMail;
import com.welrevex.equimera.database.model.Servicio;
import com.welrevex.equimera.service.PutService;
import com.welrevex.equimera.util.DialogManager;
import com.welrevex.equimera.util.NetworkConnectionChecker;
import com.welrevex.equimera.util.SharedPreferencesManager;
import com.welrevex.equimera.util.Tools;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class NuevoServicioActivity extends BaseActivity implements View.OnClickListener {

	public static final String PARAM_ID_CLIENTE = "PARAM_ID_CLIENTE";
	
	/**
	 * Stays -1 unless the launching intent carries PARAM_ID_CLIENTE.
	 */
	private int idCliente = -1;
	/**
	 * Result code that finalizar passes to setResult.
	 */
	public static final int RETURN_ACTIVITY= 0;
	/**
	 * Tells showDateDialog to write the picked day to fechaServicio and txtFecha.
	 */
	public static final int SERVICIO= 1;
	/**
	 * Tells showDateDialog to write the picked day to fechaVencimiento and txtVencimiento, and to
	 * open the picker at the service date.
	 */
	public static final int VENCIMIENTO= 2;
	/**
	 * Millis of the picked hour and minute on the epoch day, as built by showTimeDialog; 0 means
	 * no time has been picked yet.
	 */
	private long horaServicio= 0;
	/**
	 * Offset of the picked time from the start of the day, added to fechaServicio when creating a
	 * calendar event.
	 */
	private long horaServicioAgenda= 0;
	/**
	 * Millis of the picked service day with hour, minute and second set to zero; 0 means not
	 * picked.
	 */
	private long fechaServicio= 0;
	private long fechaVencimiento= 0;
	
	private EditText edNombreServicio;
	private EditText edValor;
	private EditText edPopupEmail;
	private TextView txtFecha;
	private TextView txtHora;
	private TextView txtVencimiento;
	private TextView btnConfirmar;
	private ImageView btnCerrar;
	private CheckBox checkAgendar;
	
	private float valor=0;
	private Calendar calendar;
	/**
	 * Loaded in injectViews and loaded again before notifying, so an email entered in the popup is
	 * written to the current row.
	 */
	private Cliente cliente;
	/**
	 * True once at least one service was stored; closing then asks about notification instead of
	 * discarding the pending SendMail.
	 */
	private boolean serviciosCargados= false;
	/**
	 * Id of the pending SendMail row that links this session's services; confirmar, the
	 * notification dialogs and close all use it.
	 */
	private int idSendServicio;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public void injectViews() {
		setContentView(R.layout.activity_nuevo_servicio);
		
		// Views
		((TextView) findViewById(R.id.popup_nuevo_servicio_nombre_label)).setTypeface(getFontBold());
		((TextView) findViewById(R.id.popup_nuevo_servicio_valor_label)).setTypeface(getFontBold());
		((TextView) findViewById(R.id.popup_nuevo_servicio_fecha_label)).setTypeface(getFontBold());
		((TextView) findViewById(R.id.popup_nuevo_servicio_hora_label)).setTypeface(getFontBold());
		((TextView) findViewById(R.id.popup_nuevo_servicio_vencimiento_label)).setTypeface(getFontBold());
		
		edNombreServicio = (EditText)findViewById(R.id.popup_nuevo_servicio_nombre_ed);
		edValor = (EditText)findViewById(R.id.popup_nuevo_servicio_valor_ed);
		txtFecha = (TextView)findViewById(R.id.popup_nuevo_servicio_fecha_ed);
		txtHora = (TextView)findViewById(R.id.popup_nuevo_servicio_hora_ed);
		txtVencimiento = (TextView)findViewById(R.id.popup_nuevo_servicio_vencimiento_ed);
		btnConfirmar = (TextView)findViewById(R.id.popup_nuevo_servicio_btn_confirmar);
		btnCerrar = (ImageView)findViewById(R.id.popup_nuevo_servicio_btn_cerrar);
		checkAgendar = (CheckBox)findViewById(R.id.popup_nuevo_servicio_check_agendar);
		
		// Typeface
		edNombreServicio.setTypeface(getFontBold());
		edValor.setTypeface(getFontBold());
		txtFecha.setTypeface(getFontBold());
		txtHora.setTypeface(getFontBold());
		txtVencimiento.setTypeface(getFontBold());
		
		// Listeners
		txtFecha.setOnClickListener(this);
		txtHora.setOnClickListener(this);
		txtVencimiento.setOnClickListener(this);	
		btnConfirmar.setOnClickListener(this);
		btnCerrar.setOnClickListener(this);
		
		//MAIN
		EquimeraApplication.sendToAnalytics(this, R.string.analytics_nuevo_servicio);	
		// Datos del cliente.
		if (getIntent().getExtras() != null && !getIntent().getExtras().isEmpty()) {


			// The pending SendMail is created only on this path, so idSendServicio keeps its
			// default 0 when no extras arrive.
			idCliente = getIntent().getExtras().getInt(PARAM_ID_CLIENTE);

			//SendMail
			SendMail sendMail = new SendMail();
			sendMail.setIdUsuario(SharedPreferencesManager.getIdUser(this));
			sendMail.setTipoCorreo(1);

			// If no client has this id, the SendMail is still inserted, but it has no recipient or
			// client set.
			cliente = ClienteDAO.getForId(getHelper(), idCliente);
			if(cliente!=null) {
				// Prefills the service name with the client's activity; confirmar writes a changed
				// name back to the client.
				edNombreServicio.setText(cliente.getActividad());
				sendMail.setEmailDestinatario(cliente.getEmail());
				sendMail.setIdCliente(cliente.getId());
			}


			SendMailDAO.insert(getHelper(),sendMail);


			// Takes the newest SendMail id as this session's id, so it must run straight after the
			// insert above.
			idSendServicio=SendMailDAO.getLastId(getHelper());
		}

	}



	@Override
	public void onBackPressed() {

		// The flag is cleared before asking, so a second back press after the dialog takes the
		// discard branch.
		if (serviciosCargados) {
			serviciosCargados = false;
			notificarClienteDialog();
		} else {
			SendMailDAO.deleteById(getHelper(),idSendServicio);
			finish();
		}
    }

	/**
	 * Checks run in order and each failure shows one toast and stops. The order is name, value,
	 * service date, time and expiry date.
	 */
	private void confirmar() {
		if (edNombreServicio.getText().toString().length() < 1) {
			DialogManager.showToastShort(this, getResources().getString(R.string.msg_nombre_servicio));
		} else if (edValor.getText().toString().length() < 1) {
			DialogManager.showToastShort(this, getResources().getString(R.string.msg_valor));
		} else if (fechaServicio == 0) {
			DialogManager.showToastShort(this, getResources().getString(R.string.msg_fechaServicio));
		} else if (horaServicio == 0) {
			DialogManager.showToastShort(this, getResources().getString(R.string.msg_horaServicio));
		} else if (fechaVencimiento == 0) {
			DialogManager.showToastShort(this, getResources().getString(R.string.msg_fechaVencimiento));
		} else {
			try {
				// parseFloat accepts "12.5" as 12.5f. Text such as "abc" or "12,5" throws and is
				// handled by the catch below.
				valor = Float.parseFloat(edValor.getText().toString().trim());
				if(cliente!=null){

					System.out.println(edNombreServicio.getText().toString().trim());
					// The comparison ignores case, so changing only the letter case of the name
					// does not update the client.
					if(!edNombreServicio.getText().toString().trim().equalsIgnoreCase(cliente.getActividad())){
						cliente.setActividad(edNombreServicio.getText().toString().trim());
						ClienteDAO.update(getHelper(),cliente);
					}

					// Set before the insert, so closing from here on leads to the notification
					// question.
					serviciosCargados= true;
					ServicioDAO.insert(getHelper(), new Servicio(idCliente,-1,idSendServicio,edNombreServicio.getText().toString().trim(),fechaServicio, horaServicio,fechaVencimiento,0L, valor,"",false));

					if(checkAgendar.isChecked()){
						// Passes horaServicioAgenda rather than horaServicio, because agendar adds
						// it to the service day to get the start time.
						agendar(edNombreServicio.getText().toString().trim(),fechaServicio, horaServicioAgenda);
					}
				} else {
					// Without a loaded client nothing is stored, and the method returns before the
					// statistics and the "load another" dialog.
					DialogManager.showToastShort(this, getResources().getString(R.string.msg_seleccione_cliente));
					return;
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
				DialogManager.showToastShort(this, getResources().getString(R.string.msg_valor));
				return;
			}
			// Si hay conexion a internet enviamos estadistica
			if (NetworkConnectionChecker.hasInternetConnection(NuevoServicioActivity.this)) {
				SharedPreferencesManager.setEstadisticasParam(this,SharedPreferencesManager.getIdUser(this), 0);
				// Enviamos estadistica.
				new PutService(this, null, PutService.ESTADISTICA, -1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			// Reached only after a service was stored.
			cargarOtroServicioDialog();
		 }
	}


	
	/**
	 * Yes clears the value, dates and time but keeps the name, so the next service starts with the
	 * same name. No moves on to the notification question.
	 */
	private void cargarOtroServicioDialog() {
		DialogManager.showDialog(this,
								null,
								getResources().getString(R.string.app_name),
								getResources().getString(R.string.desea_cargar_otro_servicio),
								getResources().getString(R.string.si),
								getResources().getString(R.string.no),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										switch (which) {
										case DialogInterface.BUTTON_POSITIVE:
											// The picked times are also reset to 0, so confirmar
											// asks for them again before the next insert.
											edValor.setText("");
	                   						txtFecha.setText("");
	                   						txtVencimiento.setText("");
	                   						txtHora.setText("");
	                   						fechaServicio= 0;
	                   						fechaVencimiento= 0;
	                   						horaServicio= 0;
											horaServicioAgenda= 0;
											break;
										case DialogInterface.BUTTON_NEGATIVE:
											notificarClienteDialog();
											break;
										default:
											break;
										}
									}
								});
	}

	private void notificarClienteDialog() {

		DialogManager.showDialog(this,
				null,
				getResources().getString(R.string.app_name),
				getResources().getString(R.string.desea_notificarle_al_cliente_nuevo_servicio),
				getResources().getString(R.string.si),
				getResources().getString(R.string.no),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								// Obtenemos el cliente para notificarlo.
								cliente = ClienteDAO.getForId(getHelper(), idCliente);
								// If the client row no longer exists, neither branch runs and the
								// dialog simply closes with the screen still open.
								if (cliente != null) {
									// Si el e-mail es valido se notifican los servicios al cliente.
									if (Tools.isEmailValid(cliente.getEmail())) {
										// Notificamos al cliente.
										notificarCliente(cliente.getEmail());
									} else {
										// Pedimos el email al usuario.
										showDialogIngreseEmail();
									}
								}
								break;
							case DialogInterface.BUTTON_NEGATIVE:
								//Borramos el SendMail.
                                SendMailDAO.getAll(getHelper());
								// Declining removes the pending SendMail, so the services stay
								// stored but no notification is queued.
								SendMailDAO.deleteById(getHelper(),idSendServicio);
                                SendMailDAO.getAll(getHelper());

								finalizar();
								break;
							default:
								break;
						}
					}
				});
	}

	/**
	 * Returns the result to the caller with an empty intent, whichever path ended the session.
	 */
	private void finalizar() {
		Intent intent = new Intent();
		setResult(RETURN_ACTIVITY, intent);
	    finish();
	}

	/**
	 * A valid email is stored on both the client and the pending SendMail before sending. An
	 * invalid one shows a toast and rebuilds the dialog, so the user can retry. Cancel drops the
	 * pending SendMail and closes, as declining does.
	 */
	private void showDialogIngreseEmail() {
		dialogIngreseEmail(NuevoServicioActivity.this,
								null,
								getResources().getString(R.string.app_name),
								getResources().getString(R.string.debe_ingresar),
								getResources().getString(R.string.aceptar),
								getResources().getString(R.string.cancelar),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										switch (which) {
										case DialogInterface.BUTTON_POSITIVE:
                                            if (Tools.isEmailValid(edPopupEmail.getText().toString().trim())){
                                                cliente.setEmail(edPopupEmail.getText().toString().trim());
                                                ClienteDAO.update(getHelper(), cliente);
												// Also updates the pending row, so the notification
												// goes to the address just typed.
												SendMail sendMail= SendMailDAO.getForId(getHelper(),idSendServicio);
												if(sendMail!=null){
													sendMail.setEmailDestinatario(edPopupEmail.getText().toString().trim());
													SendMailDAO.update(getHelper(),sendMail);
												}
                                                notificarCliente(cliente.getEmail());

                                            } else {
                                                DialogManager.showToastShort(NuevoServicioActivity.this, getResources().getString(R.string.el_email_ingresado));
                                                // Each retry builds a new dialog and a new
                                                // edPopupEmail through dialogIngreseEmail.
                                                showDialogIngreseEmail();
                                            }
											break;
										case DialogInterface.BUTTON_NEGATIVE:
											SendMailDAO.deleteById(getHelper(),idSendServicio);
											finalizar();
											break;
										default:
											break;
										}
									}
								});
	}

	/**
	 * Online, it starts PutService with NUEVOS_SERVICIOS on the thread pool and may open the
	 * tutorial. Offline, it deletes the pending SendMail and warns the user. Either way it then
	 * closes through finalizar.
	 */
	private void notificarCliente(String email) {

		if (NetworkConnectionChecker.hasInternetConnection(this)) {
			// Enviamos servicios.
			new PutService(NuevoServicioActivity.this, null, PutService.NUEVOS_SERVICIOS, -1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			// The tutorial is started before finalizar closes this screen.
			if(SharedPreferencesManager.isShowTutorialNuevoServicio(this)){
				showTutorial(TutorialNotificacionActivity.NUEVO_SERVICIO);
			}
		} else {

			SendMailDAO.getAll(getHelper());
			SendMailDAO.deleteById(getHelper(),idSendServicio);
			SendMailDAO.getAll(getHelper());
			DialogManager.showToastLong(this, getResources().getString(R.string.msg_no_se_ha_podido));
		}
		finalizar();
	}
	
	/**
	 * Dialog pedir email al usuario.
	 * @param activity: Activity actual donde se mostrara el Alert.
	 * @param icon: Icono a mostrar.
	 * @param titulo: Titulo del Alert.
	 * @param mensaje: Mensaje a mostrar debajo del titulo.
	 * @param textButtonYes: Texto del boton positivo.
	 * @param textButtonNo: Texto del boton negativo.
	 * @param onClickListener: Listener a ejecutar al presionar algun boton.
	 */
	public void dialogIngreseEmail(
			final Activity activity, 
			final Drawable icon, 
			final String titulo, 
			final String mensaje, 
			final String textButtonYes, 
			final String textButtonNo, 
			final DialogInterface.OnClickListener onClickListener) {

		// Each call creates a fresh EditText and stores it in edPopupEmail, which the listener
		// reads, so the listener always sees the field of the dialog just shown.
		final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
		dialogBuilder.setIcon(icon);
		dialogBuilder.setTitle(titulo);
		dialogBuilder.setMessage(mensaje);

		edPopupEmail = new EditText(activity);
		edPopupEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
		        LinearLayout.LayoutParams.MATCH_PARENT,
		        LinearLayout.LayoutParams.MATCH_PARENT
		);

		edPopupEmail.setLayoutParams(lp);
		
		dialogBuilder.setView(edPopupEmail);
		dialogBuilder.setPositiveButton(textButtonYes, onClickListener);
		dialogBuilder.setNegativeButton(textButtonNo, onClickListener);
		
		// Posts show() to the UI thread, so the dialog can be requested from any thread.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				dialogBuilder.create().show();
			}
		});
	}

	/**
	 * Opens an event editor through the calendar event item type, filled with a title, a timed
	 * (not all-day) flag and a start time. For example, the service day plus 52,200,000 ms starts
	 * at 14:30 on that day.
	 */
	private void agendar(String servicio, long fechaServiciomillis, long horaServiciomillis){
		Intent intent = new Intent(Intent.ACTION_EDIT);
				intent.setType("vnd.android.cursor.item/event");
				intent.putExtra("title", servicio);
				intent.putExtra("allDay", false);
				intent.putExtra("beginTime", fechaServiciomillis+horaServiciomillis);
				startActivity(intent);
	}

	/**
	 * The picker listener reads the shared calendar field, which each call replaces.
	 */
	private void showDateDialog(final int field) {
		calendar = new GregorianCalendar();	
		
		// With fechaServicio still 0, the expiry picker opens at the date of epoch 0.
		if(field== VENCIMIENTO)
			calendar.setTimeInMillis(fechaServicio);
		
		DatePickerDialog dialogDate = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
					DecimalFormat decimalFormat= new DecimalFormat("00");
                	
					@Override
                    public void onDateSet(DatePicker view, int year, 
                                          int monthOfYear, int dayOfMonth) {

	                		// Each field is cleared and then set. Hour, minute and second become
	                		// zero, so the stored millis depend on the day picked.
	                		calendar.clear(Calendar.YEAR);
	                    	calendar.set(Calendar.YEAR, year);
	                    	
	                    	calendar.clear(Calendar.MONTH);
	                    	calendar.set(Calendar.MONTH, monthOfYear);
	                    	
	                    	calendar.clear(Calendar.DAY_OF_MONTH);
	                    	calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

	                    	calendar.clear(Calendar.HOUR_OF_DAY);					
	                    	calendar.set(Calendar.HOUR_OF_DAY, 0);
	                    	
	                    	calendar.clear(Calendar.MINUTE);					
	                    	calendar.set(Calendar.MINUTE, 0);

	                    	calendar.clear(Calendar.SECOND);
	                    	calendar.set(Calendar.SECOND, 0);
                    	
	                    	// Shows dd/MM/yyyy. The month is printed +1 because Calendar.MONTH
	                    	// starts at 0, so day 5 of month index 2 reads "05/03/<year>".
	                    	if(field== SERVICIO) {
		                    	fechaServicio= calendar.getTimeInMillis();
		                    	txtFecha.setText(
		                    			new StringBuilder(decimalFormat.format(calendar.get(Calendar.DAY_OF_MONTH)))
		                						.append("/").append(decimalFormat.format((calendar.get(Calendar.MONTH) + 1)))
		                						.append("/").append(calendar.get(Calendar.YEAR)).toString());
	                    	} else if(field== VENCIMIENTO) {
	                    		fechaVencimiento= calendar.getTimeInMillis();
		                    	txtVencimiento.setText(
		                    			new StringBuilder(decimalFormat.format(calendar.get(Calendar.DAY_OF_MONTH)))
		                						.append("/").append(decimalFormat.format((calendar.get(Calendar.MONTH) + 1)))
		                						.append("/").append(calendar.get(Calendar.YEAR)).toString());
	                    	}
                    }
                }, calendar.get(Calendar.YEAR), 
					calendar.get(Calendar.MONTH), 
					calendar.get(Calendar.DAY_OF_MONTH));

			// Below API 24 it shows the calendar view instead of spinners and hides week numbers.
			if(Build.VERSION.SDK_INT<24) {
				dialogDate.getDatePicker().setCalendarViewShown(true);
				dialogDate.getDatePicker().setSpinnersShown(false);
				dialogDate.getDatePicker().getCalendarView().setShowWeekNumber(false);
			}
			dialogDate.show();
	}

	/**
	 * The picker starts at the current hour and minute in 24-hour mode.
	 */
	private void showTimeDialog() {
		final Calendar calendar = new GregorianCalendar();	
		
		// Formato de 24 horas
		TimePickerDialog dialogTime = new TimePickerDialog(this,
			new TimePickerDialog.OnTimeSetListener() {
			
				@Override
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					// Fixing the date to the epoch day makes horaServicio depend only on the
					// picked hour and minute, not on today's date.
					calendar.clear(Calendar.YEAR);
			    	calendar.set(Calendar.YEAR, 1970);
			    	
			    	calendar.clear(Calendar.MONTH);
			    	calendar.set(Calendar.MONTH, 0);
			    	
			    	calendar.clear(Calendar.DAY_OF_MONTH);
			    	calendar.set(Calendar.DAY_OF_MONTH, 1);

			    	calendar.clear(Calendar.HOUR_OF_DAY);					
			    	calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
			    	
			    	calendar.clear(Calendar.MINUTE);				
			    	calendar.set(Calendar.MINUTE, minute);
		    	
			    	DecimalFormat decimalF= new DecimalFormat("00");
                	// Zero-padded HH:mm, so 9 and 5 give "09:05".
                	txtHora.setText(
                			new StringBuilder(decimalF.format(calendar.get(Calendar.HOUR_OF_DAY)))
                				.append(":")
                				.append(decimalF.format(calendar.get(Calendar.MINUTE))).toString());
                	
                	horaServicio= calendar.getTimeInMillis();

					// Pure offset from midnight: 14:30 gives 14*3,600,000 + 30*60,000 = 52,200,000
					// ms.
					horaServicioAgenda = ((1000*60*60) * hourOfDay) + ((1000*60) * minute);
				}
			}, 
			calendar.get(Calendar.HOUR_OF_DAY),
			calendar.get(Calendar.MINUTE),
			true);
		
		dialogTime.show();
	}
	
	private void showTutorial(int idTutorial){
		Intent intent= new Intent(this, TutorialNotificacionActivity.class);
		intent.putExtra(TutorialNotificacionActivity.PARAM_ID_TUTORIAL,idTutorial);
		// Uses 300 as the request code and sends the tutorial id as an extra.
		startActivityForResult(intent,300);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Matches onBackPressed: it asks about notification when services were stored, and
			// otherwise discards the pending SendMail.
			case R.id.popup_nuevo_servicio_btn_cerrar:
				if (serviciosCargados) {
					serviciosCargados = false;
					notificarClienteDialog();
				} else {

					SendMailDAO.deleteById(getHelper(),idSendServicio);
					finish();
				}
				break;
	        case R.id.popup_nuevo_servicio_fecha_ed:
	   			showDateDialog(SERVICIO);
	   			break;
            case R.id.popup_nuevo_servicio_hora_ed:
   				showTimeDialog();
   				break;
            case R.id.popup_nuevo_servicio_vencimiento_ed:
   				showDateDialog(VENCIMIENTO);
   				break;
            case R.id.popup_nuevo_servicio_btn_confirmar:
            	confirmar();
				break;
			default:
				break;
		}
	}
}
