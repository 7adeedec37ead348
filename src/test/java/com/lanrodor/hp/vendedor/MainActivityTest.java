/*
 * Checks the home screen for sellers 1, 2 and 3 of the backend data. It tests that without a
 * stored seller the screen hands over to login, that its figures match the server's invoices,
 * which sections each seller sees, and where each menu leads. Each screen is opened after writing
 * id_vendedor, then waited on until either the delivery total or the disabled notice shows.
 */
package com.lanrodor.hp.vendedor;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ConServidor {

    /**
     * The wait ends on either condition, so it also returns for a seller whose screen shows only
     * the disabled notice, as seller 2's does.
     */
    private MainActivity inicio(String idVendedor) {
        preferencia("id_vendedor", idVendedor);
        MainActivity a = abrir(MainActivity.class);
        esperar(() -> texto(a, R.id.txt_repartos).length() > 0 || a.findViewById(R.id.txt_inhabilitado).getVisibility() == View.VISIBLE);
        return a;
    }

    private static String texto(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int visible(MainActivity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    @Test
    public void sinVendedorAbreElLogin() {
        // No id_vendedor is written first, so the screen finds no seller and must finish and open
        // the login.
        MainActivity a = abrir(MainActivity.class);
        esperar(a::isFinishing);
        assertEquals(activity_login.class.getName(), siguiente(a).getComponent().getClassName());
    }

    @Test
    public void muestraLasCifrasDelServidor() {
        MainActivity a = inicio("1");
        assertEquals("Ana Gómez", texto(a, R.id.txt_vendedor));
        // 5 % of this month's invoices 100, 101, 102 and 104: (1000 + 3600 + 2400 + 800) * 0.05.
        assertEquals("390", texto(a, R.id.txt_total));
        // Pending and not packed: 101, 104 and 105.
        assertEquals("3", texto(a, R.id.txt_pedidos));
        assertEquals("3", texto(a, R.id.txt_pedidos_oficina));
        // Ana's invoices not yet delivered: 100, 101, 102 and 104.
        assertEquals("7800.00", texto(a, R.id.txt_repartos));
        // The deliveries section must also be reachable by scrolling, not just filled.
        alcanzable(a.findViewById(R.id.id_repartos));
        assertEquals("fondoazul", preferencia("fondo"));
    }

    @Test
    public void seccionesSegunElVendedor() {
        MainActivity ana = inicio("1");
        assertEquals(View.VISIBLE, visible(ana, R.id.id_pedidos));
        assertEquals(View.VISIBLE, visible(ana, R.id.id_repartos));
        assertEquals(View.VISIBLE, visible(ana, R.id.menuOficina));
        assertEquals(View.GONE, visible(ana, R.id.txt_inhabilitado));

        // Seller 3 keeps the seller section but loses orders, deliveries and the office menu,
        // while seller 2 below sees only the disabled notice.
        MainActivity carla = inicio("3");
        assertEquals(View.VISIBLE, visible(carla, R.id.id_vendedor));
        assertEquals(View.GONE, visible(carla, R.id.id_pedidos));
        assertEquals(View.GONE, visible(carla, R.id.id_repartos));
        assertEquals(View.GONE, visible(carla, R.id.menuOficina));

        MainActivity bruno = inicio("2");
        assertEquals(View.VISIBLE, visible(bruno, R.id.txt_inhabilitado));
        assertEquals(View.GONE, visible(bruno, R.id.id_vendedor));
        assertEquals(View.GONE, visible(bruno, R.id.id_pedidos));
        assertEquals(View.GONE, visible(bruno, R.id.id_repartos));
        assertEquals(View.GONE, visible(bruno, R.id.id_oficina));
    }

    /**
     * Opens a fresh home screen for seller 1 each time, and the click must finish it at once, with
     * no wait, before the started intent is read.
     */
    private Intent pulsar(int menu) {
        MainActivity a = inicio("1");
        a.findViewById(menu).performClick();
        assertEquals(true, a.isFinishing());
        return siguiente(a);
    }

    @Test
    public void cadaMenuAbreSuPantalla() {
        assertEquals(NuevaFacturaActivity.class.getName(), pulsar(R.id.menuVenta).getComponent().getClassName());
        assertEquals(Repartos.class.getName(), pulsar(R.id.menuRepartos).getComponent().getClassName());

        Intent comision = pulsar(R.id.menuComision);
        assertEquals(ComisionActivity.class.getName(), comision.getComponent().getClassName());
        // The seller's rate travels as a two-decimal string, the same 5 % that turns 7800 into 390
        // on the home screen.
        assertEquals("5.00", comision.getStringExtra("comision"));

        // Both menus open ArmarPedidos and differ only in the oficina preference they write, 1 for
        // the office and 0 for orders. The check follows each click because the second click
        // overwrites the first value.
        assertEquals(ArmarPedidos.class.getName(), pulsar(R.id.menuOficina).getComponent().getClassName());
        assertEquals("1", preferencia("oficina"));
        assertEquals(ArmarPedidos.class.getName(), pulsar(R.id.menuPedidos).getComponent().getClassName());
        assertEquals("0", preferencia("oficina"));
    }
}
