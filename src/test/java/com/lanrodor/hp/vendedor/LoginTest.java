/*
 * Drives the login screen through its fields and button against the Servidor backend data. Empty
 * fields are refused with a toast at once, a wrong password leaves the screen open with no stored
 * seller, and a right one stores the seller id and moves on to MainActivity.
 */
package com.lanrodor.hp.vendedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;

import backend.Servidor;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends ConServidor {

    /**
     * Opens a fresh login activity on each call, so one test can try several inputs without
     * earlier text staying in the fields.
     */
    private activity_login escribir(String usuario, String clave) {
        activity_login a = abrir(activity_login.class);
        ((EditText) a.findViewById(R.id.usuario)).setText(usuario);
        ((EditText) a.findViewById(R.id.clave)).setText(clave);
        a.findViewById(R.id.btn_guardar).performClick();
        return a;
    }

    @Test
    public void camposVacios() {
        escribir("", "clave1");
        // No wait is needed here, because the empty-field check shows its toast during the click
        // itself.
        assertEquals("Debe completar el usuario", ShadowToast.getTextOfLatestToast());
        escribir("ana", "");
        assertEquals("Debe completar la contraseña", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void claveEquivocada() {
        activity_login a = escribir("ana", "otra");
        esperar(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Usuario o contraseña incorrectos", ShadowToast.getTextOfLatestToast());
        assertNull(preferencia("id_vendedor"));
        assertTrue(!a.isFinishing());
    }

    @Test
    public void claveCorrectaAbreElInicio() {
        activity_login a = escribir("ana", "clave1");
        // Finishing is the sign that the answer has arrived, so the preference is read only after
        // it.
        esperar(a::isFinishing);
        assertEquals("1", preferencia("id_vendedor"));
        // The password goes in the body, never in the address.
        assertTrue(Servidor.DIRECCIONES.stream().noneMatch(d -> d.contains("clave1")));
        Intent inicio = siguiente(a);
        assertEquals(MainActivity.class.getName(), inicio.getComponent().getClassName());
    }
}
