package com.lanrodor.hp.vendedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;


import androidx.core.content.FileProvider;

import com.lanrodor.hp.vendedor.includes.VolleySingleton;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.android.volley.RequestQueue;
import com.google.gson.JsonArray;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import backend.Servidor;

/**
 * Base of the tests that run the screens against the backend stand-in: fresh data and a fresh
 * request queue for each test, and the host's part of starting activities.
 */
public abstract class ConServidor {

    @Before
    public void servidor() throws Exception {
        // The previous test's requests are stopped and let finish before the data is put back.
        Field instancia = VolleySingleton.class.getDeclaredField("instancia");
        instancia.setAccessible(true);
        if (instancia.get(null) != null) {
            Field cola = VolleySingleton.class.getDeclaredField("requestQueue");
            cola.setAccessible(true);
            RequestQueue anterior = (RequestQueue) cola.get(instancia.get(null));
            // The filter accepts every request, whatever its tag.
            anterior.cancelAll(request -> true);
            anterior.stop();
            Thread.sleep(300);
        }
        // Set to null so this test does not reuse the stopped queue of the previous one.
        instancia.set(null, null);
        Servidor.iniciar();
        // FileProvider keeps its roots per authority, and each test has other temporary folders.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // The user allows the storage that the app asks for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    /** The first column of the first row that sql finds in the stand-in's data. */
    static String dato(String sql) throws Exception {
        // Meant for one-column queries: with several columns, only the first entry of the row
        // object is read. No row gives null.
        JsonArray filas = Servidor.filas(sql, Collections.emptyMap());
        return filas.size() == 0 ? null : filas.get(0).getAsJsonObject().entrySet().iterator().next().getValue().getAsString();
    }

    /**
     * commit, not apply: the value is written before returning, so an activity opened right after
     * reads it.
     */
    static void preferencia(String clave, String valor) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString(clave, valor).commit();
    }

    static String preferencia(String clave) {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString(clave, null);
    }

    /** Runs the main looper until nothing has come to it for half a second. */
    static void esperarCalma() {
        // Counts the checks in a row that found the looper idle: 10 × 50 ms is half a second. A
        // message arriving during a sleep, such as a request's answer, sets the count back to 0.
        int quietas = 0;
        while (quietas < 10) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            quietas = shadowOf(Looper.getMainLooper()).isIdle() ? quietas + 1 : 0;
        }
    }

    /** Runs the main looper until the condition holds (answers arrive there), for 20 s at most. */
    static void esperar(BooleanSupplier condicion) {
        // Wall-clock limit: when it passes, the test fails with "no llegó a tiempo".
        long limite = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicion.getAsBoolean()) {
                return;
            }
            // The condition is tested before the limit, so esperar(() -> true) runs the looper
            // once and returns without sleeping.
            assertTrue("no llegó a tiempo", System.currentTimeMillis() < limite);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static <T extends Activity> T abrir(Class<T> clase, Intent intent) {
        // setup() takes the activity through create, start and resume until it is visible.
        return Robolectric.buildActivity(clase, intent).setup().get();
    }

    static <T extends Activity> T abrir(Class<T> clase) {
        return abrir(clase, new Intent(RuntimeEnvironment.getApplication(), clase));
    }

    /** Scrolls v into the window, as the user would, and checks that all of it shows there. */
    static void alcanzable(View v) {
        shadowOf(Looper.getMainLooper()).idle();
        // immediate = true scrolls at once, without animation, so the idle after it sees the final
        // position.
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        Rect visible = new Rect();
        // A height of 0 means the view was never laid out or is gone; getGlobalVisibleRect is
        // false when no part of it shows.
        assertTrue(v.getHeight() > 0 && v.getGlobalVisibleRect(visible));
        // Equal heights mean no part of the view is cut off by a scrolling parent.
        assertEquals(v.getHeight(), visible.height());
    }

    /** The intent of the activity that this one started last. */
    static Intent siguiente(Activity activity) {
        // Robolectric drops the intent from its record, so a second call does not return it again;
        // null when none was started.
        return shadowOf(activity).getNextStartedActivity();
    }
}
