/*
 * Shows the client list split into two groups, clients with an upcoming service and clients
 * without one, with a search box that narrows both groups by name. loadListData reads every client
 * and that client's services from the database and fills the two lists held in fields.
 * loadClientes turns one list into a header plus one row per client inside a container, and
 * filtrarClientes rebuilds both containers from the cached lists. Tapping a row reads the client
 * back from the row's tag and, depending on two flags kept through SharedPreferencesManager, opens
 * a new service, a new charge or the client detail.
 */
package com.welrevex.equimera.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrevex.equimera.EquimeraApplication;
import com.welrevex.equimera.R;
import com.welrevex.equimera.activity.MainActivity;
import com.welrevex.equimera.activity.NuevoServicioActivity;
import com.welrevex.equimera.database.dao.ClienteDAO;
import com.welrevex.equimera.database.dao.ServicioDAO;
import com.welrevex.equimera.database.model.Cliente;
import com.welrevex.equimera.database.model.Servicio;
import com.welrevex.equimera.util.DialogManager;
import com.welrevex.equimera.util.SharedPreferencesManager;
import com.welrevex.equimera.util.Tools;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams") 
public class ClientesFragment extends Fragment implements View.OnClickListener{
	
	
	/**
	 * Group selectors passed to loadClientes; they pick the header texts and whether each row
	 * shows the service date and hour.
	 */
	private final int ACTIVOS = 0;
	private final int INACTIVOS = 1;
	
	private TextView btnBack;
	private EditText edBusqueda;
	private FrameLayout btnNuevoCliente;
	
	private LinearLayout clientesActivosContainer;
	private LinearLayout clientesInactivosContainer;
	/**
	 * Row view most recently inflated by loadClientes; each row stays reachable through its tag
	 * and listener, so this field only ever holds the last one built.
	 */
	private LinearLayout item;
	
    private MainActivity activity;
    /**
     * Filled by loadListData and read by filtrarClientes, so filtering works on the lists from the
     * last load rather than on a fresh query.
     */
    private List<Cliente> clientesActivos;
    private List<Cliente> clientesInactivos;
    private List<Cliente> clientes;
    /**
     * True while the screen shows a filtered list; it lets the watcher rebuild the full list
     * exactly once, when the text drops back to two characters or fewer.
     */
    private boolean filtroActivado = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
	    View view = inflater.inflate(R.layout.fragment_clientes, container, false);
	    
	    // The host must be MainActivity; its database helper and navigation methods are used
	    // throughout this fragment.
	    activity = (MainActivity)getActivity();
	    
	    btnBack = (TextView)view.findViewById(R.id.cliente_label);
	    edBusqueda = (EditText)view.findViewById(R.id.cliente_busqueda_ed);
	    btnNuevoCliente = (FrameLayout)view.findViewById(R.id.cliente_btn_nuevo);
	    clientesActivosContainer = (LinearLayout)view.findViewById(R.id.clientesActivos_container);
	    clientesInactivosContainer = (LinearLayout)view.findViewById(R.id.clientesInactivos_container);
	    
	    btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing both flags means a later row tap opens the client detail instead of a
				// new service or a new charge.
				SharedPreferencesManager.setNuevoServicio(activity, false);
				SharedPreferencesManager.setNuevoCobro(activity, false);
				activity.updateFragment(MainActivity.HOME);
			}
		});
	    
	    edBusqueda.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Filtering starts at three characters: "ana" filters, "an" does not.
				if(s.length() > 2){
					filtroActivado = true;
					filtrarClientes(s.toString());
				}else{
					// Only the step out of filtering reloads from the database and rebuilds both
					// groups; typing one or two characters with no filter active leaves the screen
					// unchanged.
					if(filtroActivado){
						filtroActivado = false;
						loadListData();//Carga todos los clientes
						// Both containers are emptied first because loadClientes only appends
						// views.
						clientesActivosContainer.removeAllViews();
						clientesInactivosContainer.removeAllViews();
				        if(clientesActivos.size() > 0){
				        	loadClientes(ACTIVOS, clientesActivos, clientesActivosContainer);
				        }
				        if(clientesInactivos.size() > 0){
				        	loadClientes(INACTIVOS, clientesInactivos, clientesInactivosContainer);
				        }
					}		
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
	    	
	    });
	    
	    btnNuevoCliente.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				altaClienteDialog();
			}
		});
	    
	    // Initial fill; a group with no clients gets neither header nor rows because loadClientes
	    // is skipped for it.
	    loadListData();
        if(clientesActivos.size() > 0){
        	loadClientes(ACTIVOS, clientesActivos, clientesActivosContainer);
        }
        if(clientesInactivos.size() > 0){
        	loadClientes(INACTIVOS, clientesInactivos, clientesInactivosContainer);
        }
        
        EquimeraApplication.sendToAnalytics(activity, R.string.analytics_clientes);
	    
	    return view;
	}
	
	/**
	 * Carga todos los clientes de la base de datos en dos listas,
	 * clientes 'activos' y 'inactivos',
	 * determinando las respectivas fechas del servicio mas proximo;
	 * si el cliente tiene un servicio proximo, el mismo es asignado
	 * a la lista de clientes activos, de lo contrario, es asignado a la lista de clientes
	 * inactivos.
	 */
	private void loadListData() {					
		clientesActivos = new ArrayList<Cliente>();
		clientesInactivos = new ArrayList<Cliente>();
		int i, j;
		long t1ser, t2ser;
		Servicio servicioAux;
		Cliente cliente;						
		List<Servicio> servicios;
		clientes = ClienteDAO.getAll(activity.getHelper());
		for (i = 0; i < clientes.size(); i++) {
			cliente = clientes.get(i);
			servicios = ServicioDAO.getServiceByIdClienteOrderByFecha(activity.getHelper(), cliente.getId());			
			servicioAux = null;
			// Picks the earliest service whose time, moved back by the offset, is still after the
			// current timestamp; every service is compared by time, so the order of the query
			// result is not relied on.
			for(j = 0; j < servicios.size(); j++){
				// desplazamiento horario de 3 horas
				t1ser = servicios.get(j).getFechaServicio()+servicios.get(j).getHoraServicio()-10800000L;
				t2ser = Tools.getTimeStamp();				
				// With current timestamp T, a service at T + 4 h gives T + 1 h and counts, while
				// one at T + 2 h gives T - 1 h and is skipped.
				if(t1ser > t2ser){
					if(servicioAux == null){
						servicioAux = servicios.get(j);
					}else{
						// Compares the unshifted sums; both sides would carry the same shift, so
						// the ordering is the same. On equal times the first one found is kept.
						if((servicioAux.getFechaServicio()+servicioAux.getHoraServicio()) > (servicios.get(j).getFechaServicio()+servicios.get(j).getHoraServicio())){
							servicioAux = servicios.get(j);
						}						
					}					
				}
			}						
			if(servicioAux != null){
				// The stored value is the unshifted date plus hour; loadClientes subtracts the
				// offset again when it formats the row.
				cliente.setFechaPrimerServicio(servicioAux.getFechaServicio() + servicioAux.getHoraServicio());
				clientesActivos.add(cliente);
			}else{
				// 0 marks a client with no upcoming service.
				cliente.setFechaPrimerServicio(0L);
				clientesInactivos.add(cliente);
			}			
		}		
	}
	
	/**
	 * Itera a cada elemento de la lista de clientes pasada por parametro y
	 * la inserta en un linearLayout del acordeon (clientesActivos o clientesInactivos)
	 * que corresponda. El parametro 'tipo' indica a que acordeon debe asignarse la lista.
	 * @param tipo ACTIVOS (clientes tipo activos) o INACTIVOS (clientes tipo inactivos)
	 * @param clientes Lista de clientes que sera lista en el linearLayout correspondiente
	 * @param itemContainer Linearlayout en el cual se cargara cada elemento de la lista de clientes
	 */
	private void loadClientes(int tipo, List<Cliente> clientes, LinearLayout itemContainer){
		/* --- HEADER --- */
		LinearLayout header = (LinearLayout)LayoutInflater.from(activity).inflate(R.layout.item_oblea_header, null);
		TextView headerList1Label1 = (TextView) header.findViewById(R.id.item_oblea_header_label1);
		TextView headerList1Label2 = (TextView) header.findViewById(R.id.item_oblea_header_label2);
		if(tipo == ACTIVOS){
			headerList1Label1.setText(activity.getResources().getString(R.string.activos));
			headerList1Label2.setText(activity.getResources().getString(R.string.prox_servicio));
		}else if(tipo == INACTIVOS){
			headerList1Label1.setText(activity.getResources().getString(R.string.inactivos));
			// Inactive clients have no date column, so the second header label is blanked.
			headerList1Label2.setText("");
		}
		itemContainer.addView(header);
		
		/* --- LISTA --- */
		for(int i=0; i < clientes.size(); i++){
			// Every row but the last uses the plain layout and the last uses the footer layout, so
			// a list of one client gets only a footer row.
			if(i < clientes.size()-1){
				item = (LinearLayout)LayoutInflater.from(activity).inflate(R.layout.item_oblea_cliente, null);
			}else{
				item = (LinearLayout)LayoutInflater.from(activity).inflate(R.layout.item_oblea_cliente_footer, null);
			}
			
			TextView nombre = (TextView) item.findViewById(R.id.item_oblea_cliente_cliente);
			TextView fecha = (TextView) item.findViewById(R.id.item_oblea_cliente_fecha);
			TextView hora = (TextView) item.findViewById(R.id.item_oblea_cliente_hora);
			
			// The tag carries the Cliente that onClick reads back; the fragment itself is the
			// listener for every row.
			item.setTag(clientes.get(i));
			item.setOnClickListener(this);
			
			nombre.setText(clientes.get(i).getNombre());
			if(tipo == ACTIVOS){
				// Shows the first service time less the same three-hour offset that loadListData
				// applies when choosing that service.
				fecha.setText(Tools.TimeInMillisToString(clientes.get(i).getFechaPrimerServicio() - 10800000L));
				hora.setText((Tools.HourInMillisToString(clientes.get(i).getFechaPrimerServicio() - 10800000L)) + " Hs");
			}else if(tipo == INACTIVOS){
				fecha.setText("");
				hora.setText("");
			}	
			
			itemContainer.addView(item);
		}
	}
	
	@SuppressLint("DefaultLocale") 
	private void filtrarClientes(String secuencia){
		List<Cliente> clientesActivosTemp = new ArrayList<Cliente>();
		List<Cliente> clientesInactivosTemp = new ArrayList<Cliente>();
		for(int i = 0; i < clientesActivos.size(); i++){
			// Case-insensitive substring match on the name: "mar" matches both "Marta" and "Omar".
			if(clientesActivos.get(i).getNombre().toUpperCase().contains(secuencia.toUpperCase())){
				clientesActivosTemp.add(clientesActivos.get(i));
			}
		}
		for(int i = 0; i < clientesInactivos.size(); i++){
			if(clientesInactivos.get(i).getNombre().toUpperCase().contains(secuencia.toUpperCase())){
				clientesInactivosTemp.add(clientesInactivos.get(i));
			}
		}
		// Both groups are rebuilt from scratch, and a group with no matches ends up with no header
		// at all.
		clientesActivosContainer.removeAllViews();
		clientesInactivosContainer.removeAllViews();
        if(clientesActivosTemp.size() > 0){
        	loadClientes(ACTIVOS, clientesActivosTemp, clientesActivosContainer);
        }
        if(clientesInactivosTemp.size() > 0){
        	loadClientes(INACTIVOS, clientesInactivosTemp, clientesInactivosContainer);
        }
	}
	
	/**
     * DIALOGO PREGUNTANDO SI SE DESEA AGREGAR UN NUEVO CLIENTE
     */
	private void altaClienteDialog(){
		String msg;
		// A search text that is not blank is offered as the new client's name, trimmed; otherwise
		// the generic message is used.
		if(edBusqueda.getText().toString().trim().length() != 0){
			msg = "Desea dar de alta al cliente " + edBusqueda.getText().toString().trim();
		}else{
			msg = getResources().getString(R.string.msg_desea_dar_de_alta);
		}
		DialogManager.showDialog(activity, null, getResources().getString(R.string.app_name),
				msg, getResources().getString(R.string.si), getResources().getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE: // SI
                            	// The trimmed search text, possibly empty, is handed over as the
                            	// proposed name of the new client.
                            	activity.loadFragmentNuevoCliente(edBusqueda.getText().toString().trim());
                                break;
                            // Negative and neutral answers just close the dialog.
                            case DialogInterface.BUTTON_NEGATIVE: // NO
                                break;
                            case DialogInterface.BUTTON_NEUTRAL:
                                break;
                        }
                    }
                });
	}

	@Override
	public void onClick(View view) {
		// Every view using this listener is a row from loadClientes, whose tag is a Cliente.
		Cliente cliente = (Cliente) view.getTag();
		activity.setIdClienteActual(cliente.getId());
		// The new-service flag is checked before the new-charge flag; the flag that applies is
		// cleared before navigating, so the next tap falls back to the client detail.
		if(SharedPreferencesManager.isNuevoServicio(activity)){
			SharedPreferencesManager.setNuevoServicio(activity, false);
			Intent intent = new Intent(activity, NuevoServicioActivity.class);
	        intent.putExtra(NuevoServicioActivity.PARAM_ID_CLIENTE, activity.getIdClienteActual());
			startActivity(intent);
		}else if(SharedPreferencesManager.isNuevoCobro(activity)){
			SharedPreferencesManager.setNuevoCobro(activity, false);
			activity.loadFragmentNuevoCobro(activity.getIdClienteActual());
		}else{
			activity.loadFragmentDetalleCliente(cliente.getId());
		}		
	}
}
