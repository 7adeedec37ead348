/*
 * Exercises ArmarPedidos in its two modes, chosen by the oficina preference. With "0" it lists
 * purchases grouped by localidad and saves the bultos typed in each row; with "1" it shares
 * invoices, route sheets and order sheets as WhatsApp Business intents. Each test opens the screen
 * through abrirPedidos, which stores the activity in a shared field that the row and screen
 * readers use, and waits on the static checkSelected array as the sign that loading has finished.
 * Shared files are read back from the app's external files directory and parsed with iText or
 * Apache POI to check their contents.
 */
package com.lanrodor.hp.vendedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

/** Order assembly in its two modes, and what it shares to WhatsApp Business. */
@RunWith(RobolectricTestRunner.class)
public class ArmarPedidosTest extends ConServidor {

    /**
     * Set only by abrirPedidos. ventas, fila, pantalla and enviados all read it, so each test must
     * open the screen before using them.
     */
    private ArmarPedidos a;

    private static String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private ListView ventas() {
        return a.findViewById(R.id.ventas);
    }

    /**
     * Builds the row with a null convertView, so each call renders from the adapter's current data
     * rather than reusing a view already on screen.
     */
    private View fila(int i) {
        return ventas().getAdapter().getView(i, null, ventas());
    }

    /**
     * checkSelected is static, so a value left by an earlier test would satisfy the wait at once;
     * clearing it first makes the wait see this load. The length of 3 matches the three
     * localidades Centro, Norte and Sur.
     */
    private ArmarPedidos abrirPedidos(String oficina) {
        preferencia("oficina", oficina);
        ArmarPedidos.checkSelected = null;
        a = abrir(ArmarPedidos.class);
        // The listeners are wired at the end of the load chain.
        esperar(() -> ventas().getAdapter() != null && ArmarPedidos.checkSelected != null
                && ArmarPedidos.checkSelected.length == 3);
        return a;
    }

    private String pantalla(int id) {
        return texto(a.getWindow().getDecorView(), id);
    }

    @Test
    public void pedidosAgrupadosYGuardarBultos() throws Exception {
        abrirPedidos("0");
        // Mode "0" labels the button Guardar and hides the WhatsApp invoice button, while mode "1"
        // labels it Actualizar.
        assertEquals("Guardar", pantalla(R.id.btn_guardar));
        assertEquals(View.GONE, a.findViewById(R.id.btn_wa_factura).getVisibility());
        assertEquals(5, ventas().getAdapter().getCount());
        // Centro 101, 105; Norte 100, 102; Sur 104. Packed: 100 and 102; not packed: 101, 104, 105.
        assertEquals("2", pantalla(R.id.total_verde));
        assertEquals("5", pantalla(R.id.total_amarillo));
        assertEquals("3", pantalla(R.id.txt_pedidos));
        // Row 0 is purchase 101 and opens the Centro group. Row 1 (purchase 105) hides the
        // localidad header because it repeats Centro. Row 2 (purchase 100) opens Norte, whose two
        // packed purchases give its total_verde of 2.
        assertEquals("Centro", texto(fila(0), R.id.txtLocalidad));
        assertEquals(View.GONE, fila(1).findViewById(R.id.id_localidad).getVisibility());
        assertEquals("Norte", texto(fila(2), R.id.txtLocalidad));
        assertEquals("2", texto(fila(2), R.id.total_verde));
        assertEquals("I", texto(fila(2), R.id.tilde_verde));

        // Row 0 is purchase 101 and row 3 is purchase 102. Purchase 101 moves to packed with 4
        // bultos and 102 goes back to unpacked with 0, so the packed set becomes 100 and 101 and
        // the counts stay at 3 pending and 2 packed.
        escribirBultos(0, "4");
        escribirBultos(3, "0");
        a.findViewById(R.id.btn_guardar).performClick();
        esperar(() -> {
            try {
                return "4|1".equals(dato("SELECT bultos || '|' || tilde_verde FROM compra WHERE id = 101"))
                        && "0|0".equals(dato("SELECT bultos || '|' || tilde_verde FROM compra WHERE id = 102"))
                        && "I".equals(texto(fila(0), R.id.tilde_verde));
            } catch (Exception e) {
                // Any failure while reading the database fails the test as an AssertionError
                // rather than escaping the condition.
                throw new AssertionError(e);
            }
        });
        // Purchase 100 was not edited, so it keeps its 3 bultos and stays packed.
        assertEquals("3|1", dato("SELECT bultos || '|' || tilde_verde FROM compra WHERE id = 100"));
        esperar(() -> pantalla(R.id.txt_pedidos).equals("3") && pantalla(R.id.total_verde).equals("2"));
    }

    /**
     * A row built by getView is not attached to the window, so focus never really moves. Calling
     * the listener with true, then setting the text, then calling it with false plays the focus
     * cycle by hand; the saved results show the typed value is picked up this way.
     */
    private void escribirBultos(int i, String bultos) {
        View fila = fila(i);
        EditText campo = fila.findViewById(R.id.bultos);
        campo.getOnFocusChangeListener().onFocusChange(campo, true);
        campo.setText(bultos);
        campo.getOnFocusChangeListener().onFocusChange(campo, false);
    }

    @Test
    public void filtrarOrdenarYAbrirUnaVenta() {
        abrirPedidos("0");
        // Clearing the static array lets the next wait tell the reload after filtering apart from
        // the load at opening.
        ArmarPedidos.checkSelected = null;
        a.findViewById(R.id.filtrar).performClick();
        // The reload ends when the localidades are set again.
        esperar(() -> ArmarPedidos.checkSelected != null && ventas().getAdapter().getCount() == 3);
        a.findViewById(R.id.ordenar).performClick();
        // Not packed, in delivery order: Almacén Don Pedro (1), Despensa Sur (4), Maxikiosco Centro (5).
        esperar(() -> ventas().getAdapter().getCount() == 3 && texto(fila(1), R.id.txtNombre).equals("Despensa Sur"));

        // After ordering, row 0 is purchase 101 of Almacén Don Pedro. Tapping its name opens
        // EdicionCompraActivity for that purchase and stores the sale's seller as vendedor_venta.
        fila(0).findViewById(R.id.txtNombre).performClick();
        Intent edicion = siguiente(a);
        assertEquals(EdicionCompraActivity.class.getName(), edicion.getComponent().getClassName());
        assertEquals("101", edicion.getStringExtra("compraid"));
        assertEquals("1", preferencia("vendedor_venta"));
    }

    /**
     * Takes every started intent in turn until siguiente returns null, so each call returns only
     * what was started after the previous call.
     */
    private List<Intent> enviados() {
        List<Intent> intents = new ArrayList<>();
        Intent i;
        while ((i = siguiente(a)) != null) {
            intents.add(i);
        }
        return intents;
    }

    /** The file that the app shared, found by its name among its external files. */
    private static File archivo(Uri uri) throws Exception {
        // Files.walk holds directory handles, so try-with-resources closes the stream. The search
        // covers subfolders and takes the first file whose name equals the URI's last path
        // segment; it fails with NoSuchElementException when nothing matches.
        try (java.util.stream.Stream<java.nio.file.Path> archivos =
                     java.nio.file.Files.walk(RuntimeEnvironment.getApplication().getExternalFilesDir(null).toPath())) {
            return archivos.filter(p -> p.getFileName().toString().equals(uri.getLastPathSegment())).findFirst().get().toFile();
        }
    }

    @Test
    public void unaFacturaYLaHojaDeRuta() throws Exception {
        abrirPedidos("1");
        assertEquals("Actualizar", pantalla(R.id.btn_guardar));
        // 105 is Maxikiosco Centro's, whose empty ganancia left an empty margen.
        fila(1).findViewById(R.id.chkselect).performClick();
        // One press shares two files, the PDF invoice and the XLS route sheet. They may be started
        // at different times, so intents are gathered across polls until both are in.
        a.findViewById(R.id.btn_wa_factura).performClick();
        List<Intent> intents = new ArrayList<>();
        esperar(() -> {
            intents.addAll(enviados());
            return intents.size() == 2;
        });
        Intent factura = porArchivo(intents, ".pdf");
        assertEquals(Intent.ACTION_SEND, factura.getAction());
        assertEquals("com.whatsapp.w4b", factura.getPackage());
        assertEquals("5491155550005@s.whatsapp.net", factura.getStringExtra("jid"));
        Uri pdf = factura.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", pdf.getScheme());
        String texto = PdfTextExtractor.getTextFromPage(new PdfReader(archivo(pdf).getPath()), 1);
        assertTrue(texto, texto.contains("Maxikiosco Centro"));
        assertTrue(texto, texto.contains("Rivadavia 300"));
        assertTrue(texto, texto.contains("+0 %"));
        assertTrue(texto, texto.contains("Galletitas 300g"));
        assertTrue(texto, texto.contains("950"));
        // The same invoice sent again lists each of its lines once.
        a.findViewById(R.id.btn_wa_factura).performClick();
        List<Intent> otra = new ArrayList<>();
        esperar(() -> {
            otra.addAll(enviados());
            return otra.size() == 2;
        });
        String segunda = PdfTextExtractor.getTextFromPage(new PdfReader(
                archivo(porArchivo(otra, ".pdf").getParcelableExtra(Intent.EXTRA_STREAM)).getPath()), 1);
        // Splitting on the product name gives one more piece than the number of times it occurs.
        // Equal piece counts therefore mean the second PDF repeats the line exactly as often as
        // the first.
        assertEquals(texto.split("Galletitas 300g").length, segunda.split("Galletitas 300g").length);

        Intent ruta = porArchivo(intents, ".xls");
        assertEquals("com.whatsapp.w4b", ruta.getPackage());
        Uri xls = ruta.getParcelableExtra(Intent.EXTRA_STREAM);
        // The route sheet takes its file name from the localidad of the selected purchase, Centro.
        assertTrue(xls.getPath(), xls.getPath().endsWith("Centro.xls"));
        assertTrue(celdas(archivo(xls)).contains("Maxikiosco Centro"));
        assertEquals("Hoja de ruta descargada", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Only ACTION_SEND intents are checked, so a SEND_MULTIPLE in the list is skipped before its
     * EXTRA_STREAM is read as a single Uri. If nothing matches, the failure names the extension
     * sought.
     */
    private static Intent porArchivo(List<Intent> intents, String extension) {
        for (Intent i : intents) {
            if (Intent.ACTION_SEND.equals(i.getAction())
                    && i.<Uri>getParcelableExtra(Intent.EXTRA_STREAM).getPath().endsWith(extension)) {
                return i;
            }
        }
        throw new AssertionError(extension);
    }

    /**
     * Flattens the first sheet row by row into the text of each present cell, so checks can look
     * for a value without knowing its position.
     */
    private static List<String> celdas(File xls) throws Exception {
        List<String> celdas = new ArrayList<>();
        try (FileInputStream in = new FileInputStream(xls)) {
            Sheet hoja = new HSSFWorkbook(in).getSheetAt(0);
            for (Row fila : hoja) {
                for (Cell celda : fila) {
                    celdas.add(celda.toString());
                }
            }
        }
        return celdas;
    }

    @Test
    public void variasFacturasPorLocalidadYHojaDePedido() throws Exception {
        abrirPedidos("1");
        a.findViewById(R.id.btn_hoja_pedido).performClick();
        // With no localidad chosen, the order-sheet button only shows this toast.
        assertEquals("No se seleccionaron facturas a incluir", ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.create).performClick();
        // The localidad picker opens as a popup window. Position 1 of its list is Norte, and
        // ticking it puts that name in the selection box.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView localidades = popup.getContentView().findViewById(R.id.dropDownList);
        View norte = localidades.getAdapter().getView(1, null, localidades);
        assertEquals("Norte", texto(norte, R.id.SelectOption));
        norte.findViewById(R.id.checkbox).performClick();
        assertEquals("Norte", pantalla(R.id.SelectBox));

        // With Norte chosen, the invoice button shares Norte's two purchases, 100 and 102, as one
        // SEND_MULTIPLE intent with two streams, and starts one more intent besides.
        a.findViewById(R.id.btn_wa_factura).performClick();
        List<Intent> intents = new ArrayList<>();
        esperar(() -> {
            intents.addAll(enviados());
            return intents.size() == 2;
        });
        Intent facturas = intents.stream().filter(i -> Intent.ACTION_SEND_MULTIPLE.equals(i.getAction())).findFirst().get();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, facturas.getAction());
        assertEquals(2, facturas.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        a.findViewById(R.id.btn_hoja_pedido).performClick();
        esperar(() -> {
            intents.addAll(enviados());
            return intents.size() == 3;
        });
        // Index 2 is the first intent started after the two from the invoice button.
        ArrayList<Uri> hoja = intents.get(2).getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Only the sheet goes, without the invoices shared before it.
        assertEquals(1, hoja.size());
        Uri xls = hoja.get(0);
        assertTrue(xls.getPath().endsWith("Hoja_pedido.xls"));
        List<String> celdas = celdas(archivo(xls));
        assertTrue(celdas.toString(), celdas.contains("Fideos 500g"));
        assertTrue(celdas.toString(), celdas.contains("Yerba 1kg"));
        // The client name and its localidad must appear together within a single cell.
        assertTrue(celdas.toString(), celdas.stream().anyMatch(c -> c.contains("Supermercado Norte") && c.contains("Norte")));
    }

    @Test
    public void actualizarSeleccionYVolver() {
        abrirPedidos("1");
        a.findViewById(R.id.create).performClick();
        ListView localidades = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.dropDownList);
        localidades.getAdapter().getView(1, null, localidades).findViewById(R.id.checkbox).performClick();
        a.findViewById(R.id.SelectBox).performClick();
        // Tapping the box itself turns its text into the list form with a trailing comma and
        // space.
        assertEquals("Norte, ", pantalla(R.id.SelectBox));

        // The array is compared by identity, so the wait ends only once the reload has replaced it
        // with a new one.
        boolean[] antes = ArmarPedidos.checkSelected;
        a.findViewById(R.id.btn_guardar).performClick();
        esperar(() -> ArmarPedidos.checkSelected != antes);
        // After the reload the boxes start unchecked, and one checked box names its localidad.
        a.findViewById(R.id.create).performClick();
        localidades = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.dropDownList);
        // Position 2 is Sur. The box then shows only Sur, so Norte's earlier tick was not carried
        // over the reload.
        localidades.getAdapter().getView(2, null, localidades).findViewById(R.id.checkbox).performClick();
        assertEquals("Sur", pantalla(R.id.SelectBox));

        a.onBackPressed();
        // Back from this screen starts MainActivity.
        assertEquals(MainActivity.class.getName(), siguiente(a).getComponent().getClassName());
    }
}
