/*
 * Asks the server for the latest cash entry with one bodiless POST. On estado "1" it empties
 * operacionmax, and for each returned row it adds an Operacion holding that row's nro_operacion
 * plus one. The call returns before the answer arrives, so just after it the list is still empty
 * or holds the previous answer. Errors and other estados leave the list untouched.
 */
package com.lanrodor.hp.vendedor.cargadores;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanrodor.hp.vendedor.entity.Operacion;
import com.lanrodor.hp.vendedor.includes.VolleySingleton;
import com.lanrodor.hp.vendedor.includes.constantes;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Loads the operation number that the next cash entry takes: one more than the last cash entry's.
 * Callers keep a reference to operacionmax right after the call, so the answer fills that same
 * list and never replaces it.
 */
public class cargadorOperacionesMax {

    private static final String TAG = cargadorOperacionesMax.class.getSimpleName();

    /**
     * Public and filled on the main thread by Volley's delivery; readers must look at it after the
     * answer has arrived.
     */
    public ArrayList<Operacion> operacionmax = new ArrayList<>();

    public void cargarDatos_operacionMax(Context context) {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, constantes.GET_ULT_CAJA, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getString("estado").equals("1")) {
                                JSONArray caja = response.getJSONArray("caja");
                                // Cleared only on success, so a failed call keeps the last known
                                // value.
                                operacionmax.clear();
                                for (int i = 0; i < caja.length(); i++) {
                                    // Example: a row with nro_operacion "41" is parsed as 41 and
                                    // stored as "42"; long avoids int overflow for large numbers.
                                    long ultima = Long.parseLong(caja.getJSONObject(i).getString("nro_operacion"));
                                    operacionmax.add(new Operacion(String.valueOf(ultima + 1)));
                                }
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
        VolleySingleton.getInstance(context).addToRequestQueue(request);
    }
}
