package com.lanrodor.hp.vendedor.includes;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the one Volley RequestQueue of the app, built on the application context so that no
 * screen is kept alive by it.
 */
public class VolleySingleton {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static VolleySingleton instancia;
    private final RequestQueue requestQueue;

    private VolleySingleton(Context context) {
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    /**
     * synchronized, so that two first calls at once cannot build two queues. The context only
     * matters on that first call.
     */
    public static synchronized VolleySingleton getInstance(Context context) {
        if (instancia == null) {
            instancia = new VolleySingleton(context);
        }
        return instancia;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        requestQueue.add(req);
    }
}
