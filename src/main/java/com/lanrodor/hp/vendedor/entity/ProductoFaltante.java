/*
 * Holds one product's stock figures as strings, set through the six-argument constructor and
 * changed only through setters; no quantity is parsed or calculated here.
 */
package com.lanrodor.hp.vendedor.entity;

public class ProductoFaltante {

    private String descripcion;
    private String cajafaltante;
    private String productoid;
    private String stockmaximo;
    private String stockactual;
    private String stockfaltante;


    /**
     * The argument order is productoid, descripcion, stockmaximo, stockactual, stockfaltante,
     * cajafaltante, which differs from the field declaration order. stockfaltante is stored as
     * passed and is not derived from stockmaximo and stockactual, so the caller must supply
     * consistent values.
     */
    public ProductoFaltante (String productoid, String descripcion, String stockmaximo, String stockactual, String stockfaltante, String cajafaltante){
        this.productoid = productoid;
        this.descripcion = descripcion;
        this.stockmaximo = stockmaximo;
        this.stockactual = stockactual;
        this.stockfaltante = stockfaltante;
        this.cajafaltante = cajafaltante;
    }

    public String getProductoid() {
        return productoid;
    }

    public void setProductoid(String productoid) {
        this.productoid = productoid;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getStockmaximo() {
        return stockmaximo;
    }

    public void setStockmaximo(String stockmaximo) {
        this.stockmaximo = stockmaximo;
    }

    public String getStockactual() {
        return stockactual;
    }

    public void setStockactual(String stockactual) {
        this.stockactual = stockactual;
    }

    public String getStockfaltante() {
        return stockfaltante;
    }

    public void setStockfaltante(String stockfaltante) {
        this.stockfaltante = stockfaltante;
    }

    public String getCajafaltante() {
        return cajafaltante;
    }

    public void setCajafaltante(String cajafaltante) {
        this.cajafaltante = cajafaltante;
    }

}
