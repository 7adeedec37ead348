/*
 * Holds one month's neto and ganancia as strings, plus an abierto flag that starts false.
 */
package com.lanrodor.hp.vendedor.entity;

public class VentaMes {

    private String mes;
    private String neto;
    private String ganancia;
    /**
     * abierto is a boxed Boolean. The constructor sets it to false, but setAbierto(null) is
     * accepted, and unboxing that null into a boolean throws NullPointerException.
     */
    private Boolean abierto;

    public VentaMes(String mes, String neto, String ganancia) {
        this.mes = mes;
        this.neto = neto;
        this.ganancia = ganancia;
        abierto = false;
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
