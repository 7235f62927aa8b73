/*
 * Maps one client to the Cliente table through ORMLite: name, contact details, activity and notes,
 * keyed by a generated integer id. Cobro.idCliente and the services' client id refer to a client
 * by that id, and PutService looks the client up only to put its name in mails. id has no setter,
 * so only the database assigns it, when the row is created.
 */
package com.welrevex.equimera.database.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "Cliente")
public class Cliente {

    /*----------AUTOINCREMENTAL----------*/
    @DatabaseField(generatedId = true, columnName = "id", dataType = DataType.INTEGER)
    private int id;

    @DatabaseField(columnName = "nombre", dataType = DataType.STRING)
    private String nombre;

    @DatabaseField(columnName = "email", dataType = DataType.STRING)
    private String email;

    @DatabaseField(columnName = "telefono", dataType = DataType.STRING)
    private String telefono;

    @DatabaseField(columnName = "actividad", dataType = DataType.STRING)
    private String actividad;

    @DatabaseField(columnName = "observaciones", dataType = DataType.STRING)
    private String observaciones;

    /**
     * Not stored: ClientesFragment fills it with the next service's date and time, 0 for none.
     */
    private long fechaPrimerServicio;

    /**
     * ORMLite creates instances through this constructor when it reads rows, then fills the
     * annotated fields.
     */
    public Cliente() { }

    /**
     * The arguments run observaciones before actividad, unlike the field order, so callers must
     * pass them in this order. id stays 0 until the row is created.
     */
    public Cliente(String nombre, String email, String telefono, String observaciones, String actividad) {
        this.nombre = nombre;
        this.email = email;
        this.telefono = telefono;
        this.observaciones = observaciones;
        this.actividad = actividad;
    }

    public int getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getTelefono() {
        return telefono;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }

    public String getActividad() {
        return actividad;
    }

    public void setActividad(String actividad) {
        this.actividad = actividad;
    }

    public String getObservaciones() {
        return observaciones;
    }

    public void setObservaciones(String observaciones) {
        this.observaciones = observaciones;
    }

    public long getFechaPrimerServicio() {
        return fechaPrimerServicio;
    }

    public void setFechaPrimerServicio(long fechaPrimerServicio) {
        this.fechaPrimerServicio = fechaPrimerServicio;
    }
}
