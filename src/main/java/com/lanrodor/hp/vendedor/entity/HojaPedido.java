/*
 * Holds one HojaPedido row as plain String fields, each filled through its setter, and orders rows
 * through compareTo. The ordering reads orden, then deposito, then producto, so all three must be
 * set before a list of rows is sorted or compared.
 */
package com.lanrodor.hp.vendedor.entity;

public class HojaPedido implements Comparable<HojaPedido>{

    /**
     * Quantities and stock are kept as text; nothing in this class parses or checks them, so any
     * string, including an empty one, is accepted.
     */
    private String cantidad;
    private String producto;
    private String deposito;
    private String cliente;
    private String nombre_localidad;
    private String unidadporcaja;
    private String stock;
    private String orden;
    private String comentario;

    public String getCantidad() {
        return cantidad;
    }

    public void setCantidad(String cantidad) {
        this.cantidad = cantidad;
    }

    public String getProducto() {
        return producto;
    }

    public String getDeposito() {
        return deposito;
    }

    public void setDeposito(String deposito) {
        this.deposito = deposito;
    }

    public void setProducto(String producto) {
        this.producto = producto;
    }

    public String getCliente() {
        return cliente;
    }

    public void setCliente(String cliente) {
        this.cliente = cliente;
    }

    public String getNombre_localidad() {
        return nombre_localidad;
    }

    public void setNombre_localidad(String nombre_localidad) {
        this.nombre_localidad = nombre_localidad;
    }

    public String getUnidadporcaja() {
        return unidadporcaja;
    }

    public void setUnidadporcaja(String unidadporcaja) {
        this.unidadporcaja = unidadporcaja;
    }

    public String getStock() {
        return stock;
    }

    public void setStock(String stock) {
        this.stock = stock;
    }

    public String getOrden() {
        return orden;
    }

    public void setOrden(String orden) {
        this.orden = orden;
    }

    public String getComentario() {
        return comentario;
    }

    public void setComentario(String comentario) {
        this.comentario = comentario;
    }

    /**
     * Orders by orden, then deposito, then producto. Orden is compared as a number when both are
     * digits, the rest as text; a null in any of them throws when it is reached.
     */
    @Override
    public int compareTo(HojaPedido compare) {
        // Worked case: orden "10" against "9" goes through Long.compare and gives a positive
        // result, so "9" sorts first; as text "10" would come first because '1' < '9'. The regex
        // accepts only unsigned digits, so "-3" or " 4" falls back to text order. A digit run too
        // long for a long makes parseLong throw NumberFormatException.
        int iOrden = this.getOrden().matches("\\d+") && compare.getOrden().matches("\\d+")
                ? Long.compare(Long.parseLong(this.getOrden()), Long.parseLong(compare.getOrden()))
                : this.getOrden().compareTo(compare.getOrden());

        if (iOrden != 0) {
            return iOrden;
        } else {
            // Reached only when orden is equal; String.compareTo is case-sensitive, so deposito
            // "Z" sorts before "a".
            int iDeposito = this.getDeposito().compareTo(compare.getDeposito());

            if (iDeposito != 0) {
                return iDeposito;
            }else {
            int iNombre = this.getProducto().compareTo(compare.getProducto());

            return iNombre;
            }
        }
    }
}
