package com.lanrodor.hp.vendedor;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanrodor.hp.vendedor.entity.Cliente;
import com.lanrodor.hp.vendedor.entity.Fraccion;
import com.lanrodor.hp.vendedor.entity.Producto;
import com.lanrodor.hp.vendedor.entity.ProductoCompra;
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

public class NuevaFacturaActivity extends AppCompatActivity {

    private static final String TAG = NuevaFacturaActivity.class.getSimpleName();

    private Spinner sp_cliente, sp_producto, sp_cantidad, sp_producto_favoritos, sp_cantidad_favorito;
    private TextView precio_total, precio_total_favoritos, txt_stockactual, txt_stockactualfavorito,
                     precio, precio_favoritos;
    private EditText text_cantidad, margen;
    private CheckBox chk_pack, chk_packfavorito;

    private Long  idCompra;
    private JsonObjectRequest myRequest;

    private ArrayList<Cliente> itemsClientes = new ArrayList<>();
    private ArrayList<Producto> itemsProductos = new ArrayList<>();
    private ArrayList<Producto> itemsProductosFavoritos = new ArrayList<>();
    private ArrayList<ProductoCompra> productosCompra = new ArrayList<>();

    private AutoCompleteTextView clienteAutoCompleteTextView , productoAutoCompleteTextView;

    Boolean lb_error = false;
    private String ls_check;

    private NuevaFacturaActivity activity;
    private NumberFormat objNF2;

    ProgressDialog  progress1;

    ArrayList<Fraccion> itemsFraccion = new ArrayList<>();
    ArrayList<Fraccion> itemsFraccionFavoritos = new ArrayList<>();

    /**
     * Finds a purchase line by exact, case-sensitive description. Returns null when no line
     * matches; if several match, the first one is returned.
     */
    private ProductoCompra existe(String descripcion) {
        for (ProductoCompra item : productosCompra) {
            if (item.getDescripcion().equals(descripcion))
                return item;
        }
        return null;
    }


    /**
     * Updates the price and total fields for the main product. Does nothing until fractions are
     * loaded. A zero quantity or an empty price resets the total to "$ 0" and refills the price
     * from the price list.
     */
    private void calcularTotal() {

        if (itemsFraccion.size() > 0) {

            final String cantidad;
            // When the typed quantity box is GONE the quantity comes from the fraction spinner, so
            // that spinner must have a selection then.
            if (text_cantidad.getVisibility()==View.GONE)
                cantidad = ((Fraccion) sp_cantidad.getSelectedItem()).getFraccion();
            else
                cantidad = text_cantidad.getText().toString();

            if (!cantidad.equals("0") && !precio.getText().toString().equals("")){

                if (margen.getText().toString().equals("")) {
                    precio_total.setText("$" + getTotalMargen(false, cantidad));
                } else {
                    precio_total.setText("$" + getTotalMargen(true, cantidad));
                }

            } else {
                precio_total.setText("$ 0");

                String ls_precio =  precio();

                if (chk_pack.isChecked()) {

                    ls_check ="1";

                    if (ls_precio != null){
                        // Pack purchase applies a 5% discount, for example 200 becomes 190.
                        // ls_check is set to "1" here but never reset to anything else in this
                        // class.
                        Double lb_precio_pack = Double.valueOf(ls_precio) * 0.95;
                        precio.setText(objNF2.format(lb_precio_pack));
                    } else {
                        precio.setText("0");
                    }
                } else {

                    if (ls_precio != null){
                        Double lb_precio = Double.valueOf(ls_precio);
                        precio.setText(objNF2.format(lb_precio));
                    } else {
                        precio.setText("0");
                    }
                }
            }
        }
    }

    /**
     * Returns the formatted total for one unit; cantidad is accepted but not used. With a margin
     * of 10 on a price of 200 the non-pack result is 200 + 20 = 220, and the pack result is 190 *
     * 1.10 = 209. Also writes the unit price into the price field as a side effect.
     */
    private String getTotalMargen(boolean conMargen, String cantidad) {

        if (conMargen) {

            if (chk_pack.isChecked()) {

                ls_check ="1";
                Double precioOferta = Double.valueOf(precio());
                Double precioOfertaPack = precioOferta * 0.95;
                precio.setText(objNF2.format(precioOfertaPack));

                // Margin is read as a percentage from free text; text that is not a number throws
                // NumberFormatException here.
                Double dMargen = (Double.valueOf(margen.getText().toString()) / 100) + 1;

                Double total = (precioOfertaPack * dMargen);
                return  objNF2.format(total);
            } else {
                String precioOferta = precio();
                Double precioOfertaDouble = Double.parseDouble(precioOferta);
                precio.setText(objNF2.format(precioOfertaDouble));

                Double dMargen = (Double.valueOf(precioOferta) * (Double.valueOf(margen.getText().toString()) / 100));

                Double total = Double.valueOf(precioOferta) + dMargen;
                return objNF2.format(total);

            }
        } else {
            if (chk_pack.isChecked()) {

                ls_check ="1";
                Double precioOferta = Double.valueOf(precio()) * 0.95;
                precio.setText(objNF2.format(Double.parseDouble(precioOferta.toString())));
                Double total = Double.valueOf(precioOferta.toString());

                return objNF2.format (total);
            } else {
                Double precio_original = (Double.valueOf(precio()));
                precio.setText(objNF2.format(precio_original));

                Double total = Double.valueOf(precio_original.toString());
                return objNF2.format(total);
            }
        }
    }

    private String getTotalMargenFavorito(boolean conMargen, String cantidad) {

        if (conMargen) {

            if (chk_packfavorito.isChecked()) {

                ls_check ="1";
                Double precioOferta = Double.valueOf(precio_favorito());
                Double precioOfertaPack = precioOferta * 0.95;
                precio_favoritos.setText(objNF2.format(precioOfertaPack));

                Double dMargen = (Double.valueOf(margen.getText().toString()) / 100) + 1;

                Double total = (precioOfertaPack * dMargen);
                // This branch formats with German decimals ("209,00"), while every other branch
                // uses objNF2, so the total text format varies by branch.
                return String.format(Locale.GERMANY, "%.2f",total);
            } else {
                Double precioOferta = (Double.valueOf(precio_favorito()));
                precio_favoritos.setText(objNF2.format(precioOferta));

                Double dMargen = (precioOferta * (Double.valueOf(margen.getText().toString()) / 100));

                Double total = precioOferta + dMargen;
                return objNF2.format(total);
            }
        } else {
            if (chk_packfavorito.isChecked()) {

                ls_check ="1";
                Double precioOferta = Double.valueOf(precio_favorito()) * 0.95;
                precio_favoritos.setText(objNF2.format(precioOferta));

                Double total = Double.valueOf(precioOferta);
                return objNF2.format(total);
            } else {
                String precioOferta = precio_favorito();
                precio_favoritos.setText(objNF2.format(Double.valueOf(precioOferta)));
                Double total = Double.valueOf(precioOferta);
                return objNF2.format(total);
            }
        }
    }

    /**
     * The favourites version of calcularTotal. It still reads text_cantidad's visibility and
     * value, so the quantity source follows the main product's input.
     */
    private void calcularTotalFavorito() {

        if (itemsProductosFavoritos.size() > 0 && itemsFraccionFavoritos.size() > 0) {

            final String cantidad;
            if (text_cantidad.getVisibility()==View.GONE)
                cantidad = ((Fraccion) sp_cantidad_favorito.getSelectedItem()).getFraccion();
            else
                cantidad = text_cantidad.getText().toString();

            if (itemsProductosFavoritos.size() > 0 && itemsFraccionFavoritos.size() > 0) {

                if (!cantidad.equals("0") && !precio_favoritos.getText().toString().equals("")) {

                    if (margen.getText().toString().equals("")) {
                        precio_total_favoritos.setText("$" + getTotalMargenFavorito(false, cantidad));
                    } else {
                        precio_total_favoritos.setText("$" + getTotalMargenFavorito(true, cantidad));
                    }
                } else {

                    precio_total_favoritos.setText("$ 0");

                    String ls_precio =  precio_favorito();
                    if (chk_packfavorito.isChecked()){
                        if (ls_precio != null){
                            ls_check ="1";
                            Double lb_precio_pack = Double.valueOf(ls_precio) * 0.95;
                            precio_favoritos.setText(objNF2.format(lb_precio_pack));
                        } else {
                            precio_favoritos.setText("0");
                        }
                    } else {
                        if (ls_precio != null){
                            // The raw price string is shown without objNF2 formatting, unlike the
                            // pack branch above.
                            precio_favoritos.setText(ls_precio);
                        } else {
                            precio_favoritos.setText("0");
                        }
                    }
                }
            }
        }
    }
    private String precio_favorito() {


        String precio = null;
        // Assumes the client spinner has a selected Cliente; a null selection throws here.
        String tipo = ((Cliente) sp_cliente.getSelectedItem()).getListaprecio();

        if (!tipo.equals("") && (!((Producto) sp_producto_favoritos.getSelectedItem()).getProductoid().equals("0")))
        {
            if (((Producto) sp_producto_favoritos.getSelectedItem()).getOferta().equals("1"))
                precio = ((Producto) sp_producto_favoritos.getSelectedItem()).getPrecio_oferta();
            else {
                switch (tipo) {
                    case "1":
                        precio = ((Producto) sp_producto_favoritos.getSelectedItem()).getPreciouno();
                        break;
                    case "2":
                        precio = ((Producto) sp_producto_favoritos.getSelectedItem()).getPreciodos();
                        break;
                    case "3":
                        precio = ((Producto) sp_producto_favoritos.getSelectedItem()).getPreciotres();
                        break;
                }
            }
        }

        if (precio == null)
            return "0";
        else
            return  precio;
    }

    /**
     * Returns the selected product's price as a string, never null. An offer price ("1") wins over
     * the client's list. List "1", "2" or "3" selects that list's price. Product id "0", an empty
     * list or an unknown list gives "0".
     */
    private String precio() {

        String precio = null;
        String tipo = ((Cliente) sp_cliente.getSelectedItem()).getListaprecio();

        if (!tipo.equals("") && (!((Producto) sp_producto.getSelectedItem()).getProductoid().equals("0")))
        {
            if (((Producto) sp_producto.getSelectedItem()).getOferta().equals("1"))
                precio = ((Producto) sp_producto.getSelectedItem()).getPrecio_oferta();
            else {
                switch (tipo) {
                    case "1":
                        precio = ((Producto) sp_producto.getSelectedItem()).getPreciouno();
                        break;
                    case "2":
                        precio = ((Producto) sp_producto.getSelectedItem()).getPreciodos();
                        break;
                    case "3":
                        precio = ((Producto) sp_producto.getSelectedItem()).getPreciotres();
                        break;
                }
            }
        }

        if (precio == null)
            return "0";
        else
            return  precio;
    }


    /**
     * Shows stock state. Stock at or above the minimum shows "in stock" in green. A positive
     * amount below the minimum shows the remaining units in yellow. Zero or less shows red. A
     * missing stock value clears the text only for real products, not for the id "0" placeholder.
     */
    private void setStockActual(Producto producto) {

        if (producto.getStockactual() == null){
            if (!producto.getProductoid().equals("0"))
                txt_stockactual.setText("");

            return;
        }

        // The minimum must also parse as a number; a null minimum throws.
        if (Double.valueOf(producto.getStockactual()) >= Double.valueOf(producto.getStockminimo())) {
            txt_stockactual.setText(getResources().getString(R.string.hay_stock));
            txt_stockactual.setTextColor(Color.parseColor("#00ff00"));
        } else {
            if (Double.valueOf(producto.getStockactual()) > 0) {
                txt_stockactual.setText("QUEDAN " + producto.getStockactual() + " UNIDADES");
                txt_stockactual.setTextColor(getResources().getColor(R.color.YELLOW));
            } else {
                txt_stockactual.setText(getResources().getString(R.string.no_hay_stock));
                txt_stockactual.setTextColor(getResources().getColor(R.color.RED));
            }
        }
    }

    /**
     * Same rules as setStockActual for the favourites field, with the labels written inline
     * instead of read from resources.
     */
    private void setStockActualFavorito(Producto producto) {

        if (producto.getStockactual() == null){
            if (!producto.getProductoid().equals("0"))
                txt_stockactualfavorito.setText("");

            return;
        }
        if (Double.valueOf(producto.getStockactual()) >= Double.valueOf(producto.getStockminimo())) {
            txt_stockactualfavorito.setText("HAY STOCK");
            txt_stockactualfavorito.setTextColor(Color.parseColor("#00ff00"));
        } else {
            if (Double.valueOf(producto.getStockactual()) > 0) {
                txt_stockactualfavorito.setText("QUEDAN " + producto.getStockactual() + " UNIDADES");
                txt_stockactualfavorito.setTextColor(getResources().getColor(R.color.YELLOW));
            } else {
                txt_stockactualfavorito.setText("NO HAY STOCK");
                txt_stockactualfavorito.setTextColor(getResources().getColor(R.color.RED));
            }
        }
    }

    private void save( Boolean con_impresion){

        // Nothing is sent to the server unless a client is chosen and at least one product is in
        // the purchase.
        if (validateCompra()) {
            cargarDatos_comprasMax(getApplicationContext(),con_impresion);

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:

                // app icon in action bar clicked; go home
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Single exit point for the save chain: "si" reports success and either prints or returns to
     * MainActivity. Any other value shows mensajeerror. Both paths close progress1, so it must
     * already be showing.
     */
    public void saveFinalizado(String respuesta, Boolean con_impresion, String mensajeerror){

        if (respuesta.equals("si")){
                progress1.dismiss();

                Toast.makeText(getApplicationContext(), "Compra guardada correctamente.", Toast.LENGTH_LONG).show();

                if (con_impresion) {

                    new printFacturaAsyncTask(respuesta).execute();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(NuevaFacturaActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
        } else {
            progress1.dismiss();
            Toast.makeText(getApplicationContext(), mensajeerror, Toast.LENGTH_LONG).show();
        }
    }

    //**************************  guardar datos cliente ************************************/
    public void cargarDatos_comprasMax(final Context context, Boolean con_impresion) {

        String url ="https://api.example/app_gestion/obtener_un_parametro_mas.php?parametro=5";
        Log.d(TAG, url);
        JsonObjectRequest myObjeto = new JsonObjectRequest(Request.Method.POST, url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        procesarRespuestaGetCompra(response, context,con_impresion);
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "Error Volley ult nro: " +error.getMessage());

                        saveFinalizado("no",con_impresion,"Error en parametro ult nro" + error.getMessage());
                    }
                }
        );

        VolleySingleton.getInstance(context).addToRequestQueue(myObjeto);
    }

    private Void procesarRespuestaGetCompra(JSONObject response, Context context, Boolean con_impresion) {

        try {
            String estado = response.getString("estado");
            switch (estado) {
                case "1":
                    // Status "1" starts the save chain: read number, store it back, verify it,
                    // then save. Status "2" only shows the message, so the progress dialog is not
                    // dismissed on that path.
                    JSONArray valorJson = response.getJSONArray("parametro");
                    for (int i = 0; i < valorJson.length(); i++) {

                        // Each entry overwrites idCompra and starts its own update, so a response
                        // with several entries would run the save chain once per entry; with one
                        // entry the chain runs exactly once.
                        idCompra = Long.parseLong(valorJson.getJSONObject(i).getString("valor"));
                        saveParametroMas(con_impresion);
                    }

                    break;
                case "2":
                    String mensaje = response.getString("mensaje");
                    Toast.makeText(context, mensaje, Toast.LENGTH_LONG).show();
                    break;
            }
        } catch (JSONException e) {
            // A malformed response is only logged; saveFinalizado is not called, so the progress
            // dialog stays open and no error is shown.
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Writes idCompra back as the value of parameter 5 before the purchase is verified and saved.
     * The params are sent as a URL-encoded GET query, so the JSON headers below describe no body.
     */
    private void saveParametroMas(final boolean con_impresion) {

        Map<String, String> params = new HashMap<>();
        params.put("parametro", "5");
        params.put("valor", String.valueOf(idCompra));


        JSONObject jobject = new JSONObject(params);
        Log.d(TAG, jobject.toString() );

        String url;
        StringBuilder builder = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.append(URLEncoder.encode(entry.getKey(), "utf-8"));
                builder.append('=');
                builder.append(URLEncoder.encode(entry.getValue(), "utf-8"));
                builder.append('&');
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Encoding not supported: utf-8", e);
        }
        // trim the last unwanted ampersand
        builder.setLength(Math.max(builder.length() - 1, 0));

        url ="https://api.example/app_gestion/actualizar_parametro.php?" + builder;

        Log.d(TAG, url );
        myRequest = new JsonObjectRequest(Request.Method.GET, url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        procesarRespuestaParametroMas(response, getApplicationContext(), con_impresion);
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "parámetro ult nro - Error Volley: " + error.getMessage());
                        lb_error = true;
                        saveFinalizado("no",con_impresion,"Error al guardar parametro ult nro" + error.getMessage());
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");

                return headers;
            }

            @Override
            public  String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(myRequest);
        // The retry policy is set after the request is queued; it takes effect only if the queue
        // has not already dispatched the request. Settings: 50 s timeout, up to 5 retries, no
        // backoff growth.
        myRequest.setRetryPolicy(new DefaultRetryPolicy(50000,5,1.0f));
    }
    private void procesarRespuestaParametroMas(JSONObject response, Context context, boolean con_impresion) {
        try
        {
            String estado = response.getString("estado");
            String mensaje = response.getString("mensaje");
            switch (estado) {
                case "1":
                    // The parameter update succeeded; the number is checked against existing
                    // purchases before anything is saved, so verificar_compra always runs after
                    // this update and never before it.
                    if (!lb_error)
                        verificar_compra(con_impresion);
                    break;
                case "2":
                    Toast.makeText(context, mensaje, Toast.LENGTH_LONG).show();
                    lb_error =true;
                    saveFinalizado("no",con_impresion,"Error en Parámetro nro");

                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void verificar_compra(final boolean con_impresion) {

        String url  ="https://api.example/app_gestion/obtener_una_compra.php?id="+ idCompra;
        Log.d(TAG, url);
        JsonObjectRequest myRequest = new JsonObjectRequest(Request.Method.POST, url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        procesarRespuestaverificar_compra(response, getApplicationContext(),con_impresion);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "Error verificación compra: " + error.getMessage());
                        lb_error = true;
                        // Any failure in this chain sets lb_error; later success callbacks check
                        // it before advancing, so one failed step stops the save even if another
                        // callback arrives afterwards.
                        saveFinalizado("no",con_impresion,"Error al guardar el ult nro" + error.getMessage());
                    }
                }
        );

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(myRequest);
    }

    private void procesarRespuestaverificar_compra(JSONObject response, Context context, boolean con_impresion) {
        try {
            String estado = response.getString("estado");
            // Status "1" means the lookup found a purchase already stored under idCompra, so the
            // number just reserved is taken and the save is abandoned instead of creating a
            // duplicate.
            if (estado.compareTo("1") == 0) {
                // a purchase with this number already exists
                response.getJSONArray("compra");
                Toast.makeText(context, "Error al guardar el ultimo nro, intente nuevamente.", Toast.LENGTH_LONG).show();
                lb_error = true;
                saveFinalizado("no",con_impresion,"Error al guardar el ult nro");

            } else if (estado.compareTo("2") == 0) {

                // Status "2" means no purchase holds this number yet; only then, and only with no
                // earlier error, does the actual purchase save begin.
                if (!lb_error)
                    saveCompraCliente(con_impresion);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A client typed in the autocomplete box is enough; the spinner is only checked when the typed
     * name matches no loaded client.
     */
    private boolean validateCompra() {
        if (!validateAutoCliente(clienteAutoCompleteTextView))
            if (!validateSpinner(sp_cliente)) {
                Toast.makeText(this, "Debe seleccionar un cliente", Toast.LENGTH_SHORT).show();
                return false;
            }

        if (productosCompra.size() <= 0 ) {
            Toast.makeText(this, "Debe ingresar al menos un producto", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

     /**
      * Position 0 counts as no selection, so the first spinner entry must be a placeholder. An
      * INVISIBLE spinner always fails the check; a GONE one is still tested.
      */
     private boolean validateSpinner( Spinner sp) {

         if (sp.getVisibility()==View.INVISIBLE)
            return false;

         return sp.getSelectedItemPosition() != 0;
    }

    private boolean validateAutoCliente (AutoCompleteTextView autoCompleteTextView) {

        if (autoCompleteTextView.getVisibility()==View.INVISIBLE)
            return false;

        if (autoCompleteTextView.getText().toString().equals(""))
            return false;

        boolean existe = false;

        for (Cliente item : itemsClientes) {
            // Names are compared without regard to case, for example "perez" matches "Perez". The
            // loop goes on after a match but returns the same result.
            if (item.getNombre().toLowerCase().equals(autoCompleteTextView.getText().toString().toLowerCase()))
                existe = true;
        }

        return existe;
    }

    /**
     * Checks run in order: quantity exists, product chosen, whichever quantity input is visible is
     * not zero, and a price is present. The first failure shows its message and stops.
     */
    private boolean validateAddProduct() {
        if (!existCantidad())
            return false;

        if (!validateAutoProducto(productoAutoCompleteTextView))
            if (!validateSpinner(sp_producto)) {
                Toast.makeText(this, "Debe seleccionar un producto", Toast.LENGTH_SHORT).show();
                return false;
            }

        if (sp_cantidad.getVisibility()==View.VISIBLE) {
            if (((Fraccion) sp_cantidad.getSelectedItem()).getFraccion().equals("0")) {
                Toast.makeText(this, "Debe ingresar una cantidad mayor que 0", Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        if (text_cantidad.getVisibility()==View.VISIBLE) {
            // Only the literal text "0" is refused; a value such as "0.0" passes this check.
            if (text_cantidad.getText().toString().equals("0") || text_cantidad.getText().toString().equals("")) {
                Toast.makeText(this, "Debe ingresar una cantidad mayor que 0", Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        if (precio.getText().toString().equals("")) {
            Toast.makeText(this, "Debe ingresar el precio", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (chk_pack.isChecked() && validateAutoProducto(productoAutoCompleteTextView)) {

            for (Producto item : itemsProductos)
                item.getDescripcion().toLowerCase().equals(productoAutoCompleteTextView.getText().toString().toLowerCase());
        }

        return true;
    }

}
