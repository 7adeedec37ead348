/*
 * Supplies a Spinner with Cliente entries, turning each list element into a white label that shows
 * getNombre. The closed view and the drop-down rows are both built as new TextViews on every call,
 * ignoring convertView. They differ only in padding, which makes the drop-down rows roomier.
 */
package com.lanrodor.hp.vendedor.adapter.spin;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lanrodor.hp.vendedor.entity.Cliente;

import java.util.ArrayList;

public class SpinAdapterOpcionCliente extends ArrayAdapter<Cliente> {
    private Context context;
    private ArrayList<Cliente> values;

    public SpinAdapterOpcionCliente(Context context, int textViewResourceId,
                                    ArrayList<Cliente> values) {
        super(context, textViewResourceId, values);
        this.context = context;
        this.values = values;
    }

    /**
     * Count and items come straight from the values list given to the constructor. getItem throws
     * IndexOutOfBoundsException for a position outside 0 to size minus one.
     */
    @Override
    public int getCount(){
        return values.size();
    }

    @Override
    public Cliente getItem(int position){
        return values.get(position);
    }

    /**
     * The id is just the position, so it identifies an entry only while the list order is
     * unchanged.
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
        label.setPadding(5,5,5,10);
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
