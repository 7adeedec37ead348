package com.lanrodor.hp.vendedor.entity;

/**
 * The operation number that the next cash entry takes.
 */
public class Operacion {

    private String nro_operacion;

    /**
     * Takes the number already incremented. cargadorOperacionesMax passes the last number plus
     * one.
     */
    public Operacion(String nro_operacion) {
        this.nro_operacion = nro_operacion;
    }

    public String getNro_operacion() {
        return nro_operacion;
    }
}
