/*
 * Holds a vendor's name and commission as strings, both null until their setters run.
 */
package com.lanrodor.hp.vendedor.entity;

public class Vendedor {

    private String nombre;
    private String comision;

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getComision() {
        return comision;
    }

    public void setComision(String comision) {
        this.comision = comision;
    }
}
