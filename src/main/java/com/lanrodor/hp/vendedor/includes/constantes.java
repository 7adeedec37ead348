/*
 * Builds the address of every server script the seller app calls. Each address is the scheme, the
 * host, an optional port suffix and the app_gestion base path, followed by a script path. Only
 * static string constants are declared, so nothing here sends a request or holds state; callers
 * read a constant and use it as the request target. Each value is a constant expression built from
 * other constants, so the Java compiler inlines it into every class that reads it. A change to the
 * host or port therefore takes effect only after those classes are recompiled as well.
 */
package com.lanrodor.hp.vendedor.includes;

public class constantes {
    /**
     * Host only, with no scheme and no slashes; inicio_url adds the scheme in front and the base
     * path after it.
     */
    private static final String IP = "mayorista.example";
    /**
     * Empty, so no port appears in any address. It is joined straight after the host with no
     * separator, so a port must carry its own leading colon. For example, ":8080" works, while
     * "8080" alone would run the digits into the host name.
     */
    private static final String PUERTO_HOST ="";
    /**
     * Base for every endpoint constant below. With the current values it reads as https, then the
     * host, then /app_gestion, with no trailing slash. Each endpoint therefore starts its path
     * with a slash; dropping that slash would glue the script name onto app_gestion.
     */
    public  static final String  inicio_url = "https://" + IP+ PUERTO_HOST+ "/app_gestion";
    /**
     * Worked example: this constant is the base above followed by /login_vendedor.php, so changing
     * IP or PUERTO_HOST moves it together with every other endpoint.
     */
    public static final String LOGIN_VENDEDOR = inicio_url+"/login_vendedor.php";
    public static final String INSERT_VENDEDOR = inicio_url+"/agregar_vendedor.php";
    public static final String INSERT_CLIENTE = inicio_url+"/agregar_cliente.php";
    public static final String UPDATE_CLIENTE = inicio_url+"/actualizar_cliente.php";
    public static final String UPDATE_ARMADO = inicio_url+"/actualizar_armado.php";
    public static final String UPDATE_ARMADO_GENERAL = inicio_url+"/actualizar_armado_general.php";
    public static final String SACAR_TILDES = inicio_url+"/sacar_tildes.php";
    public static final String UPDATE_MENSAJE = inicio_url+"/actualizar_mensaje.php";
    public static final String UPDATE_BULTOS = inicio_url+"/actualizar_bultos.php";
    public static final String UPDATE_BULTOS_CERO = inicio_url+"/actualizar_bultos_cero.php";
    public static final String UPDATE_STOCK_CERO = inicio_url+"/actualizar_stock_0.php";
    public static final String UPDATE_A_PAGAR = inicio_url+"/actualizar_a_pagar.php";
    /**
     * Constant names do not always match their script names: this UPDATE constant points at an
     * agregar script. Search usages by the constant name, not by the script file name.
     */
    public static final String UPDATE_CANTIDAD_ITEM = inicio_url+"/agregar_cantidad_item.php";
    public static final String UPDATE_TILDE_BLANCO = inicio_url+"/actualizar_tilde_blanco.php";
    public static final String UPDATE_TILDE_NARANJA = inicio_url+"/actualizar_tilde_naranja.php";
    public static final String UPDATE_REPARTIDO = inicio_url+"/actualizar_repartido.php";
    public static final String UPDATE_PALITO_VERDE = inicio_url+"/actualizar_palito_verde.php";
    public static final String INSERT_COMPRA = inicio_url+"/agregar_compras.php";
    public static final String INSERT_OPERACION = inicio_url+"/agregar_operacion.php";
    public static final String INSERT_CAJA = inicio_url+"/agregar_caja.php";
    /**
     * Another name mismatch: UPDATE_CAJA_RESTANTE targets actualizar_caja_producto.php, not a
     * script named after caja_restante.
     */
    public static final String UPDATE_CAJA_RESTANTE = inicio_url+"/actualizar_caja_producto.php";
    public static final String GET_PRODUCTOS_COMPRA = inicio_url+"/obtener_productos_compra.php";
    public static final String GET_PRODUCTO = inicio_url+"/obtener_producto_vendedor.php";
    public static final String GET_HOJA_PEDIDO = inicio_url+"/obtener_hoja_pedido.php";
    public static final String GET_CLIENTE = inicio_url+"/obtener_cliente.php";
    public static final String GET_DEPOSITO = inicio_url+"/obtener_deposito.php";
    public static final String GET_TOTAL_CAJA = inicio_url+"/obtener_total_caja.php";
    public static final String GET_PRODUCTOS_POR_COMPRA = inicio_url+"/obtener_productos_por_compra.php";
    public static final String GET_PRODUCTOS_POR_COMPRA_CERO = inicio_url+"/obtener_productos_por_compra_cero.php";
    public static final String GET_VENTAS_ORDEN = inicio_url+"/obtener_ventas.php";
    public static final String INSERT_PRODUCTO_COMPRA = inicio_url+"/agregar_producto_compra_vendedor.php";
    public static final String EXISTE_UN_PRODUCTO_COMPRA= inicio_url+"/existe_producto_compra.php";
    /**
     * UPDATE_PRODUCTO_COMPRA targets actualizar_renglon_vend.php, so its script name shares
     * nothing with INSERT_PRODUCTO_COMPRA or EXISTE_UN_PRODUCTO_COMPRA just above.
     */
    public static final String UPDATE_PRODUCTO_COMPRA = inicio_url+"/actualizar_renglon_vend.php";
    public static final String GET_PRODUCTOS_POR_COMPRA_VEND = inicio_url+"/obtener_productos_por_compra_vend.php";
    public static final String GET_PRODUCTOS_POR_COMPRA_FACTURA = inicio_url+"/obtener_productos_por_compra_factura.php";
    public static final String GET_TOTALES_VENDEDOR = inicio_url+"/obtener_totales_vendedor.php";
    /**
     * GET_TOTALES_VENDEDOR_MES targets obtener_totales_ventas_vendedor.php, while
     * GET_TOTALES_VENDEDOR targets obtener_totales_vendedor.php. The two names differ by a suffix
     * that their script names do not reflect.
     */
    public static final String GET_TOTALES_VENDEDOR_MES = inicio_url+"/obtener_totales_ventas_vendedor.php";
    public static final String GET_PRODUCTOS_POR_COMPRA_CERO_VEND = inicio_url+"/obtener_productos_por_compra_cero_vend.php";
    public static final String DELETE_UN_PRODUCTO_COMPRA= inicio_url+"/eliminar_un_producto_compra.php";
    public static final String GET_UN_VENDEDOR= inicio_url+"/obtener_un_vendedor.php";
    /**
     * BEGIN, ROLLBACK and COMMIT are three separate script addresses. This class only supplies
     * them, and any order in which they must be requested is left to the code that calls them.
     */
    public static final String BEGIN= inicio_url+"/begin.php";
    public static final String ROLLBACK= inicio_url+"/rollback.php";
    public static final String  COMMIT = inicio_url+"/commit.php";
    /**
     * RESTA_SALDO and SUMA_SALDO are independent addresses with no shared state here; choosing
     * between them is up to the caller.
     */
    public static final String  RESTA_SALDO = inicio_url+"/resta_saldo.php";
    public static final String  SUMA_SALDO = inicio_url+"/suma_saldo.php";
    public static final String  UPDATE_ID_FIREBASE = inicio_url+"/actualizar_id_firebase_vendedor.php";
    public static final String  NOTIFICACION = inicio_url+"/enviar_notificacion_admin.php";
    public static final String GET_COMPRAS_CLIENTE = inicio_url+"/obtener_compras_cliente.php";
    public static final String INSERT_COMPRA_PAGO= inicio_url+"/agregar_pagos.php";
    public static final String GET_ULTIMA_COMPRA= inicio_url+"/obtener_ultima_compra.php";
    public static final String GET_PENULTIMA_COMPRA= inicio_url+"/obtener_penultima_compra.php";
    public static final String GET_COMPRAS_DETALLE= inicio_url+"/obtener_detalle_compra.php";
    public static final String GET_ULTIMO_PAGO= inicio_url+"/obtener_ultimo_pago.php";
    public static final String GET_SALDO_ANTERIOR= inicio_url+"/obtener_saldo_anterior.php";
    public static final String GET_PRODUCTOS_POR_ORDEN_VEND = inicio_url+"/obtener_productos_por_compra_orden_vend.php";
    public static final String GET_LOCALIDAD= inicio_url+"/obtener_localidad.php";
    public static final String INSERT_DETALLE_ARMADO =inicio_url+"/agregar_detalle_armado.php";
    public static final String GET_HOJA_RUTA =inicio_url+"/obtener_hoja_ruta.php";
    public static final String GET_CLIENTE_ORDEN_REPARTO =inicio_url+"/obtener_cliente_orden_reparto.php";
    public static final String UPDATE_FECHA_ARMADO =inicio_url+"/actualizar_fecha_armado.php";
    public static final String UPDATE_HORARIO_ARMADO =inicio_url+"/actualizar_horario_armado.php";
    public static final String GET_HORARIO_ARMADOR =inicio_url+"/obtener_horario_armado.php";
    public static final String UPDATE_ARMADO_DETALLE =inicio_url+"/actualizar_armado_detalle.php";
    public static final String UPDATE_ARMADOR =inicio_url+"/actualizar_armador.php";
    public static final String UPDATE_PARAMETROS =inicio_url+"/actualizar_parametro.php";
    public static final String GET_PARAMETROS =inicio_url+"/obtener_un_parametro.php";
    public static final String GET_PARAMETROS_MAS =inicio_url+"/obtener_un_parametro_mas.php";
    public static final String GET_VENTAS_PEDIDOS =inicio_url+"/obtener_ventas_por_vendedor.php";
    public static final String GET_CLIENTES_VENDEDOR =inicio_url+"/obtener_clientes_vendedor.php";
    public static final String GET_ULTIMO_SALDO =inicio_url+"/obtener_ultimo_saldo.php";
    public static final String GET_LOCALIDAD_PEDIDOS =inicio_url+"/obtener_localidad_pedidos.php";
    public static final String ALTA_STOCK = inicio_url+"/alta_stock.php";
    public static final String BAJA_STOCK = inicio_url+"/baja_stock.php";
    public static final String ALTA_MOVIMIENTO_STOCK = inicio_url+"/agregar_movimientos_stock.php";
    public static final String GET_LISTA_PRECIO=inicio_url+"/obtener_lista_precio.php";
    public static final String GET_TOTAL_REPARTO=inicio_url+"/obtener_total_reparto.php";
    /**
     * GET_VENTAS_REPARTO and GET_VENTAS on the next line point at different scripts,
     * obtener_ventas_por_vendedor_reparto.php and obtener_ventas_repartidor.php. Despite its short
     * name, GET_VENTAS is tied to that repartidor script, and GET_VENTAS_ORDEN is the one built on
     * obtener_ventas.php.
     */
    public static final String GET_VENTAS_REPARTO=inicio_url+"/obtener_ventas_por_vendedor_reparto.php";
    public static final String GET_VENTAS=inicio_url+"/obtener_ventas_repartidor.php";
    public static final String UPDATE_GANANCIA =inicio_url+"/actualizar_ganancia.php";
    public static final String GET_ULT_CAJA=inicio_url+"/obtener_ult_caja.php";
    public static final String GET_VENTAS_VENDEDOR_DIA=inicio_url+"/obtener_ventas_vendedor_dia_comision.php";
    public static final String GET_FILTRO_CLIENTE_VEND=inicio_url+"/obtener_cliente_filtro_vend.php";
    public static final String GET_FILTRO_CLIENTE_VEND_SALDO=inicio_url+"/obtener_cliente_filtro_saldo_vend.php";
    public static final String GET_SALDO_CLIENTE_VEND=inicio_url+"/obtener_cliente_saldo_vend.php";
    public static final String AGREGAR_COMISION_VENDEDOR=inicio_url+"/agregar_comision_vendedor.php";
    public static final String RESTAR_COMISION_VENDEDOR=inicio_url+"/restar_comision_vendedor.php";
    public static final String GET_MAX_COMPRAS=inicio_url+"/obtener_max_compras.php";
    public static final String GET_VENTAS_VENDEDOR_MES_DIA=inicio_url+"/obtener_ventas_vendedor_mes_dia.php";
    public static final String INSERT_FAVORITOS=inicio_url+"/agregar_producto_favorito.php";
    public static final String VERIFICAR_FAVORITOS=inicio_url+"/verificar_favorito.php";
    public static final String ACTUALIZAR_TOTAL_RESTA =inicio_url+"/actualizar_total_baja.php";
    public static final String ACTUALIZAR_TOTAL_SUMA =inicio_url+"/actualizar_total_alta.php";
    public static final String GET_FAVORITOS =inicio_url+"/obtener_producto_favoritos.php";
    public static final String GET_HISTORIAL =inicio_url+"/obtener_compra_historial.php";
    public static final String GET_BY_ID_CLIENTE =inicio_url+"/obtener_un_cliente.php";
    public static final String GET_BY_COMPRA = inicio_url+"/obtener_una_compra.php";
    /**
     * Last endpoint. A new one should follow the same pattern: a public static final String made
     * of inicio_url plus a path starting with a slash, so it follows any host or port change along
     * with the rest.
     */
    public static final String GET_BY_FECHA =inicio_url+"/obtener_una_operacion_fecha.php";
}
