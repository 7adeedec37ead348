/*
 * Holds a Producto's data as String fields (prices, porcentajes, stock values, proveedores,
 * depositos) plus an image kept both as the String imagen and as an Android Bitmap. No value is
 * parsed or validated in this class. The two constructors fill different subsets of fields, and
 * the rest can be filled only through setters, so a caller must set what it later reads or it gets
 * null back.
 */
package com.lanrodor.hp.vendedor.entity;

import android.graphics.Bitmap;

public class Producto {

    /**
     * Stored as a String like everything else; no uniqueness or format is enforced here.
     */
    private String productoid;
    private String descripcion;
    /**
     * cajas and unidades are set only by the long constructor, where they are its last two
     * arguments, or by their setters; the short constructor leaves both null.
     */
    private String cajas;
    private String unidades;
    private String costo;
    /**
     * oferta and precio_oferta appear in neither constructor, so they stay null until setOferta
     * and setPrecio_oferta are called.
     */
    private String oferta;
    private String precio_oferta;
    /**
     * The five fraccionamiento fields are likewise outside both constructors and start null; only
     * their setters fill them.
     */
    private String fraccionamiento1;
    private String fraccionamiento2;
    private String fraccionamiento3;
    private String fraccionamiento4;
    private String fraccionamiento5;
    /**
     * Four numbered precio fields follow, then four numbered porcentaje fields. This class keeps
     * them independent and computes nothing from one to the other.
     */
    private String preciouno;
    private String preciodos;
    private String preciotres;
    private String preciocuatro;
    private String porcentajeuno;
    private String porcentajedos;
    private String porcentajetres;
    private String porcentajecuatro;
    /**
     * The three stock values are separate strings, so nothing here checks that stockactual lies
     * between stockminimo and stockmaximo.
     */
    private String stockminimo;
    private String stockmaximo;
    private String stockactual;
    private String proveedoruno;
    private String proveedordos;
    private String proveedortres;
    private String categoria;
    private String unidadporcaja;
    private String depositouno;
    private String depositodos;
    private String depositotres;
    /**
     * imagen keeps the image as text while imagenbitmap holds a Bitmap. The class never derives
     * one from the other, so a caller that wants both filled must set both.
     */
    private String imagen;
    private Bitmap imagenbitmap;

    /**
     * Builds a product with only productoid, descripcion and imagen; every other field, the Bitmap
     * included, starts null.
     */
    public Producto(String productoid, String descripcion, String imagen) {
       this.productoid = productoid;
       this.descripcion = descripcion;
       this.imagen = imagen;
    }

    /**
     * The argument order differs from the field order: imagenbitmap, cajas and unidades come last,
     * after the three deposito values and imagen. A positional call must follow this list, not the
     * field list. Every parameter except the Bitmap is a String, so swapping two of them still
     * compiles.
     */
    public Producto(String productoid, String descripcion, String costo, String preciouno, String preciodos, String preciotres, String preciocuatro, String porcentajeuno, String porcentajedos, String porcentajetres, String porcentajecuatro, String stockminimo, String stockmaximo, String stockactual, String proveedoruno, String proveedordos, String proveedortres, String categoria, String unidadporcaja, String depositouno, String depositodos, String depositotres, String imagen, Bitmap imagenbitmap, String cajas, String unidades) {
        this.productoid = productoid;
        this.descripcion = descripcion;
        this.costo = costo;
        this.preciouno = preciouno;
        this.preciodos = preciodos;
        this.preciotres = preciotres;
        this.preciocuatro = preciocuatro;
        this.porcentajeuno = porcentajeuno;
        this.porcentajedos = porcentajedos;
        this.porcentajetres = porcentajetres;
        this.porcentajecuatro = porcentajecuatro;
        this.stockminimo = stockminimo;
        this.stockmaximo = stockmaximo;
        this.stockactual = stockactual;
        this.proveedoruno = proveedoruno;
        this.proveedordos = proveedordos;
        this.proveedortres = proveedortres;
        this.categoria = categoria;
        this.unidadporcaja = unidadporcaja;
        this.depositouno = depositouno;
        this.depositodos = depositodos;
        this.depositotres = depositotres;
        this.imagen = imagen;
        // The Bitmap is stored by reference, so later changes made to that Bitmap object show
        // through this product.
        this.imagenbitmap = imagenbitmap;
        this.cajas = cajas;
        this.unidades = unidades;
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

    public String getCosto() {
        return costo;
    }

    public void setCosto(String costo) {
        this.costo = costo;
    }
    public String getOferta() {
        return oferta;
    }

    public void setOferta(String oferta) {
        this.oferta = oferta;
    }

    public String getPrecio_oferta() {
        return precio_oferta;
    }

    public void setPrecio_oferta(String precio_oferta) {
        this.precio_oferta = precio_oferta;
    }
    public String getPreciouno() {
        return preciouno;
    }

    public String getFraccionamiento1() {
        return fraccionamiento1;
    }

    public void setFraccionamiento1(String fraccionamiento1) {
        this.fraccionamiento1 = fraccionamiento1;
    }

    public String getFraccionamiento2() {
        return fraccionamiento2;
    }

    public void setFraccionamiento2(String fraccionamiento2) {
        this.fraccionamiento2 = fraccionamiento2;
    }

    public String getFraccionamiento3() {
        return fraccionamiento3;
    }

    public void setFraccionamiento3(String fraccionamiento3) {
        this.fraccionamiento3 = fraccionamiento3;
    }

    public String getFraccionamiento4() {
        return fraccionamiento4;
    }

    public void setFraccionamiento4(String fraccionamiento4) {
        this.fraccionamiento4 = fraccionamiento4;
    }

    public String getFraccionamiento5() {
        return fraccionamiento5;
    }

    public void setFraccionamiento5(String fraccionamiento5) {
        this.fraccionamiento5 = fraccionamiento5;
    }

    /**
     * Setter for preciouno, placed apart from its getter; like every setter here it stores the
     * value with no conversion.
     */
    public void setPreciouno(String preciouno) {
        this.preciouno = preciouno;
    }

    public String getPreciodos() {
        return preciodos;
    }

    public void setPreciodos(String preciodos) {
        this.preciodos = preciodos;
    }

    public String getPreciotres() {
        return preciotres;
    }

    public void setPreciotres(String preciotres) {
        this.preciotres = preciotres;
    }

    public String getPreciocuatro() {
        return preciocuatro;
    }

    public void setPreciocuatro(String preciocuatro) {
        this.preciocuatro = preciocuatro;
    }

    public String getPorcentajeuno() {
        return porcentajeuno;
    }

    public void setPorcentajeuno(String porcentajeuno) {
        this.porcentajeuno = porcentajeuno;
    }

    public String getPorcentajedos() {
        return porcentajedos;
    }

    public void setPorcentajedos(String porcentajedos) {
        this.porcentajedos = porcentajedos;
    }

    public String getPorcentajetres() {
        return porcentajetres;
    }

    public void setPorcentajetres(String porcentajetres) {
        this.porcentajetres = porcentajetres;
    }

    public String getPorcentajecuatro() {
        return porcentajecuatro;
    }

    public void setPorcentajecuatro(String porcentajecuatro) {
        this.porcentajecuatro = porcentajecuatro;
    }

    public String getStockminimo() {
        return stockminimo;
    }

    public void setStockminimo(String stockminimo) {
        this.stockminimo = stockminimo;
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

    public String getProveedoruno() {
        return proveedoruno;
    }

    public void setProveedoruno(String proveedoruno) {
        this.proveedoruno = proveedoruno;
    }

    public String getProveedordos() {
        return proveedordos;
    }

    public void setProveedordos(String proveedordos) {
        this.proveedordos = proveedordos;
    }

    public String getProveedortres() {
        return proveedortres;
    }

    public void setProveedortres(String proveedortres) {
        this.proveedortres = proveedortres;
    }

    public String getCategoria() {
        return categoria;
    }

    public void setCategoria(String categoria) {
        this.categoria = categoria;
    }

    /**
     * unidadporcaja is text as well, and no method in this class reads its value.
     */
    public String getUnidadporcaja() {
        return unidadporcaja;
    }

    public void setUnidadporcaja(String unidadporcaja) {
        this.unidadporcaja = unidadporcaja;
    }

    public String getDepositouno() {
        return depositouno;
    }

    public void setDepositouno(String depositouno) {
        this.depositouno = depositouno;
    }

    public String getDepositodos() {
        return depositodos;
    }

    public void setDepositodos(String depositodos) {
        this.depositodos = depositodos;
    }

    public String getDepositotres() {
        return depositotres;
    }

    public void setDepositotres(String depositotres) {
        this.depositotres = depositotres;
    }

    public String getImagen() {
        return imagen;
    }

    public void setImagen(String imagen) {
        this.imagen = imagen;
    }

    public Bitmap getImagenbitmap() {
        return imagenbitmap;
    }

    /**
     * Stores the given reference as is, including null, and leaves imagen untouched.
     */
    public void setImagenbitmap(Bitmap imagenbitmap) {
        this.imagenbitmap = imagenbitmap;
    }

    /**
     * cajas and unidades are independent strings; nothing here ties them to unidadporcaja.
     */
    public String getCajas() {
        return cajas;
    }

    public void setCajas(String cajas) {
        this.cajas = cajas;
    }

    public String getUnidades() {
        return unidades;
    }

    public void setUnidades(String unidades) {
        this.unidades = unidades;
    }


}
