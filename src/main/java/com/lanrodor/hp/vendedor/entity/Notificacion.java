/*
 * Holds one Notificacion's fields as given to its constructor, with id boxed as a Long so it may
 * be null.
 */
package com.lanrodor.hp.vendedor.entity;

public class Notificacion {
    private Long id;
    private String fecha;
    private String localidades;
    private String titulo;
    private String mensaje;

    /**
     * estado is the one field the constructor leaves out, so it stays null until setEstado is
     * called.
     */
    private String estado;

    /**
     * Takes the values as given, with no null or format checks; fecha and localidades are plain
     * Strings, with no date or list parsing here.
     */
    public Notificacion(Long id, String fecha, String localidades, String titulo, String mensaje) {
        this.id = id;
        this.fecha = fecha;
        this.localidades = localidades;
        this.titulo = titulo;
        this.mensaje = mensaje;

    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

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

    public String getLocalidades() {
        return localidades;
    }

    public void setLocalidades(String localidades) {
        this.localidades = localidades;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getMensaje() {
        return mensaje;
    }

    public void setMensaje(String mensaje) {
        this.mensaje = mensaje;
    }
}
