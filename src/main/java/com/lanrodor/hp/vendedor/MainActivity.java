/*
 * Android home screen for a seller that fills itself through a chain of Volley requests, each
 * started from the previous response handler. onCreate reads the stored seller id and requests the
 * background parameter; that handler requests the seller record, which sets which menu sections
 * are visible and then calls loadData. loadData either sends the user to login or shows the
 * seller's name and wires the menu, and then asks for the monthly commission total, then the
 * pending-order count, then the delivery total. A failed request, or an estado other than "1",
 * stops the chain at that step. The handlers share id_vendedor, itemsVendedores and the view
 * fields, and write the "fondo", "nombre" and "oficina" keys to the default SharedPreferences.
 */
package com.lanrodor.hp.vendedor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanrodor.hp.vendedor.entity.Vendedor;
import com.lanrodor.hp.vendedor.includes.VolleySingleton;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    private static final String TAG = MainActivity.class.getSimpleName();

    private static final int PERMISSIONS_REQUEST_READ_PHONE_STATE = 0;

    private TextView txt_vendedor;
    private TextView txt_total;
    private TextView txt_reparto;

    private TextView menuVenta;
    private TextView menuComision;
    private TextView menuReparto;
    private TextView menuoficina;
    private TextView menuPedidos;
    private TextView txtPedidos;

    private TextView texto_inhabilitado;
    /**
     * These four layouts are shown or hidden by procesarRespuestaGetVendedor according to the
     * seller's permission flags.
     */
    private LinearLayout LayoutPedidos;
    private LinearLayout LayoutRepartos;
    private LinearLayout LayoutVendedor;
    private LinearLayout Layoutoficina;

    private TextView txtOficina;

    private RelativeLayout relativeLayout;

    /**
     * Rebuilt from the seller response; loadData and the commission menu listener read only its
     * first entry.
     */
    ArrayList<Vendedor> itemsVendedores;
    /**
     * Application context, set in onCreate before any request is queued; used for preferences,
     * toasts and the Volley queue.
     */
    private Context context;

    /**
     * Stored seller id, "0" when none is saved; it is sent in the seller and delivery-total URLs
     * and as a totals parameter.
     */
    private String id_vendedor;

    /**
     * Fixed when the activity instance is created, so the month and year of the totals query are
     * those of that moment.
     */
    Calendar c1 = Calendar.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        context = getApplicationContext();

        txt_vendedor = findViewById(R.id.txt_vendedor);
        txt_total = findViewById(R.id.txt_total);
        menuVenta = findViewById(R.id.menuVenta);
        menuComision = findViewById(R.id.menuComision);
        menuReparto = findViewById(R.id.menuRepartos);
        menuoficina = findViewById(R.id.menuOficina);
        menuPedidos = findViewById(R.id.menuPedidos);
        txtPedidos = findViewById(R.id.txt_pedidos);

        LayoutPedidos = findViewById(R.id.id_pedidos);
        LayoutRepartos = findViewById(R.id.id_repartos);
        LayoutVendedor = findViewById(R.id.id_vendedor);
        Layoutoficina = findViewById(R.id.id_oficina);

        itemsVendedores = new ArrayList<>();
        relativeLayout = findViewById(R.id.activityRoot);

        txt_reparto = findViewById(R.id.txt_repartos);
        txtOficina = findViewById(R.id.txt_pedidos_oficina);

        // A missing "id_vendedor" key yields "0", which loadData treats as not logged in.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        id_vendedor = sp.getString("id_vendedor", "0");


        // Only the first request is started here; every later request is queued from a response
        // handler.
        cargarDatos_parametros();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button is handled like the system back button.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs only after a seller response with estado "1". With id "0" it opens the login screen and
     * finishes this activity; otherwise it shows the first loaded seller's name when the list is
     * not empty.
     */
    private void loadData() {
        if (id_vendedor.equals("0") == true) {

            Intent i = new Intent().setClass(MainActivity.this, activity_login.class);
            startActivity(i);
            finish();

        } else {
            if (itemsVendedores.size() > 0) {
                Vendedor vd = itemsVendedores.get(0);
                txt_vendedor.setText(vd.getNombre());

            }
        }
        // Reached in both branches, so listeners are set and the totals request is queued even
        // after the login redirect.
        addListeners();
    }

    private void addListeners() {
        menuVenta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each menu target is opened with finish(), so this screen leaves the back stack
                // and is rebuilt, requests included, when next shown.
                Intent i = new Intent().setClass(MainActivity.this, NuevaFacturaActivity.class);
                startActivity(i);
                finish();
            }
        });

        menuComision.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent().setClass(MainActivity.this, ComisionActivity.class);
                // Relies on itemsVendedores holding at least one seller when tapped; the
                // commission string of the first one is passed as the "comision" extra.
                i.putExtra("comision", itemsVendedores.get(0).getComision());
                startActivity(i);
                finish();
            }
        });

        menuReparto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent().setClass(MainActivity.this, Repartos.class);
                startActivity(i);
                finish();

            }
        });

        menuoficina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The office and orders entries open the same ArmarPedidos screen and differ only
                // in the "oficina" preference, "1" here and "0" below. apply() updates the
                // in-memory preferences at once, so the next screen can read the value.
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("oficina", "1");
                editor.apply();

                Intent i = new Intent().setClass(MainActivity.this, ArmarPedidos.class);
                startActivity(i);

                finish();
            }
        });

        menuPedidos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

                SharedPreferences.Editor editor = sp.edit();
                editor.putString("oficina", "0");
                editor.apply();

                Intent i = new Intent().setClass(MainActivity.this, ArmarPedidos.class);
                startActivity(i);
                finish();
            }
        });

        // Starts the totals part of the chain: commission, then pending orders, then delivery
        // total.
        cargarDatosTotales_vendedor();
    }

    /**
     * POSTs with no body and the seller id in the query string. Volley delivers the response on
     * the main thread, so the handler may touch views; errors are only logged and the chain ends
     * there.
     */
    public void cargarDatos_vendedor(final Context context) {

        String URL = "https://ventas-app.example/app_gestion/obtener_un_vendedor.php?id=" + id_vendedor;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST, URL, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        procesarRespuestaGetVendedor(response, context);


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "Error Volley: " + error.getMessage());

                    }
                }
        );

        VolleySingleton.getInstance(context).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Returns null only to satisfy the Void type. Estado "1" rebuilds the seller list and calls
     * loadData; "2" shows the server's "mensaje" as a toast; any other value does nothing. A
     * missing key throws JSONException, is caught below, and loadData is then skipped.
     */
    private Void procesarRespuestaGetVendedor(JSONObject response, final Context context) {

        try {
            String estado = response.getString("estado");

            switch (estado) {
                case "1":

                    JSONArray vendedorJson = response.getJSONArray("vendedor");
                    // Cleared first so a repeated response does not append duplicate sellers.
                    itemsVendedores.clear();

                    for (int i = 0; i < vendedorJson.length(); i++) {
                        JSONObject objeto = vendedorJson.getJSONObject(i);
                        Vendedor vdr = new Vendedor();
                        String vendedor = objeto.getString("nombre");
                        vdr.setNombre(vendedor);

                        String comision = objeto.getString("comisionventa");
                        vdr.setComision(comision);

                        String habilitado = objeto.getString("habilitado");
                        texto_inhabilitado = findViewById(R.id.txt_inhabilitado);


                        // Only the exact string "1" counts as enabled; any other value takes the
                        // disabled branch.
                        if (habilitado.equals("1")) {

                            String oficinaValor = objeto.getString("oficina");

                            // The seller's name is saved under "nombre", and only for enabled
                            // sellers.
                            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString("nombre", vendedor);
                            editor.apply();

                            String vendedorboton = objeto.getString("vendedor");
                            String armadorboton = objeto.getString("armador");
                            String repartosboton = objeto.getString("repartos");

                            // Each permission flag works the same way: "1" shows its section, any
                            // other value hides it with GONE so it takes no layout space.
                            if (vendedorboton.equals("1")) {
                                LayoutVendedor.setVisibility(View.VISIBLE);
                            } else {
                                LayoutVendedor.setVisibility(View.GONE);
                            }

                            // The orders flag controls both the orders layout and the
                            // pending-count text next to it.
                            if (armadorboton.equals("1")) {
                                LayoutPedidos.setVisibility(View.VISIBLE);
                                txtPedidos.setVisibility(View.VISIBLE);
                            } else {
                                LayoutPedidos.setVisibility(View.GONE);
                                txtPedidos.setVisibility(View.GONE);
                            }

                            if (repartosboton.equals("1")) {
                                LayoutRepartos.setVisibility(View.VISIBLE);
                            } else {
                                LayoutRepartos.setVisibility(View.GONE);
                            }

                            texto_inhabilitado.setVisibility(View.GONE);
                            // The office flag toggles the office menu entry and its count text,
                            // not Layoutoficina, which this branch never changes.
                            if (oficinaValor.equals("1")) {
                                menuoficina.setVisibility(View.VISIBLE);
                                txtOficina.setVisibility(View.VISIBLE);
                            } else {
                                menuoficina.setVisibility(View.GONE);
                                txtOficina.setVisibility(View.GONE);
                            }

                        } else {
                            // A disabled seller sees every section hidden and only the disabled
                            // notice.
                            LayoutVendedor.setVisibility(View.GONE);
                            LayoutPedidos.setVisibility(View.GONE);
                            LayoutRepartos.setVisibility(View.GONE);
                            Layoutoficina.setVisibility(View.GONE);
                            texto_inhabilitado.setVisibility(View.VISIBLE);
                        }


                        // Added whether or not the seller is enabled, so the name still appears
                        // and the commission entry still has data.
                        itemsVendedores.add(vdr);

                    }
                    // Called after the loop even if the array is empty, in which case no name is
                    // shown.
                    loadData();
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


    /**
     * Two-digit month from c1, e.g. May gives "05".
     */
    public String getMes() {
        return new SimpleDateFormat("MM").format(c1.getTime());
    }


    /**
     * Builds the query string by URL-encoding each pair from the map. Because the map is a
     * HashMap, the order of idvendedor and mes in the URL is not fixed; the server reads them by
     * name.
     */
    public void cargarDatosTotales_vendedor() {

        // Period sent as month followed by year, e.g. "052024"
        String anio = String.valueOf(c1.get(Calendar.YEAR));
        String mes = getMes();
        String fecha = mes + anio;

        HashMap<String, String> parametros = new HashMap<String, String>();
        parametros.put("idvendedor", id_vendedor);
        parametros.put("mes", fecha);

        // The JSON form of the parameters is only logged; the request itself sends a null body.
        JSONObject jsonObject = new JSONObject(parametros);
        Log.d(TAG, jsonObject.toString());

        StringBuilder stringBuilder = new StringBuilder();

        String charset = "utf-8";

        try {
            for (Map.Entry<String, String> entry : parametros.entrySet()) {
                stringBuilder.append(URLEncoder.encode(entry.getKey(), charset));
                stringBuilder.append('=');
                stringBuilder.append(URLEncoder.encode(entry.getValue(), charset));
                stringBuilder.append('&');
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // to run.
            throw new RuntimeException("Encoding not supported: " + charset, e);
        }

        // Drops the trailing '&': "idvendedor=7&mes=052024&" becomes "idvendedor=7&mes=052024".
        // Math.max keeps an empty builder at length 0.
        stringBuilder.setLength(Math.max(stringBuilder.length() - 1, 0));

        String URL = "https://ventas-app.example/app_gestion/obtener_totales_ventas_vendedor.php?" + stringBuilder;

        Log.d(TAG, URL);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST, URL, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        procesarRespuestaGetvendedor(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "Error Volley: " + error.getMessage());

                    }
                }
        );

        VolleySingleton.getInstance(context).addToRequestQueue(jsonObjectRequest);

    }

    /**
     * Formats each "compra" element's commission with Spanish grouping and no decimals, e.g.
     * "1234567.6" is shown as "1.234.568". Estado other than "1" leaves the total and the rest of
     * the chain untouched.
     */
    private Void procesarRespuestaGetvendedor(JSONObject response) {

        try {

            String estado = response.getString("estado");

            NumberFormat nf = NumberFormat.getInstance(new Locale("es", "ES"));
            nf.setMinimumFractionDigits(0);
            nf.setMaximumFractionDigits(0);

            String valorComision = "null";
            double valorFormateado = 0;


            if ("1".equals(estado)) {
                JSONArray j_comision = response.getJSONArray("compra");

                for (int i = 0; i < j_comision.length(); i++) {
                    JSONObject objeto = j_comision.getJSONObject(i);
                    valorComision = objeto.getString("comision");

                    // getString returns the text "null" for a JSON null, so it is replaced with
                    // "0" before parsing.
                    if (valorComision.equals("null") == true) {
                        valorComision = "0";
                    }

                    // A value that is not numeric throws NumberFormatException, which the
                    // JSONException catch does not cover.
                    valorFormateado = Double.parseDouble(valorComision);

                    txt_total.setText(nf.format(valorFormateado));
                    // Queued once per element: an empty array starts no orders request and ends
                    // the chain, while several elements start several.
                    cargarDatos_ventas(context);
                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Fixed tipo=1 and no seller id, so the count it returns does not depend on who is logged in.
     */
    public void cargarDatos_ventas(final Context context) {

        String URL = "https://ventas-app.example/app_gestion/obtener_ventas_por_vendedor.php?tipo=1";
        Log.d(TAG, URL);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST, URL, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        procesarRespuestaGetCompra(response, context);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "Ventas - Error Volley: " + error.getMessage());

                    }
                }
        );

        VolleySingleton.getInstance(context).addToRequestQueue(jsonObjectRequest);

    }

    /**
     * Keeps only the last element's "total_falta"; an empty array with estado "1" sets both count
     * texts to "".
     */
    private Void procesarRespuestaGetCompra(JSONObject response, final Context context) {

        String total_falta = "";

        try {

            String estado = response.getString("estado");
            switch (estado) {
                case "1":
                    JSONArray jsonArray_compra = response.getJSONArray("compra");

                    for (int i = 0; i < jsonArray_compra.length(); i++) {
                        JSONObject objeto = jsonArray_compra.getJSONObject(i);
                        total_falta = objeto.getString("total_falta");
                    }

                    // The same pending count goes into both the orders text and the office text.
                    txtPedidos.setText(total_falta);

                    txtOficina.setText(total_falta);

                    // The delivery total is requested only after a successful pending-orders
                    // response.
                    cargar_total_ventas(context);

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

    /**
     * Last link of the chain; the seller id goes in the query string.
     */
    public void cargar_total_ventas(final Context context) {
        String URL = "https://ventas-app.example/app_gestion/obtener_total_reparto.php?id_vendedor="+id_vendedor;
        Log.d(TAG, URL);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST, URL, null,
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

        VolleySingleton.getInstance(context).addToRequestQueue(jsonObjectRequest);
    }


    /**
     * Each element overwrites txt_reparto, so the last one is shown; an empty array leaves the
     * previous text.
     */
    private Void procesarRespuestaGetTotalVenta(JSONObject response, final Context context) {

        String total = "";

        try {
            String estado = response.getString("estado");

            switch (estado) {
                case "1":
                    JSONArray jsonArray_compra = response.getJSONArray("compra");

                    for (int i = 0; i < jsonArray_compra.length(); i++) {
                        JSONObject objeto = jsonArray_compra.getJSONObject(i);
                        total = objeto.getString("total");
                        txt_reparto.setText(total);

                    }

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

    /**
     * First request of the chain; it uses the context field, so it must run after onCreate has set
     * it.
     */
    public void cargarDatos_parametros() {
        String URL = "https://ventas-app.example/app_gestion/obtener_un_parametro.php?parametro=1";
        Log.d(TAG, URL);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST, URL, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        procesarRespuestaGetParametros(response, context);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "Error Volley: " + error.getMessage());

                    }
                }
        );

        VolleySingleton.getInstance(context).addToRequestQueue(jsonObjectRequest);

    }

    /**
     * For each element the "valor" string is stored as the "fondo" preference and picks the root
     * background; a name with no matching case keeps the current background but is still stored.
     */
    private Void procesarRespuestaGetParametros(JSONObject response, final Context context) {
        try {
            String estado = response.getString("estado");

            switch (estado) {
                case "1":

                    JSONArray parametrojson = response.getJSONArray("parametro");

                    for (int i = 0; i < parametrojson.length(); i++) {
                        JSONObject objeto = parametrojson.getJSONObject(i);

                        String nombre = objeto.getString("valor");

                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("fondo", nombre);
                        editor.apply();

                        switch (nombre) {
                            case "fondonegro":
                                relativeLayout.setBackgroundResource(R.drawable.fondonegro);
                                break;

                            case "fondorayado":
                                relativeLayout.setBackgroundResource(R.drawable.fondo_rayado);
                                break;
                            case "fondoazul":
                                relativeLayout.setBackgroundResource(R.drawable.azul);
                                break;
                            case "fondoestrella":
                                relativeLayout.setBackgroundResource(R.drawable.estrellas);
                                break;
                            case "fondoverde":
                                relativeLayout.setBackgroundResource(R.drawable.fondo_verde);
                                break;
                            case "fondocristales":
                                relativeLayout.setBackgroundResource(R.drawable.cristales);
                                break;
                            case "hojasazul":
                                relativeLayout.setBackgroundResource(R.drawable.hojas_azul);
                                break;
                            case "fondoladrillos":
                                relativeLayout.setBackgroundResource(R.drawable.ladrillos);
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
                            case "negroazul":
                                relativeLayout.setBackgroundResource(R.drawable.negro_azul);
                                break;
                            case "rayosrojo":
                                relativeLayout.setBackgroundResource(R.drawable.rayos);
                                break;
                            case "telarania":
                                relativeLayout.setBackgroundResource(R.drawable.teralania);
                                break;
                            case "vidrioazul":
                                relativeLayout.setBackgroundResource(R.drawable.vidrio_azul);
                                break;
                            case "texturaazul":
                                relativeLayout.setBackgroundResource(R.drawable.textura_azul);
                                break;
                            case "telanegra":
                                relativeLayout.setBackgroundResource(R.drawable.tela_negra);
                                break;
                            case "negrogris":
                                relativeLayout.setBackgroundResource(R.drawable.negro_gris);
                                break;
                        }
                    }

                    // The seller request is queued only after the parameters succeed, so a failed
                    // parameter request leaves the whole menu unloaded.
                    cargarDatos_vendedor(context);

                    break;

                case "2":
                    // With estado "2" only the message is shown and the seller data is never
                    // requested.
                    Toast.makeText(context, response.getString("mensaje"), Toast.LENGTH_LONG).show();
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;

    }

}
