/*
 * Maps one row of the Servicio table through ORMLite, holding a name, an amount, comments, several
 * long-valued time fields and status flags. The full constructor sets the starting state of a new
 * record: cancelado and eliminado are false, numNotif is 0 and lastNotif is -1. The empty
 * constructor is left for ORMLite to fill from a stored row. Every field has a plain getter and
 * setter, including setId, and none of them check or derive anything.
 */
package com.welrevex.equimera.database.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "Servicio")
public class Servicio {

    /*----------AUTOINCREMENTAL----------*/
    @DatabaseField(generatedId = true, columnName = "id", dataType = DataType.INTEGER)
    private int id;

    @DatabaseField(columnName = "idCliente", dataType = DataType.INTEGER)
    private int idCliente;

    @DatabaseField(columnName = "idCobro", dataType = DataType.INTEGER)
    private int idCobro;

    @DatabaseField(columnName = "idSendServicio", dataType = DataType.INTEGER)
    private int idSendServicio;

    @DatabaseField(columnName = "nombre", dataType = DataType.STRING)
    private String nombre;

    /**
     * The four time fields are stored as 64-bit integers with no conversion here, so their unit
     * comes only from whoever sets them. horaServicio is kept separate from fechaServicio rather
     * than combined with it.
     */
    @DatabaseField(columnName = "fechaServicio", dataType = DataType.LONG)
    private long fechaServicio;

    @DatabaseField(columnName = "horaServicio", dataType = DataType.LONG)
    private long horaServicio;

    @DatabaseField(columnName = "fechaVencimiento", dataType = DataType.LONG)
    private long fechaVencimiento;

    @DatabaseField(columnName = "fechaPago", dataType = DataType.LONG)
    private long fechaPago;

    /**
     * A float holds about seven significant digits, so larger amounts get rounded. For example,
     * 1234567.89 is held as 1234567.875.
     */
    @DatabaseField(columnName = "valor", dataType = DataType.FLOAT)
    private float valor;

    @DatabaseField(columnName = "comentarios", dataType = DataType.STRING)
    private String comentarios;

    @DatabaseField(columnName = "cobrado", dataType = DataType.BOOLEAN)
    private boolean cobrado;

    @DatabaseField(columnName = "cancelado", dataType = DataType.BOOLEAN)
    private boolean cancelado;

    /**
     * This is the only field whose column name differs from its field name. Queries written
     * against columns must use num_notif, not numNotif.
     */
    @DatabaseField(columnName = "num_notif", dataType = DataType.INTEGER)
    private int numNotif;

    /**
     * The full constructor sets this to -1, while the empty constructor leaves it at 0. A new
     * object therefore starts with a different value here depending on which constructor built it.
     */
    @DatabaseField(columnName = "lastNotif", dataType = DataType.LONG)
    private long lastNotif;

    @DatabaseField(columnName = "eliminado", dataType = DataType.BOOLEAN)
    private boolean eliminado;

    /**
     * This leaves every field at its Java default (false, 0 or null), which ORMLite then
     * overwrites from the row it reads.
     */
    public Servicio() { }

    /**
     * This sets every column except id, and it sets the four status fields itself instead of
     * taking them as arguments. A service built this way therefore always starts uncancelled,
     * undeleted and with no notification count; use the setters to change them afterwards.
     */
    public Servicio(int idCliente, int idCobro, int idSendServicio, String nombre, long fechaServicio, long horaServicio, long fechaVencimiento, long fechaPago, float valor, String comentarios, boolean cobrado) {
        this.idCliente = idCliente;
        this.idCobro = idCobro;
        this.idSendServicio = idSendServicio;
        this.nombre = nombre;
        this.fechaServicio = fechaServicio;
        this.horaServicio = horaServicio;
        this.fechaVencimiento = fechaVencimiento;
        this.fechaPago = fechaPago;
        this.valor = valor;
        this.comentarios = comentarios;
        this.cobrado = cobrado;
        this.cancelado = false;
        this.numNotif = 0;
        this.lastNotif = -1;
        this.eliminado = false;
    }

    public int getId() {
        return id;
    }

    /**
     * This lets a caller give the object the id of an existing row, which SendMail has no setter
     * for.
     */
    public void setId(int id) {
        this.id = id;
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

    public int getIdSendServicio() {
        return idSendServicio;
    }

    public void setIdSendServicio(int idSendServicio) {
        this.idSendServicio = idSendServicio;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public long getFechaServicio() {
        return fechaServicio;
    }

    public void setFechaServicio(long fechaServicio) {
        this.fechaServicio = fechaServicio;
    }

    public long getHoraServicio() {
        return horaServicio;
    }

    public void setHoraServicio(long horaServicio) {
        this.horaServicio = horaServicio;
    }

    public long getFechaVencimiento() {
        return fechaVencimiento;
    }

    public void setFechaVencimiento(long fechaVencimiento) {
        this.fechaVencimiento = fechaVencimiento;
    }

    public long getFechaPago() {
        return fechaPago;
    }

    public void setFechaPago(long fechaPago) {
        this.fechaPago = fechaPago;
    }

    public float getValor() {
        return valor;
    }

    public void setValor(float valor) {
        this.valor = valor;
    }

    public String getComentarios() {
        return comentarios;
    }

    public void setComentarios(String comentarios) {
        this.comentarios = comentarios;
    }

    public boolean isCobrado() {
        return cobrado;
    }

    public void setCobrado(boolean cobrado) {
        this.cobrado = cobrado;
    }

    public boolean isCancelado() {
        return cancelado;
    }

    public void setCancelado(boolean cancelado) {
        this.cancelado = cancelado;
    }

    public int getNumNotif() {
        return numNotif;
    }

    public void setNumNotif(int numNotif) {
        this.numNotif = numNotif;
    }

    public long getLastNotif() {
        return lastNotif;
    }

    public void setLastNotif(long lastNotif) {
        this.lastNotif = lastNotif;
    }

    public boolean isEliminado() {
        return eliminado;
    }

    public void setEliminado(boolean eliminado) {
        this.eliminado = eliminado;
    }
}
