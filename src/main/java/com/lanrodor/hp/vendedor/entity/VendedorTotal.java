/*
 * Holds one seller's totals. All values come in through the six-argument constructor and the
 * getters return them unchanged; ventas, comision and rendir are stored as given, with no
 * arithmetic linking them.
 */
package com.lanrodor.hp.vendedor.entity;

public class VendedorTotal {

    /**
     * vendedorid is a boxed Long and may be null; unboxing a null into a long throws
     * NullPointerException.
     */
    private Long vendedorid;
    private String vendedor;
    /**
     * vendedorcomision is kept apart from comision, and neither is derived from the other or from
     * ventas here.
     */
    private String vendedorcomision;
    private String ventas;
    private String comision;
    private String rendir;

    public VendedorTotal(Long vendedorid, String vendedor, String vendedorcomision, String ventas, String comision, String rendir) {
        this.vendedorid = vendedorid;
        this.vendedor = vendedor;
        this.vendedorcomision = vendedorcomision;
        this.ventas = ventas;
        this.comision = comision;
        this.rendir = rendir;
    }

    public Long getVendedorid() {
        return vendedorid;
    }

    public void setVendedorid(Long vendedorid) {
        this.vendedorid = vendedorid;
    }

    public String getVendedor() {
        return vendedor;
    }

    public void setVendedor(String vendedor) {
        this.vendedor = vendedor;
    }

    public String getVendedorcomision() {
        return vendedorcomision;
    }

    public void setVendedorcomision(String vendedorcomision) {
        this.vendedorcomision = vendedorcomision;
    }

    public String getVentas() {
        return ventas;
    }

    public void setVentas(String ventas) {
        this.ventas = ventas;
    }

    public String getComision() {
        return comision;
    }

    public void setComision(String comision) {
        this.comision = comision;
    }

    public String getRendir() {
        return rendir;
    }

    public void setRendir(String rendir) {
        this.rendir = rendir;
    }
}
