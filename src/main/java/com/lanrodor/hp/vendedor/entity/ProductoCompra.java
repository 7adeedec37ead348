/*
 * Holds one ProductoCompra line as String fields and orders lines by nuevo, then deposito, then
 * descripcion. The constructor fills only productoid, descripcion, cantidad, precio and
 * preciosinganancia. nuevo and deposito must be set through their setters before any sort or
 * compare, or compareTo throws NullPointerException. descuenta_stock is the only field with a
 * starting value.
 */
package com.lanrodor.hp.vendedor.entity;

public class ProductoCompra implements Comparable<ProductoCompra>{
    /**
     * check is a String, not a boolean, and starts null.
     */
    private String check;
    private String linea;
    private String deposito;

    /**
     * Field declarations are spread among the accessors; stock_actual and costo_producto are
     * declared below their getters, which Java allows because field order does not limit method
     * access.
     */
    public String getStock_actual() {
        return stock_actual;
    }

    public void setStock_actual(String stock_actual) {
        this.stock_actual = stock_actual;
    }

    private String stock_actual;
    private String compraid;
    private String renglon;
    private String productoid;
    private String cantidad_armado;
    private String descripcion;
    private String nombre_corto;
    private String cantidad;
    private String cantidad_nota;
    /**
     * precio, saldo, ganancia and preciosinganancia are separate strings; nothing here computes
     * one from the others.
     */
    private String precio;
    private String saldo;
    private String ganancia;
    private String armado;
    /**
     * armado, sentido_armado and cantidad_armado are only stored and read back; no method here
     * reads them together.
     */
    private String sentido_armado;
    private String oferta;
    private String precio_oferta;
    private String comentario;
    private String unidadporcaja;
    private String descuento;
    private String nuevo;

    public String getCosto_producto() {
        return costo_producto;
    }

    public void setCosto_producto(String costo_producto) {
        this.costo_producto = costo_producto;
    }

    private String costo_producto;
    private String divisor_costo;
    /**
     * Starts as "1" on every instance because no constructor overwrites it; every other field
     * starts null until assigned.
     */
    private String descuenta_stock = "1";
    private String preciosinganancia;

    public String getSentido_armado() {
        return sentido_armado;
    }

    public void setSentido_armado(String sentido_armado) {
        this.sentido_armado = sentido_armado;
    }

    public String getCantidad_armado() {
        return cantidad_armado;
    }

    public void setCantidad_armado(String cantidad_armado) {
        this.cantidad_armado = cantidad_armado;
    }

    public String getLinea() {
        return linea;
    }

    public void setLinea(String linea) {
        this.linea = linea;
    }

    public String getNombre_corto() {
        return nombre_corto;
    }

    public void setNombre_corto(String nombre_corto) {
        this.nombre_corto = nombre_corto;
    }

    public String getDeposito() {
        return deposito;
    }

    public void setDeposito(String deposito) {
        this.deposito = deposito;
    }

    public String getPrecio_oferta() {
        return precio_oferta;
    }

    public void setPrecio_oferta(String precio_oferta) {
        this.precio_oferta = precio_oferta;
    }

    public String getOferta() {
        return oferta;
    }

    public void setOferta(String oferta) {
        this.oferta = oferta;
    }

    public String getCompraid() {
        return compraid;
    }

    public void setCompraid(String compraid) {
        this.compraid = compraid;
    }

    public String  getArmado() {
        return armado;
    }

    public void setArmado(String armado) {
        this.armado = armado;
    }

    public String getDivisor_costo() {
        return divisor_costo;
    }

    public void setDivisor_costo(String divisor_costo) {
        this.divisor_costo = divisor_costo;
    }

    public String getDescuenta_stock() {
        return descuenta_stock;
    }

    public void setDescuenta_stock(String descuenta_stock) {
        this.descuenta_stock = descuenta_stock;
    }
    /**
     * Takes the five values as given, with no parsing of cantidad or the prices; check, linea,
     * renglon, ganancia and the other fields remain null.
     */
    public ProductoCompra(String productoid, String descripcion, String cantidad, String precio, String preciosinganancia) {
       this.productoid = productoid;
       this.descripcion = descripcion;
       this.cantidad = cantidad;
       this.precio = precio;
       this.preciosinganancia = preciosinganancia;
    }

    public String getPreciosinganancia() {
        return preciosinganancia;
    }

    public void setPreciosinganancia(String preciosinganancia) {
        this.preciosinganancia = preciosinganancia;
    }

    public String getDescuento() {
        return descuento;
    }

    public void setDescuento(String descuento) {
        this.descuento = descuento;
    }

    public String getCantidad_nota() {
        return cantidad_nota;
    }

    public String getComentario() {
        return comentario;
    }

    public String getSaldo() {return saldo;}

    public String getUnidadporcaja() {return unidadporcaja;}

    public void setUnidadporcaja(String unidadporcaja) {this.unidadporcaja = unidadporcaja;}

    public void setSaldo(String saldo) {this.saldo = saldo;}

    public void setComentario(String comentario) {
        this.comentario = comentario;
    }

    public void setCantidad_nota(String cantidad_nota) {this.cantidad_nota = cantidad_nota;}

    public String getGanancia() {return ganancia;}

    public void setGanancia(String ganancia) {this.ganancia = ganancia;}

    public String getProductoid() {
        return productoid;
    }

    public String getRenglon() {
        return renglon;
    }

    public void setRenglon(String renglon) {
        this.renglon = renglon;
    }

    public String getNuevo() {
        return nuevo;
    }

    public void setNuevo(String nuevo) {
        this.nuevo = nuevo;
    }

    public void setProductoid(String productoid) {
        this.productoid = productoid;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public String getCheck() {
        return check;
    }

    public void setCheck(String check) {
        this.check = check;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getCantidad() {
        return cantidad;
    }

    public void setCantidad(String cantidad) {
        this.cantidad = cantidad;
    }

    public String getPrecio() {
        return precio;
    }

    public void setPrecio(String precio) {
        this.precio = precio;
    }

    @Override
    public int compareTo(ProductoCompra compare) {
        // Every key is compared as text, unlike the numeric path in HojaPedido and HojaRuta, so
        // nuevo "10" sorts before "9" because '1' < '9'.
        int iNuevo = this.getNuevo().compareTo(compare.getNuevo());

        if (iNuevo != 0) {
            return iNuevo;
        }else {
        // Reached only when nuevo is equal; case matters, so deposito "B" sorts before "a".
        int iDeposito = this.getDeposito().compareTo(compare.getDeposito());

        if (iDeposito != 0) {
            return iDeposito;
        }else {
            // This is the last key: two lines with equal nuevo, deposito and descripcion return 0
            // even when their productoid differs. A TreeSet or TreeMap ordered by this keeps only
            // one of them, while List sorting keeps both in their prior relative order.
            int iNombre = this.getDescripcion().compareTo(compare.getDescripcion());

            return iNombre;
            }
        }
    }
}
