/*
 * The scripts of the backend stand-in (see Servidor.java), one registration each: the name the
 * app calls, what it reads or writes in datos.sql's tables, and the key its callers read.
 */
package backend;

import static backend.Servidor.filas;
import static backend.Servidor.respuesta;

final class Scripts {

    /** The pending orders: invoices not yet delivered; tipo 2 keeps only those not yet packed. */
    private static final String PEDIDOS = "SELECT c.id, c.fecha, c.total, cl.nombre AS cliente, l.nombre AS localidad,"
            + " (SELECT COUNT(*) FROM compra x JOIN cliente y ON y.id = x.idcliente WHERE y.localidad = cl.localidad"
            + "  AND x.comprobante = 2 AND x.repartido = '0' AND x.tilde_verde = '1') AS total_verde,"
            + " (SELECT COUNT(*) FROM compra x JOIN cliente y ON y.id = x.idcliente WHERE y.localidad = cl.localidad"
            + "  AND x.comprobante = 2 AND x.repartido = '0' AND x.tilde_naranja = '1') AS total_naranja,"
            + " (SELECT COUNT(*) FROM compra x JOIN cliente y ON y.id = x.idcliente WHERE y.localidad = cl.localidad"
            + "  AND x.comprobante = 2 AND x.repartido = '0') AS total_pedidos,"
            + " cl.orden_reparto, c.idcliente, cl.saldocuenta AS saldocliente, cl.telefono, c.tilde_verde, c.tilde_naranja,"
            + " c.tilde_blanco, c.bultos, c.margen, c.id_armador, c.idvendedor,"
            + " (SELECT COUNT(*) FROM compra WHERE comprobante = 2 AND repartido = '0' AND tilde_verde = '0') AS total_falta,"
            + " '' AS armadores, cl.direccion, c.mensaje"
            + " FROM compra c JOIN cliente cl ON cl.id = c.idcliente JOIN localidad l ON l.id = cl.localidad"
            + " WHERE c.comprobante = 2 AND c.repartido = '0' AND (:tipo <> '2' OR c.tilde_verde = '0')";

    private Scripts() {
    }

    static void registrar() {
        listaOMensaje("login_vendedor.php", "vendedor",
                "SELECT id FROM vendedor WHERE usuario = :usuario AND contrasenia = :contrasenia",
                "Usuario o contraseña incorrectos");
        Servidor.registrar("begin.php", p -> respuesta("1", "Transacción iniciada"));
        lista("obtener_ult_caja.php", "caja",
                "SELECT COALESCE(MAX(id), 0) AS id, COALESCE(MAX(nro_operacion), 0) AS nro_operacion FROM caja");
        lista("obtener_un_parametro.php", "parametro", "SELECT valor FROM parametro WHERE id = :parametro");
        lista("obtener_un_vendedor.php", "vendedor",
                "SELECT nombre, comisionventa, habilitado, oficina, vendedor, armador, repartos FROM vendedor WHERE id = :id");
        lista("obtener_totales_ventas_vendedor.php", "compra",
                "SELECT COALESCE(ROUND(SUM(c.total * v.comisionventa / 100), 2), 0) AS comision"
                        + " FROM compra c JOIN vendedor v ON v.id = c.idvendedor"
                        + " WHERE c.idvendedor = :idvendedor AND c.comprobante = 2 AND FORMATDATETIME(c.fecha, 'MMyyyy') = :mes");
        lista("obtener_ventas_por_vendedor.php", "compra", PEDIDOS + " ORDER BY l.nombre, c.id");
        lista("obtener_total_reparto.php", "compra",
                "SELECT COALESCE(SUM(total), 0) AS total FROM compra"
                        + " WHERE comprobante = 2 AND repartido = '0' AND idvendedor = :id_vendedor");
    }

    /** Answers estado "1" with the rows under clave, also when there are none. */
    private static void lista(String nombre, String clave, String sql) {
        Servidor.registrar(nombre, p -> respuesta(clave, filas(sql, p)));
    }

    /** Answers estado "1" with the rows under clave, or "2" with mensaje when there are none. */
    private static void listaOMensaje(String nombre, String clave, String sql, String mensaje) {
        Servidor.registrar(nombre, p -> {
            com.google.gson.JsonArray f = filas(sql, p);
            return f.size() > 0 ? respuesta(clave, f) : respuesta("2", mensaje);
        });
    }
}
