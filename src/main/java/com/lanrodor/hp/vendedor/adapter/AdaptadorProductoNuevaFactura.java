/*
 * Shows the lines of an invoice being built, one row per ProductoCompra with description,
 * quantity, unit prices and line subtotal, and lets the user remove a line. The constructor keeps
 * the caller's list itself rather than a copy, so a removal here changes that list; the favourites
 * list and total TextView are shared the same way. Tapping a row's delete image starts a
 * background task with the product id and quantity, then removes the line. It sets a new adapter
 * over the same lists, recomputes the total across the remaining lines and drops the matching
 * entry from favoritos.
 */
package com.lanrodor.hp.vendedor.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrodor.hp.vendedor.R;
import com.lanrodor.hp.vendedor.entity.Producto;
import com.lanrodor.hp.vendedor.entity.ProductoCompra;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class AdaptadorProductoNuevaFactura extends BaseAdapter {

    private ArrayList<ProductoCompra> arrayItems;
    private ArrayList<Producto> favoritos;
    private Activity activity;
    private final ListView listaItems;
    private final AdaptadorProductoNuevaFactura adaptador;
    private final TextView total;

    public AdaptadorProductoNuevaFactura(Activity activity, ListView listaItems, ArrayList<ProductoCompra> arrayItems, TextView total, ArrayList<Producto> favoritos) {
        this.activity = activity;
        this.listaItems = listaItems;
        this.arrayItems = arrayItems;
        adaptador = this;
        this.total = total;
        this.favoritos = favoritos;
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
    public View getView(final int position, View reuse, ViewGroup parent) {
        Fila aFila = new Fila();
        LayoutInflater objLayoutInflater = activity.getLayoutInflater();
        ProductoCompra itm = arrayItems.get(position);


        // Spanish locale with no decimals, so whole amounts print with dot grouping, for example
        // 25000 as "25.000".
        final NumberFormat objNF2 = NumberFormat.getInstance(new Locale("es", "ES"));
        objNF2.setMinimumFractionDigits(0);
        objNF2.setMaximumFractionDigits(0);

        if (reuse == null) {
            // Se infla la vista con nuestro layout
            reuse = objLayoutInflater.inflate(R.layout.items_productos_compra, parent, false);

            // The layout's delete control is R.id.compra_eliminar, and it is held in the
            // compra_imagen field.
            aFila.compra_imagen = (ImageView) reuse.findViewById(R.id.compra_eliminar);
            aFila.compra_descripcion = (TextView) reuse.findViewById(R.id.compra_descripcion);
            aFila.compra_unidades = (TextView) reuse.findViewById(R.id.compra_unidades);
            aFila.compra_total = (TextView) reuse.findViewById(R.id.compra_total);

            reuse.setTag(aFila);
        } else {
            aFila = (Fila) reuse.getTag();
        }

        // The listener is set again on every bind, so a recycled row always acts on the position
        // it currently shows.
        aFila.compra_imagen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProductoCompra itm = arrayItems.get(position);

                // Product id and quantity are passed in this order, becoming params[0] and
                // params[1] in doInBackground.
                new deletePreCompraAsyncTask().execute(itm.getProductoid(), itm.getCantidad());

                // Setting a new adapter makes the ListView rebind every row, so each listener is
                // recreated with its row's shifted position.
                arrayItems.remove(position);
                AdaptadorProductoNuevaFactura adaptador = new AdaptadorProductoNuevaFactura(activity, listaItems, arrayItems, total, favoritos);
                listaItems.setAdapter(adaptador);

                int posicionFavorito = -1;
                Double total_general = 0.0;

                for (ProductoCompra productoCompra : arrayItems) {
                    String precio_get = productoCompra.getPreciosinganancia();
                    // A dot is a thousands separator and a comma the decimal mark, as in getView.
                    double precio = Double.parseDouble(precio_get.replace(".", "").replace(",", ".").trim());
                    // Cantidad must be a plain integer string, because no separators are stripped
                    // here. "1.000" would throw NumberFormatException.
                    long cantidad = Long.valueOf(productoCompra.getCantidad());

                    total_general += precio * cantidad;
                }

                // Finds the last favourite whose id matches the removed product.
                for (int i = 0; i <= favoritos.size() - 1; i++) {
                    Producto p = favoritos.get(i);

                    if (TextUtils.equals(p.getProductoid(), itm.getProductoid())) {
                        posicionFavorito = i;
                    }
                }

                // Without a matching favourite the list is left untouched.
                if (favoritos.size() > 0 && posicionFavorito >= 0) {
                    favoritos.remove(posicionFavorito);
                }

                // For one remaining line priced "12.500,5" with quantity 2, the sum is 25001.0,
                // which shows as "Total:  $25.001".
                total.setText("Total:  $" + objNF2.format(total_general));
            }
        });

        // Strips the dots and turns the comma into a decimal point, so "1.250,5" becomes 1250.5. A
        // null price throws NullPointerException.
        Double precio_sin_ganancia = Double.parseDouble(itm.getPreciosinganancia().replace(".", "").replace(",", ".").trim());
        Double cantidad = Double.parseDouble(itm.getCantidad().replace(".", "").replace(",", ".").trim());

        String mensaje = itm.getDescripcion();
        aFila.compra_descripcion.setText(mensaje);
        // Shows quantity, the price without profit and, in parentheses, the full price. Quantity
        // "2" with prices "12.500" and "15.000" reads "2 x  $12.500 ($15.000)".
        aFila.compra_unidades.setText(itm.getCantidad() + " x  $" + objNF2.format(Double.parseDouble(itm.getPreciosinganancia().replace(".", "").replace(",", "."))) + " ($" + objNF2.format(Double.parseDouble(itm.getPrecio().replace(".", "").replace(",", "."))) + ")");
        // Line subtotal: 12500 × 2 = 25000, shown as "$ 25.000".
        Double subtotal = precio_sin_ganancia * cantidad;
        aFila.compra_total.setText("$ " + objNF2.format(subtotal));

        return reuse;
    }

    /**
     * Replaces every comma with a dot and trims, leaving dots untouched, so " 3,5 " gives "3.5".
     */
    public String getValor(String valor) {
        if (valor.contains(",")) {
            valor = valor.replace(",", ".").trim();
        } else {
            valor = valor.trim();
        }

        return valor;
    }

    /**
     * Carries the delete request off the UI thread, taking product id and quantity as its two
     * string parameters.
     */
    class deletePreCompraAsyncTask extends AsyncTask<String, Integer, String> {
        ProgressDialog progress;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            final String result = deletePreCompra(params[0], params[1]);

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });

            return result;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }

    private String deletePreCompra(String productoid, String cantidad) {
        return "";
    }

    /**
     * Holds the row's three TextViews and delete image as the view tag, so recycled rows skip
     * findViewById.
     */
    public static class Fila {
        public TextView compra_descripcion;
        public TextView compra_unidades;
        public TextView compra_total;
        public ImageView compra_imagen;
    }
}
