package com.lanrodor.hp.vendedor;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.lanrodor.hp.vendedor.entity.Cliente;
import com.lanrodor.hp.vendedor.entity.Compra;
import com.lanrodor.hp.vendedor.entity.ProductoCompra;
import com.lanrodor.hp.vendedor.includes.VolleySingleton;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NuevaFacturaActivity extends AppCompatActivity {

    private static final String TAG;
    private Spinner sp_cliente;
    private EditText margen;
    private ArrayList<Cliente> itemsClientes = new ArrayList<>();
    private ArrayList<ProductoCompra> productosCompra = new ArrayList<>();
    private ArrayList<Compra> maxcompra = new ArrayList<>();
    private NuevaFacturaActivity activity;
    private Long idCompra;
    String id_vendedor;
    private JsonObjectRequest myRequest;
    ProgressDialog progress1;

    // JSON CLIENTES
    private Void procesarRespuestaGetCliente(JSONObject response, Context context) {
        try {
            String estado = response.getString("estado");

            switch (estado) {
                case "1":   //EXITO
                    // The list is cleared first so that repeated loads replace the clients instead
                    // of adding to them.
                    itemsClientes.clear();
                    JSONArray json = response.getJSONArray("clientes");

                    for (int i = 0; i < json.length(); i++) {
                                JSONObject item = json.getJSONObject(i);
                                Cliente cliente = new Cliente();
                                cliente.setId(Long.parseLong(item.getString("id")));
                                cliente.setNombre(item.getString("NOMBRE"));
                                cliente.setSaldocuenta(item.getString("SALDOCUENTA"));
                                cliente.setGanancia(item.getString("GANANCIA"));
                                cliente.setListaprecio(item.getString("LISTAPRECIO"));
                        itemsClientes.add(cliente);
                    }
                    new loadClienteItemsTask(getBaseContext()).execute();
                    break;

                case "2": //FRACASO
                    // On estado "2", the server's message is shown as a toast. Any other estado
                    // value does nothing.
                    String mensaje = response.getString("mensaje");
                    Toast.makeText(context, mensaje, Toast.LENGTH_LONG).show();
                    break;

            }
        } catch (JSONException e) {
            e.printStackTrace();

        }

        return null;
    }

    // GUARDAR COMPRA
    Boolean lb_error = false;
    private String ls_cliente="";
    private Double precios=0.0;
// Renglon
    private Void saveCompraCliente(Boolean impresion) {
        lb_error=false;
        progress1 = ProgressDialog.show(this, "Guardando Factura",
                "Por favor, espere..", true);
        precios=0.0;
        // The purchase id comes from the first entry of maxcompra. If that list is empty, idCompra
        // keeps its previous value, which is null on a first run, and "null" is then sent as the
        // id.
        if (this.maxcompra.size() > 0 ) {
            idCompra = maxcompra.get(0).getId();
        }
        int a = 0;
        int fila = 0;
        // One request is queued per product line. Because the requests run asynchronously, the
        // loop finishes before any response arrives.
        while (a <= this.productosCompra.size() - 1) {
            // Prices arrive in a thousands-dot, decimal-comma format, so dots are dropped first
            // and the comma becomes the decimal point: "1.234,50" becomes "1234.50", which parses
            // to 1234.5. Swapping the two replaces in the other order would turn the comma into a
            // dot and then remove it.
            Double preciosinganancia = Double.parseDouble(productosCompra.get(a).getPreciosinganancia().replace(".","").replace(",","."));
            Double precio = Double.parseDouble(productosCompra.get(a).getPrecio().replace(".","").replace(",","."));
            // The invoice total adds the price without margin times the quantity. For example,
            // 1234.5 × 3 gives 3703.5. This same total is later sent as the purchase total and as
            // the amount added to the client's balance.
            precios=precios + (preciosinganancia * Double.parseDouble(productosCompra.get(a).getCantidad()));
            final Map<String, String> params = new HashMap<>();
            params.put("idcompra", String.valueOf(idCompra));
            params.put("productoid", productosCompra.get(a).getProductoid());
            params.put("cantidad", productosCompra.get(a).getCantidad());
            params.put("precio", String.valueOf(precio));
            params.put("preciosinganancia", String.valueOf(preciosinganancia));
            params.put("descuento", "0.00");
            params.put("cantidad_original", productosCompra.get(a).getCantidad());
            params.put("aplica_descuento", productosCompra.get(a).getCheck());
            params.put("renglon", productosCompra.get(a).getRenglon());
            params.put("costo_producto", productosCompra.get(a).getCosto_producto());
            params.put("comentario", productosCompra.get(a).getComentario());

            JSONObject jsonObject = new JSONObject(params);
            Log.d(TAG, jsonObject.toString());
            StringBuilder bodyBuilder = new StringBuilder();

            try {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    // Each key and value is URL-encoded as UTF-8 because the parameters travel in
                    // the query string, not in the body.
                    bodyBuilder.append(URLEncoder.encode(param.getKey(), "utf-8")).append('=').append(URLEncoder.encode(param.getValue(), "utf-8")).append('&');
                }
            } catch (UnsupportedEncodingException uee) {
                throw new RuntimeException("Encoding not supported: " + "utf-8", uee);
            }
            // Drops the trailing '&' left by the append loop, so "a=1&b=2&" becomes "a=1&b=2".
            // Math.max keeps the length at 0 when there are no parameters.
            bodyBuilder.setLength(Math.max(bodyBuilder.length() - 1, 0));
            String final_url = "https://distri.example/app_gestion/agregar_producto_compra_vendedor.php?" + bodyBuilder;

            Log.d(TAG, final_url);
            // request get
            myRequest = new JsonObjectRequest(
                    Request.Method.GET,
                    final_url,
                    null,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            procesarRespuesta(response, impresion);

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d(TAG, "Producto compra - Error Volley: " + error.getMessage());
                            lb_error = true;
                            saveFinalizado("no",impresion,"Error en producto compra - v");
                        }
                    }
            ) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();


                    // The Content-Type header is JSON even though the data travels in the query
                    // string, and the request carries no body.
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    return headers;
                }

                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }

            };
            // add it to the RequestQueue
            VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(myRequest);
            // Up to 5 retries with a 50-second timeout apply to each request. The retry policy is
            // set after the request is enqueued, on the same object.
            myRequest.setRetryPolicy(new DefaultRetryPolicy(
                    50000,
                    5,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // After the loop, fila holds the index of the last line, so fila + 1 equals the list
            // size whenever at least one line was processed. With an empty list, fila stays 0, the
            // check fails, and the chain stops here.
            fila = a;
            a++;
        }
        if (!lb_error) {
            if (fila + 1 == this.productosCompra.size()) {
                saveCompra(impresion);
            }
        }
        return null;
    }

    /**
     * Handles the response for a single line. Only estado "2" marks the save as failed and
     * finishes it. Any other value, or a response that fails to parse, is ignored.
     */
    private void procesarRespuesta(JSONObject response,Boolean impresion) {
        try {
            String estado = response.getString("estado");
            switch (estado) {
                case "1":   //EXITO
                    break;
                case "2": //FRACASO
                    lb_error = true;
                    saveFinalizado("no",impresion,"Error en producto");
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // GUARDAR COMPRA
    private Void saveCompra(final boolean impresion) {
        final Spinner cliente = sp_cliente;
        Object clienteSeleccionado = cliente.getSelectedItem();
        String json = new Gson().toJson(clienteSeleccionado);
        JsonElement element= new JsonParser().parse(json);
        if (element.isJsonNull()) {
        }else{
            ls_cliente = element.getAsJsonObject().get("id").getAsString();
            String ls_saldocuenta = element.getAsJsonObject().get("saldocuenta").getAsString();

            final Map<String, String> params = new HashMap<>();
            params.put("id", String.valueOf(idCompra));
            // precios is the total accumulated while the lines were being sent, so this method
            // must run after saveCompraCliente.
            params.put("total", String.valueOf(precios));

            params.put("idproveedor", ls_cliente);
            params.put("pagado", "no");
            params.put("tipo", "1");
            params.put("comprobante", "2");
            params.put("idvendedor",id_vendedor);
            params.put("margen", margen.getText().toString());
            params.put("saldo", ls_saldocuenta);
            JSONObject jsonObject = new JSONObject(params);
            Log.d(TAG, jsonObject.toString());
            StringBuilder bodyBuilder = new StringBuilder();

            try {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    bodyBuilder.append(URLEncoder.encode(param.getKey(), "utf-8")).append('=').append(URLEncoder.encode(param.getValue(), "utf-8")).append('&');
                }
            } catch (UnsupportedEncodingException uee) {
                throw new RuntimeException("Encoding not supported: " + "utf-8", uee);
            }
            bodyBuilder.setLength(Math.max(bodyBuilder.length() - 1, 0));

            String final_url = "https://distri.example/app_gestion/agregar_compras.php?" + bodyBuilder;

            Log.d(TAG, final_url);
            // request post
            myRequest = new JsonObjectRequest(
                    Request.Method.POST,
                    final_url,
                    null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            procesarRespuestaCompra(response, getApplicationContext(),impresion);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d(TAG, "Compra - Error Volley: " + error.getMessage());
                            lb_error=true;
                            saveFinalizado("no",impresion,"error en Compra v");
                        }
                    }
            ) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();

                    headers.put("Content-Type", "application/json; charset=utf-8");
                    return headers;
                }

                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }

            };
            // add it to the RequestQueue
            VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(myRequest);
            myRequest.setRetryPolicy(new DefaultRetryPolicy(
                    50000,
                    5,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        }
        return null;
    }

    /**
     * Moves on to the balance update only if none of the line requests reported an error before
     * this response arrived.
     */
    private void procesarRespuestaCompra(JSONObject response, Context context, boolean impresion) {
        try {
            String estado = response.getString("estado");
            String mensaje = response.getString("mensaje");

            switch (estado) {
                case "1":   //EXITO
                if(lb_error==false){
                    saveSaldo(impresion);
                }
                    break;
                case "2": //FRACASO
                    lb_error=true;
                    saveFinalizado("no",impresion,"Error en Compra");
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Lowers the stock once for each product line. The counting after the loop mirrors
     * saveCompraCliente: fila + 1 equals the size when the list is not empty.
     */
    private Void saveStock(Boolean impresion){
        int fila=0;
        int a = 0;
        while(a<= this.productosCompra.size()-1) {
            final Map<String, String> params = new HashMap<>();
            params.put("id", productosCompra.get(a).getProductoid());
            params.put("cantidad", productosCompra.get(a).getCantidad());

            JSONObject jsonObject = new JSONObject(params);
            Log.d(TAG, jsonObject.toString());
            StringBuilder bodyBuilder = new StringBuilder();

            try {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    bodyBuilder.append(URLEncoder.encode(param.getKey(), "utf-8")).append('=').append(URLEncoder.encode(param.getValue(), "utf-8")).append('&');
                }
            } catch (UnsupportedEncodingException uee) {
                throw new RuntimeException("Encoding not supported: " + "utf-8", uee);
            }
            bodyBuilder.setLength(Math.max(bodyBuilder.length() - 1, 0));
            String final_url = "https://distri.example/app_gestion/baja_stock.php?" + bodyBuilder;

            Log.d(TAG, final_url);
            // request post

            myRequest = new JsonObjectRequest(
                    Request.Method.POST,
                    final_url,
                    null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            procesarRespuestaStock(response, impresion);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d(TAG, "Baja stock - Error Volley: " + error.getMessage());
                            lb_error=true;
                            saveFinalizado("no",impresion,"Error en Stock v");
                        }
                    }
            ) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();

                    headers.put("Content-Type", "application/json; charset=utf-8");
                    return headers;
                }

                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }
            };
            // add it to the RequestQueue
            VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(myRequest);
            myRequest.setRetryPolicy(new DefaultRetryPolicy(
                    50000,
                    5,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            fila=a;
            a++;
        }
        if(lb_error==false) {
            fila++;
            if (fila == this.productosCompra.size()) {
                saveMovimientoStock(impresion);
            }
        }
        return null;
    }
    private void procesarRespuestaStock(JSONObject response,boolean impresion){
        try {
            String estado = response.getString("estado");
            String mensaje = response.getString("mensaje");

            switch (estado) {
                case "1":   //EXITO
                    break;
                case "2": //FRACASO

                    lb_error=true;
                    saveFinalizado("no",impresion,"Error en Stock");
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Records one stock movement for each line whose descuenta_stock is "1". Lines with any other
     * value are skipped but are still counted toward the check that starts the commission step.
     */
    private Void saveMovimientoStock(final Boolean impresion) {
        int fila=0;
        int a=0;
        while(a<=this.productosCompra.size()-1) {
            if(productosCompra.get(a).getDescuenta_stock().equals("1")){
                Integer cantidad = Integer.parseInt(productosCompra.get(a).getCantidad());
                Integer stockactual;
                // A missing units-per-box value, given either as Java null or as the text "null",
                // is treated as 1. This keeps the divisions below from dividing by zero.
                if(productosCompra.get(a).getUnidadporcaja()==null || productosCompra.get(a).getUnidadporcaja().equals("null")){
                    stockactual=1;
                }
                else {
                    stockactual = Integer.parseInt(productosCompra.get(a).getUnidadporcaja());
                }
                Integer cantidad_caja = 0;
                Integer cantidad_unidad = 0;
                // Splits the quantity into boxes and loose units, written as "boxes-units". With
                // 12 units per box: a quantity of 12 gives "1-0", a quantity of 5 gives "0-5", and
                // a quantity of 30 gives 2 boxes and 6 units, so "2-6".
                if(stockactual==cantidad){
                    cantidad_caja=1;
                } else if (stockactual > cantidad){
                    cantidad_unidad = Integer.parseInt(String.valueOf(cantidad));
                }else {
                    cantidad_caja = Integer.parseInt(String.valueOf(cantidad / stockactual));
                    cantidad_unidad = Integer.parseInt(String.valueOf(cantidad - (cantidad_caja * stockactual)));
                }
                String movimiento = cantidad_caja + "-" + cantidad_unidad;
                Integer stock = Integer.parseInt(productosCompra.get(a).getStock_actual());
                // The remaining stock is the current stock minus the quantity sold. For example,
                // 50 - 30 = 20. This can be negative when the sale exceeds the stock.
                Integer resta = Integer.valueOf(stock) - cantidad;
                Integer stock_caja = 0;
                Integer stock_unidad = 0;
                // Splits the remaining stock the same way as the quantity. With 12 per box, a
                // remainder of 20 gives "1-8".
                if(stockactual==resta){
                    stock_caja=1;
                }else if (stockactual > resta){
                    stock_unidad = Integer.parseInt(String.valueOf(resta));
                }else {
                    stock_caja = Integer.parseInt(String.valueOf(resta / stockactual));
                    stock_unidad = Integer.parseInt(String.valueOf(resta - (stock_caja * stockactual)));
                }
                String stock_caja_unidad = stock_caja + "-" + stock_unidad;

                final Map<String, String> params = new HashMap<>();
                params.put("productoid", productosCompra.get(a).getProductoid());
                params.put("compraid", String.valueOf(idCompra));
                params.put("tipo", "2");
                Object clienteSeleccionado = sp_cliente.getSelectedItem();
                // A direct cast is used here, unlike the Gson read in saveCompra, so the spinner
                // items must be Cliente objects.
                Cliente cliente = (Cliente) clienteSeleccionado;
                params.put("proveedor_cliente", cliente.getNombre());
                params.put("cantidad", productosCompra.get(a).getCantidad());
                params.put("stock", String.valueOf(resta));
                params.put("cantidad_caja_unidad", movimiento);
                params.put("stock_caja_unidad", stock_caja_unidad);

                JSONObject jsonObject = new JSONObject(params);
                Log.d(TAG, jsonObject.toString());
                StringBuilder bodyBuilder = new StringBuilder();

                try {
                    for (Map.Entry<String, String> param : params.entrySet()) {
                        bodyBuilder.append(URLEncoder.encode(param.getKey(), "utf-8")).append('=').append(URLEncoder.encode(param.getValue(), "utf-8")).append('&');
                    }
                } catch (UnsupportedEncodingException uee) {
                    throw new RuntimeException("Encoding not supported: " + "utf-8", uee);
                }
                bodyBuilder.setLength(Math.max(bodyBuilder.length() - 1, 0));
                String final_url = "https://distri.example/app_gestion/agregar_movimientos_stock.php?" + bodyBuilder;

                // request post
                myRequest = new JsonObjectRequest(
                        Request.Method.POST,
                        final_url,
                        null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                procesarRespuestaMovimientoStock(response, impresion);
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.d(TAG, "Error al guardar el stock: " + error.getMessage());
                                // A failure on this request finishes the save but does not set
                                // lb_error.
                                saveFinalizado("no",impresion,"Error al guardar el stock");
                            }
                        }
                ) {
                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/json; charset=utf-8");
                        return headers;
                    }

                    public String getBodyContentType() {
                        return "application/json; charset=utf-8";
                    }
                };
                // add it to the RequestQueue
                VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(myRequest);
                myRequest.setRetryPolicy(new DefaultRetryPolicy(
                        50000,
                        5,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            }
            fila = a;
            a++;
        }
        if(lb_error==false) {
            fila++;
            if (fila == this.productosCompra.size()) {
                savecomision(impresion);
            }
        }
        return null;
    }

    /**
     * On estado "2", the message sent by the server is shown to the user instead of a fixed text.
     */
    private void procesarRespuestaMovimientoStock(JSONObject response,Boolean impresion) {
        try {
            String estado = response.getString("estado");
            switch (estado) {
                case "1":   //EXITO
                    break;
                case "2": //FRACASO
                    String mensaje = response.getString("mensaje");
                    lb_error=true;
                    saveFinalizado("no",impresion,mensaje);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Adds the invoice total to the client's balance, using the client id stored by saveCompra.
     * Because of that dependency, this step has to run after the purchase response.
     */
    private Void saveSaldo(final Boolean impresion) {
        final Map<String, String> params = new HashMap<>();
        params.put("id", ls_cliente);
        params.put("saldocuenta", String.valueOf(precios));

        JSONObject jsonObject = new JSONObject(params);
        Log.d(TAG, jsonObject.toString());
        StringBuilder bodyBuilder = new StringBuilder();

        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                bodyBuilder.append(URLEncoder.encode(param.getKey(), "utf-8")).append('=').append(URLEncoder.encode(param.getValue(), "utf-8")).append('&');
            }
        } catch (UnsupportedEncodingException uee) {
            throw new RuntimeException("Encoding not supported: " + "utf-8", uee);
        }
        bodyBuilder.setLength(Math.max(bodyBuilder.length() - 1, 0));

        String final_url = "https://distri.example/app_gestion/suma_saldo.php?" + bodyBuilder;

        Log.d(TAG, final_url);
        // request post

        myRequest = new JsonObjectRequest(
                Request.Method.POST,
                final_url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        procesarRespuestaSaldo(response, getApplicationContext(), impresion);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "Saldo - Error Volley: " + error.getMessage());
                        lb_error=true;
                        saveFinalizado("no",impresion,"Error en Saldo v");
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();

                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }

            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

        };
        // add it to the RequestQueue
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(myRequest);
        myRequest.setRetryPolicy(new DefaultRetryPolicy(
                50000,
                5,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        return null;
    }
    private void procesarRespuestaSaldo(JSONObject response, Context context,boolean impresion) {
        try {
            String estado = response.getString("estado");
            String mensaje = response.getString("mensaje");
            switch (estado) {
                case "1":   //EXITO
                    // Stock is lowered only after the balance update succeeds and no earlier step
                    // has reported an error.
                    if(lb_error==false){
                        saveStock(impresion);
                    }
                    break;
                case "2": //FRACASO
                    lb_error=true;
                    saveFinalizado("no",impresion,"Error en Saldo");
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
