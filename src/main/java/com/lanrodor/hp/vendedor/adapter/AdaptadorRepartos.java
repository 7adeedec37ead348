/*
 * Binds each Reparto to an item_reparto row and keeps each row's chosen payment in static arrays
 * on Repartos, indexed by list position. The four radio buttons and the editable pago field each
 * write an amount into the Reparto item and into Repartos.totalSelected. They then call
 * Repartos.seleccionados through seleccionar, so the screen can react to the new choice. The
 * repartido checkbox instead sends its state to a server as a Volley GET, and shows the server's
 * message when the reply's estado is "2". Every handler indexes the Repartos arrays by position,
 * so those arrays must be at least as long as the list.
 */
package com.lanrodor.hp.vendedor.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.collection.ArrayMap;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanrodor.hp.vendedor.R;
import com.lanrodor.hp.vendedor.Repartos;
import com.lanrodor.hp.vendedor.entity.Reparto;
import com.lanrodor.hp.vendedor.includes.VolleySingleton;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdaptadorRepartos extends BaseAdapter {
    private static final String TAG = AdaptadorRepartos.class.getSimpleName();
    /**
     * Holds the request most recently built by GuardarRepartido; each call replaces it.
     */
    private JsonObjectRequest myRequest;

    private Activity activity;
    private Context context;
    private final ListView listaItems;
    private ArrayList<Reparto> arrayItems;
    private final AdaptadorRepartos adaptador;
    private Reparto itm;
    /**
     * Rebuilt at the start of every getView call rather than once per adapter.
     */
    private NumberFormat objNF2;

    public AdaptadorRepartos(
            Activity activity, ListView list, ArrayList<Reparto> arrayItems, Context context) {
        super();
        this.activity = activity;
        this.listaItems = list;
        // The adapter keeps its own copy of the list, so later adds or removes on the caller's
        // list are not shown.
        this.arrayItems = new ArrayList<>(arrayItems);
        // Lets the anonymous listeners below call notifyDataSetChanged on this adapter.
        this.adaptador = this;
        this.context = context;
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
        Fila row = new Fila();
        // A fresh holder on each call that only carries the pago field; the radio listeners
        // capture it and look the field up again when clicked.
        final Fila filaPago = new Fila();

        // Obtenemos el layout para esta fila.
        LayoutInflater inflater = (activity.getLayoutInflater());

        // Obtenemos el elemento a insertar.
        final Reparto itm = arrayItems.get(posicion);

        // Spanish grouping and no decimals; for example 12345.6 is shown as "12.346".
        objNF2 = NumberFormat.getInstance( new Locale( "es", "ES" ));
        objNF2.setMinimumFractionDigits(0);
        objNF2.setMaximumFractionDigits(0);

        // Definimos el layout de cada fila, solo la primera vez.
        if (convertView == null) {

            // attachToRoot is false because the ListView adds the returned row itself.
            convertView = inflater.inflate(
                    R.layout.item_reparto, padre, false);
            // Insertamos los elementos en el XML item_reparto
            row.txtNombre = (TextView) convertView
                    .findViewById(R.id.txtcliente);

            row.chkselectUltimaCompra = (RadioButton) convertView.findViewById(R.id.chk_ultima_compra);
            row.chkselectSaldoTotal   = (RadioButton) convertView.findViewById(R.id.chk_saldo_total);
            row.chkselectSaldoAnterior   = (RadioButton) convertView.findViewById(R.id.chk_saldo_anterior);
            row.chkselectSinPago   = (RadioButton) convertView.findViewById(R.id.chk_sin_pago);
            row.id_pago = (TextView) convertView.findViewById(R.id.id_pago);


            row.chk_repartido = (CheckBox) convertView.findViewById(R.id.chk_repartido);

            row.txt_bultos = (TextView)  convertView.findViewById(R.id.txt_bultos);

            filaPago.pago = (EditText) convertView.findViewById(R.id.pago);

            // The tag keeps the holder, so a recycled view skips the findViewById lookups above.
            convertView.setTag(row);

        } else {
            // Como ya tenemos creado el layout participamos del mismo.
            row = (Fila) convertView.getTag();

        }
        // Mostramos los datos del item
        row.txtNombre.setText(itm.getNombre().toString());
        row.txtNombre.setTypeface(row.txtNombre.getTypeface(), Typeface.BOLD);

        // The amounts are strings; a value that is not numeric makes Double.valueOf throw
        // NumberFormatException during binding.
        row.chkselectUltimaCompra.setText(objNF2.format(Double.valueOf(itm.getTotal_ultima_compra())));
        row.chkselectSaldoAnterior.setText(objNF2.format(Double.valueOf(itm.getSaldo_anterior())));
        row.chkselectSaldoTotal.setText(objNF2.format(Double.valueOf(itm.getSaldo_total())));

        row.id_pago.setText(itm.getTotal_pago());

        row.txt_bultos.setText(itm.getBultos());

        // Looked up on every bind, because filaPago is new on each call and recycled views skip
        // the lookup at the top.
        filaPago.pago = (EditText) convertView.findViewById(R.id.pago);

        filaPago.pago.setText(itm.getTotal_pago());


        // Only the exact string "1" checks the box; any other value clears it, so a recycled row
        // never keeps the previous item's state.
        if (itm.getRepartido().equals("1")){
            row.chk_repartido.setChecked(true);
        }else{
            row.chk_repartido.setChecked(false);
        }

        row.chk_repartido.setTag(posicion);

        // Set again on every bind, replacing the old listener, so a recycled view acts on the item
        // it now shows.
        row.chk_repartido.setOnClickListener(new View.OnClickListener( ){

            @Override
            public void onClick(View view) {

                String marcado = "0";

                CheckBox chkMarcado = (CheckBox) view;

                if (chkMarcado.isChecked()) {
                    marcado = "1";
                }
                // Sends the box's state after the click, "1" or "0", to the server, and keeps it in
                // the item so that the next bind shows it.
                itm.setRepartido(marcado);
                // The item is updated before the server answers, and a failed request does not
                // change it back.
                GuardarRepartido(marcado, itm.getId_cliente(), context);
            }
        });


        row.chkselectUltimaCompra.setTag(posicion);

        // Final copy of the row view so the click listeners can reach its pago field.
        final View finalConvertView = convertView;

        // Copies the last-purchase total into the field and the item, stores it as a double, and
        // raises only the chk_ultima_compra flag so the check at the end of getView restores this
        // choice.
        row.chkselectUltimaCompra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filaPago.pago= (EditText) finalConvertView.findViewById(R.id.pago);
                filaPago.pago.setText(itm.getTotal_ultima_compra());

                itm.setTotal_pago(itm.getTotal_ultima_compra());

                Repartos.totalSelected[posicion] = Double.parseDouble(itm.getTotal_ultima_compra());
                Repartos.chk_saldo_anterior[posicion]  = false;
                Repartos.chk_ultima_compra[posicion]   = true;
                Repartos.chk_saldo_total[posicion]     = false;
                Repartos.chk_sin_pago[posicion]        = false;

                // Rebinds the visible rows, so the radio states and the pago fields follow the
                // arrays and the items.
                adaptador.notifyDataSetChanged();

                // Runs after the arrays are written, so Repartos.seleccionados reads the new
                // amount.
                seleccionar();
            }
        });

        row.chkselectSaldoTotal.setTag(posicion);

        row.chkselectSaldoTotal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filaPago.pago= (EditText) finalConvertView.findViewById(R.id.pago);
                filaPago.pago.setText(itm.getSaldo_total());

                itm.setTotal_pago(itm.getSaldo_total());

                // Of the four choices, only this one also records the amount in Repartos.totales.
                Repartos.totales[posicion] = itm.getSaldo_total();
                Repartos.totalSelected[posicion] = Double.parseDouble(itm.getSaldo_total());
                Repartos.chk_saldo_anterior[posicion]  = false;
                Repartos.chk_ultima_compra[posicion]   = false;
                Repartos.chk_saldo_total[posicion]     = true;
                Repartos.chk_sin_pago[posicion]        = false;

                adaptador.notifyDataSetChanged();

                seleccionar();
            }
        });


        row.chkselectSaldoAnterior.setTag(posicion);

        row.chkselectSaldoAnterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filaPago.pago= (EditText) finalConvertView.findViewById(R.id.pago);
                filaPago.pago.setText(itm.getSaldo_anterior());

                itm.setTotal_pago(itm.getSaldo_anterior());

                Repartos.totalSelected[posicion] = Double.parseDouble(itm.getSaldo_anterior());

                Repartos.chk_saldo_anterior[posicion]  = true;
                Repartos.chk_ultima_compra[posicion]   = false;
                Repartos.chk_saldo_total[posicion]     = false;
                Repartos.chk_sin_pago[posicion]        = false;

                adaptador.notifyDataSetChanged();

                seleccionar();
            }
        });

        row.chkselectSinPago.setTag(posicion);

        // Does not write the pago field itself; the rebind from notifyDataSetChanged shows "0.00"
        // from the item.
        row.chkselectSinPago.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                Repartos.totalSelected[posicion] = 0.00;

                Repartos.chk_saldo_anterior[posicion]  = false;
                Repartos.chk_ultima_compra[posicion]   = false;
                Repartos.chk_saldo_total[posicion]     = false;
                Repartos.chk_sin_pago[posicion]        = true;

                itm.setTotal_pago("0.00");

                adaptador.notifyDataSetChanged();

                seleccionar();
            }
        });

        row.pago = (EditText) convertView.findViewById(R.id.pago);

        // Refers to the same view as row.pago, read when focus is lost.
        final EditText l_pagos = (EditText) convertView.findViewById(R.id.pago);

        // Gaining focus clears the field and shows the keyboard; losing focus hides the keyboard
        // and either restores the item's amount or stores the typed one.
        row.pago.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (!hasFocus) {
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    // findViewById on the EditText itself returns that same view, since its id is
                    // pago.
                    EditText txtPago = (EditText)  v.findViewById(R.id.pago);
                    imm.hideSoftInputFromWindow(txtPago.getWindowToken(), 0);

                    // An empty field means nothing was typed, so the item's amount is shown again
                    // and totalSelected keeps its value.
                    if (txtPago.getText().toString().equals("")){
                        txtPago.setText(itm.getTotal_pago());
                    }else{

                        // l_pagos and txtPago refer to the same pago view of this row. A decimal comma
                        // is read as the decimal point.
                        String importe = l_pagos.getText().toString().replace(",", ".");
                        // For example, "1500,5" becomes "1500.5" and is stored as 1500.5;
                        // "1.500,5" becomes "1.500.5", which Double.parseDouble rejects with
                        // NumberFormatException.
                        Repartos.totalSelected[posicion] = Double.parseDouble(importe);


                        itm.setTotal_pago(importe);

                    }
                    // Called whether or not the amount changed.
                    seleccionar();

                } else {


                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    EditText txtPago = (EditText)  v.findViewById(R.id.pago);
                    txtPago.requestFocus();
                    imm.showSoftInput(txtPago, InputMethodManager.SHOW_IMPLICIT);
                    // Cuando está en foco se blanquea el campo que luego de la validación si se sale sin tocar algún campo se pone el valor anterior
                    txtPago.setText("");

                }

            }

        });

        row.pago.setTag(posicion);

        row.pago.setFocusable(true);

        // Restores the saved choice, checked in this order: sin pago, última compra, saldo
        // anterior, saldo total. When no flag is set, no button's state is changed here.
        if (Repartos.chk_sin_pago[posicion]) {
            row.chkselectSinPago.setChecked(true);
        } else if (Repartos.chk_ultima_compra[posicion]) {
            row.chkselectUltimaCompra.setChecked(true);
        } else if (Repartos.chk_saldo_anterior[posicion]) {
            row.chkselectSaldoAnterior.setChecked(true);
        } else if (Repartos.chk_saldo_total[posicion]) {
            row.chkselectSaldoTotal.setChecked(true);
        }

        return (convertView);
    }

    /**
     * View holder stored in each row's tag, so a recycled row reuses its looked-up widgets.
     */
    public static class Fila {
        public TextView txtNombre;
        public TextView txtSaldo;

        public CheckBox chk_repartido;
        public RadioButton chkselectSaldoAnterior;
        public RadioButton chkselectUltimaCompra;
        public RadioButton chkselectSaldoTotal;
        public RadioButton chkselectSinPago;
        public EditText pago;

        public TextView id_pago;

        public TextView txt_bultos;

    }

    /**
     * Builds a query string from repartido and id_cliente and queues a GET; it returns before the
     * server replies, and its result is always null. For "1" and "25" the query is repartido=1 and
     * id_cliente=25 joined by '&', in HashMap iteration order, which is not fixed.
     */
    private Void GuardarRepartido(String repartido, String id_cliente, final Context context) {
        Map<String, String> params = new HashMap<String, String>();

        params.put("repartido", repartido);
        params.put("id_cliente", id_cliente);

        StringBuilder stringBuilder = new StringBuilder();
        final String encoding = "utf-8";
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                stringBuilder.append(URLEncoder.encode(entry.getKey(), encoding));
                stringBuilder.append('=');
                stringBuilder.append(URLEncoder.encode(entry.getValue(), encoding));
                stringBuilder.append('&');
            }
        } catch (UnsupportedEncodingException uee) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            throw new RuntimeException("Encoding not supported: " + encoding, uee);
        }

        // Drops the trailing '&'; Math.max keeps the length at 0 when the builder is empty.
        final int pos = Math.max(stringBuilder.length() - 1, 0);
        stringBuilder.setLength(pos);


        String url = "https://ventas.example/app_gestion/actualizar_repartido.php?" + stringBuilder;

        Log.d(TAG, url);

        // A GET with no body; the JSON content type below only labels the request.
        myRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // Volley delivers the response on the main thread, so showing a Toast from
                        // here is allowed.
                        procesarArmado(response, context);


                    }
                },


                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // The user is told that the server was not updated.
                        Log.d(TAG, "Error Volley: " + error.getMessage());
                        Toast.makeText(context, "Error al guardar el reparto.", Toast.LENGTH_LONG).show();
                    }
                }){
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }  /** Passing some request headers* */
            @Override
            public Map<String, String> getHeaders() {
                Map<String,String> headers = new ArrayMap<String, String>();
                headers.put("Content-Type","application/json; charset=utf-8");
                return headers;
            }

        };
        // With Volley's default backoff multiplier of 1, each retry doubles the timeout: 50 s,
        // then 100 s, 200 s, and so on, for up to six attempts in all.
        int socketTimeout = 50000;//50 segundos
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                5,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        myRequest.setRetryPolicy(policy);

        //Adding the request to the queue
        VolleySingleton.getInstance(context).addToRequestQueue(myRequest);

        return null;
    }

    /**
     * Reads estado and mensaje from the reply; only estado "2" shows the message, other values are
     * silent, and a missing key is caught as JSONException and printed.
     */
    private void procesarArmado(JSONObject response, Context context) {

        try {
            String estado = response.getString("estado");
            String mensaje = response.getString("mensaje");

            switch (estado) {
                case "2":

                    Toast toast =
                            Toast.makeText(context,
                                    mensaje, Toast.LENGTH_LONG);
                    toast.show();

                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Forwards to the static Repartos.seleccionados, which works from the arrays the handlers have
     * just written.
     */
    public void seleccionar (){
        Repartos.seleccionados();
    }
}
