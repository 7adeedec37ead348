/*
 * These Robolectric tests drive AgregarItemFacturaActivity the way a user reaches it. Each one
 * opens EdicionCompraActivity with a purchase's extras, waits for its lines, presses add, and
 * opens the activity that started with the intent it received. Assertions read the screen's text,
 * toasts and dialogs. After a save, they query the database through dato to check totals,
 * balances, stock and side rows. The tests cover an unpaid purchase, a paid one, the input checks
 * with line deletion, and the favourites tab with search text that differs in case from the
 * catalogue.
 */
package com.lanrodor.hp.vendedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lanrodor.hp.vendedor.entity.Producto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import backend.Servidor;

/** Adding items to a purchase, from the purchase's screen. */
@RunWith(RobolectricTestRunner.class)
public class AgregarItemFacturaActivityTest extends ConServidor {

    /**
     * The item screen opened by abrirCompra; every helper below reads from it.
     */
    private AgregarItemFacturaActivity a;

    /** Opens the screen as EdicionCompraActivity does, with what it reads of the purchase. */
    private void abrirCompra(String compraid, String cliente) {
        // Most tests use a margen of "10"; the favourites test passes "" through the longer
        // overload.
        abrirCompra(compraid, cliente, "10");
    }

    private void abrirCompra(String compraid, String cliente, String margen) {
        // Stores vendor "1" first, as a login would, because the screens read the vendor id from
        // preferences.
        preferencia("id_vendedor", "1");
        // clienteid and pagado are deliberately absent, so EdicionCompraActivity must fetch them
        // from the purchase before loading the lines.
        Intent edicion = new Intent(RuntimeEnvironment.getApplication(), EdicionCompraActivity.class);
        edicion.putExtra("compraid", compraid);
        edicion.putExtra("cliente", cliente);
        edicion.putExtra("margen", margen);
        EdicionCompraActivity compra = abrir(EdicionCompraActivity.class, edicion);
        ListView lineas = compra.findViewById(R.id.list_productos_compra);
        // The adapter is set only after both the purchase and its lines have answered, so this
        // waits for the whole chain.
        esperar(() -> lineas.getAdapter() != null);
        esperarCalma();
        compra.findViewById(R.id.btn_aniadir).performClick();
        // The intent EdicionCompraActivity started carries the same extras a user's tap would pass
        // on.
        a = abrir(AgregarItemFacturaActivity.class, siguiente(compra));
        Spinner favoritos = a.findViewById(R.id.sp_producto_favoritos);
        // The favourites spinner getting an adapter is the sign that the item screen has finished
        // its first load.
        esperar(() -> favoritos.getAdapter() != null);
        esperarCalma();
    }

    /** Answers yes to the dialog on screen, of either AlertDialog class. */
    private static void si() {
        // The dialog can belong to either the AndroidX or the platform AlertDialog class, so each
        // is cast separately to press its positive button.
        Dialog dialogo = ShadowDialog.getLatestDialog();
        if (dialogo instanceof AlertDialog) {
            ((AlertDialog) dialogo).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((android.app.AlertDialog) dialogo).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        esperar(() -> true);
    }

    private String texto(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private void producto(String descripcion, String cantidad) {
        Spinner sp = a.findViewById(R.id.sp_producto);
        // The search button switches between the product text field and the spinner, so it is
        // clicked only when the spinner is hidden.
        if (sp.getVisibility() != View.VISIBLE) {
            a.findViewById(R.id.btn_search_producto).performClick();
        }
        // There is no break, so the last matching description is selected; with no match the
        // selection stays as it was.
        for (int i = 0; i < sp.getAdapter().getCount(); i++) {
            if (((Producto) sp.getAdapter().getItem(i)).getDescripcion().equals(descripcion)) {
                sp.setSelection(i);
            }
        }
        esperar(() -> true);
        ((EditText) a.findViewById(R.id.cantidad)).setText(cantidad);
    }

    private String agregar(String descripcion, String cantidad) {
        // Reset first, so the returned text belongs to this add and not to an earlier toast.
        ShadowToast.reset();
        producto(descripcion, cantidad);
        a.findViewById(R.id.btn_add_producto).performClick();
        esperar(() -> true);
        return ShadowToast.getTextOfLatestToast();
    }

    private Intent guardar() {
        a.findViewById(R.id.btn_save).performClick();
        // Saving ends by finishing the item screen, so this waits for that before reading which
        // screen it started.
        esperar(a::isFinishing);
        esperarCalma();
        Intent edicion = siguiente(a);
        // One purchase screen opens, however many answers end the save.
        assertNull(siguiente(a));
        return edicion;
    }

    @Test
    public void agregarAUnaCompraSinPagar() throws Exception {
        abrirCompra("101", "Almacén Don Pedro");
        // pagado comes from the server here, because abrirCompra never passes it.
        assertEquals("Sin Pagar", texto(R.id.textPagado));
        a.findViewById(R.id.btn_historial_notificacion).performClick();
        // 3600 before adding; 2 × 380.00 adds 760, giving "Total $4.360" after the add and
        // "4360.00" once saved.
        assertEquals("Total $3.600", texto(R.id.total));
        a.findViewById(R.id.btn_nueva_notificacion).performClick();

        producto("Galletitas 300g", "2");
        assertEquals("380.00", texto(R.id.precio));
        a.findViewById(R.id.btn_add_producto).performClick();
        a.findViewById(R.id.btn_historial_notificacion).performClick();
        assertEquals("Total $4.360", texto(R.id.total));

        Intent edicion = guardar();
        assertEquals(EdicionCompraActivity.class.getName(), edicion.getComponent().getClassName());
        assertEquals("101", edicion.getStringExtra("compraid"));
        // The new line takes renglon 3 after the purchase's two existing lines, stored with the
        // quantity and price shown on screen.
        assertEquals("2|380.00|3", dato("SELECT cantidad || '|' || preciosinganancia || '|' || renglon FROM producto_compra"
                + " WHERE idcompra = 101 AND productoid = 5"));
        assertEquals("4360.00", dato("SELECT total FROM compra WHERE id = 101"));
        assertEquals("3860.00", dato("SELECT saldocuenta FROM cliente WHERE id = 1"));
        assertEquals("38|1|14", dato("SELECT stockactual || '|' || cajas || '|' || unidades FROM producto WHERE id = 5"));
        assertEquals("1", dato("SELECT COUNT(*) FROM movimiento_stock WHERE compraid = 101 AND productoid = 5"));
        assertEquals("1", dato("SELECT COUNT(*) FROM detalle_armado WHERE id_compra = 101 AND id_producto = 5"));
        assertEquals("1", dato("SELECT COUNT(*) FROM favorito WHERE idproducto = 5 AND idcliente = 1"));
        assertEquals("38.00", dato("SELECT comision FROM vendedor WHERE id = 1"));
    }

    @Test
    public void agregarAUnaCompraPagada() throws Exception {
        // Purchase 104 is marked paid directly in the server's database before the screen reads
        // it.
        Servidor.actualizar("UPDATE compra SET pagado = 'si' WHERE id = 104", Collections.emptyMap());
        abrirCompra("104", "Despensa Sur");
        assertEquals("Pagado", texto(R.id.textPagado));
        agregar("Yerba 1kg", "1");
        guardar();
        // Lista 3 for Despensa Sur: one Yerba at 1400, paid at once.
        assertEquals("2200.00", dato("SELECT total FROM compra WHERE id = 104"));
        // For a paid purchase, the item is saved as a separate purchase 107, with its own total
        // and pagado 'si'. A pago row links it to 104, and a cash entry records the same 1400.00.
        assertEquals("107", dato("SELECT valor FROM parametro WHERE id = 5"));
        assertEquals("1400.00|4|si|3", dato("SELECT total || '|' || idcliente || '|' || pagado || '|' || comprobante FROM compra WHERE id = 107"));
        assertEquals("1", dato("SELECT COUNT(*) FROM pago WHERE id_factura = 104 AND id_pago = 107"));
        assertEquals("1400.00|2", dato("SELECT importe || '|' || nro_operacion FROM caja WHERE nombre = 'Despensa Sur'"));
        assertEquals("800.00", dato("SELECT saldocuenta FROM cliente WHERE id = 4"));
    }

    @Test
    public void validacionesFaltanteYBorrar() {
        abrirCompra("101", "Almacén Don Pedro");
        ShadowToast.reset();
        a.findViewById(R.id.btn_add_producto).performClick();
        assertEquals("Debe seleccionar un producto", ShadowToast.getTextOfLatestToast());
        assertEquals("Debe ingresar la cantidad", agregar("Yerba 1kg", ""));
        a.findViewById(R.id.btn_save).performClick();
        assertEquals("Debe ingresar al menos un producto", ShadowToast.getTextOfLatestToast());

        agregar("Azúcar 1kg", "5");
        // Asking for more than the stock raises a confirmation dialog instead of a toast.
        assertEquals("Hay un faltante de 2 productos. Desea Continuar?",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        si();
        esperar(() -> true);
        // The same product is refused a second time, whatever the quantity.
        assertEquals("El Producto ya fue cargado", agregar("Azúcar 1kg", "1"));

        a.findViewById(R.id.btn_historial_notificacion).performClick();
        ListView lineas = a.findViewById(R.id.listItems);
        // Two lines already on the purchase plus the one just added.
        assertEquals(3, lineas.getAdapter().getCount());
        View nueva = lineas.getAdapter().getView(2, null, lineas);
        // Lines already saved show no delete control; only the new line at index 2 can be removed.
        assertEquals(View.INVISIBLE, lineas.getAdapter().getView(0, null, lineas).findViewById(R.id.compra_eliminar).getVisibility());
        nueva.findViewById(R.id.compra_eliminar).performClick();
        si();
        esperar(() -> true);
        // Confirming the delete leaves the two saved lines.
        assertEquals(2, ((ListView) a.findViewById(R.id.listItems)).getAdapter().getCount());

        a.onBackPressed();
        // Back asks for confirmation before leaving, then opens the purchase screen again.
        si();
        esperar(a::isFinishing);
        assertEquals(EdicionCompraActivity.class.getName(), siguiente(a).getComponent().getClassName());
    }

    @Test
    public void favoritosConOfertaYFaltantePorTexto() {
        // An empty margen, as EdicionCompraActivity passes when the extra is absent.
        abrirCompra("101", "Almacén Don Pedro", "");
        a.findViewById(R.id.btn_historial_notificacion_favoritos).performClick();
        a.findViewById(R.id.btn_search_productofavorito).performClick();
        Spinner favoritos = a.findViewById(R.id.sp_producto_favoritos);
        // Three favourites are offered for this client.
        assertEquals(3, favoritos.getAdapter().getCount());
        for (int i = 0; i < favoritos.getAdapter().getCount(); i++) {
            if (((Producto) favoritos.getAdapter().getItem(i)).getDescripcion().equals("Fideos 500g")) {
                favoritos.setSelection(i);
            }
        }
        esperar(() -> true);
        // Kept so the test can check that choosing a favourite does not change the main tab's
        // price.
        String precioPrincipal = texto(R.id.precio);
        ((EditText) a.findViewById(R.id.cantidad_favoritos)).setText("0");
        // The offer price stays on the favourites tab.
        assertEquals("400.00", texto(R.id.precio_favoritos));
        assertEquals(precioPrincipal, texto(R.id.precio));

        // Typed in other letters than the catalogue's, on both tabs, the product is found all the same.
        a.findViewById(R.id.btn_search_productofavorito).performClick();
        ((EditText) a.findViewById(R.id.productoFavoritoAutoCompleteTextView)).setText("yerba 1KG");
        ((EditText) a.findViewById(R.id.cantidad_favoritos)).setText("60");
        a.findViewById(R.id.btn_add_producto_favoritos).performClick();
        assertEquals("Hay faltante de 10. Desea Continuar?",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        ShadowToast.reset();
        // Yes confirms the shortage, and the add then stops at the duplicate check.
        si();
        // Found: it is the purchase's own Yerba.
        assertEquals("El Producto ya fue cargado", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.btn_nueva_notificacion).performClick();
        // Same toggle as in producto, here bringing up the text field instead of the spinner.
        if (a.findViewById(R.id.productoAutoCompleteTextView).getVisibility() != View.VISIBLE) {
            a.findViewById(R.id.btn_search_producto).performClick();
        }
        ((EditText) a.findViewById(R.id.productoAutoCompleteTextView)).setText("galletitas 300G");
        ((EditText) a.findViewById(R.id.cantidad)).setText("1");
        a.findViewById(R.id.btn_add_producto).performClick();
        esperar(() -> true);
        a.findViewById(R.id.btn_historial_notificacion).performClick();
        ListView lineas = a.findViewById(R.id.listItems);
        // Two existing lines plus Galletitas; the favourites attempt added nothing.
        assertEquals(3, lineas.getAdapter().getCount());
        // The new row shows the catalogue's spelling, not the typed "galletitas 300G".
        assertEquals("Galletitas 300g", ((TextView) lineas.getAdapter().getView(2, null, lineas)
                .findViewById(R.id.compra_descripcion)).getText().toString());
    }
}
