package com.lanrodor.hp.vendedor;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanrodor.hp.vendedor.adapter.AdaptadorVentaHistorial;
import com.lanrodor.hp.vendedor.adapter.spin.SpinAdapterOpcionCliente;
import com.lanrodor.hp.vendedor.adapter.spin.SpinAdapterOpcionMesAnio;
import com.lanrodor.hp.vendedor.entity.Cliente;
import com.lanrodor.hp.vendedor.entity.MesAnio;
import com.lanrodor.hp.vendedor.entity.Venta;
import com.lanrodor.hp.vendedor.includes.VolleySingleton;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistorialPedidosActivity extends AppCompatActivity {
    /**
     * Log tag taken from NuevaFacturaActivity's simple name, so this screen's log lines appear
     * under that name.
     */
    private static final String TAG = NuevaFacturaActivity.class.getSimpleName();
    /**
     * Shared result list: procesarRespuestaGetCompra clears and refills it, and loadVentasTask
     * hands this same object to a new adapter.
     */
    ArrayList<Venta> ventaList  = new ArrayList<Venta>();
    private Spinner sp_mes,sp_cliente;
    private ListView listaItemsVenta;
    /**
     * Replaced by a fresh adapter on every history load, not updated in place.
     */
    AdaptadorVentaHistorial dataAdapterVenta = null;
    DatePickerDialog datePickerDialog;
    String id_vendedor;
    private LinearLayout linearLayout;
    private HistorialPedidosActivity pedidosNuevos;
    /**
     * Filled by loadMes with twelve entries, where index 0 is the current month and each later
     * index is one month earlier.
     */
    private ArrayList<MesAnio> mesanio;
    private ArrayList<Cliente> itemsClientes = new ArrayList<Cliente>();
    /**
     * loadMes moves this calendar back one month per entry, so after onCreate it sits twelve
     * months before the current month. getMes reads its current position.
     */
    Calendar c1 = Calendar.getInstance();
    int start = 0;
    int limit = 10000;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_historial_pedidos);
        sp_mes = (Spinner) findViewById(R.id.sp_mes);
        listaItemsVenta = (ListView) findViewById(R.id.ventas);
        mesanio = new ArrayList<MesAnio>();


        sp_cliente = (Spinner) findViewById(R.id.sp_cliente);
        //cargando datos de sesión de usuario
        SharedPreferences preferences =
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Falls back to "0" when no seller is stored; this value is sent both as idvendedor and as
        // vendedor.
        id_vendedor = preferences.getString("id_vendedor", "0");

        /*
        ************************************************************************
        **************************  APARIENCIA - FONDO **************************
        ************************************************************************
         */
        linearLayout = (LinearLayout) findViewById(R.id.activityRoot);
        // An empty or unknown value matches no case below, so the layout keeps its own background.
        String fondo = preferences.getString("fondo", "");
        switch (fondo) {
            case "fondoestrella":
                linearLayout.setBackgroundResource(R.drawable.estrellas);
                break;
            case "negroazul":
                linearLayout.setBackgroundResource(R.drawable.negro_azul);
                break;
            case "negrogris":
                linearLayout.setBackgroundResource(R.drawable.negro_gris);
                break;
            case "fondoazul":
                linearLayout.setBackgroundResource(R.drawable.azul);
                break;
            case "fondocristales":
                linearLayout.setBackgroundResource(R.drawable.cristales);
                break;
            case "fondonegro":
                linearLayout.setBackgroundResource(R.drawable.fondonegro);
                break;
            case "ladrillosazul":
                linearLayout.setBackgroundResource(R.drawable.ladrillo_azul);
                break;
            case "liquidoazul":
                linearLayout.setBackgroundResource(R.drawable.liquido_azul);
                break;
            case "liquidorojo":
                linearLayout.setBackgroundResource(R.drawable.liquido_rojo);
                break;
            case "hojasazul":
                linearLayout.setBackgroundResource(R.drawable.hojas_azul);
                break;
            case "rayosrojo":
                linearLayout.setBackgroundResource(R.drawable.rayos);
                break;
            case "telanegra":
                linearLayout.setBackgroundResource(R.drawable.tela_negra);
                break;
            case "fondoladrillos":
                linearLayout.setBackgroundResource(R.drawable.ladrillos);
                break;
            case "texturaazul":
                linearLayout.setBackgroundResource(R.drawable.textura_azul);
                break;
            case "vidrioazul":
                linearLayout.setBackgroundResource(R.drawable.vidrio_azul);
                break;
            case "fondorayado":
                linearLayout.setBackgroundResource(R.drawable.fondo_rayado);
                break;
            case "telarania":
                linearLayout.setBackgroundResource(R.drawable.teralania);
                break;
            case "fondoverde":
                linearLayout.setBackgroundResource(R.drawable.fondo_verde);
                break;
        }

        // Referencia a esta actividad
        pedidosNuevos = this;
        // Starts the chain loadMes, then loadData, then the client request, then addListeners;
        // nothing else on the screen loads without it.
        loadMes();
    }
    /**
     * Full month name in the default locale for c1's current position, used as the visible label
     * of each month entry.
     */
    public String getMes(){
        return new SimpleDateFormat("MMMM").format(c1.getTime());
    }
    /**
     * Fills the month spinner from mesanio and then triggers the client load, all inside a
     * runnable posted to the UI thread.
     */
    class loadMesItemsTask extends AsyncTask<String , Integer , String > {
        public loadMesItemsTask() {
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    SpinAdapterOpcionMesAnio dataAdapterMes = new SpinAdapterOpcionMesAnio(getApplicationContext(), android.R.layout.simple_spinner_item, mesanio);
                    dataAdapterMes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    sp_mes.setAdapter(dataAdapterMes );
                    sp_mes.setSelection(0);
                    // Clients are requested only after the month spinner has an adapter, so a
                    // month is always selectable when the listeners are added later.
                    loadData();
                }
            });
            return "";
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(String result) {

        }
    }
    // Arma la lista de los últimos 12 meses, empezando por el actual
    private void loadMes() {
        String mes = "";
        // Example: if c1 starts at month 3 of year Y, the entries are 3/Y, 2/Y, 1/Y, 12/(Y-1), and
        // so on down to 4/(Y-1).
        for (int i = 0; i < 12; i++) {
            String anio = String.valueOf(c1.get(Calendar.YEAR));
            mes = getMes()+" "+anio;
            // Calendar.MONTH is zero-based, hence the +1 to give human month numbers 1 to 12.
            String nroMes = String.valueOf(c1.get(Calendar.MONTH)+1);
            String nroAnio = String.valueOf(c1.get(Calendar.YEAR));
            mesanio.add(i, new MesAnio(mes, nroMes, nroAnio));
            // Adding -1 month rolls the year back when passing January, so the year fields stay
            // correct across the boundary.
            c1.add(Calendar.MONTH, - 1);
        }
        // Runs only once the list is complete, because the adapter is built straight from mesanio.
        new loadMesItemsTask().execute(new String[]{});
    }
    /**
     * Kept as a thin entry point so the month task only needs to trigger the client request.
     */
    private void loadData() {
        cargarDatos_cliente(getApplicationContext());
    }
    class loadClienteItemsTask extends AsyncTask<String , Integer , String > {
        public loadClienteItemsTask() {
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            // Id 0 is the marker cargarDatos_compras reads as "all clients". itemsClientes is
            // cleared before each refill, so one response adds this entry only once.
            itemsClientes.add(0,new Cliente(Long.valueOf(0),"Todos", "", "", "", "", "", "", "", ""));
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    SpinAdapterOpcionCliente dataAdapterCliente = new SpinAdapterOpcionCliente(getApplicationContext(), android.R.layout.simple_spinner_item, itemsClientes);
                    dataAdapterCliente.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    sp_cliente.setAdapter(dataAdapterCliente );
                    sp_cliente.setSelection(0);
                    // Listeners come last because both handlers call cargarDatos_compras, which
                    // casts the selected item of each spinner. Both spinners must already have
                    // adapters.
                    addListeners();
                }
            });
            return "";
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(String result) {

        }
    }

    private void addListeners() {

        // Any change of month or client re-queries the history with the current selection of both
        // spinners.
        sp_mes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                cargarDatos_compras(getApplicationContext());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                // user doesn't select anything
            }
        });
        sp_cliente.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                cargarDatos_compras(getApplicationContext());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                // user doesn't select anything
            }
        });

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Back always opens MainActivity as a new screen and closes this one, instead of returning to
     * whatever was below it on the stack.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent().setClass(this, MainActivity.class);
        startActivity(i);
        finish();
    }
    public void cargarDatos_cliente(final Context context){
        // The seller id is appended to the query string without URL encoding; the request is a
        // POST with no JSON body.
        String url =  "https://pedidos-api.example/app_gestion/obtener_clientes_vendedor.php?idvendedor="+ id_vendedor ;
        Log.d(TAG, url);
        JsonObjectRequest clienteJson = new JsonObjectRequest(Request.Method.POST, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        procesarRespuestaGetCliente(response,context);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // A failure is only logged. The client spinner stays empty and no
                        // listeners are attached, so no history is ever requested.
                        Log.d(TAG,"Clientes - Error Volley: " + volleyError.getMessage());
                    }
                }
        );
        VolleySingleton.getInstance(context).addToRequestQueue(clienteJson);
    }
    /**
     * A status of "1" rebuilds the client list and a status of "2" shows the server's message; any
     * other status does nothing. A JSONException partway through is only printed and the spinner
     * task is not run.
     */
    private Void procesarRespuestaGetCliente(JSONObject response, Context context) {
        try {
            // Estraer el estado
            String estado = response.getString("estado");
            switch (estado) {
                case "1":
                    // Obtener array "clientes" Json
                    itemsClientes.clear();
                    JSONArray json = response.getJSONArray("clientes");
                    // Parsear datos Json
                    for(int i=0;i<json.length();i++){
                        JSONObject jsonObj = json.getJSONObject(i);
                        Cliente cliente = new Cliente();
                        // The id arrives as a string and is parsed to a long, which is later
                        // turned back into text for the history request.
                        cliente.setId(Long.parseLong(jsonObj.getString("id")));
                        cliente.setNombre(jsonObj.getString("NOMBRE"));
                        cliente.setSaldocuenta(jsonObj.getString("SALDOCUENTA"));
                        cliente.setGanancia(jsonObj.getString("GANANCIA"));
                        itemsClientes.add(cliente);
                    }
                    // The spinner is rebuilt only after the whole array has parsed without error.
                    new loadClienteItemsTask().execute(new String[]{});
                    break;
                case "2":
                    // Mostrar mensaje informativo
                    Toast.makeText(context, response.getString("mensaje"), Toast.LENGTH_LONG).show();
                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


    public void cargarDatos_compras(final Context context){
        final String cliente = String.valueOf(((Cliente) sp_cliente.getSelectedItem()).getId());
        final String clienteSiNo;
        // clientesino is "1" when all clients are wanted and "0" when one specific client is
        // chosen.
        if(cliente.equals("0")){
             clienteSiNo = "1";
        }else{
             clienteSiNo = "0";
        }
        MesAnio mesAnio = (MesAnio) sp_mes.getSelectedItem();
        String nroMesAnio;
        // Pads the month to two digits and joins the year: month "3" with year "2024" becomes
        // "032024", while month "11" becomes "112024".
        if(Integer.parseInt(mesAnio.getMes())<10){
            nroMesAnio = "0" + mesAnio.getMes() + mesAnio.getAnio();
        }else{
            nroMesAnio = mesAnio.getMes() + mesAnio.getAnio();
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("cliente", cliente);
        params.put("clientesino", clienteSiNo);
        params.put("mes", nroMesAnio);
        params.put("vendedor", id_vendedor);

        // This JSON object is used only for logging; the request itself sends the parameters in
        // the URL.
        JSONObject jsonObject = new JSONObject(params);
        Log.d(TAG, jsonObject.toString());

        // Builds key=value pairs joined by '&', each part URL-encoded as UTF-8. HashMap iteration
        // order is not fixed, so the pairs may come out in any order.
        StringBuilder postData = new StringBuilder();
        try
            {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    postData.append(URLEncoder.encode(param.getKey(), "utf-8"));
                    postData.append('=');
                    postData.append(URLEncoder.encode(param.getValue(), "utf-8"));
                    postData.append('&');
                }

            }
        catch (UnsupportedEncodingException exception)
            {
                // The Java platform requires UTF-8 support, so this branch is not expected to run.
                throw new RuntimeException("Encoding not supported: " + "utf-8", exception);
            }

        // Quitar el '&' final
        postData.setLength(Math.max(postData.length() - 1, 0));
        String postDataString = postData.toString();


        // The encoded parameters travel in the query string of a POST whose body is null.
        String url =  "https://pedidos-api.example/app_gestion/obtener_compra_historial.php?" + postDataString ;
        Log.d(TAG, url);

        JsonObjectRequest compraJson = new JsonObjectRequest(Request.Method.POST, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        procesarRespuestaGetCompra(response,context);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // On failure the list and adapter keep whatever the previous load left in
                        // them.
                        Log.d(TAG,"Error Volley: " + volleyError.getMessage());
                    }
                }
        );
        VolleySingleton.getInstance(context).addToRequestQueue(compraJson);
    }
    private Void procesarRespuestaGetCompra(JSONObject response, Context context) {
        try {
            // Estraer el estado
            String estado = response.getString("estado");
            // The list is cleared before the status is checked, so a status of "2" redraws an
            // empty list. Any other status empties the list without redrawing.
            ventaList.clear();
            switch (estado) {
                case "1":
                    // Obtener array "compra" Json
                    JSONArray json = response.getJSONArray("compra");
                    // Parsear datos Json
                    for(int i=0;i<json.length();i++){
                        JSONObject jsonObj = json.getJSONObject(i);
                        Venta venta = new Venta();
                        venta.setId(Long.parseLong(jsonObj.getString("id")));
                        venta.setFecha(jsonObj.getString("fecha"));
                        venta.setTotal(jsonObj.getString("total"));
                        venta.setNombre(jsonObj.getString("nombre"));
                        venta.setMargen(jsonObj.getString("margen"));
                        venta.setLocalidad(jsonObj.getString("localidad"));
                        ventaList.add(venta);
                    }
                    // Redraws only after every row has parsed. A JSONException midway leaves a
                    // partly filled list and no redraw.
                    new loadVentasTask().execute(new String[]{});
                    break;
                case "2":
                    // Mostrar mensaje informativo
                    Toast.makeText(context, response.getString("mensaje"), Toast.LENGTH_LONG).show();
                    // Redraws with the now empty list, which also triggers the "No hay
                    // informacion" toast in loadVentasTask.
                    new loadVentasTask().execute(new String[]{});
                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button routes to onBackPressed, so it also goes to MainActivity.
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * Shows a blocking progress dialog, binds a new adapter over ventaList on the UI thread, and
     * dismisses the dialog in onPostExecute.
     */
    class loadVentasTask extends AsyncTask<String , Integer , String > {
        /**
         * Created in onPreExecute and dismissed in onPostExecute; both run on the main thread.
         */
        ProgressDialog progress;
        public loadVentasTask() {
        }

        @Override
        protected void onPreExecute() {
            progress = ProgressDialog.show(HistorialPedidosActivity.this, "Buscando ventas", "Por favor, espere..", true);
        }

        @Override
        protected String doInBackground(String... params) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {


                    // The adapter receives the shared ventaList, the ListView, and this activity.
                    dataAdapterVenta = new AdaptadorVentaHistorial(HistorialPedidosActivity.this, ventaList, listaItemsVenta, HistorialPedidosActivity.this);
                    listaItemsVenta.setAdapter(dataAdapterVenta);

                    // An empty result still gets an adapter, so rows from an earlier load
                    // disappear before the toast appears.
                    if (ventaList.size() <= 0) {

                        Toast.makeText(HistorialPedidosActivity.this,"No hay informacion cargada",Toast.LENGTH_SHORT).show();

                    }


                }
            });
            return "";
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(String result) {
            // Closes the dialog opened in onPreExecute, whether or not any rows were found.
            progress.dismiss();
        }
    }

}
