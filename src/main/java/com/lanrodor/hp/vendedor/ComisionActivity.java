/*
 * Shows the logged-in vendor's per-month sales rows and hands each row to
 * AgregarItemFacturaActivity's sibling adapter, AdaptadorVentaMesDia. The stored vendor id and the
 * "comision" extra are read at creation, and one POST asks the server for the rows. On estado "1"
 * the rows refill the same ventas list and a fresh adapter is set. On "2" the server's message is
 * shown, and any other answer leaves the list as it was. The back button starts MainActivity again
 * and ends this screen.
 */
package com.lanrodor.hp.vendedor;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanrodor.hp.vendedor.adapter.AdaptadorVentaMesDia;
import com.lanrodor.hp.vendedor.entity.VentaMesDia;
import com.lanrodor.hp.vendedor.includes.VolleySingleton;
import com.lanrodor.hp.vendedor.includes.constantes;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The vendor's months with net sales, commission and number of orders. Each row's button opens
 * that month's detail per client.
 */
public class ComisionActivity extends AppCompatActivity {

    /**
     * Log tag. Network failures are only written to the log, so the user just sees an empty list.
     */
    private static final String TAG = ComisionActivity.class.getSimpleName();

    private ListView listaItems;
    /**
     * The one list object handed to each new adapter; every successful answer empties and refills
     * it.
     */
    private ArrayList<VentaMesDia> ventas = new ArrayList<>();
    /**
     * id_vendedor falls back to "0" when nobody is stored; comision is null when the caller did
     * not pass the extra, and it goes on to the adapter unchanged.
     */
    private String id_vendedor, comision;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comision);
        listaItems = findViewById(R.id.listItemsVentas);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Same preference key that activity_login writes after a successful login.
        id_vendedor = preferences.getString("id_vendedor", "0");
        comision = getIntent().getStringExtra("comision");

        // The request starts as the screen is created, so the list stays empty until the answer
        // arrives on the main thread.
        cargarDatos_ventas();
    }

    @Override
    public void onBackPressed() {
        // Back opens a new MainActivity rather than returning to whatever was below, and finish()
        // drops this screen from the stack.
        Intent i = new Intent().setClass(this, MainActivity.class);
        startActivity(i);
        finish();
    }

    private void cargarDatos_ventas() {
        // The vendor id travels in the query string; the POST itself has no JSON body (null).
        String url = constantes.GET_VENTAS_VENDEDOR_MES_DIA + "?idvendedor=" + id_vendedor;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A missing "estado" key throws JSONException, which is only printed,
                            // so the screen stays empty.
                            switch (response.getString("estado")) {
                                case "1":
                                    JSONArray compra = response.getJSONArray("compra");
                                    // Cleared first so that a second answer replaces the rows
                                    // instead of appending duplicates.
                                    ventas.clear();
                                    for (int i = 0; i < compra.length(); i++) {
                                        JSONObject fila = compra.getJSONObject(i);
                                        VentaMesDia venta = new VentaMesDia(fila.getString("mes"), fila.getString("neto"), fila.getString("comision"));
                                        venta.setComision(fila.getString("comision"));
                                        venta.setCantidad(fila.getString("cantidad"));
                                        ventas.add(venta);
                                    }
                                    // A new adapter per answer, bound to the refilled list plus
                                    // the vendor id and commission that its rows need.
                                    listaItems.setAdapter(new AdaptadorVentaMesDia(ComisionActivity.this, listaItems, ventas,
                                            id_vendedor, comision, getApplicationContext()));
                                    break;
                                case "2":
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
                // error.getMessage() can be null, so the log may read "Error Volley: null".
                Log.d(TAG, "Error Volley: " + error.getMessage());
            }
        });
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
    }
}
