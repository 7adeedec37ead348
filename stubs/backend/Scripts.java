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

    private static final String PRODUCTO = "id AS ID, descripcion AS DESCRIPCION, costo AS COSTO, preciouno AS PRECIOUNO,"
            + " preciodos AS PRECIODOS, preciotres AS PRECIOTRES, preciocuatro AS PRECIOCUATRO, porcentajeuno AS PORCENTAJEUNO,"
            + " porcentajedos AS PORCENTAJEDOS, porcentajetres AS PORCENTAJETRES, porcentajecuatro AS PORCENTAJECUATRO,"
            + " stockactual AS STOCKACTUAL, stockmaximo AS STOCKMAXIMO, unidadporcaja AS UNIDADPORCAJA, stockminimo AS STOCKMINIMO,"
            + " proveedoruno AS PROVEEDORUNO, proveedordos AS PROVEEDORDOS, proveedortres AS PROVEEDORTRES,"
            + " depositouno AS DEPOSITOUNO, depositodos AS DEPOSITODOS, depositotres AS DEPOSITOTRES, categoria AS CATEGORIA,"
            + " cajas AS CAJAS, unidades AS UNIDADES, fraccionamiento1 AS FRACCIONAMIENTO1, fraccionamiento2 AS FRACCIONAMIENTO2,"
            + " fraccionamiento3 AS FRACCIONAMIENTO3, fraccionamiento4 AS FRACCIONAMIENTO4, fraccionamiento5 AS FRACCIONAMIENTO5,"
            + " oferta AS OFERTA, precio_oferta AS PRECIO_OFERTA";

    /** The favourites' keys are spelt as their callers read them, in mixed case. */
    private static final String FAVORITO = "p.id, p.descripcion, p.costo, p.preciouno, p.preciodos, p.preciotres, p.preciocuatro,"
            + " p.porcentajeuno AS PORCENTAJEUNO, p.porcentajedos AS PORCENTAJEDOS, p.porcentajetres AS PORCENTAJETRES,"
            + " p.stockactual, p.stockmaximo AS STOCKMAXIMO, p.unidadporcaja, p.stockminimo, p.depositouno AS DEPOSITOUNO,"
            + " p.cajas AS CAJAS, p.unidades AS UNIDADES, p.fraccionamiento1 AS FRACCIONAMIENTO1,"
            + " p.fraccionamiento2 AS FRACCIONAMIENTO2, p.fraccionamiento3 AS FRACCIONAMIENTO3,"
            + " p.fraccionamiento4 AS FRACCIONAMIENTO4, p.fraccionamiento5 AS FRACCIONAMIENTO5, p.oferta, p.precio_oferta";

    /** The client's balance before sale c: its earlier sales less its earlier payments. */
    private static final String SALDO_ANTERIOR = "(SELECT COALESCE(SUM(CASE WHEN x.comprobante = 3 THEN -x.total ELSE x.total END), 0)"
            + " FROM compra x WHERE x.idcliente = c.idcliente AND x.id < c.id)";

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

        // The sale and the new client.
        lista("obtener_clientes_vendedor.php", "clientes",
                "SELECT id, nombre AS NOMBRE, saldocuenta AS SALDOCUENTA, ganancia AS GANANCIA, listaprecio AS LISTAPRECIO"
                        + " FROM cliente WHERE vendedor = :idvendedor ORDER BY nombre");
        lista("obtener_producto_vendedor.php", "producto", "SELECT " + PRODUCTO + " FROM producto ORDER BY descripcion");
        lista("obtener_producto_favoritos.php", "producto", "SELECT " + FAVORITO
                + " FROM favorito f JOIN producto p ON p.id = f.idproducto WHERE f.idcliente = :cliente ORDER BY p.descripcion");
        lista("verificar_favorito.php", "producto",
                "SELECT COUNT(*) AS cantidad FROM favorito WHERE idproducto = :idproducto AND idcliente = :idcliente");
        lista("obtener_un_parametro_mas.php", "parametro",
                "SELECT CAST(CAST(valor AS BIGINT) + 1 AS VARCHAR) AS valor FROM parametro WHERE id = :parametro");
        escribir("actualizar_parametro.php", "UPDATE parametro SET valor = :valor WHERE id = :parametro");
        listaOMensaje("obtener_una_compra.php", "compra",
                "SELECT c.id, c.fecha, c.total, c.idcliente, cl.nombre AS cliente, cl.listaprecio AS lista, c.pagado, c.saldo"
                        + " FROM compra c LEFT JOIN cliente cl ON cl.id = c.idcliente WHERE c.id = :id",
                "No existe la compra");
        escribir("agregar_producto_compra_vendedor.php",
                "INSERT INTO producto_compra (idcompra, productoid, cantidad, precio, preciosinganancia, descuento,"
                        + " cantidad_original, aplica_descuento, renglon, costo_producto, comentario) VALUES (:idcompra,"
                        + " :productoid, :cantidad, :precio, :preciosinganancia, :descuento, :cantidad_original,"
                        + " :aplica_descuento, :renglon, NULLIF(:costo_producto, 'null'), COALESCE(:comentario, ''))");
        // id "null" (a payment) takes the next free number.
        escribir("agregar_compras.php",
                "MERGE INTO compra (id, total, idcliente, pagado, tipo, comprobante, idvendedor, margen, saldo) KEY (id)"
                        + " VALUES (COALESCE(CAST(NULLIF(:id, 'null') AS BIGINT), (SELECT COALESCE(MAX(id), 0) + 1 FROM compra)),"
                        + " :total, :idproveedor, :pagado, :tipo, :comprobante, :idvendedor, COALESCE(:margen, ''), COALESCE(:saldo, '0'))");
        escribir("suma_saldo.php", "UPDATE cliente SET saldocuenta = saldocuenta + :saldocuenta WHERE id = :id");
        escribir("baja_stock.php", "UPDATE producto SET stockactual = stockactual - :cantidad WHERE id = :id");
        escribir("agregar_movimientos_stock.php",
                "INSERT INTO movimiento_stock (productoid, compraid, tipo, proveedor_cliente, cantidad, stock,"
                        + " cantidad_caja_unidad, stock_caja_unidad) VALUES (:productoid, :compraid, :tipo,"
                        + " :proveedor_cliente, :cantidad, :stock, :cantidad_caja_unidad, :stock_caja_unidad)");
        escribir("agregar_comision_vendedor.php",
                "UPDATE vendedor SET ventas = ventas + :venta, comision = comision + :venta * comisionventa / 100 WHERE id = :id");
        escribir("enviar_notificacion_admin.php", "INSERT INTO notificacion (titulo, texto) VALUES (:titulo, :texto)");
        escribir("actualizar_ganancia.php", "UPDATE cliente SET ganancia = COALESCE(:ganancia, '') WHERE id = :id");
        escribir("agregar_producto_favorito.php",
                "MERGE INTO favorito (idproducto, idcliente) KEY (idproducto, idcliente) VALUES (:idproducto, :idcliente)");
        escribir("actualizar_mensaje.php", "UPDATE compra SET mensaje = COALESCE(:mensaje, '') WHERE id = :id");
        lista("obtener_localidad.php", "localidad", "SELECT id AS ID, nombre AS NOMBRE FROM localidad ORDER BY nombre");
        lista("obtener_lista_precio.php", "listaprecio", "SELECT id AS ID, nombre AS NOMBRE FROM lista_precio ORDER BY id");
        escribir("agregar_cliente.php",
                "INSERT INTO cliente (nombre, localidad, direccion, cuit, telefono, celular, listaprecio, habilitado, saldocuenta,"
                        + " vendedor, ganancia, usuario, contrasenia) VALUES (:nombre, :localidad, :direccion, :cuit, :telefono,"
                        + " :celular, :listaprecio, :habilitado, :saldocuenta, :vendedor, :ganancia, :usuario, :contrasenia)");

        // Clients, their accounts and payments.
        String filtro = "SELECT c.id, c.nombre, c.saldocuenta, lp.nombre AS listaprecio, l.nombre AS localidad FROM cliente c"
                + " LEFT JOIN lista_precio lp ON lp.id = c.listaprecio LEFT JOIN localidad l ON l.id = c.localidad"
                + " WHERE c.vendedor = :vendedor AND (LOWER(c.nombre) LIKE LOWER(:filtro1) OR LOWER(c.direccion) LIKE LOWER(:filtro2))"
                + " ORDER BY c.nombre";
        lista("obtener_cliente_filtro_vend.php", "clientes", filtro);
        lista("obtener_cliente_filtro_saldo_vend.php", "clientes", filtro);
        lista("obtener_cliente_saldo_vend.php", "clientes",
                "SELECT COALESCE(SUM(saldocuenta), 0) AS saldocuenta FROM cliente WHERE vendedor = :idvendedor");
        listaOMensaje("obtener_un_cliente.php", "cliente",
                "SELECT id, nombre, saldocuenta AS saldo_cuenta, listaprecio, localidad, direccion, cuit, telefono, celular,"
                        + " ganancia, habilitado FROM cliente WHERE id = :id", "No existe el cliente");
        // The form sends back the balance it loaded, and that is written as given.
        escribir("actualizar_cliente.php",
                "UPDATE cliente SET nombre = :nombre, localidad = :localidad, direccion = :direccion, cuit = :cuit,"
                        + " telefono = :telefono, celular = :celular, ganancia = :ganancia, listaprecio = :listaprecio,"
                        + " habilitado = :habilitado, saldocuenta = :saldocuenta WHERE id = :id");
        // The statement: sales add to the balance, payments take from it.
        lista("obtener_detalle_compra.php", "compra",
                "SELECT id AS idcompra, fecha, total, SUM(CASE WHEN comprobante = 3 THEN -total ELSE total END)"
                        + " OVER (ORDER BY id) AS saldo, CASE WHEN comprobante = 3 THEN 'Pago' ELSE 'Venta' END AS concepto"
                        + " FROM compra WHERE idcliente = :cliente ORDER BY id");
        lista("obtener_compras_cliente.php", "compra",
                "SELECT id, fecha, total FROM compra WHERE idcliente = :cliente AND comprobante = 2 ORDER BY id DESC");
        lista("obtener_productos_por_compra.php", "productocompra",
                "SELECT p.descripcion, pc.cantidad, pc.precio, pc.preciosinganancia FROM producto_compra pc"
                        + " JOIN producto p ON p.id = pc.productoid WHERE pc.idcompra = :idcompra ORDER BY pc.renglon");
        lista("obtener_max_compras.php", "compra", "SELECT COALESCE(MAX(id), 0) + 1 AS id FROM compra");
        escribir("resta_saldo.php", "UPDATE cliente SET saldocuenta = saldocuenta - :saldocuenta WHERE id = :id");
        escribir("agregar_caja.php",
                "INSERT INTO caja (tipo_operacion, nombre, importe, nro_operacion, total_dinero) VALUES (:tipo_operacion,"
                        + " :nombre, :importe, :nro_operacion, COALESCE(:total_dinero, (SELECT COALESCE(SUM(importe), 0) FROM caja) + :importe))");

        // Deliveries: the vendor's invoices not yet delivered, and today's.
        String aRepartir = " comprobante = 2 AND (repartido = '0' OR fecha = CURRENT_DATE)";
        listaOMensaje("obtener_ventas_repartidor.php", "compra",
                "SELECT c.id, c.fecha, c.total, CAST(c.bultos AS INT) AS bultos, c.idcliente, cl.nombre AS cliente,"
                        + " cl.saldocuenta, cl.orden_reparto, l.nombre AS localidad, cl.telefono,"
                        + " (SELECT x.total FROM compra x WHERE x.idcliente = c.idcliente AND x.comprobante = 2 ORDER BY x.id DESC LIMIT 1) AS compras_vendedor,"
                        + " (SELECT x.saldo FROM compra x WHERE x.idcliente = c.idcliente AND x.comprobante = 2 ORDER BY x.id DESC LIMIT 1) AS saldo_vendedor,"
                        + " cl.a_pagar, c.repartido, c.margen FROM compra c JOIN cliente cl ON cl.id = c.idcliente"
                        + " LEFT JOIN localidad l ON l.id = cl.localidad WHERE c.idvendedor = :id_vendedor AND" + aRepartir
                        + " ORDER BY cl.orden_reparto, c.id", "No hay pedidos para repartir");
        lista("obtener_ultimo_pago.php", "compra",
                "SELECT id FROM compra WHERE idcliente = :cliente AND comprobante = 3 ORDER BY id DESC LIMIT 1");
        lista("obtener_ultima_compra.php", "compra",
                "SELECT id FROM compra WHERE idcliente = :cliente AND comprobante = 2 ORDER BY id DESC LIMIT 1");
        lista("obtener_penultima_compra.php", "compra",
                "SELECT id FROM compra WHERE idcliente = :cliente AND comprobante = 2 ORDER BY id DESC LIMIT 1 OFFSET 1");
        lista("obtener_ultimo_saldo.php", "compra", "SELECT id FROM compra WHERE idcliente = :cliente ORDER BY id DESC LIMIT 1");
        escribir("actualizar_a_pagar.php", "UPDATE cliente SET a_pagar = :monto WHERE id = :id_cliente");
        escribir("actualizar_repartido.php",
                "UPDATE compra SET repartido = :repartido WHERE idcliente = :id_cliente AND" + aRepartir);

        // Sales history and commissions; a month is "MM/yyyy" in the commission lists.
        lista("obtener_compra_historial.php", "compra",
                "SELECT c.id, c.fecha, c.total, cl.nombre, c.margen, l.nombre AS localidad FROM compra c"
                        + " JOIN cliente cl ON cl.id = c.idcliente LEFT JOIN localidad l ON l.id = cl.localidad"
                        + " WHERE c.idvendedor = :vendedor AND c.comprobante = 2 AND FORMATDATETIME(c.fecha, 'MMyyyy') = :mes"
                        + " AND (:clientesino = '1' OR c.idcliente = :cliente) ORDER BY c.fecha DESC, c.id DESC");
        listaOMensaje("obtener_ventas_vendedor_mes_dia.php", "compra",
                "SELECT FORMATDATETIME(c.fecha, 'MM/yyyy') AS mes, SUM(c.total) AS neto,"
                        + " ROUND(SUM(c.total) * v.comisionventa / 100, 2) AS comision, COUNT(*) AS cantidad"
                        + " FROM compra c JOIN vendedor v ON v.id = c.idvendedor WHERE c.idvendedor = :idvendedor AND c.comprobante = 2"
                        + " GROUP BY FORMATDATETIME(c.fecha, 'MM/yyyy'), FORMATDATETIME(c.fecha, 'yyyyMM'), v.comisionventa"
                        + " ORDER BY FORMATDATETIME(c.fecha, 'yyyyMM') DESC", "No hay ventas del vendedor");
        listaOMensaje("obtener_ventas_vendedor_dia_comision.php", "compra",
                "SELECT :mes AS mes, SUM(c.total) AS neto, ROUND(SUM(c.total) * v.comisionventa / 100, 2) AS comision,"
                        + " cl.nombre FROM compra c JOIN vendedor v ON v.id = c.idvendedor JOIN cliente cl ON cl.id = c.idcliente"
                        + " WHERE c.idvendedor = :idvendedor AND c.comprobante = 2 AND FORMATDATETIME(c.fecha, 'MM/yyyy') = :mes"
                        + " GROUP BY cl.nombre, v.comisionventa ORDER BY cl.nombre", "No hay ventas en el mes");

        // Order assembly.
        lista("obtener_ventas_por_vendedor_reparto.php", "compra", PEDIDOS + " ORDER BY cl.orden_reparto, c.id");
        lista("obtener_deposito.php", "deposito", "SELECT id AS ID, nombre AS NOMBRE FROM deposito ORDER BY id");
        lista("obtener_cliente.php", "cliente", "SELECT id, nombre AS NOMBRE FROM cliente ORDER BY nombre");
        lista("obtener_cliente_orden_reparto.php", "cliente", "SELECT id, nombre AS NOMBRE FROM cliente ORDER BY orden_reparto");
        lista("obtener_localidad_pedidos.php", "localidad",
                "SELECT DISTINCT l.id AS ID, l.nombre AS NOMBRE FROM localidad l JOIN cliente cl ON cl.localidad = l.id"
                        + " JOIN compra c ON c.idcliente = cl.id WHERE c.comprobante = 2 AND c.repartido = '0' ORDER BY l.nombre");
        lista("obtener_productos_compra.php", "productocompra",
                "SELECT p.descripcion, pc.cantidad, pc.precio, pc.preciosinganancia, pc.productoid, p.unidadporcaja, pc.comentario"
                        + " FROM producto_compra pc JOIN producto p ON p.id = pc.productoid WHERE pc.idcompra = :idcompra ORDER BY pc.renglon");
        lista("obtener_saldo_anterior.php", "compra", "SELECT " + SALDO_ANTERIOR + " AS saldo FROM compra c WHERE c.id = :id");
        lista("obtener_hoja_ruta.php", "compra",
                "SELECT l.nombre AS localidad, cl.nombre, c.total, " + SALDO_ANTERIOR + " AS saldo, cl.orden_reparto, c.bultos"
                        + " FROM compra c JOIN cliente cl ON cl.id = c.idcliente LEFT JOIN localidad l ON l.id = cl.localidad"
                        + " WHERE c.id = :idcompra");
        lista("obtener_hoja_pedido.php", "compra",
                "SELECT p.descripcion, pc.cantidad, pc.cantidad AS stock, p.unidadporcaja, cl.nombre AS nombre_cliente,"
                        + " p.depositouno AS deposito, cl.orden_reparto, pc.comentario, l.nombre AS nombre_localidad"
                        + " FROM producto_compra pc JOIN producto p ON p.id = pc.productoid JOIN compra c ON c.id = pc.idcompra"
                        + " JOIN cliente cl ON cl.id = c.idcliente LEFT JOIN localidad l ON l.id = cl.localidad"
                        + " WHERE pc.idcompra = :idcompra ORDER BY pc.renglon");
        escribir("actualizar_bultos.php", "UPDATE compra SET bultos = :bultos WHERE id = :id");
        escribir("actualizar_bultos_cero.php", "UPDATE compra SET bultos = '0', tilde_verde = '0' WHERE id = :id");
        escribir("actualizar_palito_verde.php", "UPDATE compra SET tilde_verde = '1' WHERE id = :id");

        // Adding items to a purchase.
        listaOMensaje("obtener_productos_por_compra_factura.php", "productocompra",
                "SELECT p.descripcion, pc.cantidad, pc.precio, p.oferta, p.precio_oferta, pc.preciosinganancia, pc.productoid,"
                        + " p.stockactual, pc.comentario, p.depositouno AS deposito, p.unidadporcaja, pc.renglon"
                        + " FROM producto_compra pc JOIN producto p ON p.id = pc.productoid WHERE pc.idcompra = :idcompra"
                        + " ORDER BY pc.renglon", "La compra no tiene productos");
        listaOMensaje("existe_producto_compra.php", "producto",
                "SELECT id FROM producto_compra WHERE idcompra = :idcompra AND productoid = :productoid", "No está en la compra");
        escribir("agregar_cantidad_item.php",
                "UPDATE producto_compra SET cantidad = cantidad + :cantidad WHERE idcompra = :idcompra AND productoid = :productoid");
        escribir("actualizar_total_alta.php", "UPDATE compra SET total = total + :total WHERE id = :id");
        escribir("agregar_pagos.php", "INSERT INTO pago (id_factura, id_pago) VALUES (:id_factura, :id_pago)");
        lista("obtener_total_caja.php", "caja", "SELECT COALESCE(SUM(importe), 0) AS total FROM caja");
        escribir("actualizar_caja_producto.php",
                "UPDATE producto SET cajas = stockactual / unidadporcaja, unidades = MOD(stockactual, unidadporcaja) WHERE id = :id");
        escribir("sacar_tildes.php", "UPDATE compra SET tilde_verde = '0', tilde_blanco = '0' WHERE id = :id");
        escribir("actualizar_tilde_naranja.php", "UPDATE compra SET tilde_naranja = :tilde WHERE id = :id");
        escribir("agregar_detalle_armado.php",
                "INSERT INTO detalle_armado (id_cliente, id_empleado, id_producto, cantidad, sentido, stock_cero, id_compra)"
                        + " VALUES (:id_cliente, :id_empleado, :id_producto, :cantidad, :sentido, :stock_cero, :id_compra)");
    }

    /** Answers estado "1" with the rows under clave, also when there are none. */
    private static void lista(String nombre, String clave, String sql) {
        Servidor.registrar(nombre, p -> respuesta(clave, filas(sql, p)));
    }

    /**
     * Runs the statements in order; answers "1" when the first touched a row, else "2" and stops.
     */
    private static void escribir(String nombre, String... sqls) {
        Servidor.registrar(nombre, p -> {
            for (int i = 0; i < sqls.length; i++) {
                if (Servidor.actualizar(sqls[i], p) == 0 && i == 0) {
                    return respuesta("2", "No se encontró el registro");
                }
            }
            return respuesta("1", "Operación realizada correctamente");
        });
    }

    /** Answers estado "1" with the rows under clave, or "2" with mensaje when there are none. */
    private static void listaOMensaje(String nombre, String clave, String sql, String mensaje) {
        Servidor.registrar(nombre, p -> {
            com.google.gson.JsonArray f = filas(sql, p);
            return f.size() > 0 ? respuesta(clave, f) : respuesta("2", mensaje);
        });
    }
}
