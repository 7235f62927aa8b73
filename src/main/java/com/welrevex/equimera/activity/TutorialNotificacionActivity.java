/*
 * Shows one notification tutorial image picked by an id from the launching intent, and can turn
 * that tutorial off for good. The same id chooses the drawable in injectViews and the preference
 * cleared in onClick. Both exits return the id to the caller, with result code 0 from Continue and
 * 1 from back.
 */
package com.welrevex.equimera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrevex.equimera.BaseActivity;
import com.welrevex.equimera.R;
import com.welrevex.equimera.util.SharedPreferencesManager;

public class TutorialNotificacionActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Ids that callers put under PARAM_ID_TUTORIAL. NuevoServicioActivity sends NUEVO_SERVICIO.
	 */
	public static final int A_VENCER = 100;
	public static final int VENCIDO = 200;
	public static final int NUEVO_SERVICIO = 300;
	public static final int COBRO = 400;
	public static final int CANCELACION = 500;
	public static final int CANCELACION_COBRO = 600;
	
	public static final String PARAM_ID_TUTORIAL = "PARAM_TUTORIAL";
	
	/**
	 * Stays 0 without extras, which matches no case, so no image is set and no preference changes.
	 */
	private int idTutorial;

	private CheckBox checkNoVolver;
	private TextView btnContinuar;
	private ImageView imgCel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void injectViews() {
		setContentView(R.layout.activity_tutorial_notificacion);
		
		// Views
		checkNoVolver= (CheckBox)findViewById(R.id.tutorial_check);
		btnContinuar= (TextView)findViewById(R.id.tutorial_btn_continuar);
		imgCel= (ImageView)findViewById(R.id.tutorial_image);

		// Listeners
		btnContinuar.setOnClickListener(this);

		// Bundle
		if(getIntent().getExtras() != null && !getIntent().getExtras().isEmpty()) {
			idTutorial= getIntent().getExtras().getInt(PARAM_ID_TUTORIAL);
		}
		
		// An unknown id leaves the image from the layout in place.
		switch(idTutorial) {
			case A_VENCER:
				imgCel.setImageResource(R.drawable.image_tutorial_a_vencer);
				break;
			case VENCIDO:
				imgCel.setImageResource(R.drawable.image_tutorial_vencido);
				break;
			case NUEVO_SERVICIO:
				imgCel.setImageResource(R.drawable.image_tutorial_alta);
				break;
			case COBRO:
				imgCel.setImageResource(R.drawable.image_tutorial_cobro);
				break;
			case CANCELACION:
				imgCel.setImageResource(R.drawable.image_tutorial_cancelado);
				break;
			case CANCELACION_COBRO:
				imgCel.setImageResource(R.drawable.image_tutorial_cancelado_cobro);
				break;
		}

	}
	
	/**
	 * Back ignores the checkbox, so the tutorial keeps showing next time.
	 */
	@Override
	public void onBackPressed() {
		Intent intent= new Intent();
		intent.putExtra(PARAM_ID_TUTORIAL, idTutorial);
		setResult(1, intent);
       	finish();
    }
	
	@Override
	public void onClick(View v) {
		// Only a checked box clears the flag for this tutorial; unchecked leaves the preference as
		// it was.
		if(checkNoVolver.isChecked()) {
			switch(idTutorial) {
				case A_VENCER:
					SharedPreferencesManager.setShowTutorialAVencer(this, false);
					break;
				case VENCIDO:
					SharedPreferencesManager.setShowTutorialVencido(this, false);
					break;
				case NUEVO_SERVICIO:
					SharedPreferencesManager.setShowTutorialNuevoServicio(this, false);
					break;
				case COBRO:
					SharedPreferencesManager.setShowTutorialCobro(this, false);
					break;
				case CANCELACION:
					SharedPreferencesManager.setShowTutorialCancelado(this, false);
					break;
				case CANCELACION_COBRO:
					SharedPreferencesManager.setShowTutorialCanceladoCobro(this, false);
					break;
			}
		}
		Intent intent= new Intent();
		intent.putExtra(PARAM_ID_TUTORIAL, idTutorial);
		setResult(0, intent);
		finish();
	}
	
}
