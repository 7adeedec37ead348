/*
 * Holds one client's row as strings (ids, balances, purchase and payment values, contact fields,
 * repartido, orden_reparto and bultos) plus three boolean flags. The class declares no
 * constructor, so the implicit no-argument one leaves every string null and every flag false until
 * setters fill them. No field is parsed or computed from another.
 */
package com.lanrodor.hp.vendedor.entity;

public class Reparto implements Comparable<Reparto>{

	/**
	 * id_compra, id_cliente, id_pago and id_caja are plain strings; nothing here checks their
	 * format or links one to another.
	 */
	private String id_compra;
	private String id_cliente;
	private String nombre;
	/**
	 * saldo, saldo_total, saldo_anterior and ultimo_saldo are separate fields. No setter updates
	 * one from another, so the caller keeps them consistent.
	 */
	private String saldo;
	private String saldo_total;
	private String ultima_compra;
	private String total_ultima_compra;
	private String ultimo_pago;
	private String saldo_anterior;
    private String penultima_compra;
    private String ultimo_saldo;
    private String repartido;
    /**
     * Stored as text, so comparing two values with String.compareTo puts "10" before "2"; a
     * numeric order needs parsing first.
     */
    private String orden_reparto;
    private String total_pago;
    private String id_pago;
    private String id_caja;
    private String telefono;
    private String localidad;
    private String bultos;
	
	/**
	 * The three flags start false, as Java boolean fields do. Unlike the other fields, their names
	 * begin with a capital letter, and their is/set accessors are written by hand to match.
	 */
	private boolean UltimaCompraChecked;
	private boolean SaldoTotalChecked;
	private boolean SaldoAnteriorChecked;
	
	
    public String getBultos() {
		return bultos;
	}

	public void setBultos(String bultos) {
		this.bultos = bultos;
	}

	public String getId_compra() {
		return id_compra;
	}
    
    public String getRepartido() {
		return repartido;
	}

	public void setRepartido(String repartido) {
		this.repartido = repartido;
	}

	public void setId_compra(String id_compra) {
		this.id_compra = id_compra;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public String getId_cliente() {
		return id_cliente;
	}

	public void setId_cliente(String id_cliente) {
		this.id_cliente = id_cliente;
	}

	public String getSaldo() {
		return saldo;
	}

	public void setSaldo(String saldo) {
		this.saldo = saldo;
	}

	public String getSaldo_total() {
		return saldo_total;
	}

	public void setSaldo_total(String saldo_total) {
		this.saldo_total = saldo_total;
	}

	public String getUltima_compra() {
		return ultima_compra;
	}

	public void setUltima_compra(String ultima_compra) {
		this.ultima_compra = ultima_compra;
	}

	public String getTotal_ultima_compra() {
		return total_ultima_compra;
	}

	public void setTotal_ultima_compra(String total_ultima_compra) {
		this.total_ultima_compra = total_ultima_compra;
	}

	public String getUltimo_pago() {
		return ultimo_pago;
	}

	public void setUltimo_pago(String ultimo_pago) {
		this.ultimo_pago = ultimo_pago;
	}

	public String getSaldo_anterior() {
		return saldo_anterior;
	}

	public void setSaldo_anterior(String saldo_anterior) {
		this.saldo_anterior = saldo_anterior;
	}
	
	public String getPenultima_compra() {
		return penultima_compra;
	}

	public void setPenultima_compra(String penultima_compra) {
		this.penultima_compra = penultima_compra;
	}

	public String getUltimo_saldo() {
		return ultimo_saldo;
	}

	public void setUltimo_saldo(String ultimo_saldo) {
		this.ultimo_saldo = ultimo_saldo;
	}

	public boolean isUltimaCompraChecked() {
		return UltimaCompraChecked;
	}

	/**
	 * The parameter differs in case from the field, so this plain assignment reaches the field
	 * without needing this.
	 */
	public void setUltimaCompraChecked(boolean ultimaCompraChecked) {
		UltimaCompraChecked = ultimaCompraChecked;
	}

	public boolean isSaldoTotalChecked() {
		return SaldoTotalChecked;
	}

	public void setSaldoTotalChecked(boolean saldoTotalChecked) {
		SaldoTotalChecked = saldoTotalChecked;
	}

	public boolean isSaldoAnteriorChecked() {
		return SaldoAnteriorChecked;
	}

	public void setSaldoAnteriorChecked(boolean saldoAnteriorChecked) {
		SaldoAnteriorChecked = saldoAnteriorChecked;
	}

	public String getTotal_pago() {
		return total_pago;
	}

	public void setTotal_pago(String total_pago) {
		this.total_pago = total_pago;
	}

	public String getOrden_reparto() {
		return orden_reparto;
	}

	public void setOrden_reparto(String orden_reparto) {
		this.orden_reparto = orden_reparto;
	}

	public String getId_pago() {
		return id_pago;
	}

	public void setId_pago(String id_pago) {
		this.id_pago = id_pago;
	}

	public String getId_caja() {
		return id_caja;
	}

	public void setId_caja(String id_caja) {
		this.id_caja = id_caja;
	}

	public String getTelefono() {
		return telefono;
	}

	public void setTelefono(String telefono) {
		this.telefono = telefono;
	}

	public String getLocalidad() {
		return localidad;
	}

	public void setLocalidad(String localidad) {
		this.localidad = localidad;
	}

	@Override
	public int compareTo(Reparto another) {
		return 0;
	}

}
