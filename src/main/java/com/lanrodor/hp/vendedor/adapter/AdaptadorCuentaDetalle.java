/*
 * Binds a list of CuentaDetalle entries to ListView rows, one row per entry showing date, concept,
 * amount and balance. The constructor copies the given list, so the caller's later changes are not
 * seen. getView inflates a row only when no recycled view is passed and caches its TextViews in a
 * Fila kept as the view's tag. It then reformats the date and both money fields on every bind.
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
import com.lanrodor.hp.vendedor.entity.CuentaDetalle;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class AdaptadorCuentaDetalle extends BaseAdapter {

    private ArrayList<CuentaDetalle> arrayItems;
    private Activity activity;
    private final ListView listaItems;
    private final AdaptadorCuentaDetalle adaptador;

    public AdaptadorCuentaDetalle(Activity activity, ListView listaItems, ArrayList<CuentaDetalle> arrayItems) {
        this.activity = activity;
        this.listaItems = listaItems;
        this.arrayItems = new ArrayList<CuentaDetalle>(arrayItems);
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
        // Ids are plain positions, not values taken from the entries.
        return i;
    }

    @Override
    public View getView(int position, View reuse, ViewGroup parent) {
        Fila aFila = new Fila();
        LayoutInflater objLayoutInflater = activity.getLayoutInflater();
        final CuentaDetalle itm = arrayItems.get(position);
        // Spanish locale with no decimals, so 1234567.6 prints as "1.234.568", with dots grouping
        // the thousands.
        final NumberFormat objNF2 = NumberFormat.getInstance(new Locale("es", "ES"));
        objNF2.setMinimumFractionDigits(0);
        objNF2.setMaximumFractionDigits(0);

        // A recycled row already carries its Fila tag, so the findViewById lookups run only for
        // freshly inflated rows.
        if (reuse == null) {
            // Se infla la vista con nuestro layout
            reuse = objLayoutInflater.inflate(R.layout.items_cuenta_detalle, parent, false);


            aFila.detalle_fecha = (TextView) reuse.findViewById(R.id.detalle_fecha);
            aFila.detalle_concepto = (TextView) reuse.findViewById(R.id.detalle_concepto);
            aFila.detalle_monto = (TextView) reuse.findViewById(R.id.detalle_monto);
            aFila.detalle_saldo = (TextView) reuse.findViewById(R.id.detalle_saldo);

            reuse.setTag(aFila);
        } else {
            aFila = (Fila) reuse.getTag();
        }

        String fecha = itm.getFecha();
        SimpleDateFormat formatoInput = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat formatoOutput = new SimpleDateFormat("dd/MM/yyyy");

        // Turns stored yyyy-MM-dd text into dd/MM/yyyy. If parsing fails, the exception is printed
        // and the raw text is shown as received.
        try {
            Date date = formatoInput.parse(fecha);

            fecha = formatoOutput.format(date);
        } catch (ParseException ex) {
            System.out.println(ex.toString());
        }

        aFila.detalle_fecha.setText(fecha);
        aFila.detalle_concepto.setText(itm.getConcepto());
        // Monto and saldo go through Double.valueOf, so they need a dot as the decimal mark. A
        // non-numeric value throws NumberFormatException out of getView.
        aFila.detalle_monto.setText("$ " + objNF2.format(Double.valueOf(itm.getMonto())));
        String saldo = objNF2.format(Double.valueOf(itm.getSaldo()));

        aFila.detalle_saldo.setText("$ " + saldo);

        return reuse;
    }

    /**
     * Holds the row's four TextViews as the view tag, so recycled rows skip the lookups.
     */
    public static class Fila {
        public TextView detalle_fecha;
        public TextView detalle_concepto;
        public TextView detalle_monto;
        public TextView detalle_saldo;
    }



}
