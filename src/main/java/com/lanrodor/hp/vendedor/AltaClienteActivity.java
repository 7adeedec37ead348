/*
 * Shows a form for registering a new customer, fills its two selectors from the server, and posts
 * the completed form back to the server. On creation it reads the calling screen and the seller id
 * and applies the saved background. loadData then starts two Volley requests, and their replies
 * refill itemsLocalidades and itemsListasPrecio. Each refilled list goes to a small AsyncTask that
 * prepends a placeholder entry and binds its spinner on the UI thread. The save button runs
 * validarCampos and, if it passes, saveCliente sends the fields as a form-encoded POST;
 * procesarRespuesta reads the reply's estado and either returns to the calling screen or shows the
 * server's message.
 */
package com.lanrodor.hp.vendedor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanrodor.hp.vendedor.adapter.spin.SpinAdapterOpcionListaPrecio;
import com.lanrodor.hp.vendedor.adapter.spin.SpinAdapterOpcionLocalidad;
import com.lanrodor.hp.vendedor.entity.ListaPrecio;
import com.lanrodor.hp.vendedor.entity.Localidad;
import com.lanrodor.hp.vendedor.includes.VolleySingleton;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AltaClienteActivity extends AppCompatActivity {

    private static final String TAG = AltaClienteActivity.class.getSimpleName();
    private RelativeLayout relativeLayout;
    /**
     * Holds the save request built in saveCliente; it is replaced on every save attempt.
     */
    private JsonObjectRequest myRequest;
    /**
     * Seller id sent with each new customer, read from the default shared preferences in onCreate;
     * it is "0" when none is stored.
     */
    private String id_vendedor;
    /**
     * Name of the calling screen, taken from the intent's "screen" extra; only "nuevafactura" and
     * "listacliente" lead anywhere on back or after a successful save.
     */
    private String screen;

    private EditText nombrecliente;
    private EditText direccion;
    private EditText cuit;
    private EditText telefono;
    private EditText celular;
    private EditText ganancia;
    private EditText usuario;
    private EditText contrasenia;

    /**
     * Filled from the server replies and then given a placeholder with id 0 at index 0, so spinner
     * position 0 never holds a real locality or price list.
     */
    private ArrayList<Localidad> itemsLocalidades;
    private ArrayList<ListaPrecio> itemsListasPrecio;

    private Spinner sp_localidad;
    private Spinner sp_lista;

    private Button btn_save;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_alta_clientes);

        screen = getIntent().getStringExtra("screen");

        nombrecliente = (EditText) findViewById(R.id.nombrecliente);
        direccion = (EditText) findViewById(R.id.direccion);
        cuit = (EditText) findViewById(R.id.cuit);
        telefono = (EditText) findViewById(R.id.telefono);
        celular = (EditText) findViewById(R.id.celular);
        ganancia = (EditText) findViewById(R.id.ganancia);
        usuario = (EditText) findViewById(R.id.usuario);
        contrasenia = (EditText) findViewById(R.id.clave);
        sp_localidad = (Spinner)findViewById(R.id.sp_localidad);
        sp_lista = (Spinner)findViewById(R.id.sp_lista);
        btn_save = (Button) findViewById(R.id.btn_save);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        id_vendedor = preferences.getString("id_vendedor","0");

        itemsLocalidades = new ArrayList<Localidad>();
        itemsListasPrecio = new ArrayList<ListaPrecio>();

        relativeLayout = (RelativeLayout) findViewById(R.id.activityRoot);
        // An empty or unrecognised value matches no case, which leaves the background defined by
        // the layout.
        String fondo = preferences.getString("fondo", "");
        switch (fondo) {
            case "fondoverde":
                relativeLayout.setBackgroundResource(R.drawable.fondo_verde);
                break;
            case "fondoestrella":
                relativeLayout.setBackgroundResource(R.drawable.estrellas);
                break;
            case "fondocristales":
                relativeLayout.setBackgroundResource(R.drawable.cristales);
                break;
            case "fondoladrillos":
                relativeLayout.setBackgroundResource(R.drawable.ladrillos);
                break;
            case "fondorayado":
                relativeLayout.setBackgroundResource(R.drawable.fondo_rayado);
                break;
            case "fondoazul":
                relativeLayout.setBackgroundResource(R.drawable.azul);
                break;
            case "negroazul":
                relativeLayout.setBackgroundResource(R.drawable.negro_azul);
                break;
            case "negrogris":
                relativeLayout.setBackgroundResource(R.drawable.negro_gris);
                break;
            case "hojasazul":
                relativeLayout.setBackgroundResource(R.drawable.hojas_azul);
                break;
            case "ladrillosazul":
                relativeLayout.setBackgroundResource(R.drawable.ladrillo_azul);
                break;
            case "liquidoazul":
                relativeLayout.setBackgroundResource(R.drawable.liquido_azul);
                break;
            case "liquidorojo":
                relativeLayout.setBackgroundResource(R.drawable.liquido_rojo);
                break;
            case "texturaazul":
                relativeLayout.setBackgroundResource(R.drawable.textura_azul);
                break;
            case "vidrioazul":
                relativeLayout.setBackgroundResource(R.drawable.vidrio_azul);
                break;
            case "rayosrojo":
                relativeLayout.setBackgroundResource(R.drawable.rayos);
                break;
            case "telanegra":
                relativeLayout.setBackgroundResource(R.drawable.tela_negra);
                break;
            case "telarania":
                relativeLayout.setBackgroundResource(R.drawable.teralania);
                break;
            case "fondonegro":
                relativeLayout.setBackgroundResource(R.drawable.fondonegro);
                break;
        }


        // The listeners are attached while the loads are still in flight, so the button can be
        // pressed before the spinners are filled.
        loadData();
        addListeners();

    }

    private void loadData() {
        // The task's background step only posts both requests to the UI thread; the network work
        // runs in Volley's queue, so loadData returns before any data arrives.
        loadClienteTask task = new loadClienteTask(this.getBaseContext());
        task.execute(new String[]{});
    }

    private void addListeners()  {

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(validarCampos() == true) {
                    saveCliente();
                }
            }
        });

    }

    /**
     * Checks run in order and stop at the first failure, so only one message is shown; only the
     * name and the two selectors are required, and the other fields may be empty.
     */
    private boolean validarCampos() {


        if (nombrecliente.getText().toString().equals("")) {
            Toast.makeText(getApplicationContext(), "Debe completar el nombre", Toast.LENGTH_LONG).show();
            return false;
        };

        // Position 0 is the placeholder, and -1 means the spinner has no adapter yet because the
        // server reply has not arrived, so both are rejected.
        if (sp_localidad.getSelectedItemPosition() <= 0) {
            Toast.makeText(getApplicationContext(), "Debe seleccionar una localidad", Toast.LENGTH_SHORT).show();
            return false;
        };

        if (sp_lista.getSelectedItemPosition() <= 0) {
            Toast.makeText(getApplicationContext(), "Debe seleccionar una lista", Toast.LENGTH_SHORT).show();
            return false;
        };

        return true;
    }



    /**
     * Parses a plain numeric reply: after newlines are removed, a reply of 15 followed by a
     * newline becomes 15 and counts as success, while 0 or a negative number shows the error
     * toast; text that is not a whole number makes Long.valueOf throw NumberFormatException.
     */
    public void saveFinalizado(String result) {

        result = result.replace("\n", "");
        long code = Long.valueOf(result);

        if (code > 0) {

            Toast.makeText(getApplicationContext(), "Cliente guardado correctamente.", Toast.LENGTH_LONG).show();

            Intent intent = new Intent();
            // Success here always goes to the customer list, whatever the screen extra says.
            startActivity(intent.setClass(this, ListaClienteActivity.class));

            finish();

        } else {
            Toast.makeText(getApplicationContext(), "Error guardando cliente.", Toast.LENGTH_LONG).show();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * super is not called, so for any screen value other than the two handled ones the back key
     * leaves the activity open.
     */
    @Override
    public void onBackPressed() {

        if (screen.equals("nuevafactura")){

            Intent intent = new Intent();
            startActivity(intent.setClass(this, NuevaFacturaActivity.class));
            finish();

        }else if (screen.equals("listacliente")){

            Intent intent = new Intent();
            startActivity(intent.setClass(this, ListaClienteActivity.class));

            finish();

        }

    }

    class loadClienteTask extends AsyncTask<String, Integer, String>   {

        private final Context context;

        public loadClienteTask(Context context) {
            this.context = context;
        }

        protected void onPreExecute() {

        }

        /**
         * Both request methods run on the UI thread through runOnUiThread, and their replies also
         * arrive there, because Volley delivers callbacks on the main thread.
         */
        protected String doInBackground(final String... url)  {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cargarDatos_localidad(getApplicationContext());
                    cargarDatos_lista(getApplicationContext());
                }
            });

            return "";

        }

        protected void onPostExecute(String result) {

        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

    }

    /**
     * Started after itemsLocalidades has been refilled from the reply; it adds the placeholder and
     * binds the list to sp_localidad.
     */
    class loadLocalidadItemsTask extends AsyncTask<String, Integer, String> {

        protected void onPreExecute() {

        }

        protected String doInBackground(final String... url)  {

            // The placeholder is prepended after the server items are added, so two localities
            // from the server give a three-entry spinner: "Localidad" with id 0 at position 0,
            // then the two real ones.
            itemsLocalidades.add(0, new Localidad(Long.valueOf(0), "Localidad"));

            // The adapter is built and set on the UI thread because views may only be touched
            // there; selecting 0 shows the placeholder, so the user must make a choice.
            AltaClienteActivity.this.runOnUiThread(new Runnable() {
                public void run() {

                    SpinAdapterOpcionLocalidad spAdapter = new SpinAdapterOpcionLocalidad(getApplicationContext(),  android.R.layout.simple_spinner_item,  itemsLocalidades);
                    spAdapter.setDropDownViewResource (android.R.layout.simple_spinner_dropdown_item);
                    sp_localidad.setAdapter(spAdapter);

                    sp_localidad.setSelection(0);

                }
            });

            return "";

        }

        protected void onPostExecute(String result) {

        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }
    }

    /**
     * Same steps as loadLocalidadItemsTask, applied to itemsListasPrecio and sp_lista with "Lista"
     * as the placeholder.
     */
    class loadListaPrecioItemsTask extends AsyncTask<String, Integer, String> {

        protected void onPreExecute() {

        }

        protected String doInBackground(final String... url)  {

            itemsListasPrecio.add(0, new ListaPrecio(Long.valueOf(0), "Lista"));

            AltaClienteActivity.this.runOnUiThread(new Runnable() {
                public void run() {

                    SpinAdapterOpcionListaPrecio spAdapter = new SpinAdapterOpcionListaPrecio(getApplicationContext(),  android.R.layout.simple_spinner_item,  itemsListasPrecio);
                    spAdapter.setDropDownViewResource (android.R.layout.simple_spinner_dropdown_item);
                    sp_lista.setAdapter(spAdapter);

                    sp_lista.setSelection(0);

                }
            });

            return "";

        }

        protected void onPostExecute(String result) {

        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }
    }

    /**
     * Asks the server for the localities with a body-less POST; only a successful reply goes on to
     * procesarRespuestaGetLocalidad, while a network or HTTP error is just logged and leaves the
     * spinner as it was.
     */
    public void cargarDatos_localidad(final Context context) {

        String url = "https://servidor.example/app_gestion/obtener_localidad.php";
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, null, //utilizamos el POST
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        procesarRespuestaGetLocalidad(response, context);//procesamos la respuesta del Servidor para extraer los datos en Formato JSON
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "Error Volley: " + error.getMessage());
            }
        });

        VolleySingleton.getInstance(context).addToRequestQueue(request);
    }

    /**
     * Reads the estado field: "1" carries the localidad array, "2" carries a mensaje shown as a
     * toast, and any other value does nothing.
     */
    private Void procesarRespuestaGetLocalidad(JSONObject response, Context context) {

        try {

            String estado = response.getString("estado");

            switch (estado) {

                case "1":
                    JSONArray listaDatos = response.getJSONArray("localidad");

                    // Clearing first keeps a repeated reply from appending a second copy of the
                    // list, and it also removes the old placeholder before the new one is added.
                    itemsLocalidades.clear();

                    for (int i = 0; i < listaDatos.length(); i++) {
                        JSONObject objetoActual = listaDatos.getJSONObject(i);

                        Localidad localidad = new Localidad();
                        // Each ID arrives as a string and is parsed to a long, so "12" becomes
                        // 12L.
                        localidad.setId(Long.parseLong(objetoActual.getString("ID")));
                        localidad.setNombre(objetoActual.getString("NOMBRE"));

                        itemsLocalidades.add(localidad);

                    }

                    // A missing ID or NOMBRE key throws JSONException before this point, so the
                    // spinner is then left unbound even though the list has already been cleared.
                    loadLocalidadItemsTask task = new loadLocalidadItemsTask();
                    task.execute(new String[]{});

                    break;

                case "2":

                    String msj = response.getString("mensaje");
                    Toast.makeText(context, msj,Toast.LENGTH_LONG).show();

                    break;


            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Mirror of cargarDatos_localidad for the price lists; a successful reply is handled by
     * procesarRespuestaGetLista.
     */
    public void cargarDatos_lista(final Context context) {

        String url = "https://servidor.example/app_gestion/obtener_lista_precio.php";
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, null, //utilizamos el POST
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        procesarRespuestaGetLista(response, context);//procesamos la respuesta del Servidor para extraer los datos en Formato JSON
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "Error Volley: " + error.getMessage());
            }
        });

        VolleySingleton.getInstance(context).addToRequestQueue(request);
    }

    /**
     * Same handling as procesarRespuestaGetLocalidad, reading the listaprecio array into
     * itemsListasPrecio and then starting loadListaPrecioItemsTask.
     */
    private Void procesarRespuestaGetLista(JSONObject response, Context context) {

        try {

            String estado = response.getString("estado");

            switch (estado) {

                case "1":
                    JSONArray listaDatos = response.getJSONArray("listaprecio");

                    itemsListasPrecio.clear();

                    for (int i = 0; i < listaDatos.length(); i++) {
                        JSONObject objetoActual = listaDatos.getJSONObject(i);

                        ListaPrecio lista = new ListaPrecio();
                        lista.setId(Long.parseLong(objetoActual.getString("ID")));
                        lista.setNombre(objetoActual.getString("NOMBRE"));

                        itemsListasPrecio.add(lista);

                    }

                    loadListaPrecioItemsTask task = new loadListaPrecioItemsTask();
                    task.execute(new String[]{});

                    break;

                case "2":

                    String msj = response.getString("mensaje");
                    Toast.makeText(context, msj,Toast.LENGTH_LONG).show();

                    break;


            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Gathers every field into a map, logs it without the password, form-encodes it and posts it;
     * the reply goes to procesarRespuesta.
     */
    private void saveCliente() {

        Map<String, String> params = new HashMap<String, String>();

        params.put("nombre", nombrecliente.getText().toString());
        // The casts rely on validarCampos having ruled out positions 0 and -1, so the selected
        // item is a real Localidad or ListaPrecio with a server id.
        params.put("localidad", ((Localidad)sp_localidad.getSelectedItem()).getId().toString());
        params.put("direccion", direccion.getText().toString());
        params.put("cuit", cuit.getText().toString());
        params.put("telefono", telefono.getText().toString());
        params.put("celular", celular.getText().toString());
        params.put("listaprecio", ((ListaPrecio)sp_lista.getSelectedItem()).getId().toString());

        // New customers are always sent as enabled, with a zero account balance.
        params.put("habilitado", "1");

        params.put("saldocuenta", "0.00");

        params.put("vendedor", id_vendedor);

        params.put("ganancia", ganancia.getText().toString());
        params.put("usuario", usuario.getText().toString());
        params.put("contrasenia", contrasenia.getText().toString());

        JSONObject js = new JSONObject(params);
        // the password is kept out of the log
        js.remove("contrasenia");
        Log.d(TAG, js.toString());

        String encodedParams = "";
        StringBuilder sbPost = new StringBuilder();
        try {
            // HashMap iteration order is not fixed, so the pairs come out in any order and the
            // server must look them up by name; each key and value is URL-encoded, so nombre "Casa
            // Central" gives nombre=Casa+Central&.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                sbPost.append(URLEncoder.encode(entry.getKey(), "utf-8")).append('=').append(URLEncoder.encode(entry.getValue(), "utf-8")).append('&');
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Encoding not supported: " + "utf-8", e);

        }

        int postBodyLength = sbPost.length();
        // Drops the trailing '&' left by the loop; Math.max keeps the length at 0 if the builder
        // is empty.
        int maxLength = Math.max(postBodyLength - 1, 0);
        sbPost.setLength(maxLength);
        encodedParams = sbPost.toString();

        // The fields, the password among them, travel in the body of a POST, not in the address.
        final String cuerpo = encodedParams;
        String url = "https://servidor.example/app_gestion/agregar_cliente.php";
        // The null JSON body of JsonObjectRequest is replaced through the overrides below, so the
        // server receives a form-encoded body while the reply is still parsed as JSON.
        myRequest = new JsonObjectRequest(Request.Method.POST, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        procesarRespuesta(response, getApplicationContext());//procesamos la respuesta del Servidor para extraer los datos en Formato JSON
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "Error Volley: " + error.getMessage());
            }
        }) {

            // Content-Type is set both as a header and through getBodyContentType, with the same
            // form-encoded value in each.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                return headers;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                return cuerpo.getBytes(StandardCharsets.UTF_8);
            }
        };

        VolleySingleton.getInstance(this.getApplicationContext()).addToRequestQueue(myRequest);

        // Gives each attempt a 50000 ms timeout and allows up to 5 retries, scaled by Volley's
        // default backoff multiplier.
        myRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 5, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Both estado and mensaje must be present; if either is missing, the JSONException is caught
     * and printed, and the form stays open with no message.
     */
    private void procesarRespuesta(JSONObject response, Context context) {

        try {

            String estado = response.getString("estado");
            String mensaje = response.getString("mensaje");


            Intent intent = null;
            switch (estado) {
                case "1":
                    Toast.makeText(context, mensaje,Toast.LENGTH_LONG).show();

                    // On success the screen extra picks the destination, as in onBackPressed, and
                    // this activity is finished so the back key does not return to the filled
                    // form.
                    if (screen.equals("nuevafactura")){

                        intent = new Intent().setClass(this, NuevaFacturaActivity.class);


                    }else if (screen.equals("listacliente")){

                        intent = new Intent().setClass(this, ListaClienteActivity.class);

                    }

                    startActivity(intent);

                    finish();

                    break;

                // On estado "2" only the server's message is shown, and the form stays open so the
                // entries can be corrected; other estado values do nothing.
                case "2":
                    Toast.makeText(context, mensaje,Toast.LENGTH_LONG).show();

                    break;

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow goes through onBackPressed, so it follows the same screen-based
        // navigation.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
