package com.lanrodor.hp.vendedor;

import static org.junit.Assert.assertEquals;

import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Test
    public void usuarioVacio() {
        activity_login a = Robolectric.buildActivity(activity_login.class).setup().get();
        ((Button) a.findViewById(R.id.btn_guardar)).performClick();
        assertEquals("Debe completar el usuario", ShadowToast.getTextOfLatestToast());
    }
}
