/*
 * Sends one bodiless POST to constantes.BEGIN through the shared request queue and only logs the
 * JSON answer or the error. The method returns as soon as the request is queued. A caller
 * therefore cannot tell from it whether the server has already handled the request.
 */
package com.lanrodor.hp.vendedor.cargadores;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanrodor.hp.vendedor.includes.VolleySingleton;
import com.lanrodor.hp.vendedor.includes.constantes;

import org.json.JSONObject;

/**
 * Opens the server side of a sale before its screen loads. Nothing reads the answer.
 */
public class cargadorbegin {

    private static final String TAG = cargadorbegin.class.getSimpleName();

    public void cargarBegin(Context context) {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, constantes.BEGIN, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The answer is written to the log and not parsed.
                        Log.d(TAG, response.toString());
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
