/*
 * Reads and writes Cobro rows through the cached Dao from DatabaseHelper, with most queries keyed
 * on the payment time stored in fechaPago. Range and age filters (the last seven days, older than
 * the retention span) run in SQL as comparisons against Tools.getTimeStamp(). Month and same-day
 * filters load the rows and test each fechaPago through a Calendar from Tools.getCalendar. Every
 * SQLException is logged under DatabaseHelper.TAG and swallowed: queries then return null, or -1
 * for getLastId, and writes simply do nothing.
 */
package com.welrevex.equimera.database.dao;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.welrevex.equimera.database.DatabaseHelper;
import com.welrevex.equimera.database.model.Cobro;
import com.welrevex.equimera.util.Tools;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CobroDAO {
	
	/**
	 * 150 days: 150 × 86,400,000 ms = 12,960,000,000. deleteOld removes payments at least this
	 * old.
	 */
	public static final long CINCO_MESES_MILLIS = 12960000000L;
	/**
	 * 7 × 86,400,000 ms = 604,800,000, the width of the window used by the two getAllUltimos7Dias
	 * queries.
	 */
	public static final long SIETE_DIAS_MILLIS = 604800000L;

	public static Cobro getForId(DatabaseHelper dh, int idCobro) {
		Cobro cobro = null;
        try {
        	Dao<Cobro, Integer> cobroDao = dh.getCobroDao();
        	cobro = cobroDao.queryForId(idCobro);
        } catch (SQLException e) {
            Log.e(DatabaseHelper.TAG, e.toString());
        }
        return cobro;
	}
	
	public static List<Cobro> getAllOrderByFechaCobro(DatabaseHelper dh) {
		List<Cobro> listCobros = null;
        try {
        	Dao<Cobro, Integer> cobroDao = dh.getCobroDao();
            QueryBuilder<Cobro, Integer> qb = cobroDao.queryBuilder();
            qb.orderBy("fechaPago", false);	// false for desc (ms)
            listCobros = cobroDao.query(qb.prepare());
        } catch (SQLException e) {
            Log.e(DatabaseHelper.TAG, e.toString());
        }
        return listCobros;
   }
	
	public static List<Cobro> getAllMes(DatabaseHelper dh, int mes) {
        List<Cobro> listCobros = new ArrayList<Cobro>();
        try {
        	Dao<Cobro, Integer> cobroDao = dh.getCobroDao();
            QueryBuilder<Cobro, Integer> qb = cobroDao.queryBuilder();
            // There is no where clause, so every payment is loaded and filtered in memory.
            // Calendar.MONTH is zero-based (January is 0), so mes must use the same numbering. The
            // year is not compared, so a March payment from any year matches mes 2.
            List<Cobro> listCobrosAux = cobroDao.query(qb.prepare());
            for (int i = 0; i < listCobrosAux.size(); i++) {
            	Cobro cobro = listCobrosAux.get(i);
            	Calendar calendarCobro = Tools.getCalendar(cobro.getFechaPago());
            	if (calendarCobro.get(Calendar.MONTH) == mes) {
            		listCobros.add(listCobrosAux.get(i));
            	}
            }
        } catch (SQLException e) {
            Log.e(DatabaseHelper.TAG, e.toString());
            listCobros = null;
        }
        return listCobros;
   }
	
   public static List<Cobro> getAllMesByCliente(DatabaseHelper dh, int idCliente, int mes) {
        List<Cobro> listCobros = new ArrayList<Cobro>();
        try {
        	Dao<Cobro, Integer> cobroDao = dh.getCobroDao();
            QueryBuilder<Cobro, Integer> qb = cobroDao.queryBuilder();
            // The client is filtered in SQL and the month in memory, as in getAllMes.
            qb.where().eq("idCliente", idCliente);
            List<Cobro> listCobrosAux = cobroDao.query(qb.prepare());
            for (int i = 0; i < listCobrosAux.size(); i++) {
            	Cobro cobro = listCobrosAux.get(i);
            	Calendar calendarCobro = Tools.getCalendar(cobro.getFechaPago());
            	if (calendarCobro.get(Calendar.MONTH) == mes) {
            		listCobros.add(listCobrosAux.get(i));
                }
            }
        } catch (SQLException e) {
            Log.e(DatabaseHelper.TAG, e.toString());
            listCobros = null;
        }
        return listCobros;
   }
	
	public static List<Cobro> getAllUltimos7Dias(DatabaseHelper dh) {
		List<Cobro> listCobros = null;
        // The time is taken once, before the query is built, so both bounds below use the same
        // instant.
        long fechaActual = Tools.getTimeStamp();
        try {
        	Dao<Cobro, Integer> cobroDao = dh.getCobroDao();
            QueryBuilder<Cobro, Integer> qb = cobroDao.queryBuilder();
            // BETWEEN includes both ends. With a current time of 1,000,000,000,000 the window runs
            // from 999,395,200,000 to 1,000,000,000,000, so a payment stamped later than now is
            // excluded.
            qb.where().between("fechaPago", fechaActual - SIETE_DIAS_MILLIS, fechaActual);
            listCobros = cobroDao.query(qb.prepare());
        } catch (SQLException e) {
            Log.e(DatabaseHelper.TAG, e.toString());
        }
        return listCobros;
   }
	
	public static List<Cobro> getAllUltimos7DiasByCliente(DatabaseHelper dh, int idCliente) {
		List<Cobro> listCobros = null;
        long fechaActual = Tools.getTimeStamp();
        try {
        	Dao<Cobro, Integer> cobroDao = dh.getCobroDao();
            QueryBuilder<Cobro, Integer> qb = cobroDao.queryBuilder();
            // The two conditions are joined with AND, so only this client's payments inside the
            // same seven-day window come back.
            qb.where().eq("idCliente", idCliente).and().between("fechaPago", fechaActual - SIETE_DIAS_MILLIS, fechaActual);
            listCobros = cobroDao.query(qb.prepare());
        } catch (SQLException e) {
            Log.e(DatabaseHelper.TAG, e.toString());
        }
        return listCobros;
   }
	
	public static List<Cobro> getAllHoy(DatabaseHelper dh) {
		List<Cobro> listCobros = new ArrayList<Cobro>();
        try {
        	Dao<Cobro, Integer> cobroDao = dh.getCobroDao();
            QueryBuilder<Cobro, Integer> qb = cobroDao.queryBuilder();
            List<Cobro> listCobrosAux = cobroDao.query(qb.prepare());
            for (int i = 0; i < listCobrosAux.size(); i++) {
            	Cobro cobro = listCobrosAux.get(i);
            	Calendar calendarCobro = Tools.getCalendar(cobro.getFechaPago());
            	// The current month and day are read again on each pass. Only month and day are
            	// compared, so a payment from the same date in an earlier year also counts as
            	// today.
            	int mesActual = Tools.getMes();
            	int diaActual = Tools.getDia();
            	int mesCobro = calendarCobro.get(Calendar.MONTH);
            	int diaCobro = calendarCobro.get(Calendar.DAY_OF_MONTH);
            	if (mesCobro == mesActual && diaCobro == diaActual) {
            		listCobros.add(listCobrosAux.get(i));
            	}
            }
        } catch (SQLException e) {
            Log.e(DatabaseHelper.TAG, e.toString());
            listCobros = null;
        }
        return listCobros;
   }
	
	public static List<Cobro> getAllHoyByCliente(DatabaseHelper dh, int idCliente) {
		List<Cobro> listCobros = new ArrayList<Cobro>();
        try {
        	Dao<Cobro, Integer> cobroDao = dh.getCobroDao();
            QueryBuilder<Cobro, Integer> qb = cobroDao.queryBuilder();
            // Same test as getAllHoy, restricted in SQL to one client.
            qb.where().eq("idCliente", idCliente);
            List<Cobro> listCobrosAux = cobroDao.query(qb.prepare());
            for (int i = 0; i < listCobrosAux.size(); i++) {
            	Cobro cobro = listCobrosAux.get(i);
            	Calendar calendarCobro = Tools.getCalendar(cobro.getFechaPago());
            	int mesActual = Tools.getMes();
            	int diaActual = Tools.getDia();
            	int mesCobro = calendarCobro.get(Calendar.MONTH);
            	int diaCobro = calendarCobro.get(Calendar.DAY_OF_MONTH);
            	if (mesCobro == mesActual && diaCobro == diaActual) {
            		listCobros.add(listCobrosAux.get(i));
            	}
            }
        } catch (SQLException e) {
            Log.e(DatabaseHelper.TAG, e.toString());
            listCobros = null;
        }
        return listCobros;
   }
	
	public static List<Cobro> getByNombre(DatabaseHelper dh, String nombre) {
		List<Cobro> listCobros = null;
        try {
        	Dao<Cobro, Integer> cobroDao = dh.getCobroDao();
            QueryBuilder<Cobro, Integer> qb = cobroDao.queryBuilder();
            // Queries a nombre column on the Cobro table with the text as given, so only LIKE's
            // own case folding and any % or _ in nombre widen the match. Unlike
            // ClienteDAO.getByNombre, all matches are returned.
            qb.where().like("nombre", nombre);
            listCobros = cobroDao.query(qb.prepare());
        } catch (SQLException e) {
            Log.e(DatabaseHelper.TAG, e.toString());
        }
        return listCobros;
	}
	
	public static List<Cobro> getByNombreIncomp(DatabaseHelper dh, String nombre) {
		List<Cobro> listCobros = null;
        try {
        	Dao<Cobro, Integer> cobroDao = dh.getCobroDao();
            QueryBuilder<Cobro, Integer> qb = cobroDao.queryBuilder();
            // prefix match on the name
            qb.where().like("nombre", nombre + "%");
            listCobros = cobroDao.query(qb.prepare());
        } catch (SQLException e) {
            Log.e(DatabaseHelper.TAG, e.toString());
        }
        return listCobros;
    }
	
	public static int getLastId(DatabaseHelper dh) {
		// -1 is returned for an empty table as well as for a failed query, so callers cannot tell
		// the two apart.
		int id = -1;
		try {
            Dao<Cobro, Integer> cobroDao = dh.getCobroDao();
            QueryBuilder<Cobro, Integer> qb = cobroDao.queryBuilder();
            qb.orderBy("id", false);		// false for desc
            // Descending order, and queryForFirst reads a single row (it adds its own LIMIT 1,
            // so a second limit here would break the query), so only the highest id is fetched.
            Cobro ultimoCobro = cobroDao.queryForFirst(qb.prepare());
            if (ultimoCobro != null) {
            	id = ultimoCobro.getId();
            }
        } catch (SQLException e) {
            Log.e(DatabaseHelper.TAG, e.toString());
        }
		return id;
	}
	
	public static void insert(DatabaseHelper dh, Cobro cobro) {
		try {
    		Dao<Cobro, Integer> cobroDao = dh.getCobroDao();
    		cobroDao.create(cobro);
    	} catch (SQLException e) {
    		Log.e(DatabaseHelper.TAG, e.toString());
    	}
	}
	
	public static void update(DatabaseHelper dh, Cobro cobro) {
		try {
    		Dao<Cobro, Integer> cobroDao = dh.getCobroDao();
    		cobroDao.update(cobro);
    	} catch (SQLException e) {
    		Log.e(DatabaseHelper.TAG, e.toString());
    	}
	}
	
	public static void deleteById(DatabaseHelper dh, int idCobro) {
		try {
        	Dao<Cobro, Integer> cobroDao = dh.getCobroDao();
        	cobroDao.deleteById(idCobro);
        } catch (SQLException e) {
            Log.e(DatabaseHelper.TAG, e.toString());
        }
	}
	
	public static void deleteAll(DatabaseHelper dh) {
		try {
        	Dao<Cobro, Integer> cobroDao = dh.getCobroDao();
        	List<Cobro> listCobros = cobroDao.queryForAll();
        	// One DELETE per row after a full read. A failure partway through leaves the rest of
        	// the table in place.
        	for (Cobro cobro : listCobros) {
        		cobroDao.delete(cobro);
        	}
        } catch (SQLException e) {
            Log.e(DatabaseHelper.TAG, e.toString());
        }
	}
	
	public static void deleteOld(DatabaseHelper dh) {
		try {
			Dao<Cobro, Integer> cobroDao = dh.getCobroDao();
			DeleteBuilder<Cobro, Integer> db = cobroDao.deleteBuilder();
			// Cutoff example: a current time of 20,000,000,000 gives 7,040,000,000. le keeps the
			// comparison inclusive, so a payment exactly at the cutoff is deleted too. The removal
			// runs as a single DELETE statement.
			long fecha = Tools.getTimeStamp() - CINCO_MESES_MILLIS;
	        db.where().le("fechaPago", fecha);
	        cobroDao.delete(db.prepare());
		} catch (SQLException e) {
			Log.e(DatabaseHelper.TAG, e.toString());
		}
	}
	
}
