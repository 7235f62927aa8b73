/*
 * Builds each navigation drawer row from an ItemNavdraw list. It inflates the row layout only when
 * no recycled view is offered, then restyles the row with the activity's regular font and the
 * item's title. The selected position is read from the activity on every getView call, so the
 * adapter keeps no selection of its own, and a new selection appears once rows are bound again.
 */
package com.welrevex.equimera.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welrevex.equimera.BaseNavDrawActivity;
import com.welrevex.equimera.R;
import com.welrevex.equimera.model.ItemNavdraw;

import java.util.List;

/**
 * The drawer's rows. The row at the activity's getItemMenuSeleccionado() shows its indicator.
 */
public class NavDrawAdapter extends ArrayAdapter<ItemNavdraw> {

    /**
     * Supplies the inflater context, the font and the selected position for every row.
     */
    private final BaseNavDrawActivity activity;

    /**
     * tipo is the drawer's kind; this app has only one.
     */
    public NavDrawAdapter(BaseNavDrawActivity activity, List<ItemNavdraw> items, int tipo) {
        super(activity, R.layout.item_navdraw, items);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // attachToRoot is false because the list attaches the row itself. A recycled
            // convertView skips inflation and is fully reset by the lines below.
            view = LayoutInflater.from(activity).inflate(R.layout.item_navdraw, parent, false);
        }
        TextView txt = (TextView) view.findViewById(R.id.item_navdraw_txt);
        txt.setTypeface(activity.getFontRegular());
        txt.setText(getItem(position).getTitulo());
        // The indicator is set on both branches because a recycled row would otherwise keep the
        // previous row's state. INVISIBLE keeps the indicator's space, so the text does not shift.
        view.findViewById(R.id.item_navdraw_select_indicator).setVisibility(
                position == activity.getItemMenuSeleccionado() ? View.VISIBLE : View.INVISIBLE);
        return view;
    }
}
