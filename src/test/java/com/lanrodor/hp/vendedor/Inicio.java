package com.lanrodor.hp.vendedor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import backend.Servidor;

/**
 * The start, run from the README: the backend stand-in, then the app's launcher activity as
 * Android starts it when the user taps its icon (-Dpantalla=<label> for another of the app's
 * icons), following each activity it opens. It prints the texts on the last screen
 * and saves it as target/inicio.png. With -Dusuario and -Dclave it also logs in on the login
 * screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Inicio {

    @Test
    public void iniciar() throws Exception {
        Servidor.iniciar();
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // setPackage keeps only this app's launcher entries.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher icon that the user taps: by its label, the app's name unless -Dpantalla says.
        String icono = System.getProperty("pantalla", RuntimeEnvironment.getApplication().getString(R.string.app_name));
        // The label must match exactly; the last entry that matches wins. With no match, the
        // intent has no component.
        for (ResolveInfo entrada : pm.queryIntentActivities(intent, 0)) {
            if (entrada.loadLabel(pm).toString().equals(icono)) {
                intent.setClassName(entrada.activityInfo.packageName, entrada.activityInfo.name);
            }
        }
        Activity pantalla = null;
        // Follows each screen's next started activity until one starts none; pantalla is then the
        // last screen.
        while (intent != null) {
            pantalla = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            dejarCorrer();
            // Logs in only when -Dusuario is given; a missing -Dclave is sent as an empty
            // password.
            if (pantalla instanceof activity_login && System.getProperty("usuario") != null) {
                ((EditText) pantalla.findViewById(R.id.usuario)).setText(System.getProperty("usuario"));
                ((EditText) pantalla.findViewById(R.id.clave)).setText(System.getProperty("clave", ""));
                pantalla.findViewById(R.id.btn_guardar).performClick();
                dejarCorrer();
            }
            intent = shadowOf(pantalla).getNextStartedActivity();
        }
        System.out.println("== " + pantalla.getClass().getSimpleName());
        imprimir(pantalla.getWindow().getDecorView());
        View vista = pantalla.getWindow().getDecorView();
        // The size comes from the laid-out decor view; GraphicsMode NATIVE is what gives real
        // pixels when drawing.
        Bitmap imagen = Bitmap.createBitmap(vista.getWidth(), vista.getHeight(), Bitmap.Config.ARGB_8888);
        vista.draw(new Canvas(imagen));
        // The path is relative to the working directory, so target must already exist there.
        try (FileOutputStream out = new FileOutputStream("target/inicio.png")) {
            // PNG is lossless, so the quality of 100 has no effect.
            imagen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Lets the requests of the screen finish: their answers arrive on the main looper. */
    private static void dejarCorrer() throws InterruptedException {
        // 100 passes of 20 ms each, always the full two seconds; unlike esperarCalma, it never
        // stops early.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static void imprimir(View vista) {
        // A view that is invisible or gone is skipped with all its children.
        if (vista.getVisibility() != View.VISIBLE) {
            return;
        }
        if (vista instanceof TextView) {
            // EditText is a TextView, so it is tested first. For a field, its hint is printed
            // rather than the typed text.
            CharSequence texto = vista instanceof EditText ? ((EditText) vista).getHint() : ((TextView) vista).getText();
            if (texto != null && texto.length() > 0) {
                System.out.println(texto);
            }
        } else if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                imprimir(((ViewGroup) vista).getChildAt(i));
            }
        }
    }
}
