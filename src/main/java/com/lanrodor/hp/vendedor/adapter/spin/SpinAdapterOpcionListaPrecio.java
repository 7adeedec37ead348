/*
 * Supplies a Spinner with ListaPrecio entries, showing each one's getNombre as a white 17 sp
 * label. The closed view and the drop-down rows are built the same way with the same padding. A
 * new TextView is created on every call, so convertView plays no part.
 */
package com.lanrodor.hp.vendedor.adapter.spin;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lanrodor.hp.vendedor.entity.ListaPrecio;

import java.util.ArrayList;

public class SpinAdapterOpcionListaPrecio extends ArrayAdapter<ListaPrecio> {
    private Context context;
    private ArrayList<ListaPrecio> values;

    public SpinAdapterOpcionListaPrecio(Context context, int textViewResourceId,
                                        ArrayList<ListaPrecio> values) {
        super(context, textViewResourceId, values);
        this.context = context;
        this.values = values;
    }

    /**
     * getCount and getItem read the values list kept from the constructor. An out-of-range
     * position makes getItem throw IndexOutOfBoundsException.
     */
    @Override
    public int getCount(){
        return values.size();
    }

    @Override
    public ListaPrecio getItem(int position){
        return values.get(position);
    }

    /**
     * The id equals the position, so it stops matching the same entry once the list is reordered.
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
        // Padding is in pixels: 10 on the left, top and right, and 20 at the bottom.
        label.setPadding(10,10,10,20);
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
