package com.lanrodor.hp.vendedor.entity;

/**
 * A quantity choice of a product: fraccion is the number of units, caja the units per box.
 */
public class Fraccion {

    private String id;
    private String fraccion;
    private String caja;

    /**
     * Both counts are text. For example, fraccion "6" with caja "12" is half a box once parsed.
     */
    public Fraccion(String id, String fraccion, String caja) {
        this.id = id;
        this.fraccion = fraccion;
        this.caja = caja;
    }

    public String getFraccion() {
        return fraccion;
    }

    public String getCaja() {
        return caja;
    }
}
