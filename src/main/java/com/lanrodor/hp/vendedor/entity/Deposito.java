/*
 * Holds a deposit's id, name and count, all set through setters with none read back in this class.
 */
package com.lanrodor.hp.vendedor.entity;

public class Deposito {

    private Long id;
    private String nombre;
    private int cantidad;

    public void setId(Long id) {
        this.id = id;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public void setCantidad(int cantidad) {
        this.cantidad = cantidad;
    }
}
