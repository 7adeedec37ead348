package com.lanrodor.hp.vendedor;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.itextpdf.text.DocumentException;
import com.lanrodor.hp.vendedor.R;
import com.lanrodor.hp.vendedor.adapter.spin.SpinAdapterOpcionCliente;
import com.lanrodor.hp.vendedor.adapter.spin.SpinAdapterOpcionProducto;
import com.lanrodor.hp.vendedor.entity.Cliente;
import com.lanrodor.hp.vendedor.entity.Producto;
import com.lanrodor.hp.vendedor.includes.VolleySingleton;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

public class NuevaFacturaActivity extends AppCompatActivity {

    final private static String TAG = NuevaFacturaActivity.class.getSimpleName();
    private JsonObjectRequest myRequest;
    private EditText comentario_general;
    private NuevaFacturaActivity activity;
    Boolean lb_error = false;

    private AutoCompleteTextView clienteAutoCompleteTextView, productoAutoCompleteTextView, productoFavoritoAutoCompleteTextView;
    private Spinner sp_cliente, sp_producto, sp_producto_favoritos;
    private Context context;
    private ArrayList<Cliente> itemsClientes = new ArrayList<>();
    private ArrayList<Producto> itemsProductos = new ArrayList<>();
    private ArrayList<Producto> itemsProductosFavoritos = new ArrayList<>();
    private Long idCompra;

    public void notificacion(Boolean impresion) {
        //Nombre cliente
        String cliente = "";
        //OBTENGO EL CLIENTE QUE SE VA A CARGAR LA COMPRA
        if (clienteAutoCompleteTextView.getVisibility() == View.VISIBLE) {
            cliente = clienteAutoCompleteTextView.getText().toString();
        } else {
            Cliente cli = (Cliente) sp_cliente.getSelectedItem();
            cliente = cli.getNombre();
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("titulo", this.getResources().getString(R.string.app_name));
        // The notification text is "Nro <idCompra> - <client>". If idCompra was never set, it
        // reads "Nro null - ...".
        params.put("texto", "Nro " + idCompra + " - " + cliente);

        JSONObject parameters = new JSONObject(params);

        StringBuilder postData = new StringBuilder();
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                // The parameters travel in the query string of a GET, so keys and values are
                // URL-encoded. A space in the client name becomes "+", and accented letters become
                // %XX bytes in UTF-8.
                postData.append(URLEncoder.encode(param.getKey(), "utf-8"));
                postData.append('=');
                postData.append(URLEncoder.encode(param.getValue(), "utf-8"));
                postData.append('&');
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run. It is
            // wrapped only because encode() declares a checked exception.
            throw new RuntimeException("Encoding not supported: utf-8", e);
        }
        // Every parameter pair is followed by '&', so this drops the last one; with no parameters
        // the length stays 0 and is never negative. Example: "id=7&mensaje=ok&" becomes
        // "id=7&mensaje=ok".
        postData.setLength(Math.max(postData.length() - 1, 0));

        Log.d(TAG, parameters.toString());
        String url = "https://gestion.example/app_gestion/enviar_notificacion_admin.php?" + postData;
        Log.d(TAG, url);

        JsonObjectRequest myRequest = new JsonObjectRequest(
                Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject respuesta) {
                        // On success the chain goes on to saveGanancia only while lb_error is
                        // still false. Any earlier failure in the same save stops it here.
                        procesarRespuestaNotificacion(respuesta, getApplicationContext(), impresion);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "error notificacion");
                        lb_error = true;
                        // A failed notification closes the save with "no" and a short reason
                        // string, instead of going on to the next step.
                        saveFinalizado("no", impresion, "error notificacion v");
                    }
                });

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(myRequest);
    }

    private void procesarRespuestaNotificacion(JSONObject response, Context context, Boolean impresion) {
        try {
            String estado = response.getString("estado");
            // Only states "1" and "2" are handled. Any other value, or a missing "estado" key,
            // ends the chain silently, and saveFinalizado is never called.
            switch (estado) {
                case "1":
                    if (lb_error == false) {
                        //aca llamar a ganancia
                        saveGanancia(impresion);
                    }
                    break;
                case "2":
                    lb_error = true;
                    saveFinalizado("no", impresion, "Error en Notificación");
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * This sends the general comment for the purchase idCompra. When the server confirms, the save
     * is finished with "si", unless an earlier step has already set lb_error.
     */
    private void saveComentario(Boolean impresion) {
        final String mensaje = comentario_general.getText().toString();

        HashMap<String, String> params = new HashMap<>();
        params.put("mensaje", mensaje);
        params.put("id", String.valueOf(idCompra));

        JSONObject parameters = new JSONObject(params);

        Log.d(TAG, parameters.toString());
        //CODIFICO LOS PARAMETROS PARA LA URL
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
        postData.setLength(Math.max(postData.length() - 1, 0));

        String url = "https://gestion.example/app_gestion/actualizar_mensaje.php?" + postData;

        Log.d(TAG, url);
        myRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        procesarRespuestaComentario(response, getApplicationContext(), impresion);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "comentario - Error Volley: " + error.getMessage());
                        lb_error = true;
                        saveFinalizado("no", impresion, "Error en comentario");
                    }
                }) {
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
        // This retry policy is set after the request is queued. It allows a 50 s timeout and up to
        // 5 retries, with the default backoff.
        myRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 5, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    private void procesarRespuestaComentario(JSONObject response, Context context, Boolean impresion) {
        try {
            String estado = response.getString("estado");
            // "mensaje" is read before the switch. If the key is missing, the JSONException skips
            // both branches, even when estado is "1".
            String mensaje = response.getString("mensaje");
            switch (estado) {
                case "1":
                    if (lb_error == false) {
                        Log.d(TAG, "Correcto - comentario");
                        saveFinalizado("si", impresion, "");
                    }
                    break;
                case "2":
                    Log.d(TAG, "comentario - Error: " + mensaje);
                    // Only the comment step shows the server's message to the user. The other
                    // failures only log it and pass a fixed reason to saveFinalizado.
                    Toast.makeText(context, mensaje, Toast.LENGTH_LONG).show();
                    lb_error = true;
                    saveFinalizado("no", impresion, "Error en comentario");
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    class loadProductoFavoritoItemsTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... args) {

            // This puts the placeholder "Producto" at index 0, so the spinner's default selection
            // is not a real product. Running the task again adds another placeholder.
            itemsProductosFavoritos.add(0, new Producto("0", "Producto", ""));

            // The list is filled on the background thread, but the adapters are built on the UI
            // thread, because views may only be touched there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SpinAdapterOpcionProducto adapter = new SpinAdapterOpcionProducto(activity, getApplicationContext(), R.layout.spinner_image, itemsProductosFavoritos);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    sp_producto_favoritos.setAdapter(adapter);

                    sp_producto_favoritos.setSelection(0);

                    // The suggestion list is built in the same order as the spinner list, so index
                    // i means the same product in both.
                    String[] items = new String[itemsProductosFavoritos.size()];
                    int i = 0;
                    for (Producto item : itemsProductosFavoritos) {
                        items[i] = item.getDescripcion();
                        i++;
                    }
                    ArrayAdapter<String> adapter1 = new ArrayAdapter<>(NuevaFacturaActivity.this, android.R.layout.simple_list_item_1, items);
                    productoFavoritoAutoCompleteTextView.setAdapter(adapter1);
                    // A threshold of 1 shows suggestions after the first typed character.
                    productoFavoritoAutoCompleteTextView.setThreshold(1);
                }
            });
            return "";
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(String result) {
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }
    }

    class loadProductoItemsTask extends AsyncTask<String, Integer, String> {

        private final Context context;

        public loadProductoItemsTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... args) {

            // This is the same placeholder rule as for the favourites: index 0 is "Producto" with
            // id "0", inserted on every run.
            itemsProductos.add(0, new Producto("0", "Producto", ""));

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SpinAdapterOpcionProducto adapter = new SpinAdapterOpcionProducto(activity, context.getApplicationContext(), R.layout.spinner_image, itemsProductos);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    sp_producto.setAdapter(adapter);

                    sp_producto.setSelection(0);

                    String[] items = new String[itemsProductos.size()];
                    int i = 0;
                    for (Producto item : itemsProductos) {
                        items[i] = item.getDescripcion();
                        i++;
                    }
                    ArrayAdapter<String> adapter1 = new ArrayAdapter<>(NuevaFacturaActivity.this, android.R.layout.simple_list_item_1, items);
                    productoAutoCompleteTextView.setAdapter(adapter1);
                    productoAutoCompleteTextView.setThreshold(1);
                }
            });
            return "";
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(String result) {
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }
    }

    class loadClienteItemsTask extends AsyncTask<String, Integer, String> {

        private final Context context;

        public loadClienteItemsTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... args) {

            // Client id 0 with the text "Ingrese un Cliente..." is the prompt entry at index 0. It
            // is also offered as an autocomplete suggestion.
            itemsClientes.add(0, new Cliente(0L, "Ingrese un Cliente...", "", "", "", "", "", "", "", ""));

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SpinAdapterOpcionCliente adapter = new SpinAdapterOpcionCliente(context.getApplicationContext(), android.R.layout.simple_spinner_item, itemsClientes);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    sp_cliente.setAdapter(adapter);

                    sp_cliente.setSelection(0);

                    String[] items = new String[itemsClientes.size()];
                    int i = 0;
                    for (Cliente item : itemsClientes) {
                        items[i] = item.getNombre();
                        i++;
                    }
                    ArrayAdapter<String> adapter1 = new ArrayAdapter<>(NuevaFacturaActivity.this, android.R.layout.simple_list_item_1, items);
                    clienteAutoCompleteTextView.setAdapter(adapter1);
                    clienteAutoCompleteTextView.setThreshold(1);
                    // Products load only after the client adapters are set. This runs on the UI
                    // thread, so the steps happen in order.
                    cargarDatos_producto(getApplicationContext());
                }
            });
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }
    }

    class printFacturaAsyncTask extends AsyncTask<String, Integer, String> {

        private final String nroFactura;
        ProgressDialog progress;

        private printFacturaAsyncTask(String nroFactura) {
            this.nroFactura = nroFactura;
        }

        @Override
        protected void onPreExecute() {
            // This dialog cannot be cancelled by the user (indeterminate). It is dismissed in
            // onPostExecute.
            progress = ProgressDialog.show(NuevaFacturaActivity.this, "Aviso", "Generando la factura. Por favor, espere..", true);
        }

        @Override
        protected String doInBackground(String... args) {

            // The balance is fetched on the background thread. The PDF is then built on the UI
            // thread with that value.
            String saldo = getSaldo();

            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        createPDF(nroFactura, saldo);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (DocumentException e) {
                        e.printStackTrace();
                    }
                }
            });
            // onPostExecute may run before the posted createPDF runnable has finished, because
            // runOnUiThread only queues the work. The dialog can therefore close before the PDF is
            // done.
            return saldo;
        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog is dismissed on every completion path, because exceptions from createPDF
            // are caught inside the runnable.
            progress.dismiss();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }
    }

}
