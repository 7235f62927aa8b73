/*
 * Builds one page of the home summary for a month given as an offset back from the current month:
 * the total charged that month, plus, on the current month's page only, the totals charged over
 * the last seven days and today and the overdue and upcoming amounts. onCreateView binds the
 * views, picks the month label, sets visibility by offset and then runs the summing methods, each
 * of which queries a DAO, adds up one amount and writes it as text. Tapping a tile asks
 * MainActivity to open the breakdown for that category, term and period.
 */
package com.welrevex.equimera.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrevex.equimera.R;
import com.welrevex.equimera.activity.MainActivity;
import com.welrevex.equimera.database.dao.CobroDAO;
import com.welrevex.equimera.database.dao.ServicioDAO;
import com.welrevex.equimera.database.model.Cobro;
import com.welrevex.equimera.database.model.Servicio;
import com.welrevex.equimera.util.Constantes;
import com.welrevex.equimera.util.Tools;

import java.util.List;

/**
 * FRAGMENT HOME
 */
@SuppressLint("ValidFragment")
public class HomePageFragment extends Fragment implements View.OnClickListener{
	
	/**
	 * Months back from the current one: 0 is this month, 1 the previous and so on.
	 */
	private int index;
	
	//OBLEAS
	private RelativeLayout itemObleaCobradoMes;
	private RelativeLayout itemObleaCobradoSemana;
	private RelativeLayout itemObleaCobradoHoy;
	private FrameLayout separador1;
	private FrameLayout separador2;
	private LinearLayout obleaACobrar;
	private RelativeLayout itemObleaVencido;
	private RelativeLayout itemObleaAVencer;
	private TextView txtMes;
	private TextView txtMesCobrado;
	private TextView txt7DiasCobrado;
	private TextView txtDiaCobrado;
	private TextView txtVencido;
	private TextView txtaVencer;
	
	/**
	 * Totals are floats written with String.valueOf, so 150 charged reads "$ 150.0".
	 */
	private float totalCobradoMes = 0;
	private float totalCobrado7Dias = 0;
	private float totalCobradoDia = 0;
	private float totalVencido = 0;
	private float totalACobrar = 0;    
    
    private MainActivity activity;
    /**
     * Query results shared by the summing methods; each call overwrites the previous list.
     */
    private List<Servicio> servicios;	
	private List<Cobro> cobros;
	
	public HomePageFragment(){}
	
	/**
	 * The index also goes into the arguments because the no-argument constructor used on
	 * recreation leaves the field at 0; onCreateView reads it back from there.
	 */
	public HomePageFragment(int index) {
		this.index = index;
		Bundle args = new Bundle();
		args.putInt("index", index);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {				
	    View view = inflater.inflate(R.layout.fragment_home_obleas, container, false);
	    if (getArguments() != null) index = getArguments().getInt("index");
	    
	    activity = (MainActivity)getActivity();
	    
	    /* OBLEAS */
	    itemObleaCobradoMes = (RelativeLayout)view.findViewById(R.id.home_oblea_cobrado_mes);
	    itemObleaCobradoSemana = (RelativeLayout)view.findViewById(R.id.home_oblea_cobrado_semana);
	    itemObleaCobradoHoy = (RelativeLayout)view.findViewById(R.id.home_oblea_cobrado_hoy);
	    separador1 = (FrameLayout)view.findViewById(R.id.home_oblea_cobrado_separador1);
	    separador2 = (FrameLayout)view.findViewById(R.id.home_oblea_cobrado_separador2);
	    obleaACobrar = (LinearLayout)view.findViewById(R.id.home_oblea_a_cobrar);
	    itemObleaVencido = (RelativeLayout)view.findViewById(R.id.home_oblea_a_cobrar_vencido);
	    itemObleaAVencer = (RelativeLayout)view.findViewById(R.id.home_oblea_a_cobrar_a_vencer);	    
	    txtMes = (TextView) view.findViewById(R.id.home_oblea_cobrado_mes_label);
	    txtMesCobrado = (TextView) view.findViewById(R.id.home_oblea_cobrado_mes_value);
	    txt7DiasCobrado = (TextView) view.findViewById(R.id.home_oblea_cobrado_semana_value);
	    txtDiaCobrado = (TextView) view.findViewById(R.id.home_oblea_cobrado_hoy_value);
	    txtVencido = (TextView) view.findViewById(R.id.home_oblea_a_cobrar_vencido_value);
	    txtaVencer = (TextView) view.findViewById(R.id.home_oblea_a_cobrar_a_vencer_value);	    
		
	    // A negative result is wrapped by adding 12 once: month 1 with index 3 gives -2, then 10.
	    int indexMes = Tools.getMes() - index;
	    if(indexMes < 0){
	    	indexMes = indexMes + 12;
	    }
	    txtMes.setText(Constantes.MESES[indexMes]);
	    
	    itemObleaCobradoMes.setOnClickListener(this);
	    itemObleaCobradoSemana.setOnClickListener(this);
	    itemObleaCobradoHoy.setOnClickListener(this);
	    itemObleaVencido.setOnClickListener(this);
	    itemObleaAVencer.setOnClickListener(this);
	    // Only the current month's page shows the weekly, daily and pending tiles; other pages use
	    // INVISIBLE, which keeps their space in the layout, and a footer background on the month
	    // tile.
	    if(index == 0){
	    	itemObleaCobradoMes.setBackgroundResource(R.color.home_oblea_back);
	    	itemObleaCobradoSemana.setVisibility(View.VISIBLE);
		    itemObleaCobradoHoy.setVisibility(View.VISIBLE);
		    separador1.setVisibility(View.VISIBLE);
		    separador2.setVisibility(View.VISIBLE);
		    obleaACobrar.setVisibility(View.VISIBLE);
	    }else{
	    	itemObleaCobradoMes.setBackgroundResource(R.drawable.back_footer_oblea);
	    	itemObleaCobradoSemana.setVisibility(View.INVISIBLE);
		    itemObleaCobradoHoy.setVisibility(View.INVISIBLE);
		    separador1.setVisibility(View.INVISIBLE);
		    separador2.setVisibility(View.INVISIBLE);
		    obleaACobrar.setVisibility(View.INVISIBLE);
	    }
	    
	    // The seven-day and today totals are computed only where they are visible, while the
	    // overdue and upcoming sums run on every page.
	    cobradoMes();	    
	    if(index == 0){
	    	cobrado7Dias();
	    	cobradoHoy();
	    }

	    vencido();
	    aCobrar();

	    return view;
	}

    @Override
    public void onResume() {
        super.onResume();
    }
	
	/**
	 * SUMA EL MONTO COBRADO DE CADA COBRO DEL MES SELECCIONADO Y
	 * LO MUESTRA EN EL CAMPO CORRESPONDIENTE A "COBRADO MES"
	 */
	private void cobradoMes(){	
		totalCobradoMes = 0;
		// Same offset-to-month arithmetic as onCreateView, so the label and the total refer to the
		// same month.
		int mes = Tools.getMes() - index;
		if(mes < 0){
	    	mes = mes + 12;
	    }
		cobros = CobroDAO.getAllMes(activity.getHelper(), mes);
		// A null result leaves the total at 0 and still writes "$ 0.0".
		if(cobros != null){
			 for(int i = 0; i < cobros.size(); i++){
		    	 totalCobradoMes += cobros.get(i).getMontoCobrado();
		     }
		}
		txtMesCobrado.setText("$ " + String.valueOf(totalCobradoMes));		
	}
	
	/**
	 * SUMA EL MONTO COBRADO DE CADA COBRO DE LOS ULTIMOS 7 DIAS Y 
	 * LO MUESTRA EN EL CAMPO CORRESPONDIENTE A "COBRADO ESTA SEMANA"
	 */
	private void cobrado7Dias(){	
		totalCobrado7Dias = 0;
		 cobros = CobroDAO.getAllUltimos7Dias(activity.getHelper());
		 if(cobros != null){
			 for(int i = 0; i < cobros.size(); i++){
		    	 totalCobrado7Dias += cobros.get(i).getMontoCobrado();
		     }
		 }
		 txt7DiasCobrado.setText("$ " + String.valueOf(totalCobrado7Dias));		
	}
	
	/**
	 * SUMA EL MONTO COBRADO DE CADA COBRO DE HOY Y
	 * LO MUESTRA EN EL CAMPO CORRESPONDIENTE A "COBRADO HOY"
	 */
	private void cobradoHoy(){	
		totalCobradoDia = 0;
		 cobros = CobroDAO.getAllHoy(activity.getHelper());
		 if(cobros != null){
			 for(int i = 0; i < cobros.size(); i++){
		    	 totalCobradoDia += cobros.get(i).getMontoCobrado();
		     }
		 }
		 txtDiaCobrado.setText("$ " + String.valueOf(totalCobradoDia));		
	}
	
	/**
	 * SUMA EL MONTO DE CADA SERVICIO A VENCER Y 
	 * LO MUESTRA EN EL CAMPO CORRESPONDIENTE A "A VENCER"
	 */
	private void aCobrar(){	
		totalACobrar = 0;
		 servicios = ServicioDAO.getAllAVencerOrderByFechaServicio(activity.getHelper());
		 if(servicios != null){
			 for(int i = 0; i < servicios.size(); i++){
		    	 // Sums each service's value rather than an amount charged.
		    	 totalACobrar += servicios.get(i).getValor();
		     }
		 }
		 txtaVencer.setText("$ " + String.valueOf(totalACobrar));		
	}
	
	/**
	 * SUMA EL MONTO DE CADA SERVICIO QUE YA VENCIO Y
	 * LO MUESTRA EN EL CAMPO CORRESPONDIENTE A "VENCIDO"
	 */
	private void vencido(){
		totalVencido = 0;
		servicios = ServicioDAO.getAllVencidosOrderByFechaServicio(activity.getHelper());
		 if(servicios != null){
			 for(int i = 0; i < servicios.size(); i++){
		    	 totalVencido += servicios.get(i).getValor();
		     }
		 }
		txtVencido.setText("$ " + String.valueOf(totalVencido));		
	}

	@Override
	public void onClick(View view) {
		// Zeros stay for whatever a tile does not set: only the month tile passes a period, the
		// overdue and upcoming tiles pass no term, and an unmatched id sends all zeros.
		int categoria = 0;
		int plazo = 0;
		int periodo = 0;
		
		switch (view.getId()) {
			case R.id.home_oblea_cobrado_mes:
				categoria = DesgloseFragment.COBRADO;
				plazo = DesgloseFragment.MES;
				periodo = index;
				break;
			case R.id.home_oblea_cobrado_semana:
				categoria = DesgloseFragment.COBRADO;
				plazo = DesgloseFragment.DIAS7;
				break;
			case R.id.home_oblea_cobrado_hoy:
				categoria = DesgloseFragment.COBRADO;
				plazo = DesgloseFragment.HOY;
				break;
			case R.id.home_oblea_a_cobrar_vencido:
				categoria = DesgloseFragment.VENCIDO;
				break;
			case R.id.home_oblea_a_cobrar_a_vencer:
				categoria = DesgloseFragment.A_COBRAR;
				break;
		}	
		activity.loadFragmentDesglose(categoria, plazo, periodo);
	}

}
