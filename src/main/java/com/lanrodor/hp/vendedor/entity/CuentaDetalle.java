/*
 * Holds one line of an account statement, every field as a string. idcliente, idCompra and
 * amarillo have setters only, so they can be set but never read back through this class. fecha,
 * monto, saldo, concepto and rojo have both getters and setters.
 */
package com.lanrodor.hp.vendedor.entity;

/**
 * One line of a client's account statement. amarillo and rojo mark the delivery screen's lines.
 */
public class CuentaDetalle {

    private String idcliente;
    private String idCompra;
    private String fecha;
    private String monto;
    private String saldo;
    private String concepto;
    /**
     * Write-only here: no getter exists, unlike rojo.
     */
    private String amarillo;
    private String rojo;

    public void setIdcliente(String idcliente) {
        this.idcliente = idcliente;
    }

    public void setIdCompra(String idCompra) {
        this.idCompra = idCompra;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getMonto() {
        return monto;
    }

    public void setMonto(String monto) {
        this.monto = monto;
    }

    public String getSaldo() {
        return saldo;
    }

    public void setSaldo(String saldo) {
        this.saldo = saldo;
    }

    public String getConcepto() {
        return concepto;
    }

    public void setConcepto(String concepto) {
        this.concepto = concepto;
    }

    public void setAmarillo(String amarillo) {
        this.amarillo = amarillo;
    }

    /**
     * Returns whatever was set, or null if setRojo never ran.
     */
    public String getRojo() {
        return rojo;
    }

    public void setRojo(String rojo) {
        this.rojo = rojo;
    }
}
