/*
 * Maps one row of the SendMail table through ORMLite annotations. ORMLite builds instances with
 * the empty constructor and fills each annotated field from its column, while application code
 * uses the full constructor before inserting a new row. The class only holds values: its getters
 * and setters neither check nor convert what they receive.
 */
package com.welrevex.equimera.database.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "SendMail")
public class SendMail {

    /*----------AUTOINCREMENTAL----------*/
    @DatabaseField(generatedId = true, columnName = "id", dataType = DataType.INTEGER)
    private int id;

    /**
     * These ints are stored as INTEGER columns. A Java int cannot be null, so an unset field reads
     * and saves as 0 rather than as a missing value.
     */
    @DatabaseField(columnName = "idUsuario", dataType = DataType.INTEGER)
    private int idUsuario;

    @DatabaseField(columnName = "idCliente", dataType = DataType.INTEGER)
    private int idCliente;

    @DatabaseField(columnName = "idCobro", dataType = DataType.INTEGER)
    private int idCobro;

    @DatabaseField(columnName = "emailDestinatario", dataType = DataType.STRING)
    private String emailDestinatario;

    /**
     * Any int is accepted here. The class defines no fixed set of values for this column.
     */
    @DatabaseField(columnName = "tipoCorreo", dataType = DataType.INTEGER)
    private int tipoCorreo;

    @DatabaseField(columnName = "conCopia", dataType = DataType.BOOLEAN)
    private boolean conCopia;

    @DatabaseField(columnName = "cobroCancelacion", dataType = DataType.BOOLEAN)
    private boolean cobroCancelacion;

    /**
     * This is stored as one text column. The class neither splits nor parses it, so the code that
     * writes and reads it decides its structure.
     */
    @DatabaseField(columnName = "servicios", dataType = DataType.STRING)
    private String servicios;

    /**
     * ORMLite needs this constructor to create an object before it sets the fields from a stored
     * row.
     */
    public SendMail() { }

    /**
     * This sets every column except id. The id stays 0 until ORMLite inserts the row and writes
     * the generated value back into the field.
     */
    public SendMail(int idUsuario,int idCliente,int idCobro,String emailDestinatario,
                    int tipoCorreo,boolean conCopia,boolean cobroCancelacion,String servicios) {
        this.idUsuario = idUsuario;
        this.idCliente = idCliente;
        this.idCobro = idCobro;
        this.emailDestinatario = emailDestinatario;
        this.tipoCorreo = tipoCorreo;
        this.conCopia = conCopia;
        this.cobroCancelacion = cobroCancelacion;
        this.servicios = servicios;
    }

    /**
     * There is no setId, so the id changes only when ORMLite assigns it.
     */
    public int getId() {
        return id;
    }

    public int getIdUsuario() {
        return idUsuario;
    }

    public void setIdUsuario(int idUsuario) {
        this.idUsuario = idUsuario;
    }

    public int getIdCliente() {
        return idCliente;
    }

    public void setIdCliente(int idCliente) {
        this.idCliente = idCliente;
    }

    public int getIdCobro() {
        return idCobro;
    }

    public void setIdCobro(int idCobro) {
        this.idCobro = idCobro;
    }

    public String getEmailDestinatario() {
        return emailDestinatario;
    }

    public void setEmailDestinatario(String emailDestinatario) {
        this.emailDestinatario = emailDestinatario;
    }

    public int getTipoCorreo() {
        return tipoCorreo;
    }

    public void setTipoCorreo(int tipoCorreo) {
        this.tipoCorreo = tipoCorreo;
    }

    public boolean isConCopia() {
        return conCopia;
    }

    public void setConCopia(boolean conCopia) {
        this.conCopia = conCopia;
    }

    public boolean isCobroCancelacion() {
        return cobroCancelacion;
    }

    public void setCobroCancelacion(boolean cobroCancelacion) {
        this.cobroCancelacion = cobroCancelacion;
    }

    public String getServicios() {
        return servicios;
    }

    public void setServicios(String servicios) {
        this.servicios = servicios;
    }

}
