/*
 * Maps one payment to the Cobro table, linked to a client by idCliente and dated by fechaPago.
 * Apart from the constructor it has only getters, so once built a charge's values never change in
 * memory. PutService reads it back to build a charge mail together with its services.
 */
package com.welrevex.equimera.database.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "Cobro")
public class Cobro {

    /*----------AUTOINCREMENTAL----------*/
    @DatabaseField(generatedId = true, columnName = "id", dataType = DataType.INTEGER)
    private int id;

    /**
     * A plain integer column, not an ORMLite foreign field. The client is fetched separately by
     * this id, and the lookup may find none.
     */
    @DatabaseField(columnName = "idCliente", dataType = DataType.INTEGER)
    private int idCliente;

    /**
     * PutService formats this value with Tools.TimeInMillisToString.
     */
    @DatabaseField(columnName = "fechaPago", dataType = DataType.LONG)
    private long fechaPago;

    /**
     * The total of the charged services; montoCobrado is what was actually received.
     */
    @DatabaseField(columnName = "valor", dataType = DataType.FLOAT)
    private float valor;

    @DatabaseField(columnName = "montoCobrado", dataType = DataType.FLOAT)
    private float montoCobrado;

    @DatabaseField(columnName = "comentarios", dataType = DataType.STRING)
    private String comentarios;

    /**
     * Used by ORMLite when it reads rows.
     */
    public Cobro() { }

    public Cobro(int idCliente, long fechaPago, float valor, float montoCobrado, String comentarios) {
        this.idCliente = idCliente;
        this.fechaPago = fechaPago;
        this.valor = valor;
        this.montoCobrado = montoCobrado;
        this.comentarios = comentarios;
    }

    public int getId() {
        return id;
    }

    public int getIdCliente() {
        return idCliente;
    }

    public long getFechaPago() {
        return fechaPago;
    }

    public float getValor() {
        return valor;
    }

    public float getMontoCobrado() {
        return montoCobrado;
    }

    public String getComentarios() {
        return comentarios;
    }
}
