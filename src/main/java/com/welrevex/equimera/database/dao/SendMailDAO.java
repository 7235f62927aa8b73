/*
 * Stores, lists and clears SendMail records through the cached Dao from DatabaseHelper, split by
 * the integer tipoCorreo so each kind can be listed and purged separately. getAllNuevoServicio and
 * deleteNuevosServicios both use the value 1, and getAllCobros and deleteCobros both use 5. A list
 * read and its matching purge act on the same kind of row only while each pair keeps the same
 * value. Failures are logged under DatabaseHelper.TAG and swallowed: reads return null or -1, and
 * writes do nothing.
 */
package com.welrevex.equimera.database.dao;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.welrevex.equimera.database.DatabaseHelper;
import com.welrevex.equimera.database.model.SendMail;

import java.sql.SQLException;
import java.util.List;

public class SendMailDAO {
	
	/**
	 * Returns null for a missing id and for a failed query alike.
	 */
	public static SendMail getForId(DatabaseHelper dh, int idSendMail) {
		SendMail sendMail = null;
        try {
        	Dao<SendMail, Integer> sendMailDao = dh.getSendMailDao();
        	sendMail = sendMailDao.queryForId(idSendMail);
        } catch (SQLException e) {
            Log.e(DatabaseHelper.TAG, e.toString());
        }
        return sendMail;
	}
	
	public static List<SendMail> getAll(DatabaseHelper dh) {
		List<SendMail> listSendMail = null;
        try {
        	Dao<SendMail, Integer> sendMailDao = dh.getSendMailDao();
            QueryBuilder<SendMail, Integer> qb = sendMailDao.queryBuilder();
            // A query builder with no conditions, so this returns every row, the same set as
            // queryForAll.
            listSendMail = sendMailDao.query(qb.prepare());
        } catch (SQLException e) {
            Log.e(DatabaseHelper.TAG, e.toString());
        }
        return listSendMail;
   }
	
	public static List<SendMail> getAllNuevoServicio(DatabaseHelper dh) {
		List<SendMail> listSendMail = null;
		try {
	    	Dao<SendMail, Integer> sendMailDao = dh.getSendMailDao();
	        
	        QueryBuilder<SendMail, Integer> qb = sendMailDao.queryBuilder();
	        qb.where().eq("tipoCorreo", 1);	// nuevo servicio
	        
	        listSendMail = sendMailDao.query(qb.prepare());
		} catch (SQLException e) {
            Log.e(DatabaseHelper.TAG, e.toString());
        }
	    return listSendMail;
	}
	
	public static List<SendMail> getAllCobros(DatabaseHelper dh) {
		List<SendMail> listSendMail = null;
		try {
	    	Dao<SendMail, Integer> sendMailDao = dh.getSendMailDao();
	        
	        QueryBuilder<SendMail, Integer> qb = sendMailDao.queryBuilder();
	        qb.where().eq("tipoCorreo", 5);	// cobro
	        
	        listSendMail = sendMailDao.query(qb.prepare());
		} catch (SQLException e) {
            Log.e(DatabaseHelper.TAG, e.toString());
        }
	    return listSendMail;
	}
	
	public static int getLastId(DatabaseHelper dh) {
		// Stays -1 when the table is empty or the query throws, so a caller cannot tell those
		// cases apart.
		int id = -1;
		try {
            Dao<SendMail, Integer> sendMailDao = dh.getSendMailDao();
            QueryBuilder<SendMail, Integer> qb = sendMailDao.queryBuilder();
            // Descending order read by queryForFirst, which adds its own LIMIT 1, fetches only the
            // highest id.
            qb.orderBy("id", false);		// false for desc
            SendMail ultimoSendMail = sendMailDao.queryForFirst(qb.prepare());
            if (ultimoSendMail != null) {
            	id = ultimoSendMail.getId();
            }
        } catch (SQLException e) {
            Log.e(DatabaseHelper.TAG, e.toString());
        }
		return id;
	}
	
	public static void insert(DatabaseHelper dh, SendMail sendMail) {
		try {
    		Dao<SendMail, Integer> sendMailDao = dh.getSendMailDao();
    		// Whatever tipoCorreo the caller set on sendMail decides whether getAllNuevoServicio,
    		// getAllCobros or neither will return it later.
    		sendMailDao.create(sendMail);
    	} catch (SQLException e) {
    		Log.e(DatabaseHelper.TAG, e.toString());
    	}
	}
	
	public static void update(DatabaseHelper dh, SendMail sendMail) {
		try {
    		Dao<SendMail, Integer> sendMailDao = dh.getSendMailDao();
    		sendMailDao.update(sendMail);
    	} catch (SQLException e) {
    		Log.e(DatabaseHelper.TAG, e.toString());
    	}
	}
	
	public static void deleteNuevosServicios(DatabaseHelper dh) {
		try {
        	Dao<SendMail, Integer> sendMailDao = dh.getSendMailDao();
        	// A single DELETE with a WHERE clause, unlike deleteAll, which reads every row and
        	// deletes them one at a time.
        	DeleteBuilder<SendMail, Integer> db = sendMailDao.deleteBuilder();
        	db.where().eq("tipoCorreo", 1);	// nuevo servicio
	        sendMailDao.delete(db.prepare());
        } catch (SQLException e) {
            Log.e(DatabaseHelper.TAG, e.toString());
        }
	}
	
	public static void deleteCobros(DatabaseHelper dh) {
		try {
        	Dao<SendMail, Integer> sendMailDao = dh.getSendMailDao();
        	DeleteBuilder<SendMail, Integer> db = sendMailDao.deleteBuilder();
        	// Removes only type 5 rows. Type 1 rows and any other type are left.
        	db.where().eq("tipoCorreo", 5);	// cobro
	        sendMailDao.delete(db.prepare());
        } catch (SQLException e) {
            Log.e(DatabaseHelper.TAG, e.toString());
        }
	}
	
	public static void deleteById(DatabaseHelper dh, int idSendMail) {
		try {
        	Dao<SendMail, Integer> sendMailDao = dh.getSendMailDao();
        	// An SQLException here is logged and the call returns normally, so callers get no
        	// signal that the row may still exist.
        	sendMailDao.deleteById(idSendMail);
        } catch (SQLException e) {
            Log.e(DatabaseHelper.TAG, e.toString());
        }
	}
	
	public static void deleteAll(DatabaseHelper dh) {
		try {
        	Dao<SendMail, Integer> sendMailDao = dh.getSendMailDao();
        	List<SendMail> listSendMail = sendMailDao.queryForAll();
        	// Each row is removed with its own statement. An exception stops the loop and leaves
        	// the rows not yet reached.
        	for (SendMail sendMail : listSendMail) {
        		sendMailDao.delete(sendMail);
        	}
        } catch (SQLException e) {
            Log.e(DatabaseHelper.TAG, e.toString());
        }
	}
	
}
