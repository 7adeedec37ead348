/*
 * Holds one HojaRuta row as String fields and orders rows by orden_reparto, then localidad. Only
 * the five-argument constructor fills localidad, cliente, monto, saldo and total; orden_reparto
 * and bultos are filled only through their setters. compareTo needs both orden_reparto and
 * localidad to be non-null.
 */
package com.lanrodor.hp.vendedor.entity;

public class HojaRuta implements Comparable<HojaRuta> {

    private String localidad,cliente,monto,saldo,total,orden_reparto,bultos;

    /**
     * Delegates with five empty strings, so those fields start as "" while orden_reparto and
     * bultos stay null until set; comparing such a row throws NullPointerException.
     */
    public HojaRuta() {
        this("","","","","");
    }

    /**
     * Assigns through the setters, which store each value as given, null included.
     */
    public HojaRuta(String localidad, String cliente, String monto, String saldo, String total) {
        setLocalidad(localidad);
        setCliente(cliente);
        setMonto(monto);
        setSaldo(saldo);
        setTotal(total);
    }

    public String getBultos() {
        return bultos;
    }

    public void setBultos(String bultos) {
        this.bultos = bultos;
    }

    public String getOrden_reparto() {
        return orden_reparto;
    }

    public void setOrden_reparto(String orden_reparto) {
        this.orden_reparto = orden_reparto;
    }



    public String getLocalidad() {
        return localidad;
    }

    public void setLocalidad(String localidad) {
        this.localidad = localidad;
    }

    public String getCliente() {
        return cliente;
    }

    public void setCliente(String cliente) {
        this.cliente = cliente;
    }

    public String getMonto() {
        return monto;
    }

    public void setMonto(String monto) {
        this.monto = monto;
    }

    public String getSaldo() {
        return saldo;
    }

    public void setSaldo(String saldo) {
        this.saldo = saldo;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    /**
     * Orders by orden_reparto, as a number when both are digits, then localidad as text.
     * Rows with the same stop and locality compare as 0 whatever cliente they hold.
     */
    @Override
    public int compareTo(HojaRuta compare) {

        // Same rule as in HojaPedido: "2" against "11" compares as numbers and gives a negative
        // result, so "2" comes first. If either side is empty or holds a non-digit, both sides
        // compare as text.
        int iOrden = this.getOrden_reparto().matches("\\d+") && compare.getOrden_reparto().matches("\\d+")
                ? Long.compare(Long.parseLong(this.getOrden_reparto()), Long.parseLong(compare.getOrden_reparto()))
                : this.getOrden_reparto().compareTo(compare.getOrden_reparto());

        if (iOrden != 0) {
            return iOrden;
        } else {
            int iLocalidad = this.getLocalidad().compareTo(compare.getLocalidad());

            return iLocalidad;

        }

    }
}
