/*
 * Mutable holder for one month's sales figures, all kept as strings, plus an abierto flag. The
 * constructor fills only month, net and profit. The seller id and the order count stay null until
 * their setters are called.
 */
package com.lanrodor.hp.vendedor.entity;

public class VentaMesVendedor {
    private String idvendedor;
    private String pedidos;
    private String mes;
    private String neto;
    private String ganancia;
    /**
     * Boxed Boolean, so setAbierto(null) is accepted and getAbierto may then return null. The
     * constructor starts it at false.
     */
    private Boolean abierto;

    public VentaMesVendedor(String mes, String neto, String ganancia) {
        this.mes = mes;
        this.neto = neto;
        this.ganancia = ganancia;
        this.abierto = false;
    }

    public String getIdvendedor() {
        return idvendedor;
    }

    public String getPedidos() {
        return pedidos;
    }

    public void setPedidos(String pedidos) {
        this.pedidos = pedidos;
    }

    public void setIdvendedor(String idvendedor) {
        this.idvendedor = idvendedor;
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

    public void setNeto(String neto) {
        this.neto = neto;
    }

    public String getGanancia() {
        return ganancia;
    }

    public void setGanancia(String ganancia) {
        this.ganancia = ganancia;
    }

    public Boolean getAbierto() {
        return abierto;
    }

    public void setAbierto(Boolean abierto) {
        this.abierto = abierto;
    }
}
