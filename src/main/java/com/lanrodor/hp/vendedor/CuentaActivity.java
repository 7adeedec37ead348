/*
 * Shows a seller's customer accounts. On start it reads the seller id and a background key from
 * the default shared preferences, then starts four independent loads: the highest purchase id, the
 * seller's overall balance, the customer list filtered by the search box, and the highest cash
 * operation number. Each Volley reply is a JSON object whose "estado" is "1" when it carries data
 * or "2" when it carries a "mensaje" to show as a toast; other values are ignored. Recording a
 * payment runs as a chain: a purchase insert, then a balance subtraction, then a cash-register
 * entry. Each step starts only after the previous reply reports "1", and every failure ends in
 * saveRegistrarPagoFinalizado with an error text.
 */
package com.lanrodor.hp.vendedor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanrodor.hp.vendedor.adapter.AdaptadorCuentaCliente;
import com.lanrodor.hp.vendedor.cargadores.cargadorOperacionesMax;
import com.lanrodor.hp.vendedor.entity.Cliente;
import com.lanrodor.hp.vendedor.entity.Compra;
import com.lanrodor.hp.vendedor.entity.Operacion;
import com.lanrodor.hp.vendedor.includes.VolleySingleton;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CuentaActivity extends AppCompatActivity {
    /**
     * Purchase id sent by savePago; it is taken from the first entry of compramax when that list
     * is filled, otherwise it keeps its previous value (null at first, which String.valueOf sends
     * as the text "null").
     */
    private Long idCompra;
    /**
     * Payment amount box; each step of the payment chain reads its text separately, so each
     * request sends whatever the box holds at that moment, and it is cleared only after the whole
     * chain succeeds.
     */
    EditText pago;

    private static final String TAG = CuentaActivity.class.getSimpleName();

    private TextView total_cliente;
    private EditText descripcion_cliente;
    private Button btn_clear_cliente;
    private ListView listItemsClientes;
    private AdaptadorCuentaCliente adaptadorCuentaCliente;
    /**
     * Customers from the latest filtered reply; procesarRespuestaGetcliente refills it and
     * loadCliente copies it into a new adapter.
     */
    private ArrayList<Cliente> clientes;
    /**
     * Balance rows from the total-balance reply; only the first row's saldocuenta is displayed.
     */
    private ArrayList<Cliente> clientes_saldo;
    /**
     * Holds the most recent request of the payment chain; savePago, saveSaldo and saveCaja each
     * overwrite it.
     */
    private JsonObjectRequest myRequest;
    private LinearLayout linearLayout;
    private String id_vendedor;
    private PopupWindow mPopupWindow;
    /**
     * Filled only when the obtener_max_compras reply arrives, so it stays empty until then.
     */
    public ArrayList<Compra> compramax = new ArrayList<Compra>();
    private String nro_operacion;
    /**
     * Replaced in loadData by the loader's operacionmax list right after its load call; saveCaja
     * reads its first entry.
     */
    private ArrayList<Operacion> maxoperacion = new ArrayList<Operacion>();


    /**
     * Builds the screen, applies the stored background, starts the loads and wires the search box.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cuenta);
        clientes_saldo = new ArrayList<>();
        total_cliente = (TextView) findViewById(R.id.total_cliente);
        descripcion_cliente = (EditText) findViewById(R.id.descripcion_cliente);

        btn_clear_cliente = (Button) findViewById(R.id.btn_clear_cliente);

        listItemsClientes = (ListView) findViewById(R.id.listItemsClientes);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // A seller that was never stored is sent to the server as "0".
        id_vendedor = prefs.getString("id_vendedor", "0");

        clientes = new ArrayList<>();

        linearLayout = (LinearLayout) findViewById(R.id.activityRoot);

        // The empty default matches no case below, so the layout keeps its own background; any
        // unknown key does the same.
        String fondo = prefs.getString("fondo", "");

        switch (fondo){
            case "telanegra":
                linearLayout.setBackgroundResource(R.drawable.tela_negra);
                break;
            case "rayosrojo":
                linearLayout.setBackgroundResource(R.drawable.rayos);
                break;
            case "fondocristales":
                linearLayout.setBackgroundResource(R.drawable.cristales);
                break;
            case "telarania":
                linearLayout.setBackgroundResource(R.drawable.teralania);
                break;
            case "hojasazul":
                linearLayout.setBackgroundResource(R.drawable.hojas_azul);
                break;
            case "negrogris":
                linearLayout.setBackgroundResource(R.drawable.negro_gris);
                break;
            case "negroazul":
                linearLayout.setBackgroundResource(R.drawable.negro_azul);
                break;
            case "fondonegro":
                linearLayout.setBackgroundResource(R.drawable.fondonegro);
                break;
            case "fondoestrella":
                linearLayout.setBackgroundResource(R.drawable.estrellas);
                break;
            case "fondoladrillos":
                linearLayout.setBackgroundResource(R.drawable.ladrillos);
                break;
            case "fondoverde":
                linearLayout.setBackgroundResource(R.drawable.fondo_verde);
                break;
            case "fondoazul":
                linearLayout.setBackgroundResource(R.drawable.azul);
                break;
            case "vidrioazul":
                linearLayout.setBackgroundResource(R.drawable.vidrio_azul);
                break;
            case "texturaazul":
                linearLayout.setBackgroundResource(R.drawable.textura_azul);
                break;
            case "liquidorojo":
                linearLayout.setBackgroundResource(R.drawable.liquido_rojo);
                break;
            case "liquidoazul":
                linearLayout.setBackgroundResource(R.drawable.liquido_azul);
                break;
            case "fondorayado":
                linearLayout.setBackgroundResource(R.drawable.fondo_rayado);
                break;
            case "ladrillosazul":
                linearLayout.setBackgroundResource(R.drawable.ladrillo_azul);
                break;
        }

        // loadData must run after id_vendedor is read above, because the balance and customer
        // requests put it in their URLs.
        loadData();
        addListeners();
    }

    /**
     * Starts the four loads back to back; their replies can arrive in any order, and none of them
     * waits for another.
     */
    private void loadData(){
        cargarDatos_comprasMax(getApplicationContext());

        cargar_saldo_cliente();

        // Uses the box's current text, so an empty box becomes the pattern "%" in
        // cargar_cuenta_cliente.
        getClientes(descripcion_cliente.getText().toString());

        cargadorOperacionesMax cargador = new cargadorOperacionesMax();
        cargador.cargarDatos_operacionMax(getApplicationContext());
        maxoperacion = cargador.operacionmax;

    }

    /**
     * Installs an empty adapter at once, so the old rows disappear while the new filtered request
     * is in flight; loadCliente installs the filled adapter when the reply arrives.
     */
    public void getClientes(String filtro) {
        adaptadorCuentaCliente = new AdaptadorCuentaCliente(this, listItemsClientes, new ArrayList<Cliente>());
        listItemsClientes.setAdapter(adaptadorCuentaCliente);
        cargar_cuenta_cliente(filtro);
    }

    private void addListeners(){
        descripcion_cliente.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every change, so each keystroke starts a new server request.
                getClientes(descripcion_cliente.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        btn_clear_cliente.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Clearing the text fires onTextChanged, which reloads the list with the "%"
                // pattern.
                descripcion_cliente.setText("");
            }
        });
    }

    /**
     * Starts MainActivity explicitly and finishes this screen instead of returning to whatever
     * screen came before it.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent().setClass(this, MainActivity.class));
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button takes the same path as the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

    }

    /**
     * Copies clientes into a new list for the adapter, so the adapter never receives clientes
     * itself and a later clientes.clear() does not empty the rows shown.
     */
    public void loadCliente()
    {
        ArrayList<Cliente> copia = new ArrayList<Cliente>();
        Double total = 0.0;

        if (clientes != null) {
            for (int i = 0; i < clientes.size(); i++) {
                Cliente cliente =  clientes.get(i);
                // Double.valueOf throws NumberFormatException for a balance that is not a number,
                // and nothing in this method catches it.
                total += Double.valueOf(cliente.getSaldocuenta());

                copia.add(cliente);
            }

        }

        adaptadorCuentaCliente = new AdaptadorCuentaCliente(this, listItemsClientes, copia);
        listItemsClientes.setAdapter(adaptadorCuentaCliente);


        // The toast appears only when a reply was parsed and held no customers.
        if (clientes != null &&  clientes.size() <= 0) {
            Toast.makeText(this, "No hay informacion cargada", Toast.LENGTH_SHORT).show();
        }
    }

    /*SALDO - CUENTA*/

    private void cargar_cuenta_cliente(String descripcion)
    {
        // A trailing "%" is appended to the text before it is sent as both filtro1 and filtro2;
        // for example "Ma" becomes "Ma%", and an empty box becomes "%".
        descripcion += "%";

        String url = "https://backend.example/app_gestion/obtener_cliente_filtro_saldo_vend.php?";

        Map<String, String> params = new HashMap<>();
        params.put("vendedor", id_vendedor);
        params.put("filtro1", descripcion);
        params.put("filtro2", descripcion);

        // The JSON object is built only for the log line; the request itself sends no body.
        JSONObject jsonObject = new JSONObject(params);

        Log.d(TAG, jsonObject.toString());

        StringBuilder result = new StringBuilder();

        try {
            // Builds a URL-encoded query string from the map; HashMap order is unspecified, so the
            // parameter order can vary between runs.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                result.append(URLEncoder.encode(entry.getKey(), "utf-8"));
                result.append('=');
                result.append(URLEncoder.encode(entry.getValue(), "utf-8"));
                result.append('&');
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Encoding not supported: utf-8", e);
        }

        // Drops the trailing '&', and Math.max keeps the length at zero for an empty map; for
        // example seller 7 and "Ma" give "vendedor=7&filtro1=Ma%25&filtro2=Ma%25" in some order.
        int length = Math.max(result.length() - 1, 0);
        result.setLength(length);


        url += result;

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        procesarRespuestaGetcliente(response, getApplicationContext());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed request is only logged, so the list keeps the empty adapter set
                        // by getClientes.
                        Log.d(TAG, "Error Volley: " + error.getMessage());
                    }
                }
        );
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
    }

    private void procesarRespuestaGetcliente(JSONObject response, Context context) {
        try {
            // getString throws JSONException when "estado" is missing, and the catch below only
            // prints the trace.
            String estado = response.getString("estado");

            switch (estado) {
                case "1":
                    JSONArray cliente = response.getJSONArray("clientes");
                    // Cleared before refilling, so each successful reply replaces the list rather
                    // than adding to it.
                    clientes.clear();
                    for (int i = 0; i < cliente.length(); i++) {
                        JSONObject jsonObject = cliente.getJSONObject(i);
                        Cliente idcliente = new Cliente();
                        // Long.parseLong throws NumberFormatException for a non-numeric id, which
                        // the JSONException handler does not catch.
                        idcliente.setId(Long.parseLong(jsonObject.getString("id")));
                        idcliente.setNombre(jsonObject.getString("nombre"));
                        idcliente.setLocalidad(jsonObject.getString("localidad"));
                        idcliente.setSaldocuenta(jsonObject.getString("saldocuenta"));
                        idcliente.setListaprecio(jsonObject.getString("listaprecio"));

                        clientes.add(idcliente);

                    }
                    loadCliente();
                    break;

                case "2":
                    String mensaje = response.getString("mensaje");
                    Toast.makeText(context, mensaje, Toast.LENGTH_LONG).show();


                    break;

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //PARA SALDO TOTAL

    private void cargar_saldo_cliente()
    {
        // The seller id is appended without URL encoding, unlike the other requests, which go
        // through URLEncoder.
        String url = "https://backend.example/app_gestion/obtener_cliente_saldo_vend.php?idvendedor="+id_vendedor;

        Log.d(TAG, url);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        procesarRespuestaSaldocliente(response,getApplicationContext());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "Error Volley: " + error.getMessage());
                    }
                }
        );
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
    }

    /**
     * Shows the seller's total balance from the first row of the reply.
     */
    private void procesarRespuestaSaldocliente(JSONObject response, Context context) {

        try {

            String estado = response.getString("estado");
            // Cleared before the estado check, so an estado "2" reply also leaves the list empty.
            clientes_saldo.clear();

            switch (estado) {
                case "1":
                    JSONArray cliente = response.getJSONArray("clientes");
                    String saldocuenta = "";
                    for (int i = 0; i < cliente.length(); i++) {
                        JSONObject jsonObject = cliente.getJSONObject(i);
                        Cliente idcliente = new Cliente();
                        idcliente.setSaldocuenta(jsonObject.getString("saldocuenta"));

                        clientes_saldo.add(idcliente);
                    }
                    // When the array is empty, total_cliente keeps its previous text.
                    if( clientes_saldo != null && !clientes_saldo.isEmpty()){
                        saldocuenta = clientes_saldo.get(0).getSaldocuenta();
                        // Locale.GERMANY uses a comma as decimal mark; "%.2f" adds no grouping, so
                        // "1234.5" is shown as "$ 1234,50".
                        total_cliente.setText("$ " + String.format(Locale.GERMANY, "%.2f", Double.valueOf(saldocuenta)));
                    }
                    break;

                case "2":
                    String mensaje = response.getString("mensaje");

                    Toast.makeText(context, mensaje, Toast.LENGTH_LONG).show();
                    break;

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //PAGO
    private void savePago(String clienteid,String nombre) {
        // First step of the payment chain; it reuses the purchase id from compramax, which is
        // loaded asynchronously at start.
        if(compramax.size() > 0){
            idCompra = compramax.get(0).getId();
        }

        String url = "https://backend.example/app_gestion/agregar_compras.php?";

        Map<String, String> params = new HashMap<>();
        // The purchase fields go in the query string; tipo "1", comprobante "3" and pagado "si"
        // are fixed for every payment.
        params.put("id", String.valueOf(idCompra));
        params.put("total", String.valueOf(pago.getText().toString()));
        params.put("idproveedor",clienteid);
        params.put("pagado","si");
        params.put("tipo","1");
        params.put("comprobante","3");
        params.put("idvendedor",id_vendedor);

        JSONObject jsonObject = new JSONObject(params);

        Log.d(TAG, jsonObject.toString());

        StringBuilder result = new StringBuilder();

        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                result.append(URLEncoder.encode(entry.getKey(), "utf-8"));
                result.append('=');
                result.append(URLEncoder.encode(entry.getValue(), "utf-8"));
                result.append('&');
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Encoding not supported: utf-8", e);
        }

        int length = Math.max(result.length() - 1, 0);
        result.setLength(length);


        url += result;

        Log.d(TAG,url);

        myRequest = new JsonObjectRequest(Request.Method.POST, url, null,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    procesarRespuestaPago(response, getApplicationContext(), clienteid, nombre);
                }
        },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d(TAG, "Error Volley: " + error.getMessage());
                    // A network failure ends the chain with the error toast, and no later step is
                    // sent.
                    saveRegistrarPagoFinalizado("error");
                }
            }
        ){
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");

                return headers;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }


        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(myRequest);
        // 50-second timeout with up to 5 retries and Volley's default backoff multiplier.
        myRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 5, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * On estado "1" the chain continues to saveSaldo with the same customer id and name; on "2" it
     * ends with the error toast.
     */
    private void procesarRespuestaPago(JSONObject response, Context context, String clienteid, String nombre) {
        try {
            String estado = response.getString("estado");
            // The message value is discarded, but a reply without "mensaje" throws JSONException,
            // skips the switch and ends the chain with no toast.
            response.getString("mensaje");

            switch (estado)
            {
                case "1":
                    saveSaldo(clienteid, nombre);
                    break;

                case "2":
                    saveRegistrarPagoFinalizado("error");
                    break;

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared end of the payment chain: an empty text means success, and any other text means
     * failure.
     */
    private void saveRegistrarPagoFinalizado(String error)
    {
        // Line breaks are removed first, so a text made only of newlines also counts as success.
        error = error.replace("\n", "");
        if(error.length() == 0)
        {
            // On success it clears the amount, then reloads the filtered list and the total
            // balance so both reflect the payment.
            pago.setText("");
            getClientes(descripcion_cliente.getText().toString());

            cargar_saldo_cliente();

            Toast.makeText(getApplicationContext(),"Pago registrado correctamente.",Toast.LENGTH_LONG).show();
        }
        else
        {
            Toast.makeText(getApplicationContext(),"Error registrando el pago.",Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Second step of the payment chain; it sends the customer id and the amount to subtract. Its
     * Void return is always null.
     */
    private Void saveSaldo(String clienteid, String nombre) {
        String url = "https://backend.example/app_gestion/resta_saldo.php?";

        Map<String, String> params = new HashMap<>();
        params.put("id",clienteid);
        params.put("saldocuenta", String.valueOf(pago.getText().toString()));

        JSONObject jsonObject = new JSONObject(params);

        Log.d(TAG, jsonObject.toString());

        StringBuilder result = new StringBuilder();

        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                result.append(URLEncoder.encode(entry.getKey(), "utf-8"));
                result.append('=');
                result.append(URLEncoder.encode(entry.getValue(), "utf-8"));
                result.append('&');
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Encoding not supported: utf-8", e);
        }

        int length = Math.max(result.length() - 1, 0);
        result.setLength(length);


        url += result;

        Log.d(TAG,url);

        myRequest = new JsonObjectRequest(Request.Method.POST, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Passes only the name on, because saveCaja needs the name but not the
                        // customer id.
                        procesarRespuestaSaldo(response, nombre);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "Saldo - Error Volley: " + error.getMessage());
                        saveRegistrarPagoFinalizado("error");
                    }
                }
        ){
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");

                return headers;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }


        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(myRequest);
        myRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 5, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return null;
    }



    private void procesarRespuestaSaldo(JSONObject response, String nombre) {
        try {
            String estado = response.getString("estado");
            // As in procesarRespuestaPago, a missing "mensaje" sends control to the catch and the
            // chain stops silently.
            response.getString("mensaje");

            switch (estado)
            {
                case "1":
                    // Balance subtraction succeeded, so the third step records the cash entry.
                    saveCaja(nombre);

                    break;

                case "2":

                    saveRegistrarPagoFinalizado("error");
                    break;

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Third and last step: it records the payment in the cash register with the customer name and
     * amount.
     */
    private void saveCaja(String nombre) {
        // Uses the first loaded operation number; when maxoperacion is empty, the previous value
        // (null at first) is kept.
        if(maxoperacion.size() > 0){
            nro_operacion = maxoperacion.get(0).getNro_operacion();
        }

        String url = "https://backend.example/app_gestion/agregar_caja.php?";

        Map<String, String> params = new HashMap<>();
        // Every payment is recorded with the fixed operation type "1".
        params.put("tipo_operacion", "1");

        params.put("nombre", nombre);
        params.put("importe", String.valueOf(pago.getText().toString()));
        params.put("nro_operacion", nro_operacion);

        JSONObject jsonObject = new JSONObject(params);

        Log.d(TAG, jsonObject.toString());

        StringBuilder result = new StringBuilder();

        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                result.append(URLEncoder.encode(entry.getKey(), "utf-8"));
                result.append('=');
                result.append(URLEncoder.encode(entry.getValue(), "utf-8"));
                result.append('&');
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Encoding not supported: utf-8", e);
        }

        int length = Math.max(result.length() - 1, 0);
        result.setLength(length);


        url += result;

        Log.d(TAG,url);

        myRequest = new JsonObjectRequest(Request.Method.POST, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        procesarRespuestaCaja(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "Caja - Error Volley: " + error.getMessage());
                        saveRegistrarPagoFinalizado("error");
                    }
                }
        ){
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");

                return headers;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }


        };
        // Same timeout and retry settings as the other two payment steps.
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(myRequest);
        myRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 5, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Final reply of the chain: "1" passes the empty text that saveRegistrarPagoFinalizado treats
     * as success, and "2" passes "error".
     */
    private void procesarRespuestaCaja(JSONObject response) {
        try {
            String estado = response.getString("estado");

            switch (estado)
            {

                case "1":
                    saveRegistrarPagoFinalizado("");
                    break;

                case "2":

                    saveRegistrarPagoFinalizado("error");
                    break;

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*COMPRAS*/

    public void cargarDatos_comprasMax(Context context) {

        // Requests the highest purchase id; the request sends no parameters.
        String url = "https://backend.example/app_gestion/obtener_max_compras.php";

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Uses the Context that was passed in for the toast, which loadData
                        // supplies as the application context.
                        procesarRespuestaGetCompraMax(response,context);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "Error Volley: " + error.getMessage());
                    }
                }
        );
        VolleySingleton.getInstance(context).addToRequestQueue(request);
    }

    /**
     * Replaces compramax with the ids from the reply; its Void return is always null.
     */
    private Void procesarRespuestaGetCompraMax(JSONObject response,Context context) {

        try {

            String estado = response.getString("estado");
            // Cleared before the estado check, so an estado "2" reply leaves compramax empty and
            // savePago keeps its previous idCompra.
            compramax.clear();

            switch (estado) {
                case "1":
                    JSONArray compra = response.getJSONArray("compra");
                    for (int i = 0; i < compra.length(); i++) {
                        JSONObject jsonObject = compra.getJSONObject(i);
                        Compra compramaxima = new Compra();
                        // The id arrives as a string and is parsed; a non-numeric value throws
                        // NumberFormatException, which is not caught here.
                        compramaxima.setId(Long.parseLong(jsonObject.getString("id")));

                        compramax.add(compramaxima);
                    }
                    break;

                case "2":
                    String mensaje = response.getString("mensaje");

                    Toast.makeText(context, mensaje, Toast.LENGTH_LONG).show();
                    break;

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

}
