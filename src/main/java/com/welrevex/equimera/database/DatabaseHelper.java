/*
 * Opens the SQLite database "equimera.db" through ORMLite, creates the tables for Cliente,
 * Servicio, Cobro and SendMail when the file is first created, and hands out one cached Dao per
 * entity. The static DAO classes call these getters on every operation. Each Dao is therefore
 * built once per helper and reused until close() clears the cache.
 */
package com.welrevex.equimera.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.welrevex.equimera.database.model.Cliente;
import com.welrevex.equimera.database.model.Cobro;
import com.welrevex.equimera.database.model.SendMail;
import com.welrevex.equimera.database.model.Servicio;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
	
	private static SQLiteDatabase db = null;
	
    // cached DAOs, created lazily
    private Dao<Cliente, Integer> clienteDao = null;
    private Dao<Servicio, Integer> servicioDao = null;
    private Dao<Cobro, Integer> cobroDao = null;
    private Dao<SendMail, Integer> sendMailDao = null;

    public static final String DATABASE_NAME = "equimera.db";
    /**
     * Android's SQLiteOpenHelper compares this with the stored version. Raising it makes Android
     * call onUpgrade on existing installs, and that method has an empty body, so tables are only
     * built by onCreate on a new database file.
     */
    private static final int DATABASE_VERSION = 4;
    
    // any time you make changes to your database objects, you may have to increase the database version
    
    public static final String TAG = "database_error";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        // All four creations share one try, so an SQLException on one table logs it and skips the
        // tables after it. createTableIfNotExists leaves tables that already exist untouched.
        try {
        	TableUtils.createTableIfNotExists(connectionSource, Cliente.class);
        	TableUtils.createTableIfNotExists(connectionSource, Servicio.class);
        	TableUtils.createTableIfNotExists(connectionSource, Cobro.class);
        	TableUtils.createTableIfNotExists(connectionSource, SendMail.class);
        } catch (SQLException e) {
            Log.e(TAG, e.toString());
        }
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }

    /**
     * Close the database connections and clear any cached DAOs.
     */
    @Override
    public void close() {
        // Nulling the cached DAOs after the connection closes makes the next getter call getDao
        // again rather than return the earlier instance.
        super.close();
        clienteDao = null;
        servicioDao = null;
        cobroDao = null;
        sendMailDao = null;
    }

	public Dao<Cliente, Integer> getClienteDao() throws SQLException {
		// Lazy cache: the first call asks ORMLite for the Dao and stores it, and later calls
		// return the same object until close(). The other three getters follow the same pattern.
		if (clienteDao == null) {
			clienteDao = getDao(Cliente.class);
		}
	    return clienteDao;
	}
	
	public Dao<Servicio, Integer> getServicioDao() throws SQLException {
		if (servicioDao == null) {
			servicioDao = getDao(Servicio.class);
		}
	    return servicioDao;
	}
	
	public Dao<Cobro, Integer> getCobroDao() throws SQLException {
		if (cobroDao == null) {
			cobroDao = getDao(Cobro.class);
		}
	    return cobroDao;
	}
	
	public Dao<SendMail, Integer> getSendMailDao() throws SQLException {
		if (sendMailDao == null) {
			sendMailDao = getDao(SendMail.class);
		}
	    return sendMailDao;
	}
	
	public synchronized SQLiteDatabase getDb() {
		return db;
	}
	
}
