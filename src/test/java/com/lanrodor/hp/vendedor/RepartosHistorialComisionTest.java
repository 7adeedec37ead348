/*
 * Covers seller 1's deliveries, sales history, sale editing and commissions against the backend
 * data. Deliveries group invoices by client, total the amounts chosen by each row's check boxes
 * and typed payments, and save them to each client's a_pagar. Marking a row delivered updates its
 * invoice at once. History filters by month and client and opens an invoice for editing, while
 * commissions list months and, in a popup, clients, all at the 5 % rate.
 */
package com.lanrodor.hp.vendedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Deliveries, the sales history and the commissions. */
@RunWith(RobolectricTestRunner.class)
public class RepartosHistorialComisionTest extends ConServidor {

    private static String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Builds a fresh row view from the adapter each time, so checks read the state the adapter
     * holds and not a view already on screen.
     */
    private static View fila(ListView lista, int i) {
        return lista.getAdapter().getView(i, null, lista);
    }

    private Repartos repartos() {
        preferencia("id_vendedor", "1");
        Repartos a = abrir(Repartos.class);
        ListView lista = a.findViewById(R.id.listItems);
        // The total label starts with Total only once the answer has been shown, so this waits for
        // both the list and the label.
        esperar(() -> lista.getAdapter() != null && texto(a.getWindow().getDecorView(), R.id.total_pedidos).startsWith("Total"));
        return a;
    }

    @Test
    public void repartosPorClienteConSusPagos() throws Exception {
        Repartos a = repartos();
        View pantalla = a.getWindow().getDecorView();
        ListView lista = a.findViewById(R.id.listItems);
        assertEquals("7800.00", texto(pantalla, R.id.txt_reparto));
        assertEquals(3, lista.getAdapter().getCount());
        // One row per client, in delivery order; Supermercado Norte's invoices 100 and 102 sum 3 + 2 bultos.
        assertEquals("Almacén Don Pedro", texto(fila(lista, 0), R.id.txtcliente));
        assertEquals("Supermercado Norte", texto(fila(lista, 1), R.id.txtcliente));
        assertEquals("5", texto(fila(lista, 1), R.id.txt_bultos));
        // No box is checked yet, so nothing is counted for collection.
        assertEquals("Total: $0", texto(pantalla, R.id.total_pedidos));

        // Each box changes the total: Supermercado Norte's whole balance adds 3400, and Almacén
        // Don Pedro's last invoice adds 3600 for 7000. Its no-payment box then drops the total
        // back to 3400.
        fila(lista, 1).findViewById(R.id.chk_saldo_total).performClick();
        assertEquals("Total: $3.400", texto(pantalla, R.id.total_pedidos));
        fila(lista, 0).findViewById(R.id.chk_ultima_compra).performClick();
        assertEquals("Total: $7.000", texto(pantalla, R.id.total_pedidos));
        fila(lista, 0).findViewById(R.id.chk_sin_pago).performClick();
        assertEquals("Total: $3.400", texto(pantalla, R.id.total_pedidos));
        EditText pago = fila(lista, 2).findViewById(R.id.pago);
        // The payment is read when the field loses focus, so focus is given and taken through its
        // listener around the typed text, giving 3400 + 250 = 3650.
        pago.getOnFocusChangeListener().onFocusChange(pago, true);
        // Typed with a decimal comma.
        pago.setText("250,00");
        pago.getOnFocusChangeListener().onFocusChange(pago, false);
        assertEquals("Total: $3.650", texto(pantalla, R.id.total_pedidos));

        a.findViewById(R.id.btn_guardar).performClick();
        // dato throws a checked exception that the supplier cannot, so it is rethrown as an
        // AssertionError.
        esperar(() -> {
            try {
                return "250.00".equals(dato("SELECT a_pagar FROM cliente WHERE id = 4"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // The reload shows what the server stored.
        esperar(() -> texto(fila((ListView) a.findViewById(R.id.listItems), 2), R.id.id_pago).equals("250.00"));
        assertEquals("Total: $3.650", texto(pantalla, R.id.total_pedidos));
        // One query reads two clients: Supermercado Norte, client 3, keeps its 3400 balance, and
        // Almacén Don Pedro, client 1, stores 0.00 because of its no-payment box.
        assertEquals("3400.00|0.00", dato("SELECT (SELECT a_pagar FROM cliente WHERE id = 3) || '|' || a_pagar FROM cliente WHERE id = 1"));
    }

    @Test
    public void sinRepartosGuardarNoHaceNada() {
        preferencia("id_vendedor", "2");
        Repartos a = abrir(Repartos.class);
        esperar(() -> "No hay pedidos para repartir".equals(ShadowToast.getTextOfLatestToast()));
        a.findViewById(R.id.btn_guardar).performClick();
        // Seller 2 has nothing to deliver, so saving must not open any dialog.
        assertTrue(ShadowDialog.getLatestDialog() == null);
    }

    @Test
    public void repartidoQuedaMarcado() throws Exception {
        Repartos a = repartos();
        ListView lista = a.findViewById(R.id.listItems);
        CheckBox repartido = fila(lista, 0).findViewById(R.id.chk_repartido);
        // One click saves at once, with no save button, and the wait polls the server's compra
        // 101.
        repartido.performClick();
        esperar(() -> {
            try {
                return "1".equals(dato("SELECT repartido FROM compra WHERE id = 101"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertTrue(((CheckBox) fila(lista, 0).findViewById(R.id.chk_repartido)).isChecked());
        a.onBackPressed();
        // Going back starts MainActivity, and the sum below is 7800 less the 3600 of invoice 101,
        // which leaves 4200.
        assertEquals(MainActivity.class.getName(), siguiente(a).getComponent().getClassName());
        // The home screen's delivery total no longer counts the delivered invoice.
        assertEquals("4200.00", dato("SELECT SUM(total) FROM compra WHERE idvendedor = 1 AND comprobante = 2 AND repartido = '0'"));
    }

    @Test
    public void historialPorMesYCliente() {
        preferencia("id_vendedor", "1");
        HistorialPedidosActivity a = abrir(HistorialPedidosActivity.class);
        Spinner mes = a.findViewById(R.id.sp_mes);
        Spinner cliente = a.findViewById(R.id.sp_cliente);
        ListView ventas = a.findViewById(R.id.ventas);
        // The history opens on four sales, with twelve entries in the month spinner and five in
        // the client spinner.
        esperar(() -> cliente.getAdapter() != null && ventas.getAdapter() != null && ventas.getAdapter().getCount() == 4);
        assertEquals(12, mes.getAdapter().getCount());
        assertEquals(5, cliente.getAdapter().getCount());

        // Client position 4 narrows the list to two sales, the first of them 2400.
        cliente.setSelection(4);
        esperar(() -> ventas.getAdapter().getCount() == 2);
        assertEquals("$ 2400.00", texto(fila(ventas, 0), R.id.txtTotal));

        // Toasts are cleared so the wait below cannot end on an older one. Month position 1 has no
        // sales while client 4 is selected, and client position 0 then finds one.
        ShadowToast.reset();
        mes.setSelection(1);
        esperar(() -> "No hay informacion cargada".equals(ShadowToast.getTextOfLatestToast()));
        cliente.setSelection(0);
        esperar(() -> ventas.getAdapter().getCount() == 1);

        // The row's image opens the invoice editor with the invoice number and the client's name
        // as extras.
        fila(ventas, 0).findViewById(R.id.imageView).performClick();
        Intent edicion = siguiente(a);
        assertEquals(EdicionCompraActivity.class.getName(), edicion.getComponent().getClassName());
        assertEquals("103", edicion.getStringExtra("compraid"));
        assertEquals("Kiosco La Esquina", edicion.getStringExtra("cliente"));
    }

    @Test
    public void edicionDeCompraAbreAgregarItems() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EdicionCompraActivity.class);
        intent.putExtra("compraid", "101");
        intent.putExtra("cliente", "Almacén Don Pedro");
        intent.putExtra("margen", "10");
        EdicionCompraActivity a = abrir(EdicionCompraActivity.class, intent);
        ListView lineas = a.findViewById(R.id.list_productos_compra);
        // Invoice 101 has two lines totalling 3600, shown with a decimal comma.
        esperar(() -> lineas.getAdapter() != null && lineas.getAdapter().getCount() == 2);
        assertEquals("Total: $ 3600,00", texto(a.getWindow().getDecorView(), R.id.total));
        // The add button passes on whether the invoice is paid and the client id, 1 for Almacén
        // Don Pedro.
        a.findViewById(R.id.btn_aniadir).performClick();
        Intent agregar = siguiente(a);
        assertEquals(AgregarItemFacturaActivity.class.getName(), agregar.getComponent().getClassName());
        assertEquals("no", agregar.getStringExtra("pagado"));
        assertEquals("1", agregar.getStringExtra("clienteid"));
    }

    @Test
    public void comisionesPorMesYCliente() {
        preferencia("id_vendedor", "1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComisionActivity.class);
        intent.putExtra("comision", "5.00");
        ComisionActivity a = abrir(ComisionActivity.class, intent);
        ListView meses = a.findViewById(R.id.listItemsVentas);
        // Rows are read with getChildAt, so the wait is on laid-out child views and not only on
        // the adapter.
        esperar(() -> meses.getAdapter() != null && meses.getChildCount() == 2);
        View actual = meses.getChildAt(0);
        // Each month shows net sales and the commission at the 5.00 rate passed in: 5 % of 7800 is
        // 390, and of 1500 is 75.
        assertEquals("$ 7.800 - $ 390", texto(actual, R.id.txt_neto));
        assertEquals("4", texto(actual, R.id.txt_pedidos));
        assertEquals("$ 1.500 - $ 75", texto(meses.getChildAt(1), R.id.txt_neto));

        assertEquals("Clientes", texto(actual, R.id.btn_img));
        // The Clientes button opens a popup listing the month's clients, where Supermercado
        // Norte's 3400 gives a commission of 170.
        actual.findViewById(R.id.btn_img).performClick();
        esperar(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView clientes = popup.getContentView().findViewById(R.id.listItemsCuenta_detalle);
        assertEquals(3, clientes.getAdapter().getCount());
        assertEquals("Supermercado Norte", texto(fila(clientes, 2), R.id.txtCliente));
        assertEquals("3.400 - 170", texto(fila(clientes, 2), R.id.txtComision));

        // Going back starts MainActivity.
        a.onBackPressed();
        assertEquals(MainActivity.class.getName(), siguiente(a).getComponent().getClassName());
    }
}
