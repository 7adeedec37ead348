/*
 * Shows the product lines of an invoice as rows with description, quantity, prices and line
 * subtotal, and lets the user delete lines marked as new after a confirmation dialog. The
 * constructor keeps the caller's list itself, so a confirmed deletion removes the item from that
 * shared list. On confirmation, the handler removes the line and writes the recomputed total into
 * the shared TextView. It then sets a fresh adapter over the same list, so every row is rebound
 * with its new position.
 */
package com.lanrodor.hp.vendedor.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrodor.hp.vendedor.R;
import com.lanrodor.hp.vendedor.entity.ProductoFactura;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class AdaptadorProductoNuevoItem extends BaseAdapter {

    private static final int MY_PERMISSIONS_ACCESS_FINE_LOCATION = 123;
    private static final int MY_PERMISSIONS_ACCESS_COARSE_LOCATION = 123;
    private ArrayList<ProductoFactura> arrayItems;

    private Activity activity;
    private final ListView listaItems;
    private final AdaptadorProductoNuevoItem adaptador;
    private final TextView total;
    private NumberFormat objNF2;

    public AdaptadorProductoNuevoItem(Activity activity, ListView listaItems, ArrayList<ProductoFactura> arrayItems, TextView total) {
        this.activity = activity;
        this.listaItems = listaItems;
        this.arrayItems = arrayItems;
        adaptador = this;
        this.total = total;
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
    public View getView(final int position, View reuse, ViewGroup parent) {
        Fila aFila = new Fila();
        LayoutInflater objLayoutInflater = activity.getLayoutInflater();
        final ProductoFactura itm = arrayItems.get(position);

        // The formatter is rebuilt on each bind and stored in the field. It prints whole units
        // with dot grouping, so 25000 shows as "25.000".
        objNF2 = NumberFormat.getInstance(new Locale("es", "ES"));
        objNF2.setMinimumFractionDigits(0);
        objNF2.setMaximumFractionDigits(0);

        // The lookups run only for freshly inflated rows; recycled rows reuse the Fila from their
        // tag.
        if (reuse == null) {
            // Se infla la vista con nuestro layout
            reuse = objLayoutInflater.inflate(R.layout.items_productos_compra, parent, false);

            aFila.compra_eliminar = (ImageView) reuse.findViewById(R.id.compra_eliminar);
            aFila.compra_descripcion = (TextView) reuse.findViewById(R.id.compra_descripcion);
            aFila.compra_unidades = (TextView) reuse.findViewById(R.id.compra_unidades);
            aFila.compra_total = (TextView) reuse.findViewById(R.id.compra_total);

            reuse.setTag(aFila);
        } else {
            aFila = (Fila) reuse.getTag();
        }

        // A nuevo flag of exactly "0" hides the delete icon, and INVISIBLE keeps its space so the
        // row layout does not shift. Any other value shows the icon. Both branches set visibility,
        // so recycled rows never keep the previous line's state.
        if(itm.getNuevo().equals("0")){
            aFila.compra_eliminar.setVisibility(View.INVISIBLE);
        } else {
            aFila.compra_eliminar.setVisibility(View.VISIBLE);
        }

        // Set on every bind, so the captured position matches the row currently shown.
        aFila.compra_eliminar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog alertDialog = new AlertDialog.Builder(activity, R.style.MyDialogTheme).create();

                alertDialog.setTitle("Eliminar producto");

                alertDialog.setMessage("Esta seguro que desea eliminar el producto seleccionado?");

                alertDialog.setButton(alertDialog.BUTTON_POSITIVE, "Si",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Removal happens only after "Si"; "No" just dismisses the dialog.
                                arrayItems.remove(position);

                                Double total_general = 0.0;

                                // Prices and quantities go straight through Double.valueOf and
                                // Long.valueOf, so they must be plain numbers. A line "12500.5" ×
                                // "2" adds 25001.0, while "12.500,5" would throw
                                // NumberFormatException.
                                for (ProductoFactura productoFactura : arrayItems) {
                                    String precio_get = productoFactura.getPreciosinganancia();
                                    double precio = Double.valueOf(precio_get);
                                    long cantidad = Long.valueOf(productoFactura.getCantidad());

                                    total_general += precio * cantidad;
                                }

                                // The total is appended unformatted, so 25001.0 appears as "Total
                                // $25001.0".
                                total.setText("Total $" + total_general);

                                AdaptadorProductoNuevoItem adaptador = new AdaptadorProductoNuevoItem(activity, listaItems, arrayItems, total);
                                listaItems.setAdapter(adaptador);
                            }
                        });

                alertDialog.setButton(alertDialog.BUTTON_NEGATIVE, "No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                alertDialog.show();

                // getButton returns the buttons only once the dialog is shown, which is why the
                // colours are set after show().
                alertDialog.getButton(alertDialog.BUTTON_NEGATIVE).setTextColor(activity.getResources().getColor(R.color.white));
                alertDialog.getButton(alertDialog.BUTTON_POSITIVE).setTextColor(activity.getResources().getColor(R.color.white));

            }
        });

        aFila.compra_descripcion.setText(itm.getDescripcion());

        Double ganancia = Double.valueOf(itm.getPrecio()) - Double.valueOf(itm.getPreciosinganancia());
        aFila.compra_unidades.setText(itm.getCantidad() + " x $" + objNF2.format(Double.valueOf(itm.getPreciosinganancia())) + " ($" + objNF2.format(Double.valueOf(itm.getPrecio())) + ")");
        // This local shadows the total field. The subtotal is preciosinganancia times cantidad, so
        // 12500 × 2 = 25000 shows as "$ 25.000".
        Double total = Double.valueOf(itm.getPreciosinganancia()) * Long.valueOf(itm.getCantidad());

        aFila.compra_total.setText("$ " + objNF2.format(total));

        return reuse;
    }

    @Override
    public long getItemId(int i) {
        // Ids are plain positions.
        return i;
    }

    /**
     * Holds the row's views as the view tag, so recycled rows skip findViewById.
     */
    public static class Fila {
        public TextView compra_descripcion;
        public TextView compra_unidades;
        public TextView compra_total;
        public ImageView compra_eliminar;
        public TextView comentario;
    }
}
