/*
 * Covers the client screens for the seller whose id_vendedor is 1. These are ListaClienteActivity
 * with its name search; EdicionClienteActivity with its data form, purchase popups, account
 * statement and payments; and CuentaActivity with the balances of the seller's clients. Lists are
 * read by building rows straight from their adapters, and each check first waits for the data to
 * load. Stored results are compared through the cliente, compra and caja tables. Toasts are read
 * through ShadowToast, which pagar resets so that a repeated message is not mistaken for a new
 * one.
 */
package com.lanrodor.hp.vendedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lanrodor.hp.vendedor.entity.Localidad;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowToast;

/** The client list, client editing with its purchases, statement and payments, and the accounts. */
@RunWith(RobolectricTestRunner.class)
public class ClientesTest extends ConServidor {

    private static String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Builds row i with a null convertView and reads one text view from it, so the result reflects
     * the adapter's data at the time of the call.
     */
    private static String fila(ListView lista, int i, int id) {
        return texto(lista.getAdapter().getView(i, null, lista), id);
    }

    /**
     * The adapter is checked for null first because the list may not have one yet when the wait
     * starts.
     */
    private static void esperarFilas(ListView lista, int n) {
        esperar(() -> lista.getAdapter() != null && lista.getAdapter().getCount() == n);
    }

    @Test
    public void listaBuscaYAbreElCliente() {
        preferencia("id_vendedor", "1");
        ListaClienteActivity a = abrir(ListaClienteActivity.class);
        ListView lista = a.findViewById(R.id.listItems);
        esperarFilas(lista, 4);
        assertEquals("Almacén Don Pedro", fila(lista, 0, R.id.txtLocal));
        // Balances in this list use a comma as the decimal separator and show two decimals.
        assertEquals("$ 3100,00", fila(lista, 0, R.id.txtSaldo));
        assertEquals("Centro", fila(lista, 0, R.id.txtPueblo));
        assertEquals("Mayorista", fila(lista, 0, R.id.txtLista));

        ((EditText) a.findViewById(R.id.descripcion)).setText("kio");
        // Typing in the search box filters the list without pressing a button. "kio" leaves only
        // Kiosco La Esquina, and clearing the box restores all four clients.
        esperarFilas(lista, 1);
        assertEquals("Kiosco La Esquina", fila(lista, 0, R.id.txtLocal));
        a.findViewById(R.id.btn_clear_cliente).performClick();
        esperarFilas(lista, 4);

        // Tapping a row's name opens EdicionClienteActivity with that client's id as the clienteid
        // extra; row 1 is client 4.
        lista.getAdapter().getView(1, null, lista).findViewById(R.id.txtLocal).performClick();
        Intent edicion = siguiente(a);
        assertEquals(EdicionClienteActivity.class.getName(), edicion.getComponent().getClassName());
        assertEquals("4", edicion.getStringExtra("clienteid"));
    }

    /**
     * The screen is ready only when all three adapters are set and the localidad spinner has moved
     * past position 0 to the client's localidad.
     */
    private EdicionClienteActivity edicion(String id) {
        preferencia("id_vendedor", "1");
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), EdicionClienteActivity.class);
        intent.putExtra("clienteid", id);
        EdicionClienteActivity a = abrir(EdicionClienteActivity.class, intent);
        ListView cuenta = a.findViewById(R.id.listItemsCuenta);
        ListView compras = a.findViewById(R.id.listaItemsCompra);
        Spinner localidad = a.findViewById(R.id.sp_localidad);
        esperar(() -> cuenta.getAdapter() != null && compras.getAdapter() != null && localidad.getAdapter() != null
                && localidad.getSelectedItemPosition() > 0);
        return a;
    }

    @Test
    public void edicionMuestraYGuardaElCliente() throws Exception {
        EdicionClienteActivity a = edicion("1");
        assertEquals("Almacén Don Pedro", texto(a.getWindow().getDecorView(), R.id.nombreclientetitulo));
        assertEquals("10", texto(a.getWindow().getDecorView(), R.id.ganancia));
        assertEquals("Centro", ((Localidad) ((Spinner) a.findViewById(R.id.sp_localidad)).getSelectedItem()).getNombre());

        // The cuentas and datos buttons switch between two panels, showing one and hiding the
        // other.
        a.findViewById(R.id.btn_cuentas).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.lay_cuentas).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.lay_datos).getVisibility());
        a.findViewById(R.id.btn_datos).performClick();
        alcanzable(a.findViewById(R.id.activar));
        alcanzable(a.findViewById(R.id.btn_save));

        ((EditText) a.findViewById(R.id.nombrecliente)).setText("");
        a.findViewById(R.id.btn_save).performClick();
        assertEquals("Debe completar el nombre", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.nombrecliente)).setText("Almacén Don Pedro SRL");
        ((Spinner) a.findViewById(R.id.sp_localidad)).setSelection(2);
        ((android.widget.CheckBox) a.findViewById(R.id.activar)).setChecked(false);
        a.findViewById(R.id.btn_save).performClick();
        esperar(() -> texto(a.getWindow().getDecorView(), R.id.nombreclientetitulo).endsWith("SRL"));
        // The expected row holds the new name, localidad 2 from the spinner position, ganancia 10
        // and saldo 3100.00 unchanged, and habilitado 0 from the unticked activar box.
        assertEquals("Almacén Don Pedro SRL|2|10|3100.00|0", dato("SELECT nombre || '|' || localidad || '|' || ganancia"
                + " || '|' || saldocuenta || '|' || habilitado FROM cliente WHERE id = 1"));
    }

    @Test
    public void comprasDelClienteConSuDetalle() {
        EdicionClienteActivity a = edicion("1");
        a.findViewById(R.id.btn_compras).performClick();
        ListView compras = a.findViewById(R.id.listaItemsCompra);
        assertEquals(1, compras.getAdapter().getCount());
        // Tapping a purchase's image loads its lines and shows them in a popup.
        compras.getAdapter().getView(0, null, compras).findViewById(R.id.imgLocal).performClick();
        esperar(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView lineas = popup.getContentView().findViewById(R.id.listaItemsProductoCompra);
        esperarFilas(lineas, 2);
        // The total is the sum of the line totals: the Yerba line gives 2 x 1200 = 2400, so the
        // other line adds 1200 for 3600. The total uses a dot as thousands separator, while the
        // line amounts use a decimal comma.
        assertEquals("Total: $3.600", texto(popup.getContentView(), R.id.txt_total));
        assertEquals("Yerba 1kg", fila(lineas, 0, R.id.compra_descripcion));
        assertEquals("2 x $1200,00", fila(lineas, 0, R.id.compra_unidades));
        assertEquals("$ 2400,00", fila(lineas, 0, R.id.compra_total));
    }

    @Test
    public void dosComprasAbiertasCadaUnaConSusProductos() {
        EdicionClienteActivity a = edicion("3");
        a.findViewById(R.id.btn_compras).performClick();
        ListView compras = a.findViewById(R.id.listaItemsCompra);
        // Both are tapped before either answer arrives.
        compras.getAdapter().getView(0, null, compras).findViewById(R.id.imgLocal).performClick();
        compras.getAdapter().getView(1, null, compras).findViewById(R.id.imgLocal).performClick();
        // Both popups stay open at once and getLatestPopupWindow gives only one, so every view in
        // the window manager is searched for a filled product list.
        ShadowWindowManagerImpl ventanas = Shadow.extract(a.getWindowManager());
        List<View> popups = new ArrayList<>();
        esperar(() -> {
            // The list is rebuilt on each poll so that a view found in an earlier poll is not
            // counted twice.
            popups.clear();
            for (View v : ventanas.getViews()) {
                ListView lineas = v.findViewById(R.id.listaItemsProductoCompra);
                if (lineas != null && lineas.getAdapter() != null) {
                    popups.add(v);
                }
            }
            return popups.size() == 2;
        });
        for (View popup : popups) {
            String producto = fila(popup.findViewById(R.id.listaItemsProductoCompra), 0, R.id.compra_descripcion);
            // Each popup's total must belong to its own products: the one starting with Yerba 1kg
            // shows 2400 and the other shows 1000. This proves answers arriving in either order
            // land in the right popup.
            assertEquals(texto(popup, R.id.txt_total), producto.equals("Yerba 1kg") ? "Total: $2.400" : "Total: $1.000");
        }
    }

    private static void pagar(EdicionClienteActivity a, String importe) {
        // Every payment raises the same toast, so clearing it first makes the wait below match
        // this payment's toast rather than the previous one.
        ShadowToast.reset();
        ((EditText) a.findViewById(R.id.pago)).setText(importe);
        a.findViewById(R.id.btn_savepago).performClick();
        AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
        // The payment goes through only after the positive button of the confirmation dialog is
        // clicked.
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperar(() -> "Pago registrado correctamente.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void pagosDejanSaldoCuentaYCaja() throws Exception {
        EdicionClienteActivity a = edicion("1");
        a.findViewById(R.id.btn_cuentas).performClick();
        ListView cuenta = a.findViewById(R.id.listItemsCuenta);
        assertEquals(2, cuenta.getAdapter().getCount());
        ((EditText) a.findViewById(R.id.pago)).setText("");
        a.findViewById(R.id.btn_savepago).performClick();
        assertEquals("Debe completar el importe", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.pago)).setText("0");
        a.findViewById(R.id.btn_savepago).performClick();
        assertEquals("Debe completar el importe", ShadowToast.getTextOfLatestToast());

        // A payment of 600 lowers the balance from 3100 to 2500 and adds a third statement line, a
        // Pago. It is stored as purchase 107 with total 600.00, pagado "si" and comprobante 3, and
        // as caja row 2.
        pagar(a, "600");
        esperar(() -> texto(a.getWindow().getDecorView(), R.id.saldoactual).equals("$ 2500,00")
                && ((ListView) a.findViewById(R.id.listItemsCuenta)).getAdapter().getCount() == 3);
        cuenta = a.findViewById(R.id.listItemsCuenta);
        assertEquals("Pago", fila(cuenta, 2, R.id.detalle_concepto));
        assertEquals("2500.00", dato("SELECT saldocuenta FROM cliente WHERE id = 1"));
        assertEquals("600.00|si|3", dato("SELECT total || '|' || pagado || '|' || comprobante FROM compra WHERE id = 107"));
        assertEquals("2|600.00|1100.00", dato("SELECT nro_operacion || '|' || importe || '|' || total_dinero FROM caja WHERE id = 2"));

        // A second payment on the same screen takes new numbers.
        pagar(a, "100");
        // The second payment, of 100, takes the next numbers, purchase 108 and operation 3, and
        // leaves 2500 - 100 = 2400.
        esperar(() -> texto(a.getWindow().getDecorView(), R.id.saldoactual).equals("$ 2400,00"));
        assertEquals("100.00", dato("SELECT total FROM compra WHERE id = 108"));
        assertEquals("3", dato("SELECT nro_operacion FROM caja WHERE id = 3"));

        // Saving the form afterwards does not bring the old balance back.
        a.findViewById(R.id.btn_save).performClick();
        // Only the start of the message is matched. The cliente row must then hold 2400, not the
        // 3100 it had when the screen opened.
        esperar(() -> ShadowToast.getTextOfLatestToast().startsWith("Operación"));
        assertEquals("2400.00", dato("SELECT saldocuenta FROM cliente WHERE id = 1"));
    }

    @Test
    public void cuentasConSusSaldos() {
        preferencia("id_vendedor", "1");
        CuentaActivity a = abrir(CuentaActivity.class);
        ListView lista = a.findViewById(R.id.listItemsClientes);
        esperarFilas(lista, 4);
        esperar(() -> texto(a.getWindow().getDecorView(), R.id.total_cliente).length() > 0);
        // The header total of 8800 covers the seller's four clients. Row balances use a dot
        // thousands format with no decimals, unlike the header.
        assertEquals("$ 8800,00", texto(a.getWindow().getDecorView(), R.id.total_cliente));
        assertEquals("Supermercado Norte", fila(lista, 3, R.id.txtNombre));
        assertEquals("$ 3.400", fila(lista, 3, R.id.txtSaldo));
        ((EditText) a.findViewById(R.id.descripcion_cliente)).setText("des");
        esperarFilas(lista, 1);
        a.findViewById(R.id.btn_clear_cliente).performClick();
        esperarFilas(lista, 4);
        a.onBackPressed();
        // Back finishes the activity and starts MainActivity.
        assertTrue(a.isFinishing());
        assertEquals(MainActivity.class.getName(), siguiente(a).getComponent().getClassName());
    }

    @Test
    public void volverDeLaListaYDeLaEdicion() {
        // Back from the list goes to MainActivity, while back from editing returns to
        // ListaClienteActivity instead of the main screen.
        Activity lista = abrir(ListaClienteActivity.class);
        lista.onBackPressed();
        assertEquals(MainActivity.class.getName(), siguiente(lista).getComponent().getClassName());
        EdicionClienteActivity edicion = edicion("2");
        edicion.onBackPressed();
        assertEquals(ListaClienteActivity.class.getName(), siguiente(edicion).getComponent().getClassName());
    }
}
