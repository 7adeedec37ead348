/*
 * Holds a mes, neto and ganancia row as strings, with cantidad, cliente, comision and pedido added
 * through setters; nothing is parsed or computed.
 */
package com.lanrodor.hp.vendedor.entity;

public class VentaMesDia {

    private String mes;
    private String neto;
    private String ganancia;
    private String cantidad;
    private String cliente;
    private String comision;
    private String pedido;

    /**
     * Sets only mes, neto and ganancia; cantidad, cliente, comision and pedido stay null until
     * their setters run, so readers must allow for null there. Unlike VentaMes, there is no
     * abierto flag.
     */
    public VentaMesDia(String mes, String neto, String ganancia) {
        this.mes = mes;
        this.neto = neto;
        this.ganancia = ganancia;
    }

    public String getMes() {
        return mes;
    }

    public void setMes(String mes) {
        this.mes = mes;
    }

    public String getNeto() {
        return neto;
    }

    public String getPedido() {
        return pedido;
    }

    public void setPedido(String pedido) {
        this.pedido = pedido;
    }

    public String getComision() {
        return comision;
    }

    public void setComision(String comision) {
        this.comision = comision;
    }

    public String getCliente() {
        return cliente;
    }

    public void setCliente(String cliente) {
        this.cliente = cliente;
    }

    public void setNeto(String neto) {
        this.neto = neto;
    }

    public String getGanancia() {
        return ganancia;
    }

    public String getCantidad() {
        return cantidad;
    }

    public void setCantidad(String cantidad) {
        this.cantidad = cantidad;
    }

    public void setGanancia(String ganancia) {
        this.ganancia = ganancia;
    }
}
