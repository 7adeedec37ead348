/*
 * Supplies a Spinner with Producto entries by inflating the spinner_image layout for each row. It
 * writes the product's getDescripcion into the layout's descripcion TextView in white at 17 sp.
 * The inflater comes from the NuevaFacturaActivity passed to the constructor, so it is ready
 * before any view is requested. Closed and drop-down views are built identically, and each call
 * inflates a new row instead of reusing convertView.
 */
package com.lanrodor.hp.vendedor.adapter.spin;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrodor.hp.vendedor.NuevaFacturaActivity;
import com.lanrodor.hp.vendedor.R;
import com.lanrodor.hp.vendedor.entity.Producto;

import java.util.ArrayList;

public class SpinAdapterOpcionProducto extends ArrayAdapter<Producto> {
    private Context context;
    private ArrayList<Producto> values;
    private Activity activity;
    private ArrayList data;
    LayoutInflater inflater;
    public Resources res;

    /**
     * The activity is used here only to obtain the LayoutInflater. The context, resource id and
     * values go to ArrayAdapter.
     */
    public SpinAdapterOpcionProducto(NuevaFacturaActivity activitySpinner,
                                     Context context,
                                     int textViewResourceId,
                                     ArrayList<Producto> values){
        super(context,textViewResourceId, values);
        this.context = context;
        this.values = values;

        activity = activitySpinner;
        inflater = (LayoutInflater)activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount(){
        return values.size();
    }

    @Override
    public Producto getItem(int position){
        return values.get(position);
    }

    @Override
    public long getItemId(int position){
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflating with attachToRoot false applies the parent's layout params but leaves adding
        // the row to the spinner. If the layout has no descripcion view, label is null and the
        // first call on it throws a NullPointerException.
        View row = inflater.inflate(R.layout.spinner_image, parent, false);
        LinearLayout ly = (LinearLayout)row.findViewById(R.id.ly);
        TextView label = (TextView)row.findViewById(R.id.descripcion);
        label.setTextColor(Color.WHITE);
        label.setTextSize(17);
        label.setText(values.get(position).getDescripcion());
        return row;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View row = inflater.inflate(R.layout.spinner_image, parent, false);
        LinearLayout ly = (LinearLayout)row.findViewById(R.id.ly);
        TextView label = (TextView)row.findViewById(R.id.descripcion);
        label.setTextColor(Color.WHITE);
        label.setTextSize(17);
        label.setText(values.get(position).getDescripcion());
        return row;
    }

}
