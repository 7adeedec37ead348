/*
 * Supplies a Spinner with Fraccion entries, each shown in the closed view as a white label of its
 * getFraccion value. In the drop-down list the colour depends on comparing getFraccion with
 * getCaja, so the row whose value equals the caja value stands out. Every view is a new TextView
 * built per call, and convertView is unused.
 */
package com.lanrodor.hp.vendedor.adapter.spin;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lanrodor.hp.vendedor.entity.Fraccion;

import java.util.ArrayList;

public class SpinAdapterOpcionFraccion extends ArrayAdapter<Fraccion> {
    private Context context;
    private ArrayList<Fraccion> values;

    public SpinAdapterOpcionFraccion(Context context, int textViewResourceId,
                                     ArrayList<Fraccion> values) {
        super(context, textViewResourceId, values);
        this.context = context;
        this.values = values;
    }

    /**
     * Count and item lookups read the values list passed to the constructor, and the item id is
     * the position itself.
     */
    @Override
    public int getCount(){
        return values.size();
    }

    @Override
    public Fraccion getItem(int position){
        return values.get(position);
    }

    @Override
    public long getItemId(int position){
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView label = new TextView(context);
        label.setTextColor(Color.WHITE);
        label.setTextSize(17);
        label.setText(values.get(position).getFraccion());
        label.setPadding(5,5,5,10);
        final AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        label.setLayoutParams(params);
        return label;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView label = new TextView(context);
        // getFraccion must not return null for any element, because equals is called on it. A null
        // getCaja simply falls through to white.
        final Fraccion fraccion = values.get(position);

        // La fracción que coincide con la caja completa se resalta en amarillo
        if (fraccion.getFraccion().equals(fraccion.getCaja())){
            label.setTextColor(Color.YELLOW);
        }else {
            label.setTextColor(Color.WHITE);
        }

        label.setTextSize(17);
        label.setText(values.get(position).getFraccion());
        label.setPadding(10,10,10,20);

        final AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        label.setLayoutParams(params);
        return label;
    }
}
