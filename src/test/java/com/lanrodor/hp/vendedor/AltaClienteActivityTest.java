/*
 * Drives client creation from the sale screen. The add-client button on NuevaFacturaActivity
 * starts AltaClienteActivity with a "screen" extra. The form is then saved once for each missing
 * field, and the final save is checked through the toast, the next started activity, the cliente
 * table and the entries recorded in Servidor.DIRECCIONES. The id_vendedor preference must be set
 * before the sale screen opens.
 */
package com.lanrodor.hp.vendedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Servidor;

@RunWith(RobolectricTestRunner.class)
public class AltaClienteActivityTest extends ConServidor {

    /**
     * Clicks save and returns the newest toast, so each validation message can be compared right
     * after the click that raised it.
     */
    private static String guardar(AltaClienteActivity a) {
        a.findViewById(R.id.btn_save).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void altaDesdeLaVenta() throws Exception {
        preferencia("id_vendedor", "1");
        NuevaFacturaActivity venta = abrir(NuevaFacturaActivity.class);
        venta.findViewById(R.id.btn_add_cliente).performClick();
        Intent intent = siguiente(venta);
        assertEquals("nuevafactura", intent.getStringExtra("screen"));

        AltaClienteActivity a = abrir(AltaClienteActivity.class, intent);
        Spinner localidad = a.findViewById(R.id.sp_localidad);
        Spinner lista = a.findViewById(R.id.sp_lista);
        // Both spinners must hold all four entries before anything is selected; selecting position
        // 2 earlier could pick nothing.
        esperar(() -> localidad.getAdapter() != null && lista.getAdapter() != null
                && localidad.getAdapter().getCount() == 4 && lista.getAdapter().getCount() == 4);

        // Validation stops at the first missing field, in the order name, localidad, lista, so
        // filling one field per step walks through every message.
        assertEquals("Debe completar el nombre", guardar(a));
        ((EditText) a.findViewById(R.id.nombrecliente)).setText("Granja Oeste");
        assertEquals("Debe seleccionar una localidad", guardar(a));
        localidad.setSelection(2);
        assertEquals("Debe seleccionar una lista", guardar(a));
        lista.setSelection(2);
        ((EditText) a.findViewById(R.id.telefono)).setText("1155550009");
        ((EditText) a.findViewById(R.id.usuario)).setText("granja");
        ((EditText) a.findViewById(R.id.clave)).setText("secreto9");
        // The return value of the last save is ignored; the success toast is read only once the
        // activity is finishing.
        guardar(a);
        esperar(a::isFinishing);
        assertEquals("Operación realizada correctamente", ShadowToast.getTextOfLatestToast());
        // The next activity is the sale screen the form was opened from. In the row checked below,
        // vendedor is 1 from the id_vendedor preference set at the start, and saldocuenta starts
        // at 0.00.
        assertEquals(NuevaFacturaActivity.class.getName(), siguiente(a).getComponent().getClassName());
        // Localities are listed by name (Centro, Norte, Sur) after the placeholder.
        assertEquals("2|2|1|0.00|1155550009", dato("SELECT localidad || '|' || listaprecio || '|' || vendedor || '|'"
                + " || saldocuenta || '|' || telefono FROM cliente WHERE nombre = 'Granja Oeste'"));
        // The credentials reach the server in the body, never in the address.
        assertEquals("granja|secreto9", dato("SELECT usuario || '|' || contrasenia FROM cliente WHERE nombre = 'Granja Oeste'"));
        // Every entry of Servidor.DIRECCIONES is checked, not only the last, so a request made at
        // any point of the flow counts.
        assertTrue(Servidor.DIRECCIONES.stream().noneMatch(d -> d.contains("secreto9")));
    }
}
