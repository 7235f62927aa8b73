/*
 * Shows the stored profile read-only. The name, e-mail and activity are read from
 * SharedPreferencesManager once, when the view is created, so later changes show only after the
 * view is rebuilt. Values never stored appear as empty text because those getters default to "".
 */
package com.welrevex.equimera.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrevex.equimera.R;
import com.welrevex.equimera.util.SharedPreferencesManager;

/**
 * The logged-in user's name, e-mail and activity, as stored at login.
 */
public class PerfilFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_perfil, container, false);

        ((TextView) view.findViewById(R.id.perfil_nombre_value)).setText(SharedPreferencesManager.getNombre(getActivity()));
        ((TextView) view.findViewById(R.id.perfil_email_value)).setText(SharedPreferencesManager.getUser(getActivity()));
        ((TextView) view.findViewById(R.id.perfil_actividad_value)).setText(SharedPreferencesManager.getActividad(getActivity()));

        return view;
    }
}
