/*
 * Supplies a Spinner with VentaMesVendedor entries, showing each one's getMes as a white label at
 * 15 sp, smaller than the 17 sp used by the other spinner adapters here. Both view methods build a
 * new TextView per call with the same padding and a full-width layout, leaving convertView unused.
 */
package com.lanrodor.hp.vendedor.adapter.spin;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lanrodor.hp.vendedor.entity.VentaMesVendedor;

import java.util.ArrayList;

public class SpinAdapterOpcionVentaMes extends ArrayAdapter<VentaMesVendedor> {
    private Context context;
    private ArrayList<VentaMesVendedor> values;

    public SpinAdapterOpcionVentaMes(Context context, int textViewResourceId,
                                     ArrayList<VentaMesVendedor> values) {
        super(context, textViewResourceId, values);
        this.context = context;
        this.values = values;
    }

    /**
     * Count and items are read from the values list passed in. getItem throws
     * IndexOutOfBoundsException for positions outside the list.
     */
    @Override
    public int getCount(){
        return values.size();
    }

    @Override
    public VentaMesVendedor getItem(int position){
        return values.get(position);
    }

    /**
     * Ids are positions, so they stay stable only while the list keeps its order.
     */
    @Override
    public long getItemId(int position){
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView label = new TextView(context);
        label.setTextColor(Color.WHITE);
        // setTextSize with a single argument takes scaled pixels, so the user's font-size setting
        // still applies.
        label.setTextSize(15);
        label.setText(values.get(position).getMes());
        label.setPadding(10,10,10,20);
        final AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        label.setLayoutParams(params);
        return label;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView label = new TextView(context);
        label.setTextColor(Color.WHITE);
        label.setTextSize(15);
        label.setText(values.get(position).getMes());
        label.setPadding(10,10,10,20);
        final AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        label.setLayoutParams(params);
        return label;
    }
}
