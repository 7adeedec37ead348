/*
 * Holds a price list's id and name; the no-argument constructor leaves both null until the setters
 * run.
 */
package com.lanrodor.hp.vendedor.entity;

public class ListaPrecio {

    private Long id;
    private String nombre;

    public ListaPrecio() {
    }

    public ListaPrecio(Long id, String nombre) {
        this.id = id;
        this.nombre = nombre;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }
}
