/*
 * Holds one product row with every quantity, price, percentage, stock value and flag stored as
 * text; nothing here parses or computes any of them. The seven-argument constructor fills the
 * identity and core price fields. Every other field stays null until its setter runs, except
 * restante and descuenta_stock, which start as "0" and "1". Instances are Comparable, so a list of
 * them can be sorted by nuevo, then deposito, then descripcion.
 */
package com.lanrodor.hp.vendedor.entity;

public class ProductoFactura implements Comparable<ProductoFactura>{

	private String idcompra;
    private String productoid;
    private String descripcion;
    private String cantidad;
    private String precio;
    private String preciosinganancia;
    private String descuento;
    private String deposito;
    private String costo;
    private String ganancia;
    /**
     * Three numbered families follow: porcentaje1 to 4, precio1 to 4 and tilde1 to 4. Each slot is
     * stored on its own, and nothing here keeps a percentage, price and tilde of the same number
     * in step.
     */
    private String porcentaje1;
    private String porcentaje2;
    private String porcentaje3;
    private String porcentaje4;
    private String precio1;
    private String precio2;
    private String precio3;
    private String precio4;
    /**
     * precio_oferta and oferta are stored apart from precio; no getter falls back from one to
     * another, so callers choose which to read.
     */
    private String precio_oferta;
    private String oferta;
    private String tilde1;
    private String tilde2;
    private String tilde3;
    private String tilde4;
    private String saldo;
    private String propia;
    private String cliente;
    private String cantidad_nota;
    private String nuevo;
    private String precio_producto;
    private String stock_actual;
    private String unidadporcaja;
    private String comentario;
    private String renglon;
    /**
     * Starts as "0" rather than null, so getRestante returns text even when setRestante was never
     * called.
     */
    private String restante = "0";
    /**
     * Starts as "1", making this and restante the only fields with a default. setDescuenta_stock
     * may overwrite it with any string, null included.
     */
    private String descuenta_stock = "1";
    /**
     * preciosinganancia_ant and precio_ant sit alongside preciosinganancia and precio. No setter
     * here copies the current value into them, so keeping both pairs consistent is up to the
     * caller.
     */
    private String preciosinganancia_ant;
    private String precio_ant;
    
	public String getDescuenta_stock() {
		return descuenta_stock;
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

	public void setDescuenta_stock(String descuenta_stock) {
		this.descuenta_stock = descuenta_stock;
	}

	/**
	 * Fills only idcompra, productoid, descripcion, cantidad, precio, preciosinganancia and
	 * descuento, in that argument order. There is no no-argument constructor, so every instance
	 * starts from these seven values. nuevo and deposito, which compareTo reads, are not among
	 * them and must be set before sorting.
	 */
	public ProductoFactura(String idcompra, String productoid, String descripcion, String cantidad, String precio, String preciosinganancia, String descuento) {
        this.idcompra = idcompra;
        this.productoid = productoid;
        this.descripcion = descripcion;
        this.cantidad = cantidad;
        this.precio = precio;
        this.preciosinganancia = preciosinganancia;
        this.descuento = descuento;
    }
	
	public String getPrecio_producto() {
		return precio_producto;
	}

	public String getPreciosinganancia_ant() {
		return preciosinganancia_ant;
	}

	public void setPreciosinganancia_ant(String preciosinganancia_ant) {
		this.preciosinganancia_ant = preciosinganancia_ant;
	}

	public String getPrecio_ant() {
		return precio_ant;
	}

	public void setPrecio_ant(String precio_ant) {
		this.precio_ant = precio_ant;
	}

	public void setPrecio_producto(String precio_producto) {
		this.precio_producto = precio_producto;
	}

	public String getNuevo() {
		return nuevo;
	}

	public String getComentario() {
		return comentario;
	}

	public void setComentario(String comentario) {
		this.comentario = comentario;
	}

	public void setNuevo(String nuevo) {
		this.nuevo = nuevo;
	}

	public String getPrecio1() {
		return precio1;
	}

	public String getSaldo() {
		return saldo;
	}
	
	public String getPrecio4() {
		return precio4;
	}

	public void setPrecio4(String precio4) {
		this.precio4 = precio4;
	}

	public String getPorcentaje4() {
		return porcentaje4;
	}

	public void setPorcentaje4(String porcentaje4) {
		this.porcentaje4 = porcentaje4;
	}

	public String getTilde4() {
		return tilde4;
	}

	public void setTilde4(String tilde4) {
		this.tilde4 = tilde4;
	}

	public void setSaldo(String saldo) {
		this.saldo = saldo;
	}

	public String getCliente() {
		return cliente;
	}

	public void setCliente(String cliente) {
		this.cliente = cliente;
	}

	public void setPrecio1(String precio1) {
		this.precio1 = precio1;
	}

	public String getPrecio2() {
		return precio2;
	}

	public void setPrecio2(String precio2) {
		this.precio2 = precio2;
	}

	public String getPrecio3() {
		return precio3;
	}

	public void setPrecio3(String precio3) {
		this.precio3 = precio3;
	}

	public String getCosto() {
		return costo;
	}

	public void setCosto(String costo) {
		this.costo = costo;
	}

	public String getPorcentaje1() {
		return porcentaje1;
	}

	public void setPorcentaje1(String porcentaje1) {
		this.porcentaje1 = porcentaje1;
	}

	public String getPorcentaje2() {
		return porcentaje2;
	}

	public String getRenglon() {
		return renglon;
	}

	public void setRenglon(String renglon) {
		this.renglon = renglon;
	}

	public void setPorcentaje2(String porcentaje2) {
		this.porcentaje2 = porcentaje2;
	}

	public String getPorcentaje3() {
		return porcentaje3;
	}

	public void setPorcentaje3(String porcentaje3) {
		this.porcentaje3 = porcentaje3;
	}

	public String getTilde1() {
		return tilde1;
	}

	public void setTilde1(String tilde1) {
		this.tilde1 = tilde1;
	}

	public String getTilde2() {
		return tilde2;
	}

	public void setTilde2(String tilde2) {
		this.tilde2 = tilde2;
	}

	public String getTilde3() {
		return tilde3;
	}

	public void setTilde3(String tilde3) {
		this.tilde3 = tilde3;
	}

	public String getGanancia() {
		return ganancia;
	}

	public String getStock_actual() {
		return stock_actual;
	}

	public void setStock_actual(String stock_actual) {
		this.stock_actual = stock_actual;
	}

	public String getUnidadporcaja() {
		return unidadporcaja;
	}

	public void setUnidadporcaja(String unidadporcaja) {
		this.unidadporcaja = unidadporcaja;
	}

	public void setGanancia(String ganancia) {
		this.ganancia = ganancia;
	}

	public String getPropia() {
		return propia;
	}

	public void setPropia(String propia) {
		this.propia = propia;
	}

	public String getCantidad_nota() {
		return cantidad_nota;
	}

	public void setCantidad_nota(String cantidad_nota) {
		this.cantidad_nota = cantidad_nota;
	}
	
	public String getIdcompra() {
        return idcompra;
    }

    public void setIdcompra(String idcompra) {
        this.idcompra = idcompra;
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

    public String getPreciosinganancia() {
        return preciosinganancia;
    }

    public String getRestante() {
		return restante;
	}

	public void setRestante(String restante) {
		this.restante = restante;
	}

	public void setPreciosinganancia(String preciosinganancia) {
        this.preciosinganancia = preciosinganancia;
    }

    public String getDeposito() {
        return deposito;
    }

    public void setDeposito(String deposito) {
        this.deposito = deposito;
    }

    public String getDescuento() {
        return descuento;
    }

    public void setDescuento(String descuento) {
        this.descuento = descuento;
    }

    @Override
    public int compareTo(ProductoFactura another) {
        // Orders by nuevo, then deposito, then descripcion, each using String.compareTo, and moves
        // to the next key only on a tie. The comparison is by character, not by number: a deposito
        // of "10" sorts before "9" because '1' < '9'. If any of the three fields is null on either
        // side, this throws NullPointerException, so all three must be set on every element first.
        int res = getNuevo().compareTo(another.getNuevo());
        if (res!=0) return res;
        res = getDeposito().compareTo(another.getDeposito());
        if (res!=0) return res;
        // Last tiebreak. Rows equal in all three keys compare as 0, so a stable sort such as
        // List.sort keeps them in input order.
        return getDescripcion().compareTo(another.getDescripcion());
    }
}
