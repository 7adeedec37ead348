/*
 * Holds a purchase's id, date and total. Date and total are kept as strings, so nothing here
 * parses or checks them.
 */
package com.lanrodor.hp.vendedor.entity;

public class Compra {

    private Long id;
    private String fecha;
    private String total;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }
}
