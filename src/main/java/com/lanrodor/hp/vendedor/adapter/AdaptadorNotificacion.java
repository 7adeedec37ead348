/*
 * Binds Notificacion entries to rows of a notification history list, one row per entry with date,
 * title, message and a direction icon. The constructor copies the given list. getView inflates the
 * row layout only when no recycled view is given and caches its views in a Fila kept as the tag.
 * Then, on every bind, it sets the texts and chooses which of the two icons is visible.
 */
package com.lanrodor.hp.vendedor.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrodor.hp.vendedor.R;
import com.lanrodor.hp.vendedor.entity.Notificacion;

import java.util.ArrayList;

public class AdaptadorNotificacion extends BaseAdapter {

    private static final int MY_PERMISSIONS_ACCESS_FINE_LOCATION = 123;
    private static final int MY_PERMISSIONS_ACCESS_COARSE_LOCATION = 123;
    private ArrayList<Notificacion> arrayItems;

    private Activity activity;
    private final ListView listaItems;
    private final AdaptadorNotificacion adaptador;

    public AdaptadorNotificacion(Activity activity, ListView listaItems, ArrayList<Notificacion> arrayItems) {
        this.activity = activity;
        this.listaItems = listaItems;
        this.arrayItems = new ArrayList<Notificacion>(arrayItems);
        adaptador = this;
    }

    @Override
    public int getCount() {
        return arrayItems.size();
    }

    @Override
    public Object getItem(int i) {
        return arrayItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are plain positions.
        return i;
    }

    @Override
    public View getView(int position, View reuse, ViewGroup parent) {
        Fila aFila = new Fila();
        LayoutInflater objLayoutInflater = activity.getLayoutInflater();
        final Notificacion itm = arrayItems.get(position);

        // The lookups run only for freshly inflated rows; a recycled row reuses the Fila stored in
        // its tag.
        if (reuse == null) {
            // Se infla la vista con nuestro layout
            reuse = objLayoutInflater.inflate(R.layout.items_notificaciones_historial, parent, false);

            aFila.img_icono_recibida = (ImageView) reuse.findViewById(R.id.img_icono_recibida);
            aFila.img_icono_enviada = (ImageView) reuse.findViewById(R.id.img_icono_enviada);

            aFila.txt_fecha = (TextView) reuse.findViewById(R.id.txt_fecha);
            aFila.txt_titulo = (TextView) reuse.findViewById(R.id.txt_titulo);
            aFila.txt_mensaje = (TextView) reuse.findViewById(R.id.txt_mensaje);

            reuse.setTag(aFila);
        } else {
            aFila = (Fila) reuse.getTag();
        }

        // Only the exact, case-sensitive estado "recibida" shows the received icon; any other
        // value shows the sent icon. Both branches set both icons, so a recycled row never keeps
        // the previous entry's icon state. A null estado throws here.
        if(itm.getEstado().equals("recibida")){
            aFila.img_icono_recibida.setVisibility(View.VISIBLE);
            aFila.img_icono_enviada.setVisibility(View.GONE);
        }else{
            aFila.img_icono_recibida.setVisibility(View.GONE);
            aFila.img_icono_enviada.setVisibility(View.VISIBLE);
        }

        // Fecha, titulo and mensaje are shown exactly as stored, with no reformatting.
        aFila.txt_fecha.setText(itm.getFecha());
        aFila.txt_titulo.setText(itm.getTitulo());
        aFila.txt_mensaje.setText(itm.getMensaje());

        return reuse;
    }

    /**
     * Holds the row's two icons and three TextViews as the view tag, so recycled rows skip
     * findViewById.
     */
    public static class Fila {
        ImageView img_icono_recibida;
        ImageView img_icono_enviada;

        TextView txt_fecha;
        TextView txt_titulo;
        TextView txt_mensaje;
    }

}
