/*
 * Holds one sale row as a Long id plus strings covering the client, totals, colour-named tilde and
 * total pairs, id_vendedor, id_armador and repartido. The five-argument constructor routes id,
 * nombre, localidad, total and fecha through their setters. The no-argument constructor delegates
 * to it with 0L and empty strings. Every other field stays null until set, and nothing here parses
 * or sums the totals.
 */
package com.lanrodor.hp.vendedor.entity;

public class Venta {

	/**
	 * id is a boxed Long. The no-argument constructor sets it to 0L, but setId accepts null.
	 */
	private Long id;
	private String nombre;
	private String localidad;
	private String total;
	private String fecha;
	private String margen;
	private String orden;
	private String saldo;
	private String telefono;
	private String idcliente;
	private String orden_reparto;
	/**
	 * tilde_verde, tilde_amarillo, tilde_celeste and tilde_naranja each have a matching total_
	 * field; tilde_blanco has none. The pairs are stored independently, and no setter updates a
	 * total when its tilde changes.
	 */
	private String tilde_verde;
	private String tilde_amarillo;
	private String localidad_cliente;
	private String total_verde;
	private String total_amarillo;
	private String total_pedidos;
	private String bultos;
	private String mensaje;
	private String direccion;
	/**
	 * These are Strings, unlike id, which is a Long; nothing here converts between them.
	 */
	private String id_vendedor;
	private String id_armador;
	private String total_falta;
	/**
	 * a_pagar and total_falta are stored as given; the class does not derive either from total or
	 * saldo.
	 */
	private String a_pagar;
	private String tilde_celeste;
	private String total_celeste;
	private String tilde_naranja;
	private String total_naranja;
	private String tilde_blanco;
	/**
	 * saldo_vendedor and compra_vendedor are kept apart from saldo, and none is computed from
	 * another here.
	 */
	private String saldo_vendedor;
	private String compra_vendedor;
	private String select;
	private String repartido;
	/**
	 * armadores and armador are separate fields; setting one leaves the other unchanged.
	 */
	private String armadores;
	private String armador;

	/**
	 * Delegates to the five-argument constructor, so a default instance has id 0L and empty, not
	 * null, nombre, localidad, total and fecha. The remaining fields are still null.
	 */
	public Venta() {
		this(0L, "", "", "", "");
	}

	/**
	 * Assigns through the setters rather than the fields directly. Any subclass override of setId,
	 * setNombre, setLocalidad, setTotal or setFecha therefore also runs during construction,
	 * before the subclass's own fields are initialised.
	 */
	public Venta(Long id, String nombre, String localidad, String total, String fecha) {
		setId(id);
		setNombre(nombre);
		setLocalidad(localidad);
		setTotal(total);
		setFecha(fecha);
	}

	public String getArmadores() {
		return armadores;
	}

	public void setArmadores(String armadores) {
		this.armadores = armadores;
	}

	public String getTilde_blanco() {
		return tilde_blanco;
	}

	public String getArmador() {
		return armador;
	}

	public void setArmador(String armador) {
		this.armador = armador;
	}

	public void setTilde_blanco(String tilde_blanco) {
		this.tilde_blanco = tilde_blanco;
	}

	public String getTilde_naranja() {
		return tilde_naranja;
	}

	public String getCompra_vendedor() {
		return compra_vendedor;
	}

	public void setCompra_vendedor(String compra_vendedor) {
		this.compra_vendedor = compra_vendedor;
	}

	public String getSaldo_vendedor() {
		return saldo_vendedor;
	}

	public void setSaldo_vendedor(String saldo_vendedor) {
		this.saldo_vendedor = saldo_vendedor;
	}

	public void setTilde_naranja(String tilde_naranja) {
		this.tilde_naranja = tilde_naranja;
	}

	public String getTotal_naranja() {
		return total_naranja;
	}

	public void setTotal_naranja(String total_naranja) {
		this.total_naranja = total_naranja;
	}

	public String getTilde_celeste() {
		return tilde_celeste;
	}

	public void setTilde_celeste(String tilde_celeste) {
		this.tilde_celeste = tilde_celeste;
	}

	public String getTotal_celeste() {
		return total_celeste;
	}

	public void setTotal_celeste(String total_celeste) {
		this.total_celeste = total_celeste;
	}

	public String getRepartido() {
		return repartido;
	}

	public void setRepartido(String repartido) {
		this.repartido = repartido;
	}

	public String getA_pagar() {
		return a_pagar;
	}

	public void setA_pagar(String a_pagar) {
		this.a_pagar = a_pagar;
	}

	public String getTotal_falta() {
		return total_falta;
	}

	public void setTotal_falta(String total_falta) {
		this.total_falta = total_falta;
	}

	public String getId_vendedor() {
		return id_vendedor;
	}

	public void setId_vendedor(String id_vendedor) {
		this.id_vendedor = id_vendedor;
	}

	public String getId_armador() {
		return id_armador;
	}

	public void setId_armador(String id_armador) {
		this.id_armador = id_armador;
	}

	public String getDireccion() {
		return direccion;
	}

	public void setDireccion(String direccion) {
		this.direccion = direccion;
	}

	public String getMensaje() {
		return mensaje;
	}

	public void setMensaje(String mensaje) {
		this.mensaje = mensaje;
	}

	public String getBultos() {
		return bultos;
	}

	public void setBultos(String bultos) {
		this.bultos = bultos;
	}

	public String getTotal_pedidos() {
		return total_pedidos;
	}

	public void setTotal_pedidos(String total_pedidos) {
		this.total_pedidos = total_pedidos;
	}

	public String getTotal_verde() {
		return total_verde;
	}

	public void setTotal_verde(String total_verde) {
		this.total_verde = total_verde;
	}

	public String getTotal_amarillo() {
		return total_amarillo;
	}

	public void setTotal_amarillo(String total_amarillo) {
		this.total_amarillo = total_amarillo;
	}

	public String getLocalidad_cliente() {
		return localidad_cliente;
	}

	public void setLocalidad_cliente(String localidad_cliente) {
		this.localidad_cliente = localidad_cliente;
	}

	public String getTilde_verde() {
		return tilde_verde;
	}

	public void setTilde_verde(String tilde_verde) {
		this.tilde_verde = tilde_verde;
	}

	public String getTilde_amarillo() {
		return tilde_amarillo;
	}

	public void setTilde_amarillo(String tilde_amarillo) {
		this.tilde_amarillo = tilde_amarillo;
	}

	public String getOrden_reparto() {
		return orden_reparto;
	}

	public void setOrden_reparto(String orden_reparto) {
		this.orden_reparto = orden_reparto;
	}

	public String getIdcliente() {
		return idcliente;
	}

	public void setIdcliente(String idcliente) {
		this.idcliente = idcliente;
	}

	public String getTelefono() {
		return telefono;
	}

	public void setTelefono(String telefono) {
		this.telefono = telefono;
	}

	public String getSaldo() {
		return saldo;
	}

	public void setSaldo(String saldo) {
		this.saldo = saldo;
	}

	public String getOrden() {
		return orden;
	}

	public void setOrden(String orden) {
		this.orden = orden;
	}

	public String getMargen() {
		return margen;
	}

	public void setMargen(String margen) {
		this.margen = margen;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public String getLocalidad() {
		return localidad;
	}

	public void setLocalidad(String localidad) {
		this.localidad = localidad;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getFecha() {
		return fecha;
	}

	public void setFecha(String fecha) {
		this.fecha = fecha;
	}

	/**
	 * Neither constructor sets select, so this returns null unless setSelect has run.
	 */
	public String getSelect() {
		return select;
	}

	public void setSelect(String select) {
		this.select = select;
	}
}
