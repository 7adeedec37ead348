/*
 * Shows the product lines of a purchase as list rows, each with the description, quantity times
 * unit price, and the line total. Prices use two decimals with German separators, and an empty
 * quantity or price counts as zero.
 */
package com.lanrodor.hp.vendedor.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrodor.hp.vendedor.R;
import com.lanrodor.hp.vendedor.entity.ProductoCompra;

import java.util.ArrayList;
import java.util.Locale;

public class AdaptadorVistaProductoCompra extends BaseAdapter {

    private final ListView listaItems;
    private ArrayList<ProductoCompra> arrayItems;
  private Activity activity;
    private final AdaptadorVistaProductoCompra adaptador;


    public AdaptadorVistaProductoCompra(Activity activity, ListView listaItems, ArrayList<ProductoCompra> lista) {
        this.activity = activity;
        this.listaItems = listaItems;
        // The caller's list is kept itself, not copied, so changes the caller makes to it appear
        // once notifyDataSetChanged is called.
        this.arrayItems = lista;
        this.adaptador = this;
    }

    @Override
    public int getCount() {
        return arrayItems.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View vista, final ViewGroup parent) {
        final AdaptadorVistaProductoCompra.Fila fila;

        LayoutInflater inflater = null;
        inflater = activity.getLayoutInflater();
        final ProductoCompra itm = arrayItems.get(position);

        // Only a newly inflated row looks up its views. A recycled row reuses the holder stored in
        // its tag.
        if (vista == null) {
            vista = inflater.inflate(R.layout.items_vista_productos_compra, parent, false);
            fila = new AdaptadorVistaProductoCompra.Fila();
            fila.compra_descripcion = (TextView) vista.findViewById(R.id.compra_descripcion);
            fila.compra_unidades = (TextView) vista.findViewById(R.id.compra_unidades);
            fila.compra_total = (TextView) vista.findViewById(R.id.compra_total);
            vista.setTag(fila);
        } else {
            fila = (AdaptadorVistaProductoCompra.Fila) vista.getTag();
        }

        fila.compra_descripcion.setText(itm.getDescripcion());
        // Empty strings become "0" so parseDouble does not fail on them. Any other non-numeric
        // text still throws NumberFormatException.
        String cantidad = itm.getCantidad().equals("") ? "0" : itm.getCantidad();
        String precio = itm.getPreciosinganancia().equals("") ? "0" : itm.getPreciosinganancia();
        fila.compra_unidades.setText(cantidad + " x $" +
                String.format(Locale.GERMANY, "%.2f", Double.parseDouble(precio)));
        // For cantidad "3" and precio "12.5", the row shows "3 x $12,50" and the total is 37.5.
        Double calculo = Double.parseDouble(cantidad) * Double.parseDouble(precio);

        // Locale.GERMANY gives a comma decimal separator, so 37.5 is shown as "$ 37,50".
        fila.compra_total.setText("$ " + String.format(Locale.GERMANY, "%.2f", calculo));


        return vista;
    }

    public static class Fila {
        public TextView compra_descripcion;
        public TextView compra_unidades;
        public TextView compra_total;
    }

}
