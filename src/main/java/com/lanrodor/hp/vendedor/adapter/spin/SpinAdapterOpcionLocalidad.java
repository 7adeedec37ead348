/*
 * Supplies a Spinner with Localidad entries, labelling each with its getNombre in white at 17 sp.
 * getView and getDropDownView share identical styling and padding. Each call creates a fresh
 * TextView with MATCH_PARENT width and WRAP_CONTENT height instead of reusing convertView.
 */
package com.lanrodor.hp.vendedor.adapter.spin;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lanrodor.hp.vendedor.entity.Localidad;

import java.util.ArrayList;

public class SpinAdapterOpcionLocalidad extends ArrayAdapter<Localidad> {
    private Context context;
    private ArrayList<Localidad> values;

    public SpinAdapterOpcionLocalidad(Context context, int textViewResourceId,
                                      ArrayList<Localidad> values) {
        super(context, textViewResourceId, values);
        this.context = context;
        this.values = values;
    }

    /**
     * Size and items are taken from the values list stored by the constructor, so each query sees
     * that list's current contents.
     */
    @Override
    public int getCount(){
        return values.size();
    }

    @Override
    public Localidad getItem(int position){
        return values.get(position);
    }

    /**
     * The position doubles as the id, so an entry moved within the list gets a different id.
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
        // Bottom padding is twice the other sides, 20 pixels against 10.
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
