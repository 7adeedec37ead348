/*
 * Holds one client row for lists and forms. The String fields default to "", id and cantidad do
 * not. cantidad is a counter that agregar raises by one and reiniciar sets back to zero.
 * id_cliente has a setter but no getter in this class.
 */
package com.lanrodor.hp.vendedor.entity;

/**
 * Client row. Gson reads the fields id and saldocuenta by name, so those names are fixed. The
 * String fields start as "" because callers compare them with equals. cantidad counts the lines
 * of the client on a route sheet.
 */
public class Cliente {

    /**
     * Boxed Long, so it is null after the no-argument constructor until setId or Gson fills it.
     */
    private Long id;
    /**
     * Separate from the numeric id; it can be set but not read back through this class.
     */
    private String id_cliente = "";
    private String nombre = "";
    private String saldocuenta = "";
    private String listaprecio = "";
    private String localidad = "";
    private String direccion = "";
    private String cuit = "";
    private String telefono = "";
    private String celular = "";
    private String ganancia = "";
    private String habilitado = "";
    /**
     * int, so it starts at 0 without any call to reiniciar.
     */
    private int cantidad;

    public Cliente() {
    }

    /**
     * Arguments replace the "" defaults, so a null argument leaves that field null. id_cliente,
     * habilitado and cantidad are not set here and keep "", "" and 0.
     */
    public Cliente(Long id, String nombre, String saldocuenta, String listaprecio, String localidad,
                   String direccion, String cuit, String telefono, String celular, String ganancia) {
        this.id = id;
        this.nombre = nombre;
        this.saldocuenta = saldocuenta;
        this.listaprecio = listaprecio;
        this.localidad = localidad;
        this.direccion = direccion;
        this.cuit = cuit;
        this.telefono = telefono;
        this.celular = celular;
        this.ganancia = ganancia;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setId_cliente(String id_cliente) {
        this.id_cliente = id_cliente;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getSaldocuenta() {
        return saldocuenta;
    }

    public void setSaldocuenta(String saldocuenta) {
        this.saldocuenta = saldocuenta;
    }

    public String getListaprecio() {
        return listaprecio;
    }

    public void setListaprecio(String listaprecio) {
        this.listaprecio = listaprecio;
    }

    public String getLocalidad() {
        return localidad;
    }

    public void setLocalidad(String localidad) {
        this.localidad = localidad;
    }

    public String getDireccion() {
        return direccion;
    }

    public void setDireccion(String direccion) {
        this.direccion = direccion;
    }

    public String getCuit() {
        return cuit;
    }

    public void setCuit(String cuit) {
        this.cuit = cuit;
    }

    public String getTelefono() {
        return telefono;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }

    public String getCelular() {
        return celular;
    }

    public void setCelular(String celular) {
        this.celular = celular;
    }

    public String getGanancia() {
        return ganancia;
    }

    public void setGanancia(String ganancia) {
        this.ganancia = ganancia;
    }

    public String getHabilitado() {
        return habilitado;
    }

    public void setHabilitado(String habilitado) {
        this.habilitado = habilitado;
    }

    public int getCantidad() {
        return cantidad;
    }

    public void setCantidad(int cantidad) {
        this.cantidad = cantidad;
    }

    /**
     * Example: reiniciar() then three calls to agregar() leave getCantidad() at 3.
     */
    public void agregar() {
        cantidad++;
    }

    /**
     * Sets the counter back to zero, ready for a new count.
     */
    public void reiniciar() {
        cantidad = 0;
    }
}
