/*
 * Binds Producto entries to rows of a product list, showing description, image, a total value, two
 * prices, and box and unit counts. The constructor copies the given list, and getItems returns
 * that internal copy rather than the caller's original. getView inflates a row only when no
 * recycled view is passed and caches its views in a Fila tag. It also stores the last bound
 * position and item in fields, so those reflect whichever row was drawn most recently.
 */
package com.lanrodor.hp.vendedor.adapter;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrodor.hp.vendedor.R;
import com.lanrodor.hp.vendedor.entity.Producto;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class AdaptadorProducto extends BaseAdapter {

    private static final int MY_PERMISSIONS_ACCESS_FINE_LOCATION = 123;
    private static final int MY_PERMISSIONS_ACCESS_COARSE_LOCATION = 123;
    private ArrayList<Producto> arrayItems;
    private Producto itm;

    private Activity activity;
    private final ListView listaItems;
    private final AdaptadorProducto adaptador;
    private int position;

    public AdaptadorProducto(Activity activity, ListView listaItems, ArrayList<Producto> arrayItems) {
        this.activity = activity;
        this.listaItems = listaItems;
        this.arrayItems = new ArrayList<Producto>(arrayItems);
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

    public ArrayList<Producto> getItems(){
        // Returns the internal list itself, so a caller changing it changes the adapter's data.
        return arrayItems;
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


        this.position = position;
        itm = arrayItems.get(position);

        // Spanish locale with no decimals, so 25000.4 prints as "25.000".
        NumberFormat objNF2 = NumberFormat.getInstance(new Locale("es", "ES"));
        objNF2.setMinimumFractionDigits(0);
        objNF2.setMaximumFractionDigits(0);

        // The lookups run only for freshly inflated rows; recycled rows reuse the Fila from their
        // tag.
        if (reuse == null) {
            // Se infla la vista con nuestro layout
            reuse = objLayoutInflater.inflate(R.layout.items_productos, parent, false);

            aFila.imgLocal = (ImageView) reuse.findViewById(R.id.imgLocal);
            aFila.txtLocal = (TextView) reuse.findViewById(R.id.txtLocal);
            aFila.txtStockactual = (TextView) reuse.findViewById(R.id.txtStockactual);
            aFila.txtCosto = (TextView) reuse.findViewById(R.id.txtCosto);
            aFila.txtPreciouno = (TextView) reuse.findViewById(R.id.txtPreciouno);
            aFila.txtPreciodos = (TextView) reuse.findViewById(R.id.txtPreciodos);
            aFila.txtUnidadescaja = (TextView) reuse.findViewById(R.id.txtUnidadescaja);

            reuse.setTag(aFila);
        } else {
            aFila = (Fila) reuse.getTag();
        }

        aFila.txtLocal.setText(itm.getDescripcion());
        // Shows cost multiplied by stock. A cost of "2500" with stock "10" gives "$ 25.000". Both
        // strings must parse as doubles, or getView throws NumberFormatException.
        aFila.txtCosto.setText("$ " + objNF2.format(Double.parseDouble(itm.getCosto()) * Double.parseDouble(itm.getStockactual())));

        // The else branch matters for recycled rows: without it, an item lacking a bitmap would
        // keep the previous item's picture.
        if (itm.getImagenbitmap() != null){
            aFila.imgLocal.setImageBitmap(itm.getImagenbitmap());
        } else{
            // Put A Drawable In A Bitmap Android
            aFila.imgLocal.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_photo_default));
        }

        // txtPreciouno shows the cost and txtPreciodos shows preciouno, each rounded to whole
        // units.
        aFila.txtPreciouno.setText("$ " + objNF2.format(Double.parseDouble(itm.getCosto())));
        aFila.txtPreciodos.setText("$ " + objNF2.format(Double.parseDouble(itm.getPreciouno())));

        // Box and unit counts are appended as stored text, so "3" becomes "3 cajas".
        aFila.txtStockactual.setText(itm.getCajas() + " cajas");
        aFila.txtUnidadescaja.setText(itm.getUnidades() + " unidades");

        return reuse;
    }

    /**
     * Holds the row's views as the view tag, so recycled rows skip findViewById.
     */
    public static class Fila {
        ImageView imgLocal;
        TextView txtLocal;
        public TextView txtCosto;
        public TextView txtPreciouno;
        public TextView txtPreciodos;
        public TextView txtStockactual;
        public TextView txtUnidadescaja;

        public ImageView edit_producto;
        public ImageView eliminar_producto;
    }

}
