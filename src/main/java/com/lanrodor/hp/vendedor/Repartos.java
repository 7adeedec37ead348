/*
 * Loads a seller's delivery round and lets the user save the amount to collect from each client.
 * Loading is a chain of Volley requests started from onCreate: the round total comes first, then
 * the seller's sales, which are grouped into one Reparto per client. Five per-client stages follow
 * (last payment, last purchase, second-to-last purchase, last balance, purchase detail). Each
 * stage sends one request per client and hands off to the next when the shared respuestas counter
 * reaches the client count. The latest cash box comes next, and finally getReparto binds the list
 * and sizes the public static arrays. Saving sends one request per nonzero amount, counts the
 * answers in enviados, and on success reruns the whole load from the round total.
 */
package com.lanrodor.hp.vendedor;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanrodor.hp.vendedor.adapter.AdaptadorRepartos;
import com.lanrodor.hp.vendedor.cargadores.cargadorOperacionesMax;
import com.lanrodor.hp.vendedor.entity.Compra;
import com.lanrodor.hp.vendedor.entity.CuentaDetalle;
import com.lanrodor.hp.vendedor.entity.Operacion;
import com.lanrodor.hp.vendedor.entity.Reparto;
import com.lanrodor.hp.vendedor.entity.Venta;
import com.lanrodor.hp.vendedor.includes.VolleySingleton;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The background choice and the seller id come from the default shared preferences. Back
 * navigation always goes to MainActivity.
 */
public class Repartos extends AppCompatActivity {
    private static final String TAG = "Repartos";
    private Long idCompra;
    private Context context;
    /**
     * Replaced by the operations loader's list each time sales load with estado "1".
     */
    private ArrayList<Operacion> maxoperacion = new ArrayList<>();
    private ArrayList<Compra> maxcompra = new ArrayList<>();
    private Double totalCaja = 0.0;
    /**
     * One entry per sale row of the last load. It is cleared on both estado "1" and estado "2".
     */
    private ArrayList<Venta> ventaList = new ArrayList<>();
    /**
     * Holds only the payment request built most recently by the save loop, because each loop pass
     * overwrites it.
     */
    private JsonObjectRequest myRequest;
    private Button btn_guardar;
    /**
     * Stays null until getReparto runs for the first time. The save button checks for this before
     * doing anything.
     */
    private AdaptadorRepartos adaptadorRepartos;
    private SharedPreferences.Editor editor;
    /**
     * progressCargando covers the load chain and progressGuardando covers a save. Each is
     * dismissed either on its success path or on an error path.
     */
    ProgressDialog progressGuardando, progressCargando;
    /**
     * Set when a payment request fails or answers estado "2". While it is true, a successful
     * answer cannot report the save as finished.
     */
    private boolean lb_error;
    /**
     * Read from preferences with "0" as the default, and appended as-is to the load URLs.
     */
    String id_vendedor;
    private ArrayList<String> Cuentas, NombreCliente, SaldoCliente, Orden, Telefono, Localidad;
    private String tipo, id_caja, nro_operacion;
    private ListView listaItems;
    /**
     * Static so that the static seleccionados can write to it. It points at the view of whichever
     * instance ran onCreate last.
     */
    static TextView total;
    private TextView txt_reparto;
    /**
     * One entry per distinct client, in the order each client first appears in the sales response.
     * Every per-client stage addresses entries by this index.
     */
    private ArrayList<Reparto> reparto;
    // Answers still awaited: of the current load stage, and of the amounts being saved.
    private int respuestas, enviados;
    public static String[] Pagos, totales, pagos_clientes;
    /**
     * Indexed like reparto and seeded from each client's a_pagar. seleccionados sums it for the
     * displayed total.
     */
    public static double[] totalSelected;
    /**
     * All four arrays are sized to reparto in getReparto. chk_sin_pago starts true for each
     * client, and the other three keep Java's default of false.
     */
    public static boolean[] chk_saldo_anterior, chk_saldo_total, chk_ultima_compra, chk_sin_pago;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reparto);

        btn_guardar  = findViewById(R.id.btn_guardar);
        total = findViewById(R.id.total_pedidos);
        LinearLayout linearLayout = findViewById(R.id.linearLayoutid);
        listaItems      = findViewById(R.id.listItems);
        txt_reparto = findViewById(R.id.txt_reparto);

        reparto = new ArrayList<>();

        // The application context outlives this activity. It is used for the Volley queue and for
        // toasts.
        context = getApplicationContext();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String fondo = preferences.getString("fondo","");
        id_vendedor = preferences.getString("id_vendedor", "0");

        // An empty or unmatched preference value leaves the background that the layout already
        // has.
        switch (fondo) {
            case "fondoazul":
                linearLayout.setBackgroundResource(R.drawable.azul);
                break;
            case "fondoestrella":
                linearLayout.setBackgroundResource(R.drawable.estrellas);
                break;
            case "fondonegro":
                linearLayout.setBackgroundResource(R.drawable.fondonegro);
                break;
            case "fondoverde":
                linearLayout.setBackgroundResource(R.drawable.fondo_verde);
                break;
            case "negroazul":
                linearLayout.setBackgroundResource(R.drawable.negro_azul);
                break;
            case "negrogris":
                linearLayout.setBackgroundResource(R.drawable.negro_gris);
                break;
            case "hojasazul":
                linearLayout.setBackgroundResource(R.drawable.hojas_azul);
                break;
            case "fondocristales":
                linearLayout.setBackgroundResource(R.drawable.cristales);
                break;
            case "rayosrojo":
                linearLayout.setBackgroundResource(R.drawable.rayos);
                break;
            case "telanegra":
                linearLayout.setBackgroundResource(R.drawable.tela_negra);
                break;
            case "telarania":
                linearLayout.setBackgroundResource(R.drawable.teralania);
                break;
            case "fondoladrillos":
                linearLayout.setBackgroundResource(R.drawable.ladrillos);
                break;
            case "ladrillosazul":
                linearLayout.setBackgroundResource(R.drawable.ladrillo_azul);
                break;
            case "fondorayado":
                linearLayout.setBackgroundResource(R.drawable.fondo_rayado);
                break;
            case "vidrioazul":
                linearLayout.setBackgroundResource(R.drawable.vidrio_azul);
                break;
            case "liquidoazul":
                linearLayout.setBackgroundResource(R.drawable.liquido_azul);
                break;
            case "liquidorojo":
                linearLayout.setBackgroundResource(R.drawable.liquido_rojo);
                break;
            case "texturaazul":
                linearLayout.setBackgroundResource(R.drawable.textura_azul);
                break;
        }

        // Used only as the initial capacity of the lists below. It does not limit how many entries
        // they can hold.
        int Cuentas_size = preferences.getInt("Cuentas_size", 0);

        tipo    = preferences.getString("tipo","");

        Cuentas         = new ArrayList<>(Cuentas_size);
        NombreCliente   = new ArrayList<>(Cuentas_size);
        SaldoCliente    = new ArrayList<>(Cuentas_size);
        Orden           = new ArrayList<>(Cuentas_size);
        Telefono        = new ArrayList<>(Cuentas_size);
        Localidad       = new ArrayList<>(Cuentas_size);

        // Starts the load chain. The listener is registered right away, and the save button
        // ignores clicks until the adapter exists.
        cargar_total_ventas(context);
        addListeners();
    }

    @Override
    public void onBackPressed() {
        // Starts MainActivity explicitly and finishes this one, so this screen is not left on the
        // back stack.
        Intent i = new Intent().setClass(this, MainActivity.class);
        startActivity(i);
        finish();
    }

    /*................................CARGAR TOTAL DE VENTAS.......................................*/
    public void cargar_total_ventas(final Context context) {
        String url = "https://api.example/app_gestion/obtener_total_reparto.php?id_vendedor=" + id_vendedor;
        Log.d(TAG, url);

        // POST with a null body. The seller id travels in the query string. A network error is
        // only logged, so the chain stops before any progress dialog is shown.
        JsonObjectRequest solicitud = new JsonObjectRequest(
                Request.Method.POST, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        procesarRespuestaGetTotalVenta(response, context);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "Ventas - Error Volley: " + error.getMessage());
                    }
                }
        );

        // Agregar la solicitud a la cola
        VolleySingleton.getInstance(context).addToRequestQueue(solicitud);
    }
    /**
     * Always returns null. An estado other than "1" or "2", or a JSONException, ends the chain
     * without any message to the user.
     */
    private Void procesarRespuestaGetTotalVenta(JSONObject response, final Context context) {
        try {
            String estado = response.getString("estado");
            switch (estado) {
                case "1":
                    JSONArray json = response.getJSONArray("compra");
                    for (int i = 0; i < json.length(); i++) {
                        JSONObject jsonObject = json.getJSONObject(i);
                        String importe = jsonObject.getString("total");

                        // Each element overwrites the text, so the last element's total is what
                        // remains. An empty array leaves the old text but still goes on to load
                        // the sales.
                        txt_reparto.setText(importe);
                    }
                    cargarDatos_ventas(context);
                    break;

                case "2":
                    Toast.makeText(context, response.getString("mensaje"), Toast.LENGTH_LONG).show();
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /*................................CARGAR DATOS DE VENTAS.......................................*/
    public void cargarDatos_ventas(final Context context) {
        String url = "https://api.example/app_gestion/obtener_ventas_repartidor.php?id_vendedor=" + id_vendedor;
        Log.d(TAG, url);

        JsonObjectRequest solicitud = new JsonObjectRequest(
                Request.Method.POST, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        procesarRespuestaGetVenta(response, context);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "Ventas - Error Volley: " + error.getMessage());
                    }
                }
        );
        // Agregar la solicitud a la cola
        VolleySingleton.getInstance(context).addToRequestQueue(solicitud);
    }
    /**
     * Builds ventaList with one entry per sale, and reparto with one entry per distinct client. It
     * then starts the per-client request chain. progressCargando opens here, and it is dismissed only at
     * the end of the chain or on an error path.
     */
    private Void procesarRespuestaGetVenta(JSONObject response, final Context context) {
        try {
            String estado = response.getString("estado");

            switch (estado) {
                case "1":
                    // The loader's operacionmax list is read immediately after the call returns.
                    cargadorOperacionesMax cargador = new cargadorOperacionesMax();
                    cargador.cargarDatos_operacionMax(getApplicationContext());

                    maxoperacion = cargador.operacionmax;

                    // Uses the activity rather than the stored application context, because a
                    // dialog needs an activity window.
                    progressCargando = ProgressDialog.show(this, "Cargando Clientes", "Por favor, espere..", true);

                    JSONArray json = response.getJSONArray("compra");

                    // Both lists are cleared so that a reload after a save does not duplicate
                    // sales or clients.
                    ventaList.clear();
                    reparto.clear();

                    // Ends equal to json.length(), because each row adds exactly one sale.
                    int k = 0;
                    Boolean existe = false, error = false;
                    for (int i = 0; i < json.length(); i++) {
                        JSONObject jsonObject = json.getJSONObject(i);

                        Venta venta = new Venta();

                        Reparto repartoCliente = new Reparto();

                        // The id field must parse as a long.
                        venta.setId(Long.parseLong(jsonObject.getString("id")));
                        venta.setFecha(jsonObject.getString("fecha"));
                        venta.setTotal(jsonObject.getString("total"));
                        String bultos = jsonObject.getString("bultos");

                        // The existe flag marks a client already present in reparto. Later rows for
                        // the same client only add to that client's package count.
                        existe = false;
                        String idcliente = jsonObject.getString("idcliente");
                        int cliente = 0;

                        // Linear search over the clients collected so far. The match gives the
                        // index of the existing entry.
                        for (int m = 0; m < reparto.size(); m++) {
                            if (reparto.get(m).getId_cliente().equals(idcliente)) {
                                existe = true;
                                cliente = m;
                            }
                        }

                        if (existe == false) {
                            repartoCliente.setId_cliente(jsonObject.getString("idcliente"));
                            repartoCliente.setNombre(jsonObject.getString("cliente"));
                            repartoCliente.setSaldo(jsonObject.getString("saldocuenta"));
                            repartoCliente.setOrden_reparto(jsonObject.getString("orden_reparto"));
                            repartoCliente.setLocalidad(jsonObject.getString("localidad"));
                            repartoCliente.setTelefono(jsonObject.getString("telefono"));
                            repartoCliente.setSaldo_anterior("0.00");
                            repartoCliente.setSaldo_total("0.00");
                            repartoCliente.setTotal_ultima_compra(jsonObject.getString("compras_vendedor"));
                            repartoCliente.setSaldo_anterior(jsonObject.getString("saldo_vendedor"));
                            // The "0" placeholders let the detail stage parse these fields as
                            // integers even when a stage returns an empty array. A client with no
                            // payment keeps ultimo_pago "0", so any purchase id above zero counts
                            // as newer.
                            repartoCliente.setUltimo_pago("0");
                            repartoCliente.setUltima_compra("0");
                            repartoCliente.setPenultima_compra("0");
                            repartoCliente.setUltimo_saldo("0");
                            // Holds the first row's package count. Later rows for the same client
                            // are summed in.
                            repartoCliente.setBultos(bultos);
                            // Only the first row's a_pagar becomes the client's amount to pay.
                            // Later rows for that client do not change it.
                            repartoCliente.setTotal_pago(jsonObject.getString("a_pagar"));
                            repartoCliente.setRepartido(jsonObject.getString("repartido"));

                            reparto.add(repartoCliente);
                        } else {
                            // Both counts must be integer strings. For example, rows of 3 and 2
                            // packages for one client leave a single entry with "5".
                            reparto.get(cliente).setBultos(String.valueOf(Integer.parseInt(reparto.get(cliente).getBultos()) + Integer.parseInt(bultos)));
                        }

                        venta.setIdcliente(idcliente);
                        venta.setMargen(jsonObject.getString("margen"));
                        venta.setRepartido(jsonObject.getString("repartido"));
                        venta.setA_pagar(jsonObject.getString("a_pagar"));
                        venta.setCompra_vendedor(jsonObject.getString("compras_vendedor"));
                        venta.setSaldo_vendedor(jsonObject.getString("saldo_vendedor"));

                        k++;

                        ventaList.add(venta);
                    }

                    // Sized to the number of sale rows, not clients. Its elements stay null here.
                    totales = new String[k];

                    // With no clients the loop below sends no requests, so the chain never reaches
                    // getReparto() and progressCargando stays open. A load that stopped on an error left
                    // its count behind, so each load counts from zero.
                    respuestas = 0;
                    // The client count is passed on unchanged as tamanio, so every later stage
                    // expects the same number of answers.
                    ultimo_pago(reparto.size());
                    break;
                case "2":
                    ventaList.clear();
                    Toast.makeText(context, response.getString("mensaje"), Toast.LENGTH_LONG).show();
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    private void addListeners() {
        btn_guardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until the load has built the list there is nothing to save.
                if (adaptadorRepartos == null) {
                    return;
                }
                // Shown before the requests are queued. saveRegistrarPagoFinalizado dismisses it.
                progressGuardando = ProgressDialog.show(Repartos.this, "Guardando Pagos", "Por favor, espere..", true);
                saveAPagar(context);
            }
        });
    }

    /**
     * Stage 1 of the per-client chain. Each request captures its client index in nro, so its
     * answer updates the right reparto entry whatever order the answers come back in.
     */
    private void ultimo_pago(final Integer tamanio) {
        for (int i = 0; i < tamanio; i++) {
            final Integer nro = i;
            String url = "https://api.example/app_gestion/obtener_ultimo_pago.php?cliente=" + reparto.get(i).getId_cliente();
            Log.d(TAG, url);

            JsonObjectRequest solicitud = new JsonObjectRequest(
                    Request.Method.POST, url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // Responses may arrive in any order. The next stage starts when the
                            // responses of all the clients have arrived.
                            procesarRespuestaUltimoPago(response, tamanio, nro);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d(TAG, "Error Volley detalle cliente: " + error.getMessage());
                            // The counter is not advanced here, so this stage never reaches the
                            // client count and later stages never start.
                            progressCargando.dismiss();
                        }
                    }
            );
            // Agregar la solicitud a la cola
            VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(solicitud);
        }
    }
    /**
     * The parameter order here is (tamanio, nro), while the other per-client handlers take (nro,
     * tamanio). Match each call to its own signature.
     */
    private void procesarRespuestaUltimoPago(JSONObject response, Integer tamanio, Integer nro) {
        try {
            String estado = response.getString("estado");

            switch (estado) {
                case "1":
                    JSONArray json = response.getJSONArray("compra");

                    for (int i = 0; i < json.length(); i++) {
                        JSONObject jsonObject = json.getJSONObject(i);

                        // With several elements, the last one's id is kept. An empty array keeps
                        // the "0" placeholder.
                        reparto.get(nro).setUltimo_pago(jsonObject.getString("id"));
                    }

                    // The last response to arrive triggers the next stage. If a request fails, the
                    // chain stops, and the error path only dismisses progressCargando.
                    if(++respuestas == tamanio) {
                        respuestas = 0;
                        ultima_compra(tamanio);

                    }
                    break;
                case "2":
                    String mensaje = response.getString("mensaje");
                    Toast.makeText(context, mensaje, Toast.LENGTH_LONG).show();
                    // The counter does not move on estado "2", so the chain ends here with the
                    // dialog closed.
                    progressCargando.dismiss();
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stage 2: stores each client's last purchase id. The same ordering rule applies: the last
     * response to arrive starts stage 3.
     */
    private void ultima_compra(final Integer tamanio) {
        for (int i = 0; i < tamanio; i++) {
            final Integer nro = i;
            // The client id is appended without URL encoding, unlike in ultimo_saldo.
            String url = "https://api.example/app_gestion/obtener_ultima_compra.php?cliente=" + reparto.get(i).getId_cliente();
            Log.d(TAG, url);

            JsonObjectRequest solicitud = new JsonObjectRequest(
                    Request.Method.POST, url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            procesarRespuestaUltimaCompra(response, nro, tamanio);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d(TAG, "Error Volley detalle cliente: " + error.getMessage());
                            // As in stage 1, a failed request stops the chain without advancing
                            // the counter.
                            progressCargando.dismiss();
                        }
                    }
            );
            // Agregar la solicitud a la cola
            VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(solicitud);
        }
    }
    private void procesarRespuestaUltimaCompra(JSONObject response, Integer nro, Integer tamanio) {
        try {
            String estado = response.getString("estado");

            switch (estado) {
                case "1":
                    JSONArray json = response.getJSONArray("compra");

                    for (int i = 0; i < json.length(); i++) {
                        JSONObject jsonObject = json.getJSONObject(i);

                        // The last element's id wins. This value is later compared numerically
                        // against ultimo_pago.
                        reparto.get(nro).setUltima_compra(jsonObject.getString("id"));
                    }

                    if(++respuestas == tamanio) {
                        respuestas = 0;
                        // Hands off to stage 3 only after every client's answer has been stored.
                        penultima_compra(tamanio);
                    }
                    break;
                case "2":
                    String mensaje = response.getString("mensaje");
                    Toast.makeText(context, mensaje, Toast.LENGTH_LONG).show();
                    progressCargando.dismiss();
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stage 3: stores each client's second-to-last purchase id. The last response to arrive starts
     * stage 4.
     */
    private void penultima_compra(final Integer tamanio) {
        for (int i = 0; i < tamanio; i++) {
            final Integer nro = i;
            // Same fan-out pattern as the earlier stages, one request per reparto index.
            String url = "https://api.example/app_gestion/obtener_penultima_compra.php?cliente=" + reparto.get(i).getId_cliente();
            Log.d(TAG, url);

            JsonObjectRequest solicitud = new JsonObjectRequest(
                    Request.Method.POST, url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            procesarRespuestaPenUltimaCompra(response, nro, tamanio);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d(TAG, "Error Volley detalle cliente: " + error.getMessage());
                            progressCargando.dismiss();
                        }
                    }
            );
            // Agregar la solicitud a la cola
            VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(solicitud);
        }
    }
    private void procesarRespuestaPenUltimaCompra(JSONObject response, Integer nro, Integer tamanio) {
        try {
            String estado = response.getString("estado");

            switch (estado) {
                case "1":
                    JSONArray json = response.getJSONArray("compra");

                    for (int i = 0; i < json.length(); i++) {
                        JSONObject jsonObject = json.getJSONObject(i);

                        // An empty array keeps "0", which is never greater than a stored payment
                        // id, so the detail stage falls back to comparing against the last payment
                        // id.
                        reparto.get(nro).setPenultima_compra(jsonObject.getString("id"));
                    }

                    if(++respuestas == tamanio) {
                        respuestas = 0;
                        ultimo_saldo(tamanio);
                    }
                    break;
                case "2":
                    String mensaje = response.getString("mensaje");
                    Toast.makeText(context, mensaje, Toast.LENGTH_LONG).show();
                    progressCargando.dismiss();
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stage 4. Unlike the earlier stages, it builds a URL-encoded query string and also sends
     * tipo=1.
     */
    private void ultimo_saldo(final Integer tamanio) {
        for (int i = 0; i < tamanio; i++) {
            final Integer nro = i;
            Map<String, String> params = new HashMap<String, String>();
            params.put("cliente", reparto.get(i).getId_cliente());
            params.put("tipo", "1");

            // Built only for the debug log. The request itself carries the parameters in the URL.
            final JSONObject jsonObject = new JSONObject(params);
            Log.d(TAG, jsonObject.toString());

            StringBuilder postData = new StringBuilder();
            try {
                // HashMap iteration order is not fixed, so the order of the parameters in the
                // query string may vary.
                for (Map.Entry<String, String> param : params.entrySet()) {
                    postData.append(URLEncoder.encode(param.getKey(), "utf-8"));
                    postData.append('=');
                    postData.append(URLEncoder.encode(param.getValue(), "utf-8"));
                    postData.append('&');
                }
            } catch (UnsupportedEncodingException e) {
                // UTF-8 support is required on every Java platform, so this branch is not expected
                // to run.
                throw new RuntimeException("Encoding not supported: utf-8", e);
            }

            // Removes the trailing '&'. For example, "cliente=12&tipo=1&" becomes
            // "cliente=12&tipo=1".
            if (postData.length() != 0) {
                postData.setLength(Math.max(postData.length() - 1, 0));
            }

            String url = "https://api.example/app_gestion/obtener_ultimo_saldo.php?" + postData;
            Log.d(TAG, url);

            JsonObjectRequest solicitud = new JsonObjectRequest(
                    Request.Method.POST, url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            procesarRespuestaUltimoSaldo(response, nro, tamanio);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d(TAG, "Error Volley detalle cliente: " + error.getMessage());
                            progressCargando.dismiss();
                        }
                    }
            );
            // Agregar la solicitud a la cola
            VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(solicitud);
        }
    }
    /**
     * Stores the last element's "id" as the client's ultimo_saldo. The detail stage looks for a
     * purchase with that id.
     */
    private void procesarRespuestaUltimoSaldo(JSONObject response, Integer nro, Integer tamanio) {
        try {
            String estado = response.getString("estado");

            switch (estado) {
                case "1":
                    JSONArray json = response.getJSONArray("compra");

                    for (int i = 0; i < json.length(); i++) {
                        JSONObject jsonObject = json.getJSONObject(i);

                        reparto.get(nro).setUltimo_saldo(jsonObject.getString("id"));

                    }

                    if(++respuestas == tamanio) {
                        respuestas = 0;
                        // Hands off to stage 5 once all clients have answered.
                        cargar_detalle(tamanio);
                    }
                    break;
                case "2":
                    String mensaje = response.getString("mensaje");
                    Toast.makeText(context, mensaje, Toast.LENGTH_LONG).show();
                    progressCargando.dismiss();
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stage 5 fetches each client's purchases with their totals and balances. It is the last
     * per-client stage.
     */
    private void cargar_detalle(final Integer tamanio) {
        for (int i = 0; i < tamanio; i++) {
            final Integer nro = i;

            String url = "https://api.example/app_gestion/obtener_detalle_compra.php?cliente=" + reparto.get(i).getId_cliente();

            Log.d(TAG, url);

            JsonObjectRequest solicitud = new JsonObjectRequest(
                    Request.Method.POST, url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // The application context passed here is used only for the estado "2"
                            // toast.
                            procesarRespuestaGetDetalle(response, getApplicationContext(), nro, tamanio);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d(TAG, "Error Volley detalle cliente: " + error.getMessage());
                            progressCargando.dismiss();
                        }
                    }
            );
            // Agregar la solicitud a la cola
            VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(solicitud);
        }
    }
    /**
     * For each purchase row it sets color flags from the id comparisons and may copy a balance
     * into the client's saldo_total. The ids must be integer strings, because they are compared
     * with Integer.parseInt.
     */
    private void procesarRespuestaGetDetalle(JSONObject response, final Context context, Integer nro, Integer tamanio) {
        try {
            String estado = response.getString("estado");

            switch (estado) {
                case "1":
                    JSONArray json = response.getJSONArray("compra");
                    for (int i = 0; i < json.length(); i++) {
                        JSONObject jsonObject = json.getJSONObject(i);

                        CuentaDetalle o = new CuentaDetalle();

                        String idcompra = jsonObject.getString("idcompra");

                        o.setIdCompra(idcompra);
                        o.setMonto(jsonObject.getString("total"));

                        // When the last purchase is newer than the last payment, that purchase is
                        // marked yellow. Example: ultimo_pago 40, ultima_compra 55, penultima 48
                        // marks 55 yellow, 48 red and the rest unmarked.
                        if(Integer.parseInt(reparto.get(nro).getUltima_compra()) > Integer.parseInt(reparto.get(nro).getUltimo_pago())) {
                            if (idcompra.equals(reparto.get(nro).getUltima_compra())) {
                                o.setAmarillo("1");
                                o.setRojo("0");

                            } else {
                                // If the second-to-last purchase is also newer than the payment,
                                // only it is marked red. Otherwise the purchase whose id equals
                                // the last payment id is marked red. With penultima 30 in the
                                // example, purchase 40 turns red.
                                if (Integer.parseInt(reparto.get(nro).getPenultima_compra()) > Integer.parseInt(reparto.get(nro).getUltimo_pago())) {
                                    if (idcompra.equals(reparto.get(nro).getPenultima_compra())) {
                                        o.setRojo("1");
                                    } else {
                                        o.setRojo("0");
                                    }
                                } else {
                                    if (idcompra.equals(reparto.get(nro).getUltimo_pago())) {
                                        o.setRojo("1");
                                    } else {
                                        o.setRojo("0");
                                    }
                                }
                                o.setAmarillo("0");
                            }
                        } else {
                            o.setAmarillo("0");
                            if (idcompra.equals(reparto.get(nro).getUltimo_pago())) {
                                o.setRojo("1");
                            } else {
                                o.setRojo("0");
                            }
                        }

                        String saldo = jsonObject.getString("saldo");

                        o.setSaldo(saldo);

                        String rojo = o.getRojo();

                        if(rojo.equals("1")) {
                        }

                        /*SALDO*/
                        if(Integer.parseInt(reparto.get(nro).getUltima_compra()) > Integer.parseInt(reparto.get(nro).getUltimo_pago())) {
                            if(idcompra.equals(reparto.get(nro).getUltimo_saldo()))
                                reparto.get(nro).setSaldo_total(saldo);
                        }
                    }

                    // A client whose detail response returns estado "2" stops the chain.
                    if(++respuestas == tamanio) {
                        respuestas = 0;
                        // A single request follows. No counter is involved, because it is not per
                        // client.
                        cargarDatos_cajaMax();
                    }
                    break;

                case "2":
                    Toast.makeText(context, response.getString("mensaje"), Toast.LENGTH_LONG).show();
                    progressCargando.dismiss();
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the latest cash box. Its answer is what finally calls getReparto.
     */
    public void cargarDatos_cajaMax() {
        String url = "https://api.example/app_gestion/obtener_ult_caja.php";
        Log.d(TAG, url);

        JsonObjectRequest solicitud = new JsonObjectRequest(
                Request.Method.POST, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        procesarRespuestaGetCajaMax(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "Error Volley ult caja: " + error.getMessage());
                        progressCargando.dismiss();
                    }
                }
        );

        // Agregar la solicitud a la cola
        VolleySingleton.getInstance(context).addToRequestQueue(solicitud);
    }
    /**
     * id_caja keeps the last element's id. An empty array leaves its previous value but still
     * builds the list.
     */
    private void procesarRespuestaGetCajaMax(JSONObject response) {
        try {
            String estado = response.getString("estado");

            switch (estado) {
                case "1":
                    JSONArray json = response.getJSONArray("caja");
                    for (int i = 0; i < json.length(); i++) {
                        JSONObject jsonObject = json.getJSONObject(i);
                        id_caja = jsonObject.getString("id");
                    }

                    getReparto();
                    break;

                case "2":
                    progressCargando.dismiss();
                    Log.i("reparto", "error");
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs only at the end of a fully successful load chain. Only at this point do reparto's
     * indices, the adapter and the static arrays line up.
     */
    private void getReparto() {
        // A new adapter is created over the same reparto list on each load.
        adaptadorRepartos = new AdaptadorRepartos(this, listaItems, reparto, context);

        listaItems.setAdapter(adaptadorRepartos);

        adaptadorRepartos.notifyDataSetChanged();
        listaItems.setAdapter(adaptadorRepartos);

        // The arrays are sized after reparto is complete, so index i in every array refers to the
        // same client as reparto.get(i).
        totalSelected = new double[reparto.size()];
        chk_saldo_anterior = new boolean[reparto.size()];
        chk_saldo_total = new boolean[reparto.size()];
        chk_ultima_compra = new boolean[reparto.size()];
        chk_sin_pago = new boolean[reparto.size()];

        for(int i = 0; i < reparto.size(); i++) {
            // Total_pago must parse as a double, for example "150.50". A non-numeric value throws
            // here and the dialog stays open.
            totalSelected[i] = Double.parseDouble(reparto.get(i).getTotal_pago());
        }

        for(int j = 0; j < chk_sin_pago.length; j++) {
            chk_sin_pago[j] = true;
        }

        // Shows the starting total before the dialog closes.
        seleccionados();

        progressCargando.dismiss();
        Log.i("reparto", "ok");
    }


    /*................................GUARDAR DATOS.......................................*/
    private void saveAPagar(final Context context) {
        adaptadorRepartos.notifyDataSetChanged();
        listaItems.setAdapter(adaptadorRepartos);

        // Saving is signalled when the last answer arrives, or at once when nothing is sent.
        final int longitud = listaItems.getCount();
        enviados = 0;
        // An earlier save's failure does not hold this one back.
        lb_error = false;

        for (int i = 0; i < listaItems.getCount(); i++) {
            Reparto itemlista = (Reparto) listaItems.getAdapter().getItem(i);

            // Only the exact strings "0.00" and "0" are skipped. A value such as "0.0" is still
            // sent.
            if(itemlista.getTotal_pago().equals("0.00") || itemlista.getTotal_pago().equals("0")) {
            } else {
                Map<String, String> params = new HashMap<String, String>();
                params.put("monto", itemlista.getTotal_pago());
                params.put("id_cliente", itemlista.getId_cliente());

                JSONObject jsonObject = new JSONObject(params);
                Log.d(TAG, jsonObject.toString());

                StringBuilder postData = new StringBuilder();
                try {
                    for (Map.Entry<String, String> param : params.entrySet()) {
                        postData.append(URLEncoder.encode(param.getKey(), "utf-8"));
                        postData.append('=');
                        postData.append(URLEncoder.encode(param.getValue(), "utf-8"));
                        postData.append('&');
                    }
                } catch (UnsupportedEncodingException e) {
                    throw new RuntimeException("Encoding not supported: utf-8", e);
                }

                if (postData.length() != 0) {
                    postData.setLength(Math.max(postData.length() - 1, 0));
                }

                String url = "https://api.example/app_gestion/actualizar_a_pagar.php?" + postData;

                Log.d(TAG, url);

                // A GET with a null body. All the data is in the query string.
                myRequest = new JsonObjectRequest(
                        Request.Method.GET, url, null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                procesarRespuestaAPagar(response, context);
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.d(TAG, "error nro compra - Error Volley: " + error.getMessage());
                                // The finalizer resets lb_error to false in its error branch.
                                // Setting the flag only after the call keeps it true, so the
                                // answers still pending cannot report success.
                                saveRegistrarPagoFinalizado("error");
                                lb_error = true;
                            }
                        }
                ) {
                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("Content-Type", "application/json; charset=utf-8");

                        return params;
                    }

                    @Override
                    public String getBodyContentType() {
                        return "application/json; charset=utf-8";
                    }
                };
                // Agregar la solicitud a la cola
                VolleySingleton.getInstance(context).addToRequestQueue(myRequest);
                // Volley delivers responses on the main thread. This loop also runs there, so no
                // answer can decrement enviados before every request has been counted.
                enviados++;
                // Sets a 50-second timeout with up to 5 retries and the default backoff
                // multiplier.
                myRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 5, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            }

        }
        if (enviados == 0) {
            // With nothing sent, the dialog is dismissed and the load restarts at once.
            saveRegistrarPagoFinalizado("");
        }
    }
    /**
     * mensaje is read before estado is checked, so every answer, even a successful one, must
     * include it. An answer without it ends up in the catch and is never counted.
     */
    private void procesarRespuestaAPagar(JSONObject response, final Context context) {
        try {
            String estado = response.getString("estado");
            String error = response.getString("mensaje");

            switch (estado) {
                case "1":
                    // On the last answer this dismisses progressGuardando and reloads the whole list.
                    if (--enviados == 0 && !lb_error) {
                        saveRegistrarPagoFinalizado("");
                    }
                    break;
                case "2":
                    Log.d(TAG,"error pago - Error Volley: " + error);

                    // Same order as the network error path: report first, then set lb_error so it
                    // stays true.
                    saveRegistrarPagoFinalizado("error");
                    lb_error = true;
                    break;

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Newlines are stripped before the emptiness test. An empty string means success: the dialog
     * closes and the full load runs again. Any other string shows a toast and clears lb_error.
     */
    private void saveRegistrarPagoFinalizado(String error) {
        error = error.replace("\n","");
        progressGuardando.dismiss();

        if(error.length()==0){
            cargar_total_ventas(context);
        } else {
            lb_error = false;
            Toast.makeText(getApplicationContext(),"Error registrando el pago.",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Static so that code without an activity reference can refresh the total. totalSelected must
     * already be assigned, which getReparto does before its first call.
     */
    public static void seleccionados() {
        int i;
        Double suma = 0.0;
        // Spanish-locale formatting with no decimals. Example: totals {10000.0, 2345.6} sum to
        // 12345.6 and display as "Total: $12.346".
        NumberFormat df = NumberFormat.getInstance(new Locale("es","ES"));
        df.setMinimumFractionDigits(0);
        df.setMaximumFractionDigits(0);

        for (i = 0; i < totalSelected.length; i++) {
            suma = suma + totalSelected[i];
        }

        // Writes to the static view of the most recently created instance.
        total.setText("Total: $" + df.format(suma));
    }

}
