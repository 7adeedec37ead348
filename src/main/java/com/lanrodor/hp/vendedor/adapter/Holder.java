/*
 * Groups references to the TextView, LinearLayout and CheckBox widgets of one row in a single
 * object. It holds no logic. Each field stays null until assigned, and each getter and setter pair
 * only reads or replaces that one reference. Because the fields are public, callers can use a
 * field directly or through its accessors interchangeably, and both routes see the same reference.
 */
package com.lanrodor.hp.vendedor.adapter;

import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Declared without an access modifier, so only classes in the adapter package can create or use
 * it. The implicit no-argument constructor leaves every field null.
 */
class Holder {

    public TextView txtNombre;
    public TextView txtLocalidad;
    public TextView id;
    public TextView bultos;

    /**
     * id_localidad and linea hold LinearLayout references, unlike the neighbouring text fields, so
     * their accessors take and return LinearLayout instead of TextView.
     */
    public LinearLayout id_localidad;
    public TextView txtSelect;
    /**
     * chkselect is the only CheckBox reference here. Calling any method on it throws a
     * NullPointerException until it has been assigned.
     */
    public CheckBox chkselect;

    public TextView txt_visto;
    public TextView txt_total_localidad;

    public LinearLayout linea;

    public TextView orden_pedido;
    public TextView armador;


    /**
     * TILDES Y TOTALES
     * **/
    public TextView tilde_amarillo;
    /**
     * There are five tilde_ fields but only four total_ fields. tilde_blanco has no total_
     * counterpart, so code that pairs them by suffix finds no match for it.
     */
    public TextView tilde_verde;
    public TextView tilde_celeste;
    public TextView tilde_blanco;
    public TextView tilde_naranja;

    public TextView total_celeste;
    public TextView total_amarillo;
    public TextView total_verde;
    public TextView total_naranja;

    /**
     * txtTotal is separate from the suffixed total_ fields and from txt_total_localidad. Each is
     * its own reference, and setting one leaves the others unchanged.
     */
    public TextView txtTotal;

    /**
     * Each accessor below returns or replaces exactly one field with no checks. A setter accepts
     * null, and later getter calls then return null.
     */
    public TextView getArmador() {
        return armador;
    }

    public void setArmador(TextView armador) {
        this.armador = armador;
    }

    public TextView getOrden_pedido() {
        return orden_pedido;
    }

    public void setOrden_pedido(TextView orden_pedido) {
        this.orden_pedido = orden_pedido;
    }

    public LinearLayout getId_localidad() {
        return id_localidad;
    }

    public void setId_localidad(LinearLayout id_localidad) {
        this.id_localidad = id_localidad;
    }

    public TextView getTotal_celeste() {
        return total_celeste;
    }

    public void setTotal_celeste(TextView total_celeste) {
        this.total_celeste = total_celeste;
    }

    public TextView getTotal_amarillo() {
        return total_amarillo;
    }

    public void setTotal_amarillo(TextView total_amarillo) {
        this.total_amarillo = total_amarillo;
    }

    public TextView getTotal_verde() {
        return total_verde;
    }

    public void setTotal_verde(TextView total_verde) {
        this.total_verde = total_verde;
    }

    public TextView getTilde_blanco() {
        return tilde_blanco;
    }

    public void setTilde_blanco(TextView tilde_blanco) {
        this.tilde_blanco = tilde_blanco;
    }

    public TextView getTilde_naranja() {
        return tilde_naranja;
    }

    public void setTilde_naranja(TextView tilde_naranja) {
        this.tilde_naranja = tilde_naranja;
    }

    public TextView getTotal_naranja() {
        return total_naranja;
    }

    public void setTotal_naranja(TextView total_naranja) {
        this.total_naranja = total_naranja;
    }

    public TextView getTxt_visto() {
        return txt_visto;
    }

    public void setTxt_visto(TextView txt_visto) {
        this.txt_visto = txt_visto;
    }

    public CheckBox getChkselect() {
        return chkselect;
    }

    public void setChkselect(CheckBox chkselect) {
        this.chkselect = chkselect;
    }

    public TextView getTxtSelect() {
        return txtSelect;
    }

    public TextView getTxt_total_localidad() {
        return txt_total_localidad;
    }

    public void setTxt_total_localidad(TextView txt_total_localidad) {
        this.txt_total_localidad = txt_total_localidad;
    }

    public TextView getTilde_amarillo() {
        return tilde_amarillo;
    }

    public void setTilde_amarillo(TextView tilde_amarillo) {
        this.tilde_amarillo = tilde_amarillo;
    }

    public TextView getTilde_verde() {
        return tilde_verde;
    }

    public void setTilde_verde(TextView tilde_verde) {
        this.tilde_verde = tilde_verde;
    }

    public TextView getTilde_celeste() {
        return tilde_celeste;
    }

    public void setTilde_celeste(TextView tilde_celeste) {
        this.tilde_celeste = tilde_celeste;
    }

    public void setTxtSelect(TextView txtSelect) {
        this.txtSelect = txtSelect;
    }

    public TextView getBultos() {
        return bultos;
    }

    public void setBultos(TextView bultos) {
        this.bultos = bultos;
    }

    public TextView getTxtNombre() {
        return txtNombre;
    }

    public void setTxtNombre(TextView txtNombre) {
        this.txtNombre = txtNombre;
    }

    public TextView getTxtLocalidad() {
        return txtLocalidad;
    }

    public void setTxtLocalidad(TextView txtLocalidad) {
        this.txtLocalidad = txtLocalidad;
    }

    public TextView getTxtTotal() {
        return txtTotal;
    }

    public LinearLayout getLinea() {
        return linea;
    }

    public void setLinea(LinearLayout linea) {
        this.linea = linea;
    }

    public void setTxtTotal(TextView txtTotal) {
        this.txtTotal = txtTotal;
    }

    public TextView getId() {
        return id;
    }

    public void setId(TextView id) {
        this.id = id;
    }
}
