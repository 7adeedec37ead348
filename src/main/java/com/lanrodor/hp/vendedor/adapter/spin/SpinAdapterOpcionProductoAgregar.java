/*
 * Supplies a Spinner with Producto entries for AgregarItemFacturaActivity, inflating spinner_image
 * for every row. Each row shows getDescripcion in its descripcion TextView, white at 17 sp. The
 * constructor fetches the LayoutInflater from that activity, and both view methods depend on it.
 * Closed and drop-down rows are identical and freshly inflated on each call, with convertView
 * ignored.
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

import com.lanrodor.hp.vendedor.AgregarItemFacturaActivity;
import com.lanrodor.hp.vendedor.R;
import com.lanrodor.hp.vendedor.entity.Producto;

import java.util.ArrayList;

public class SpinAdapterOpcionProductoAgregar extends ArrayAdapter<Producto> {
    private Context context;
    private ArrayList<Producto> values;
    private Activity activity;
    private ArrayList data;
    LayoutInflater inflater;
    public Resources res;

    public SpinAdapterOpcionProductoAgregar(AgregarItemFacturaActivity activitySpinner,
                                            Context context,
                                            int textViewResourceId,
                                            ArrayList<Producto> values){
        super(context,textViewResourceId, values);
        this.context = context;
        this.values = values;

        activity = activitySpinner;
        inflater = (LayoutInflater)activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Count and items come from the values list kept by the constructor. Ids are positions, so
     * they follow list order.
     */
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
        // Passing parent with attachToRoot false gives the row layout params from the parent
        // without attaching it. The spinner adds the returned row itself.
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
        // Both methods depend on spinner_image defining descripcion as a TextView. A missing id
        // leaves label null.
        TextView label = (TextView)row.findViewById(R.id.descripcion);
        label.setTextColor(Color.WHITE);
        label.setTextSize(17);
        label.setText(values.get(position).getDescripcion());
        return row;
    }
}
