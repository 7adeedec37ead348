package com.lanrodor.hp.vendedor.entity;

/**
 * A month of the sales history: nombre is the label, mes and anio are the numbers sent to the
 * server.
 */
public class MesAnio {

    private String nombre;
    private String mes;
    private String anio;

    /**
     * mes and anio are sent to the server as given. Only nombre is for display.
     */
    public MesAnio(String nombre, String mes, String anio) {
        this.nombre = nombre;
        this.mes = mes;
        this.anio = anio;
    }

    public String getNombre() {
        return nombre;
    }

    public String getMes() {
        return mes;
    }

    public String getAnio() {
        return anio;
    }
}
