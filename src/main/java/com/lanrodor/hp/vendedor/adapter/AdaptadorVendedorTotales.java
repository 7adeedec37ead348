package com.lanrodor.hp.vendedor.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lanrodor.hp.vendedor.R;
import com.lanrodor.hp.vendedor.entity.Vendedor;

import java.util.ArrayList;

/**
 * Read-only list of sellers. Each row shows a seller's name in a radio button, and this adapter
 * adds no click handling.
 */
public class AdaptadorVendedorTotales extends BaseAdapter {

    private Activity activity;
    private final ListView listaItems;
    private ArrayList<Vendedor> arrayItems;
    private final AdaptadorVendedorTotales adaptador;

    public AdaptadorVendedorTotales(Activity activity, ListView list, ArrayList<Vendedor> arrayItems) {
        super();
        this.activity = activity;
        this.listaItems = list;
        // Copies the list, so later changes to the caller's list are not shown until a new adapter
        // is built.
        this.arrayItems = new ArrayList<>(arrayItems);
        this.adaptador = this;

    }

    @Override
    public int getCount() {
        // Retorna el número de filas totales según el tamaño del
        // ArrayList de elementos
        return arrayItems.size();
    }

    @Override
    public Object getItem(int posicion) {
        // Retorna el elemento según la posición indicada.
        return arrayItems.get(posicion);
    }

    @Override
    public long getItemId(int posicion) {
        // Retorna el id según la posición indicada.
        return posicion;
    }



    @Override
    public View getView(final int posicion, View convertView, ViewGroup padre) {
        // Este método es llamado cada vez que se intenta crear una nueva fila.
        AdaptadorVendedorTotales.Fila row = new AdaptadorVendedorTotales.Fila();

        // Obtenemos el layout para esta fila.
        LayoutInflater inflater = (activity.getLayoutInflater());

        // Obtenemos el elemento a insertar.
        Vendedor itm = arrayItems.get(posicion);

        // Definimos el layout de cada fila, solo la primera vez.
        if (convertView == null) {

            // Only the first inflation looks up the views. Recycled rows reuse the holder stored
            // in the tag, so the layout must stay items_vendedores.
            convertView = inflater.inflate(
                    R.layout.items_vendedores, padre, false);

            // Insertamos los elementos en el XML items_vendedores
            row.txt_cliente = (TextView) convertView
                    .findViewById(R.id.txt_cliente);
            row.rb_cliente = (RadioButton) convertView
                    .findViewById(R.id.radioButton);


            // Normalmente el convertView que nos llega es nulo los sucesivos convertView ya vienen con la fila definida
            convertView.setTag(row);

        } else {
            // Como ya tenemos creado el layout participamos del mismo.
            row = (AdaptadorVendedorTotales.Fila) convertView.getTag();

        }
        // Mostramos el nombre del vendedor
        row.rb_cliente.setText( itm.getNombre() );

        return (convertView);
    }

    /**
     * img_icono is never assigned, so it stays null in every holder.
     */
    public static class Fila {
        TextView txt_cliente;
        RadioButton rb_cliente;
        ImageView img_icono;

    }
}
