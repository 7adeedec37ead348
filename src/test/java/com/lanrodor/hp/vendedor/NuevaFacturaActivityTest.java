/*
 * Walks the new-sale screen as seller 1: choosing a client, pricing products by list, pack, margin
 * and stock, adding and merging lines, and saving the sale before reading back the server's
 * tables. It also saves a favorite with a printed PDF and leaves the screen through its
 * confirmation. The shared field a holds the screen opened by abrirVenta, which each test calls
 * first and the helpers then use. Helpers run the main looper after each selection because client
 * data and prices arrive there as server answers.
 */
package com.lanrodor.hp.vendedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.lanrodor.hp.vendedor.entity.Cliente;
import com.lanrodor.hp.vendedor.entity.Producto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class NuevaFacturaActivityTest extends ConServidor {

    /**
     * Set only by abrirVenta, and the helpers below read it, so they work only after that has run.
     */
    private NuevaFacturaActivity a;

    private NuevaFacturaActivity abrirVenta() {
        preferencia("id_vendedor", "1");
        a = abrir(NuevaFacturaActivity.class);
        Spinner productos = a.findViewById(R.id.sp_producto);
        // The product list counts as loaded once it holds more than one entry.
        esperar(() -> productos.getAdapter() != null && productos.getAdapter().getCount() > 1);
        return a;
    }

    private static int posicion(AdapterView<?> spinner, String nombre) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            Object item = spinner.getAdapter().getItem(i);
            // Client and product spinners share this search and are told apart by item type. Any
            // other item type would fail the cast.
            String texto = item instanceof Cliente ? ((Cliente) item).getNombre() : ((Producto) item).getDescripcion();
            if (texto.equals(nombre)) {
                return i;
            }
        }
        // A missing name fails the test with that name as its message, rather than selecting a
        // wrong row.
        throw new AssertionError(nombre);
    }

    private void cliente(String nombre) {
        // The search button shows the client spinner before a client is picked from it.
        a.findViewById(R.id.btn_search_cliente).performClick();
        Spinner sp = a.findViewById(R.id.sp_cliente);
        sp.setSelection(posicion(sp, nombre));
        // Picking a client sets off server requests whose answers chain on the main looper, so
        // this waits until the looper has stayed idle for ten checks in a row.
        esperarCalma();
    }

    private void agregar(String producto, String cantidad) {
        Spinner sp = a.findViewById(R.id.sp_producto);
        // The spinner is opened with its button only when it is hidden, so repeated calls leave an
        // open spinner as it is.
        if (sp.getVisibility() != android.view.View.VISIBLE) {
            a.findViewById(R.id.btn_search_producto).performClick();
        }
        sp.setSelection(posicion(sp, producto));
        // A condition that is already true makes esperar run the main looper once and return,
        // which lets the selection's work there run before the quantity is typed.
        esperar(() -> true);
        ((EditText) a.findViewById(R.id.cantidadTextView)).setText(cantidad);
        a.findViewById(R.id.btn_add_producto).performClick();
        esperar(() -> true);
    }

    private String texto(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void ventaGuardada() throws Exception {
        abrirVenta();
        cliente("Almacén Don Pedro");
        // Almacén Don Pedro's margin, 10, is filled in from the chosen client.
        assertEquals("10", texto(R.id.margen));
        alcanzable(a.findViewById(R.id.btn_add_producto));
        agregar("Yerba 1kg", "2");
        agregar("Fideos 500g", "3");
        // btn_compra shows the list of added lines, where the total is read.
        a.findViewById(R.id.btn_compra).performClick();
        assertEquals("Total $3.600", texto(R.id.total));
        a.findViewById(R.id.btn_save_compra).performClick();
        esperar(a::isFinishing);
        assertEquals("Compra guardada correctamente.", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), siguiente(a).getComponent().getClassName());

        // After saving, the next invoice number in parametro 5 is 107, and the new compra row
        // carries it with client 1 and comprobante 2.
        assertEquals("107", dato("SELECT valor FROM parametro WHERE id = 5"));
        assertEquals("3600.00", dato("SELECT total FROM compra WHERE id = 107 AND idcliente = 1 AND comprobante = 2"));
        // The following checks cover every side of the sale: 3100 of the 3600 left owed, two lines
        // with product 1 priced 1320 (1200 plus the 10 % margin), and the stock of products 1 and
        // 4 after the sale. They also expect one stock movement per line, a commission of 180 (5 %
        // of 3600) and one notification.
        assertEquals("3100.00", dato("SELECT saldo FROM compra WHERE id = 107"));
        assertEquals("2", dato("SELECT COUNT(*) FROM producto_compra WHERE idcompra = 107"));
        assertEquals("1320.00", dato("SELECT precio FROM producto_compra WHERE idcompra = 107 AND productoid = 1"));
        assertEquals("6700.00", dato("SELECT saldocuenta FROM cliente WHERE id = 1"));
        assertEquals("48", dato("SELECT stockactual FROM producto WHERE id = 1"));
        assertEquals("97", dato("SELECT stockactual FROM producto WHERE id = 4"));
        assertEquals("2", dato("SELECT COUNT(*) FROM movimiento_stock WHERE compraid = 107"));
        assertEquals("180.00", dato("SELECT comision FROM vendedor WHERE id = 1"));
        assertEquals("1", dato("SELECT COUNT(*) FROM notificacion"));
    }

    private String toastAlAgregar(String producto, String cantidad) {
        // Clearing the toasts first means a step cannot pass on a toast left by an earlier one.
        ShadowToast.reset();
        agregar(producto, cantidad);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void validaciones() {
        abrirVenta();
        // btn_save is tried first with no client and then with no line, and each attempt is
        // refused by a toast.
        a.findViewById(R.id.btn_save).performClick();
        assertEquals("Debe seleccionar un cliente", ShadowToast.getTextOfLatestToast());
        cliente("Despensa Sur");
        a.findViewById(R.id.btn_save).performClick();
        assertEquals("Debe ingresar al menos un producto", ShadowToast.getTextOfLatestToast());
        // Aceite has no stock and Azúcar only 3, so 5 is too many, and an empty or zero quantity
        // is refused in the same way.
        assertEquals("Stock Cero", toastAlAgregar("Aceite 900ml", "1"));
        assertEquals("Stock Insuficiente", toastAlAgregar("Azúcar 1kg", "5"));
        assertEquals("Debe ingresar una cantidad mayor que 0", toastAlAgregar("Yerba 1kg", ""));
        assertEquals("Debe ingresar una cantidad mayor que 0", toastAlAgregar("Yerba 1kg", "0"));
    }

    /**
     * Works like agregar but stops after the selection, so the price and stock fields can be read
     * before anything is added.
     */
    private void producto(String nombre) {
        Spinner sp = a.findViewById(R.id.sp_producto);
        if (sp.getVisibility() != android.view.View.VISIBLE) {
            a.findViewById(R.id.btn_search_producto).performClick();
        }
        sp.setSelection(posicion(sp, nombre));
        esperar(() -> true);
    }

    @Test
    public void precioPorListaOfertaPackYStock() {
        abrirVenta();
        cliente("Despensa Sur");
        producto("Yerba 1kg");
        // Despensa Sur buys Yerba at 1400, and with the pack box checked and a quantity typed the
        // unit price drops to 1330, which is 1400 less 5 %.
        assertEquals("1.400", texto(R.id.precio));
        assertEquals(getString(R.string.hay_stock), texto(R.id.txt_stockactual));
        ((CheckBox) a.findViewById(R.id.chk_pack)).setChecked(true);
        ((EditText) a.findViewById(R.id.cantidadTextView)).setText("1");
        assertEquals("1.330", texto(R.id.precio));
        ((CheckBox) a.findViewById(R.id.chk_pack)).setChecked(false);
        ((EditText) a.findViewById(R.id.margen)).setText("10");
        // A 10 % margin on the 1400 price gives the 1540 shown as the line's total.
        assertEquals("$1.540", texto(R.id.precio_total));

        // Kiosco La Esquina gets other prices for the same product, and Fideos has no pack option.
        // The stock label turns yellow with a count for Azúcar's 3 units and red when none is
        // left.
        cliente("Kiosco La Esquina");
        producto("Yerba 1kg");
        assertEquals("1.300", texto(R.id.precio));
        producto("Fideos 500g");
        assertEquals("400", texto(R.id.precio));
        assertEquals(android.view.View.INVISIBLE, a.findViewById(R.id.chk_pack).getVisibility());
        producto("Azúcar 1kg");
        assertEquals("QUEDAN 3 UNIDADES", texto(R.id.txt_stockactual));
        assertEquals(a.getResources().getColor(R.color.YELLOW), ((TextView) a.findViewById(R.id.txt_stockactual)).getCurrentTextColor());
        producto("Aceite 900ml");
        assertEquals(getString(R.string.no_hay_stock), texto(R.id.txt_stockactual));
        assertEquals(Color.RED, ((TextView) a.findViewById(R.id.txt_stockactual)).getCurrentTextColor());
    }

    private String getString(int id) {
        return a.getString(id);
    }

    @Test
    public void lineaRepetidaSumaCantidadesYBorrar() {
        abrirVenta();
        cliente("Despensa Sur");
        agregar("Yerba 1kg", "2");
        agregar("Yerba 1kg", "3");
        // Adding a product already in the list asks first, and confirming sums the quantities,
        // here 2 and 3 into 5.
        AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperar(() -> true);
        agregar("Galletitas 300g", "2");
        a.findViewById(R.id.btn_compra).performClick();
        // Lista 3: 5 x 1400 + 2 x 420.
        assertEquals("Total $7.840", texto(R.id.total));
        android.widget.ListView lista = a.findViewById(R.id.listItems);
        // A row is built from the adapter directly so its delete button can be clicked. Row 1 is
        // the Galletitas line, 2 x 420 = 840, which leaves 7840 - 840 = 7000, and after a deletion
        // the label takes a colon and two spaces.
        android.view.View fila = lista.getAdapter().getView(1, null, lista);
        fila.findViewById(R.id.compra_eliminar).performClick();
        assertEquals("Total:  $7.000", texto(R.id.total));
    }

    @Test
    public void fraccionesSegunStock() {
        abrirVenta();
        cliente("Despensa Sur");
        producto("Azúcar 1kg");
        // btn_tipo_cantidad switches the quantity to a spinner of fractions.
        a.findViewById(R.id.btn_tipo_cantidad).performClick();
        Spinner fracciones = a.findViewById(R.id.sp_cantidad);
        // Azúcar has 3 units: of its fractions 1, 2, 5, 10 and 20 only 1 and 2 fit.
        assertEquals(2, fracciones.getAdapter().getCount());
        // Position 1 is the fraction 2, and 2 units make 1600, which is 800 each.
        fracciones.setSelection(1);
        esperar(() -> true);
        a.findViewById(R.id.btn_add_producto).performClick();
        a.findViewById(R.id.btn_compra).performClick();
        assertEquals("Total $1.600", texto(R.id.total));
    }

    @Test
    public void nuevoFavoritoYFactura() throws Exception {
        abrirVenta();
        cliente("Supermercado Norte");
        agregar("Galletitas 300g", "2");
        // The favorites panel's save, with printing checked, stores the favorite and writes the
        // invoice PDF, and the wait ends on the dialog it then shows.
        a.findViewById(R.id.btn_historial_notificacion_favoritos).performClick();
        ((CheckBox) a.findViewById(R.id.chk_impresion_favoritos)).setChecked(true);
        a.findViewById(R.id.btn_save_favoritos).performClick();
        esperar(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("1", dato("SELECT COUNT(*) FROM favorito WHERE idproducto = 5 AND idcliente = 3"));

        File pdf = null;
        // The PDF is found in the invoices folder on external storage by the invoice number 107 at
        // the end of its name.
        for (File f : android.os.Environment.getExternalStorageDirectory().toPath().resolve("facturas DisTri 2_0").toFile().listFiles()) {
            if (f.getName().endsWith("_107.pdf")) {
                pdf = f;
            }
        }
        String texto = PdfTextExtractor.getTextFromPage(new PdfReader(pdf.getPath()), 1);
        // The line reads quantity, product, unit price, unit price with Supermercado Norte's 5 %
        // margin (380 x 1.05 = 399) and amount (2 x 380 = 760), and the balance total is 3400 +
        // 760 = 4160.
        assertTrue(texto, texto.contains("2 Galletitas 300g $ 380 $ 399 $ 760"));
        assertTrue(texto, texto.contains("Total $ 760"));
        // Supermercado Norte's balance before this sale, and after it.
        assertTrue(texto, texto.contains("Saldo $ 3.400"));
        assertTrue(texto, texto.contains("Total $ 4.160"));

        AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming the dialog asks the system to view the PDF, and the checks below read the
        // started intent's action, content scheme and type.
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperar(() -> true);
        Intent ver = siguiente(a);
        assertEquals(Intent.ACTION_VIEW, ver.getAction());
        assertEquals("content", ver.getData().getScheme());
        assertEquals("application/pdf", ver.getType());
    }

    @Test
    public void favoritosYVolver() {
        abrirVenta();
        cliente("Almacén Don Pedro");
        a.findViewById(R.id.btn_historial_notificacion_favoritos).performClick();
        Spinner favoritos = a.findViewById(R.id.sp_producto_favoritos);
        // Almacén Don Pedro has three favorites, and the wait holds until all of them have loaded.
        esperar(() -> favoritos.getAdapter() != null && favoritos.getAdapter().getCount() == 3);
        a.findViewById(R.id.btn_search_productofavorito).performClick();
        favoritos.setSelection(posicion(favoritos, "Yerba 1kg"));
        esperar(() -> true);
        // Lista 1 with the client's 10 % margin.
        assertEquals("1.200", texto(R.id.precio_favoritos));
        ShadowToast.reset();
        ((EditText) a.findViewById(R.id.cantidadfavoritoTextView)).setText("0");
        a.findViewById(R.id.btn_add_producto_favoritos).performClick();
        assertEquals("Debe ingresar una cantidad mayor que 0", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.cantidadfavoritoTextView)).setText("4");
        // The shown total is the unit price with the 10 % margin, 1200 x 1.1 = 1320, while the
        // added line counts 4 x 1200 = 4800.
        assertEquals("$1.320", texto(R.id.precio_total_favoritos));
        alcanzable(a.findViewById(R.id.btn_add_producto_favoritos));
        a.findViewById(R.id.btn_add_producto_favoritos).performClick();
        a.findViewById(R.id.btn_compra).performClick();
        assertEquals("Total $4.800", texto(R.id.total));

        // Going back asks for confirmation first, and accepting finishes the screen and returns to
        // MainActivity.
        a.onBackPressed();
        AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperar(a::isFinishing);
        assertEquals(MainActivity.class.getName(), siguiente(a).getComponent().getClassName());
    }

    @Test
    public void clienteEscrito() {
        abrirVenta();
        android.widget.AutoCompleteTextView escrito = a.findViewById(R.id.clienteAutoCompleteTextView);
        // The name is only typed into the client box here, with no suggestion picked.
        escrito.setText("Supermercado Norte");
        agregar("Yerba 1kg", "1");
        // A typed name that was not picked from the suggestions is no client yet.
        a.findViewById(R.id.btn_save).performClick();
        assertEquals("Debe seleccionar un cliente", ShadowToast.getTextOfLatestToast());

        escrito.setText("Supermercado Norte");
        // Calling the listener directly stands for picking the first suggestion, which selects the
        // client in the spinner and loads its margin of 5.
        escrito.getOnItemClickListener().onItemClick(null, null, 0, 0);
        esperarCalma();
        Spinner sp = a.findViewById(R.id.sp_cliente);
        assertEquals("Supermercado Norte", ((Cliente) sp.getSelectedItem()).getNombre());
        assertEquals("5", texto(R.id.margen));
    }
}
