/*
 * Shows one purchase with its lines and the total of quantity times preciosinganancia. Every extra
 * except compraid, clienteid and pagado passes through valor, so absent ones become "". When
 * pagado or clienteid is missing, the purchase is fetched first and its values fill only the
 * missing fields. The lines are then requested, so the add button always has them to forward. The
 * add button passes everything on to AgregarItemFacturaActivity and closes this screen. Back goes
 * to MainActivity.
 */
package com.lanrodor.hp.vendedor;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanrodor.hp.vendedor.adapter.AdaptadorVistaProductoCompra;
import com.lanrodor.hp.vendedor.entity.ProductoCompra;
import com.lanrodor.hp.vendedor.includes.VolleySingleton;
import com.lanrodor.hp.vendedor.includes.constantes;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Shows one purchase with its lines and total, and opens AgregarItemFacturaActivity to add items
 * to it. What the caller did not pass (pagado, the client's id) is read from the purchase itself.
 */
public class EdicionCompraActivity extends AppCompatActivity {

    private static final String TAG = EdicionCompraActivity.class.getSimpleName();

    /**
     * compraid, clienteid and pagado are kept raw, because null there means "read it from the
     * purchase". The rest are never null after onCreate.
     */
    private String compraid, clienteid, fecha, pagado, cliente, localidad, telefono, direccion, margen;
    private ListView listaItems;
    private TextView total;
    private ArrayList<ProductoCompra> productos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edicion_compra);

        Intent intent = getIntent();
        compraid = intent.getStringExtra("compraid");
        clienteid = intent.getStringExtra("clienteid");
        // valor turns an absent extra into "", so the TextViews and the forwarded extras hold
        // empty text instead of null.
        fecha = valor(intent.getStringExtra("fecha"));
        pagado = intent.getStringExtra("pagado");
        cliente = valor(intent.getStringExtra("cliente"));
        localidad = valor(intent.getStringExtra("localidad"));
        telefono = valor(intent.getStringExtra("telefono"));
        direccion = valor(intent.getStringExtra("direccion"));
        margen = valor(intent.getStringExtra("margen"));

        ((TextView) findViewById(R.id.cliente)).setText(cliente);
        ((TextView) findViewById(R.id.fecha)).setText(fecha);
        total = findViewById(R.id.total);
        listaItems = findViewById(R.id.list_productos_compra);

        Button btn_aniadir = findViewById(R.id.btn_aniadir);
        btn_aniadir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent().setClass(EdicionCompraActivity.this, AgregarItemFacturaActivity.class);
                i.putExtra("compraid", compraid);
                // clienteid and pagado can still be null here if the purchase request failed or
                // has not answered, so valor makes the next screen receive "" in that case.
                i.putExtra("clienteid", valor(clienteid));
                i.putExtra("fecha", fecha);
                i.putExtra("pagado", valor(pagado));
                i.putExtra("cliente", cliente);
                i.putExtra("localidad", localidad);
                i.putExtra("telefono", telefono);
                i.putExtra("direccion", direccion);
                i.putExtra("margen", margen);
                startActivity(i);
                // This screen is finished; after saving, the item screen opens a fresh
                // EdicionCompraActivity, which the tests check.
                finish();
            }
        });

        // The lines load once the purchase's own data is known.
        if (pagado == null || clienteid == null) {
            // cargarDatos_compra calls cargarDatos_productos itself once its answer is handled.
            cargarDatos_compra();
        } else {
            cargarDatos_productos();
        }
    }

    /**
     * Returns the extra unchanged, or "" for null.
     */
    private static String valor(String extra) {
        return extra == null ? "" : extra;
    }

    @Override
    public void onBackPressed() {
        // Same as the commission screen: a new MainActivity, and this screen is finished.
        Intent i = new Intent().setClass(this, MainActivity.class);
        startActivity(i);
        finish();
    }

    private void cargarDatos_compra() {
        // The purchase id goes in the query string of a POST with no body.
        String url = constantes.GET_BY_COMPRA + "?id=" + compraid;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getString("estado").equals("1")) {
                                // Only the first row of "compra" is used; an empty array throws
                                // JSONException, which is caught, and the lines still load.
                                JSONObject compra = response.getJSONArray("compra").getJSONObject(0);
                                // Values the caller passed win; the server's values fill only the
                                // gaps.
                                if (pagado == null) pagado = compra.getString("pagado");
                                if (clienteid == null) clienteid = compra.getString("idcliente");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Outside the try, so the lines load even when estado is not "1" or
                        // parsing failed. A network error goes to onErrorResponse instead, and
                        // then no lines are requested.
                        cargarDatos_productos();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "Error Volley: " + error.getMessage());
            }
        });
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
    }

    private void cargarDatos_productos() {
        String url = constantes.GET_PRODUCTOS_POR_COMPRA + "?idcompra=" + compraid;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            switch (response.getString("estado")) {
                                case "1":
                                    JSONArray productocompra = response.getJSONArray("productocompra");
                                    // Emptied before refilling so a repeated answer does not
                                    // double the lines.
                                    productos.clear();
                                    double suma = 0;
                                    for (int i = 0; i < productocompra.length(); i++) {
                                        JSONObject linea = productocompra.getJSONObject(i);
                                        // The first constructor argument is always "" here; each
                                        // line is built from descripcion, cantidad, precio and
                                        // preciosinganancia.
                                        ProductoCompra objCompra = new ProductoCompra("", linea.getString("descripcion"),
                                                linea.getString("cantidad"), linea.getString("precio"),
                                                linea.getString("preciosinganancia"));
                                        productos.add(objCompra);
                                        // A line with empty cantidad or preciosinganancia is still
                                        // listed but adds nothing to the total.
                                        if (!objCompra.getCantidad().equals("") && !objCompra.getPreciosinganancia().equals("")) {
                                            suma += Double.parseDouble(objCompra.getCantidad())
                                                    * Double.parseDouble(objCompra.getPreciosinganancia());
                                        }
                                    }
                                    listaItems.setAdapter(new AdaptadorVistaProductoCompra(EdicionCompraActivity.this, listaItems, productos));
                                    // Locale.GERMANY gives a comma decimal and no grouping with
                                    // %.2f, so 1760.0 shows as "Total: $ 1760,00".
                                    total.setText("Total: $ " + String.format(Locale.GERMANY, "%.2f", suma));
                                    break;
                                case "2":
                                    // estado "2" carries a message for the user; the list and
                                    // total keep their previous state.
                                    Toast.makeText(getApplicationContext(), response.getString("mensaje"), Toast.LENGTH_LONG).show();
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "Error Volley: " + error.getMessage());
            }
        });
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
    }
}
