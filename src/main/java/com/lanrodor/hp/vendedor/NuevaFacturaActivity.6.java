package com.lanrodor.hp.vendedor;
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
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanrodor.hp.vendedor.entity.Producto;
import com.lanrodor.hp.vendedor.includes.VolleySingleton;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds an invoice-related save chain over Volley: the margin update, then the favourites, then
 * saveComentario; the commission request leads to notificacion. Every step sends its request and
 * continues only from its response callback, so the order comes from the callbacks, not from the
 * call order.
 */
public class NuevaFacturaActivity extends AppCompatActivity {

    private static final String TAG = NuevaFacturaActivity.class.getSimpleName();
    private NuevaFacturaActivity activity;
    private Spinner sp_cliente;
    String id_vendedor;
    private ArrayList<Producto> itemsProductos = new ArrayList<Producto>();
    private ArrayList<Producto> itemsProductosFavoritos = new ArrayList<Producto>();
    private EditText margen;
    private Double precios = 0.0;
    private JsonObjectRequest myRequest;
    /**
     * Shared failure flag for the whole save chain. Any step that fails sets it, and later steps
     * check it before going on. Nothing shown ever resets it to false.
     */
    Boolean lb_error = false;
    /**
     * Set to true when verificar_favorito finds a product the client does not have as a favourite
     * yet. It is never cleared here.
     */
    boolean lb_paso;
    private String ls_cliente = "";
    /**
     * Products queued by verificar_favorito to be sent by saveFavorito. Nothing shown clears it,
     * so checking the same product twice queues it twice.
     */
    private ArrayList<Producto> ProductosFavoritos = new ArrayList<Producto>();
    /**
     * Sends the seller id and the sale total as query parameters. On success it goes to
     * notificacion; on a Volley error or estado "2" it ends the chain through saveFinalizado("no",
     * ...).
     */
    private void savecomision(final boolean impresion) {

        String url;

        Map<String, String> params = new HashMap();
        params.put("id", id_vendedor);
        // String.valueOf on a Double always keeps a decimal part, so 1500 is sent as "1500.0".
        params.put("venta",String.valueOf(precios));

        JSONObject parameters = new JSONObject(params);
        Log.d(TAG, parameters.toString());
        StringBuilder postData = new StringBuilder();
        try {
            // HashMap order is not fixed, so the parameters may come out as "venta=1500.0&id=7" or
            // "id=7&venta=1500.0". The endpoint must not depend on their order.
            for (Map.Entry<String, String> param : params.entrySet()) {
                postData.append(URLEncoder.encode(param.getKey(), "utf-8"));
                postData.append('=');
                postData.append(URLEncoder.encode(param.getValue(), "utf-8"));
                postData.append('&');
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Encoding not supported: "+"utf-8", e);
        }

        // Drops the trailing '&' left by the loop, so "id=7&venta=1500.0&" becomes
        // "id=7&venta=1500.0". With an empty map the length stays 0 instead of going negative.
        postData.setLength(Math.max(postData.length() - 1 , 0));
        url ="https://tienda.example/app_gestion/agregar_comision_vendedor.php?" + postData;


        Log.d(TAG,url);

        myRequest = new JsonObjectRequest(
                Request.Method.GET,
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        procesarRespuestaComision(response, getApplicationContext(),impresion);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "Comisión - Error Volley: " + error.getMessage());
                lb_error = true;
                saveFinalizado("no",impresion,"Error en Comisión v");
            }
        }
        )
        {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json; charset=utf-8");


                return params;
            }
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8" ;
            }
        };

        // Each attempt gets a 50000 ms timeout, with up to 5 retries and a backoff multiplier of
        // 1.0, so the timeout does not grow. In the worst case that is 6 attempts, about 300 s,
        // before the error listener runs.
        myRequest.setRetryPolicy(new DefaultRetryPolicy(
                50000,
                5,
                1.0f)
        );

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(myRequest);

    }


    /**
     * The estado "1" branch only continues while no other step has already failed. Any other
     * estado value is ignored, and the chain silently stops there.
     */
    private void procesarRespuestaComision(JSONObject response, Context context, final boolean impresion) {
        try {
            String estado = response.getString("estado");
            // The value is discarded, but reading it makes a response without "mensaje" throw
            // JSONException. That is caught below, so the chain neither continues nor reports an
            // error.
            response.getString("mensaje");

            switch (estado) {

                case "1": if(!lb_error){
                    notificacion(impresion);
                }
                    break;
                case "2":

                    lb_error = true;
                    saveFinalizado("no",impresion,"Error en Comisión");
                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();

        }

    }

    /**
     * Reads the client selected in sp_cliente, remembers its id in ls_cliente for later favourite
     * and margin calls, and loads that client's favourite products.
     */
    public void cargarDatos_favoritos(final Context context)
    {


        Object orig = sp_cliente.getSelectedItem();

        // The selected item is serialized with Gson and read back only to get its "id" field. With
        // no selection, toJson(null) gives "null", which parses to JsonNull, and nothing is
        // requested.
        String itemSelected = new Gson().toJson(orig);


        JsonElement element = new JsonParser().parse(itemSelected);
        if (!element.isJsonNull()) {
            JsonObject object = element.getAsJsonObject();
            // If the item has no "id" field, get returns null and this line throws.
            itemSelected = object.get("id").getAsString();

            ls_cliente = itemSelected;

            String url = "https://tienda.example/app_gestion/obtener_producto_favoritos.php?cliente=" + itemSelected;
            Log.d(TAG,url);
            VolleySingleton.getInstance(context).addToRequestQueue(
                    new JsonObjectRequest(
                            Request.Method.POST,
                            url,
                            null,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {

                                    procesarRespuestaGetFavoritos(response, context);

                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d(TAG, "Fav - Error Volley: " + error.getMessage());
                        }
                    }
                    ));
        }

    }

    /**
     * Only estado "1" is handled. Any other value leaves the previous favourites list in place and
     * starts no load task.
     */
    private Void procesarRespuestaGetFavoritos(JSONObject response, Context context) {

        JSONArray json_array;

        try {
            JSONObject jsonobject;
            String estado = response.getString("estado");

            switch (estado){
                case "1":
                    json_array = response.getJSONArray("producto");

                    int count = 0;
                    itemsProductosFavoritos.clear();
                    while (count < json_array.length()){
                        jsonobject = json_array.getJSONObject(count);
                        // This endpoint mixes lowercase and uppercase keys, such as "id" and
                        // "CAJAS". The product endpoint uses all uppercase, so the two parsers
                        // cannot be merged as they stand. A missing key throws, which drops the
                        // whole list after the clear.
                        Producto producto = new Producto("", "", "");
                        producto.setProductoid(jsonobject.getString("id"));
                        producto.setDescripcion(jsonobject.getString("descripcion"));
                        producto.setCosto(jsonobject.getString("costo"));
                        producto.setPreciouno(jsonobject.getString("preciouno"));
                        producto.setPreciodos(jsonobject.getString("preciodos"));
                        producto.setPreciotres(jsonobject.getString("preciotres"));
                        producto.setPorcentajeuno(jsonobject.getString("PORCENTAJEUNO"));
                        producto.setPorcentajedos(jsonobject.getString("PORCENTAJEDOS"));
                        producto.setPorcentajetres(jsonobject.getString("PORCENTAJETRES"));
                        producto.setStockactual(jsonobject.getString("stockactual"));
                        producto.setStockmaximo(jsonobject.getString("STOCKMAXIMO"));
                        producto.setUnidadporcaja(jsonobject.getString("unidadporcaja"));
                        producto.setStockminimo(jsonobject.getString("stockminimo"));
                        producto.setCajas(jsonobject.getString("CAJAS"));
                        producto.setUnidades(jsonobject.getString("UNIDADES"));
                        producto.setFraccionamiento1(jsonobject.getString("FRACCIONAMIENTO1"));
                        producto.setFraccionamiento2(jsonobject.getString("FRACCIONAMIENTO2"));
                        producto.setFraccionamiento3(jsonobject.getString("FRACCIONAMIENTO3"));
                        producto.setFraccionamiento4(jsonobject.getString("FRACCIONAMIENTO4"));
                        producto.setFraccionamiento5(jsonobject.getString("FRACCIONAMIENTO5"));
                        producto.setOferta(jsonobject.getString("oferta"));
                        producto.setPrecio_oferta(jsonobject.getString("precio_oferta"));
                        itemsProductosFavoritos.add(producto);
                        count++;

                    }
                    // Runs only after the whole array has parsed. It gets the selected item's
                    // toString(), not the id kept in ls_cliente.
                    new loadProductoFavoritoItemsTask().execute(sp_cliente.getSelectedItem().toString());
                    break;
            }
        } catch (JSONException e) {

            e.printStackTrace();

        }

        return null;
    }

    public void cargarDatos_producto(final Context context) {


        VolleySingleton.getInstance(context).addToRequestQueue(
                new JsonObjectRequest(
                        Request.Method.POST,
                        "https://tienda.example/app_gestion/obtener_producto_vendedor.php",
                        null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {

                                procesarRespuestaGetProducto(response, context);

                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "Error Volley: " + error.getMessage());
                    }
                }
                ));
    }

    /**
     * The list is cleared before estado is checked, so estado "2" or any unknown value leaves no
     * products. Only "2" shows the server message.
     */
    private Void procesarRespuestaGetProducto(JSONObject response, Context context) {

        JSONArray json_array;

        try {
            JSONObject jsonobject;
            String estado = response.getString("estado");
            itemsProductos.clear();
            switch (estado){
                case "1":
                    json_array = response.getJSONArray("producto");

                    int count = 0;
                    while (count < json_array.length()){
                        jsonobject = json_array.getJSONObject(count);
                        Producto producto = new Producto("", "", "");
                        producto.setProductoid(jsonobject.getString("ID"));
                        producto.setDescripcion(jsonobject.getString("DESCRIPCION"));
                        producto.setCosto(jsonobject.getString("COSTO"));
                        producto.setPreciouno(jsonobject.getString("PRECIOUNO"));
                        producto.setPreciodos(jsonobject.getString("PRECIODOS"));
                        producto.setPreciotres(jsonobject.getString("PRECIOTRES"));
                        producto.setPorcentajeuno(jsonobject.getString("PORCENTAJEUNO"));
                        producto.setPorcentajedos(jsonobject.getString("PORCENTAJEDOS"));
                        producto.setPorcentajetres(jsonobject.getString("PORCENTAJETRES"));
                        producto.setStockactual(jsonobject.getString("STOCKACTUAL"));
                        producto.setStockmaximo(jsonobject.getString("STOCKMAXIMO"));
                        producto.setUnidadporcaja(jsonobject.getString("UNIDADPORCAJA"));
                        producto.setStockminimo(jsonobject.getString("STOCKMINIMO"));
                        producto.setCajas(jsonobject.getString("CAJAS"));
                        producto.setUnidades(jsonobject.getString("UNIDADES"));
                        producto.setFraccionamiento1(jsonobject.getString("FRACCIONAMIENTO1"));
                        producto.setFraccionamiento2(jsonobject.getString("FRACCIONAMIENTO2"));
                        producto.setFraccionamiento3(jsonobject.getString("FRACCIONAMIENTO3"));
                        producto.setFraccionamiento4(jsonobject.getString("FRACCIONAMIENTO4"));
                        producto.setFraccionamiento5(jsonobject.getString("FRACCIONAMIENTO5"));
                        producto.setOferta(jsonobject.getString("OFERTA"));
                        producto.setPrecio_oferta(jsonobject.getString("PRECIO_OFERTA"));
                        itemsProductos.add(producto);
                        count++;
                    }
                    // Started only after every row has parsed. A JSONException on any row skips
                    // it, and the list keeps only the rows read before the failure.
                    new loadProductoItemsTask(getBaseContext()).execute();

                    break;
                case "2":
                    Toast.makeText(context, response.getString("mensaje"),Toast.LENGTH_LONG).show();
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();


        }

        return null;
    }

    /**
     * Asks whether the current client (ls_cliente) already has this product as a favourite. It
     * depends on cargarDatos_favoritos having set ls_cliente first.
     */
    private void verificar_favorito(final Context context, final String id_producto) {

        String url;

        Map<String, String> params = new HashMap();
        params.put("idproducto", id_producto);
        params.put("idcliente",ls_cliente);

        JSONObject parameters = new JSONObject(params);
        Log.d(TAG, parameters.toString());
        StringBuilder postData = new StringBuilder();
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                postData.append(URLEncoder.encode(param.getKey(), "utf-8"));
                postData.append('=');
                postData.append(URLEncoder.encode(param.getValue(), "utf-8"));
                postData.append('&');
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Encoding not supported: "+"utf-8", e);
        }

        postData.setLength(Math.max(postData.length() - 1 , 0));
        url ="https://tienda.example/app_gestion/verificar_favorito.php?" + postData;

        Log.d(TAG,url);
        VolleySingleton.getInstance(context).addToRequestQueue(
                new JsonObjectRequest(
                        Request.Method.POST,
                        url,
                        null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                procesarRespuestaVerFavorito(response, context, id_producto);
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "Favoritos - Error Volley: " + error.getMessage());
                    }
                }
                ));



    }

    private Void procesarRespuestaVerFavorito(JSONObject response, final Context context, final String id_producto) {

        JSONArray json_array;

        try {
            JSONObject jsonobject;
            String estado = response.getString("estado");

            switch (estado){
                case "1":
                    json_array = response.getJSONArray("producto");

                    int count = 0;
                    while(count < json_array.length()){
                        jsonobject = json_array.getJSONObject(count);
                        // A row with cantidad "0" means the product is not a favourite yet. It is
                        // queued for saveFavorito under the given id, once for each such row.
                        if(jsonobject.getString("cantidad").equals("0")){
                            lb_paso=true;
                            Producto producto = new Producto("", "", "");
                            producto.setProductoid(id_producto);
                            ProductosFavoritos.add(producto);
                        }
                        count++;
                    }
                    break;
                case "2":
                    Toast.makeText(context, "Error verificación",Toast.LENGTH_LONG).show();
                    Log.d(TAG, "error verificar");
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();


        }


        return null;
    }

    /**
     * Sends one request per queued favourite, then goes straight on to saveComentario. It does not
     * wait for those responses, so a later failure only sets lb_error and calls saveFinalizado
     * after saveComentario has already started.
     */
    private Void saveFavorito(final Boolean impresion) {

        String url;
        int tamano = ProductosFavoritos.size();
        Log.d("tamanio", String.valueOf(tamano));
        int count=0;
        int indice=0;

        // Walks the indices 0 through tamano-1. With an empty queue the body never runs.
        while(indice <= tamano-1){
            Map<String, String> params = new HashMap();
            Log.d("indice", String.valueOf(indice));
            params.put("idproducto", ProductosFavoritos.get(indice).getProductoid());
            params.put("idcliente", ls_cliente);

            JSONObject parameters = new JSONObject(params);
            Log.d(TAG, parameters.toString());
            StringBuilder postData = new StringBuilder();
            try {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    postData.append(URLEncoder.encode(param.getKey(), "utf-8"));
                    postData.append('=');
                    postData.append(URLEncoder.encode(param.getValue(), "utf-8"));
                    postData.append('&');
                }
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException("Encoding not supported: "+"utf-8", e);
            }

            postData.setLength(Math.max(postData.length() - 1 , 0));
            url ="https://tienda.example/app_gestion/agregar_producto_favorito.php?" + postData;

            Log.d(TAG,url);
            myRequest = new JsonObjectRequest(
                    Request.Method.POST,
                    url,
                    null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            procesarRespuestaSaveFavoritos(response,impresion);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d(TAG, "Save Favoritos - Error Volley: " + error.getMessage());
                    lb_error = true;
                    saveFinalizado("no",impresion,"Error en Favoritos v");

                }
            }
            )
            {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Content-Type", "application/json; charset=utf-8");


                    return params;
                }
                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8" ;
                }
            };

            myRequest.setRetryPolicy(new DefaultRetryPolicy(
                    50000,
                    5,
                    1.0f)
            );

            VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(myRequest);
           // count gets the index before the increment, so after the loop count is tamano-1. For 3
           // items it ends at 2, and ++count below makes it 3.
           count = indice++;
        }

        // For a non-empty queue, ++count always equals tamano. For an empty one, the tamano == 0
        // test lets the chain continue. So this only gates on lb_error as it stands at the moment
        // the requests are queued.
        if(!lb_error && (++count ==tamano || tamano == 0))
        {
            Log.d(TAG,"favoritos correcto");
            saveComentario(impresion);


        }
        return null;
    }




    /**
     * Success ("1") does nothing per item. Estado "2" marks the chain failed and finishes it, and
     * this can happen once for each failing favourite.
     */
    private void procesarRespuestaSaveFavoritos(JSONObject response,Boolean impresion) {
        try {
            String estado = response.getString("estado");

            switch (estado) {
                case "1":

                   break;
                case "2":
                    lb_error = true;
                    Log.d(TAG, "Save Favoritos - Error ");
                    saveFinalizado("no",impresion,"Error en Favoritos");

                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();

        }

    }

    /**
     * First step of the save chain: stores the margin typed in the margen field for the client in
     * ls_cliente. On success it continues with saveFavorito.
     */
    private void saveGanancia(final Boolean impresion) {

        // Sent as typed, with no number check. An empty field sends "ganancia=".
        final String ganancia = margen.getText().toString();
        String url;

        Map<String, String> params = new HashMap();

        params.put("ganancia", ganancia);
        params.put("id", ls_cliente);

        JSONObject parameters = new JSONObject(params);
        Log.d(TAG, parameters.toString());
        StringBuilder postData = new StringBuilder();
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                postData.append(URLEncoder.encode(param.getKey(), "utf-8"));
                postData.append('=');
                postData.append(URLEncoder.encode(param.getValue(), "utf-8"));
                postData.append('&');
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Encoding not supported: "+"utf-8", e);
        }

        postData.setLength(Math.max(postData.length() - 1 , 0));
        url ="https://tienda.example/app_gestion/actualizar_ganancia.php?" + postData;


        Log.d(TAG,url);

        myRequest = new JsonObjectRequest(
                Request.Method.GET,
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        procesarRespuestaGanancia(response, getApplicationContext(),impresion);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "Ganancia - Error Volley: " + error.getMessage());
                lb_error = true;
                saveFinalizado("no",impresion,"Error en Ganancia v");

            }
        }
        )
        {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json; charset=utf-8");


                return params;
            }
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8" ;
            }
        };

        myRequest.setRetryPolicy(new DefaultRetryPolicy(
                50000,
                5,
                1.0f)
        );

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(myRequest);

    }

    private void procesarRespuestaGanancia(JSONObject response,Context context,Boolean impresion) {
        try {
            String estado = response.getString("estado");
            String mensaje = response.getString("mensaje");

            switch (estado){
                // The log text says error even on this success path. It is kept as is because it
                // may be used to filter the log.
                case "1":if(!lb_error) {
                    Log.d(TAG, "Ganancia - Error Volley: "+"favorito");
                    saveFavorito(impresion);
                }
                    break;
                case "2":

                    // The server message is shown to the user and then passed on, and the chain
                    // ends through saveFinalizado("no", ...).
                    Log.d(TAG,"Ganancia - Error Volley: "+mensaje);

                    Toast.makeText(context, mensaje,Toast.LENGTH_LONG).show();
                    lb_error = true;
                    saveFinalizado("no",impresion,"Error en Ganancia");
                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();

        }

    }
}
