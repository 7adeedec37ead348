/*
 * Supplies a Spinner with MesAnio entries, each rendered as a white 17 sp label of its getNombre
 * value. The closed and drop-down views use the same text, size and padding. Both allocate a new
 * TextView per call instead of recycling convertView.
 */
package com.lanrodor.hp.vendedor.adapter.spin;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lanrodor.hp.vendedor.entity.MesAnio;

import java.util.ArrayList;

public class SpinAdapterOpcionMesAnio extends ArrayAdapter<MesAnio> {
    private Context context;
    private ArrayList<MesAnio> values;

    public SpinAdapterOpcionMesAnio(Context context, int textViewResourceId,
                                    ArrayList<MesAnio> values) {
        super(context, textViewResourceId, values);
        this.context = context;
        this.values = values;
    }

    /**
     * The adapter answers count and item queries from its own values reference, which is the list
     * handed to the constructor.
     */
    @Override
    public int getCount(){
        return values.size();
    }

    @Override
    public MesAnio getItem(int position){
        return values.get(position);
    }

    /**
     * Returning the position as the id means ids carry no meaning beyond the current list order.
     */
    @Override
    public long getItemId(int position){
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView label = new TextView(context);
        label.setTextColor(Color.WHITE);
        label.setTextSize(17);
        label.setText(values.get(position).getNombre());
        label.setPadding(10,10,10,20);
        // The layout params are AbsListView ones with full width and content height, so each label
        // spans the whole row.
        final AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        label.setLayoutParams(params);
        return label;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView label = new TextView(context);
        label.setTextColor(Color.WHITE);
        label.setTextSize(17);
        label.setText(values.get(position).getNombre());
        label.setPadding(10,10,10,20);
        final AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        label.setLayoutParams(params);
        return label;
    }
}
