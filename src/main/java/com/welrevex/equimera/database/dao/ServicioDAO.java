/*
 * Reads and writes Servicio rows through the ORMLite DAO that DatabaseHelper supplies. Each static
 * method fetches that DAO anew, so the class keeps no state of its own. Nearly every read adds
 * eliminado = false, so rows flagged that way stay hidden until deleteEliminados removes them for
 * good. The read methods differ only in their filters on cliente, cobrado, idCobro, idSendServicio
 * and fechaVencimiento (compared with Tools.getTimeStamp()), and in the sort direction on
 * fechaServicio. Every method catches SQLException, logs it under DatabaseHelper.TAG and then
 * returns null or just returns, so callers learn of a failure only through a null result.
 */
package com.welrevex.equimera.database.dao;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.welrevex.equimera.database.DatabaseHelper;
import com.welrevex.equimera.database.model.Servicio;
import com.welrevex.equimera.util.Tools;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Operaciones CRUD para la entidad Servicio.
 */
public class ServicioDAO {

    /**
     * Returns null both when no row has this id and when the query throws, so a caller cannot tell
     * a missing row from a database error.
     */
    public static Servicio getForId(DatabaseHelper dbHelper, int id) {
        try {
            Dao<Servicio, Integer> dao = dbHelper.getServicioDao();
            return dao.queryForId(id);
        } catch (SQLException e) {
            Log.e(DatabaseHelper.TAG, e.toString());
        }
        return null;
    }

    /**
     * Keeps one client's rows that are not flagged eliminado and sorts them by fechaServicio
     * ascending, oldest first. This is the same filter and order as
     * getAllByIdClienteOrderByFechaServicio. The column names are string literals, so they must
     * match the Servicio mapping, or the query throws and null comes back.
     */
    public static List<Servicio> getServiceByIdClienteOrderByFecha(DatabaseHelper dbHelper, int idCliente) {
        try {
            Dao<Servicio, Integer> serviceDao = dbHelper.getServicioDao();
            QueryBuilder<Servicio, Integer> queryBuilder = serviceDao.queryBuilder();
            queryBuilder.where().eq("idCliente", idCliente).and().eq("eliminado", false);
            queryBuilder.orderBy("fechaServicio", true);
            return serviceDao.query(queryBuilder.prepare());
        } catch (SQLException e) {
            Log.e(DatabaseHelper.TAG, e.toString());
        }
        return null;
    }

    /**
     * Lists every row not flagged eliminado, newest fechaServicio first. When the table has no
     * such rows the result is an empty list, not null.
     */
    public static List<Servicio> getAllOrderByFechaServicio(DatabaseHelper dbHelper) {
        try {
            Dao<Servicio, Integer> serviceDao = dbHelper.getServicioDao();
            QueryBuilder<Servicio, Integer> queryBuilder = serviceDao.queryBuilder();
            queryBuilder.where().eq("eliminado", false);
            queryBuilder.orderBy("fechaServicio", false);
            PreparedQuery<Servicio> preparedQuery = queryBuilder.prepare();
            return serviceDao.query(preparedQuery);
        } catch (SQLException e) {
            Log.e(DatabaseHelper.TAG, e.toString());
        }
        return null;
    }

    /**
     * Keeps rows with cobrado true and eliminado false, sorted by fechaServicio descending. The
     * two overloads below run this same query and then filter the rows in memory.
     */
    public static List<Servicio> getAllCobradoOrderByFechaServicio(DatabaseHelper dbHelper) {
        try {
            Dao<Servicio, Integer> serviceDao = dbHelper.getServicioDao();
            QueryBuilder<Servicio, Integer> queryBuilder = serviceDao.queryBuilder();
            queryBuilder.where().eq("cobrado", true).and().eq("eliminado", false);
            queryBuilder.orderBy("fechaServicio", false);
            PreparedQuery<Servicio> preparedQuery = queryBuilder.prepare();
            return serviceDao.query(preparedQuery);
        } catch (SQLException e) {
            Log.e(DatabaseHelper.TAG, e.toString());
        }
        return null;
    }

    /**
     * Unlike the database filters elsewhere, the month test runs in Java over every row fetched.
     * It reads fechaPago, although the sort is on fechaServicio. A failure returns null, while no
     * matching row returns the empty listaServicios, so the two cases stay distinct.
     */
    public static List<Servicio> getAllCobradoOrderByFechaServicio(DatabaseHelper dbHelper, int mes) {
        List<Servicio> listaServicios = new ArrayList<>();
        try {
            Dao<Servicio, Integer> serviceDao = dbHelper.getServicioDao();
            QueryBuilder<Servicio, Integer> queryBuilder = serviceDao.queryBuilder();
            queryBuilder.where().eq("cobrado", true).and().eq("eliminado", false);
            queryBuilder.orderBy("fechaServicio", false);
            PreparedQuery<Servicio> preparedQuery = queryBuilder.prepare();
            List<Servicio> servicios = serviceDao.query(preparedQuery);
            for (int i = 0; i < servicios.size(); i++) {
                Servicio service = servicios.get(i);
                Calendar fecha = Tools.getCalendar(service.getFechaPago());
                // Calendar.MONTH counts from zero (January is 0), so mes must use the same base
                // for any row to match. Only the month is compared, so payments from that month
                // in any year are kept.
                if (fecha.get(Calendar.MONTH) == mes)
                    listaServicios.add(servicios.get(i));
            }
            return listaServicios;
        } catch (SQLException e) {
            Log.e(DatabaseHelper.TAG, e.toString());
        }
        return null;
    }

    /**
     * Adds the day of month to the month test. With mes 11 and dia 25, only payments made on that
     * calendar day are kept, in any year. DAY_OF_MONTH starts at 1, unlike the zero-based month.
     */
    public static List<Servicio> getAllCobradoOrderByFechaServicio(DatabaseHelper dbHelper, int mes, int dia) {
        List<Servicio> listaServicios = new ArrayList<>();
        try {
            Dao<Servicio, Integer> serviceDao = dbHelper.getServicioDao();
            QueryBuilder<Servicio, Integer> queryBuilder = serviceDao.queryBuilder();
            queryBuilder.where().eq("cobrado", true).and().eq("eliminado", false);
            queryBuilder.orderBy("fechaServicio", false);
            PreparedQuery<Servicio> preparedQuery = queryBuilder.prepare();
            List<Servicio> servicios = serviceDao.query(preparedQuery);
            for (int i = 0; i < servicios.size(); i++) {
                Servicio service = servicios.get(i);
                Calendar fecha = Tools.getCalendar(service.getFechaPago());
                if (fecha.get(Calendar.MONTH) == mes && fecha.get(Calendar.DAY_OF_MONTH) == dia)
                    listaServicios.add(servicios.get(i));
            }
            return listaServicios;
        } catch (SQLException e) {
            Log.e(DatabaseHelper.TAG, e.toString());
        }
        return null;
    }

    /**
     * Narrows the collected rows to one idCobro. Because cobrado true is also required, a row
     * linked to that cobro but still marked uncollected is left out.
     */
    public static List<Servicio> getAllByCobroOrderByFechaServicio(DatabaseHelper dbHelper, int idCobro) {
        try {
            Dao<Servicio, Integer> serviceDao = dbHelper.getServicioDao();
            QueryBuilder<Servicio, Integer> queryBuilder = serviceDao.queryBuilder();
            queryBuilder.where().eq("cobrado", true).and().eq("idCobro", idCobro).and().eq("eliminado", false);
            queryBuilder.orderBy("fechaServicio", false);
            PreparedQuery<Servicio> preparedQuery = queryBuilder.prepare();
            return serviceDao.query(preparedQuery);
        } catch (SQLException e) {
            Log.e(DatabaseHelper.TAG, e.toString());
        }
        return null;
    }

    /**
     * Returns uncollected rows whose fechaVencimiento is at or after Tools.getTimeStamp(), oldest
     * service first. This bound uses ge while the vencidos queries use le, so a row whose
     * fechaVencimiento equals the timestamp exactly appears in both lists.
     */
    public static List<Servicio> getAllAVencerOrderByFechaServicio(DatabaseHelper dbHelper) {
        try {
            Dao<Servicio, Integer> serviceDao = dbHelper.getServicioDao();
            QueryBuilder<Servicio, Integer> queryBuilder = serviceDao.queryBuilder();
            // Tools.getTimeStamp() is evaluated once while the query is built, so the cut-off is
            // fixed at that moment and does not change as rows are read.
            queryBuilder.where().eq("cobrado", false).and().ge("fechaVencimiento", Tools.getTimeStamp()).and().eq("eliminado", false);
            queryBuilder.orderBy("fechaServicio", true);
            PreparedQuery<Servicio> preparedQuery = queryBuilder.prepare();
            return serviceDao.query(preparedQuery);
        } catch (SQLException e) {
            Log.e(DatabaseHelper.TAG, e.toString());
        }
        return null;
    }

    /**
     * Returns uncollected rows due at or before Tools.getTimeStamp(), sorted newest service first,
     * which is the opposite of the ascending order used for the a-vencer lists.
     */
    public static List<Servicio> getAllVencidosOrderByFechaServicio(DatabaseHelper dbHelper) {
        try {
            Dao<Servicio, Integer> serviceDao = dbHelper.getServicioDao();
            QueryBuilder<Servicio, Integer> queryBuilder = serviceDao.queryBuilder();
            queryBuilder.where().eq("cobrado", false).and().le("fechaVencimiento", Tools.getTimeStamp()).and().eq("eliminado", false);
            queryBuilder.orderBy("fechaServicio", false);
            PreparedQuery<Servicio> preparedQuery = queryBuilder.prepare();
            return serviceDao.query(preparedQuery);
        } catch (SQLException e) {
            Log.e(DatabaseHelper.TAG, e.toString());
        }
        return null;
    }

    /**
     * Applies the same due-date test as getAllVencidosOrderByFechaServicio, limited to one
     * idCliente.
     */
    public static List<Servicio> getAllVencidosByClienteOrderByFechaServicio(DatabaseHelper dbHelper, int idCliente) {
        try {
            Dao<Servicio, Integer> serviceDao = dbHelper.getServicioDao();
            QueryBuilder<Servicio, Integer> queryBuilder = serviceDao.queryBuilder();
            queryBuilder.where().eq("cobrado", false).and().eq("idCliente", idCliente).and().le("fechaVencimiento", Tools.getTimeStamp()).and().eq("eliminado", false);
            queryBuilder.orderBy("fechaServicio", false);
            PreparedQuery<Servicio> preparedQuery = queryBuilder.prepare();
            return serviceDao.query(preparedQuery);
        } catch (SQLException e) {
            Log.e(DatabaseHelper.TAG, e.toString());
        }
        return null;
    }

    /**
     * Returns the client's paid and unpaid rows alike; only the eliminado flag is filtered.
     */
    public static List<Servicio> getAllByIdClienteOrderByFechaServicio(DatabaseHelper dbHelper, int idCliente) {
        try {
            Dao<Servicio, Integer> serviceDao = dbHelper.getServicioDao();
            QueryBuilder<Servicio, Integer> queryBuilder = serviceDao.queryBuilder();
            queryBuilder.where().eq("idCliente", idCliente).and().eq("eliminado", false);
            queryBuilder.orderBy("fechaServicio", true);
            PreparedQuery<Servicio> preparedQuery = queryBuilder.prepare();
            return serviceDao.query(preparedQuery);
        } catch (SQLException e) {
            Log.e(DatabaseHelper.TAG, e.toString());
        }
        return null;
    }

    /**
     * Never looks at fechaVencimiento, so it returns the client's a-vencer and vencidos rows
     * together in a single ascending list.
     */
    public static List<Servicio> getAllNoCobradosByIdClienteOrderByFechaServicio(DatabaseHelper dbHelper, int idCliente) {
        try {
            Dao<Servicio, Integer> serviceDao = dbHelper.getServicioDao();
            QueryBuilder<Servicio, Integer> queryBuilder = serviceDao.queryBuilder();
            queryBuilder.where().eq("idCliente", idCliente).and().eq("cobrado", false).and().eq("eliminado", false);
            queryBuilder.orderBy("fechaServicio", true);
            PreparedQuery<Servicio> preparedQuery = queryBuilder.prepare();
            return serviceDao.query(preparedQuery);
        } catch (SQLException e) {
            Log.e(DatabaseHelper.TAG, e.toString());
        }
        return null;
    }

    /**
     * Client-specific version of getAllAVencerOrderByFechaServicio, with the same inclusive ge
     * bound on fechaVencimiento.
     */
    public static List<Servicio> getAllaVencerByIdClienteOrderByFechaServicio(DatabaseHelper dbHelper, int idCliente) {
        try {
            Dao<Servicio, Integer> serviceDao = dbHelper.getServicioDao();
            QueryBuilder<Servicio, Integer> queryBuilder = serviceDao.queryBuilder();
            queryBuilder.where().eq("idCliente", idCliente).and().eq("cobrado", false).and().ge("fechaVencimiento", Tools.getTimeStamp()).and().eq("eliminado", false);
            queryBuilder.orderBy("fechaServicio", true);
            PreparedQuery<Servicio> preparedQuery = queryBuilder.prepare();
            return serviceDao.query(preparedQuery);
        } catch (SQLException e) {
            Log.e(DatabaseHelper.TAG, e.toString());
        }
        return null;
    }

    /**
     * The argument goes into SQL LIKE unchanged. Unless the caller supplies % or _ wildcards, it
     * matches only whole names, and case handling follows the database's LIKE. No orderBy is set,
     * so rows come back in whatever order the database returns.
     */
    public static List<Servicio> getByNombre(DatabaseHelper dbHelper, String nombre) {
        try {
            Dao<Servicio, Integer> serviceDao = dbHelper.getServicioDao();
            QueryBuilder<Servicio, Integer> queryBuilder = serviceDao.queryBuilder();
            queryBuilder.where().like("nombre", nombre).and().eq("eliminado", false);
            PreparedQuery<Servicio> preparedQuery = queryBuilder.prepare();
            return serviceDao.query(preparedQuery);
        } catch (SQLException e) {
            Log.e(DatabaseHelper.TAG, e.toString());
        }
        return null;
    }

    /**
     * Finds rows that share an idSendServicio value, skipping eliminado ones; no sort order is
     * set.
     */
    public static List<Servicio> getAllByIdSendServicio(DatabaseHelper dbHelper, int id) {
        try {
            Dao<Servicio, Integer> serviceDao = dbHelper.getServicioDao();
            QueryBuilder<Servicio, Integer> queryBuilder = serviceDao.queryBuilder();
            queryBuilder.where().eq("idSendServicio", id).and().eq("eliminado", false);
            PreparedQuery<Servicio> preparedQuery = queryBuilder.prepare();
            return serviceDao.query(preparedQuery);
        } catch (SQLException e) {
            Log.e(DatabaseHelper.TAG, e.toString());
        }
        return null;
    }

    /**
     * Same as getAllByIdSendServicio with an extra idCliente equality; all three conditions are
     * joined by AND.
     */
    public static List<Servicio> getAllByIdSendServicioAndIdCliente(DatabaseHelper dbHelper, int id, int idCliente) {
        try {
            Dao<Servicio, Integer> serviceDao = dbHelper.getServicioDao();
            QueryBuilder<Servicio, Integer> queryBuilder = serviceDao.queryBuilder();
            queryBuilder.where().eq("idSendServicio", id).and().eq("idCliente", idCliente).and().eq("eliminado", false);
            PreparedQuery<Servicio> preparedQuery = queryBuilder.prepare();
            return serviceDao.query(preparedQuery);
        } catch (SQLException e) {
            Log.e(DatabaseHelper.TAG, e.toString());
        }
        return null;
    }

    /**
     * Errors are only logged, so a caller that carries on after insert cannot tell whether the row
     * was written.
     */
    public static void insert(DatabaseHelper dbHelper, Servicio service) {
        try {
            Dao<Servicio, Integer> serviceDao = dbHelper.getServicioDao();
            serviceDao.create(service);
        } catch (SQLException e) {
            Log.e(DatabaseHelper.TAG, e.toString());
        }
    }

    /**
     * ORMLite matches the row on the object's id. An object with no stored row changes nothing,
     * and no error reaches the caller.
     */
    public static void update(DatabaseHelper dbHelper, Servicio service) {
        try {
            Dao<Servicio, Integer> serviceDao = dbHelper.getServicioDao();
            serviceDao.update(service);
        } catch (SQLException e) {
            Log.e(DatabaseHelper.TAG, e.toString());
        }
    }

    /**
     * An id with no row deletes nothing, and the count returned by deleteById is ignored.
     */
    public static void deleteById(DatabaseHelper dbHelper, int id) {
        try {
            Dao<Servicio, Integer> serviceDao = dbHelper.getServicioDao();
            serviceDao.deleteById(id);
        } catch (SQLException e) {
            Log.e(DatabaseHelper.TAG, e.toString());
        }
    }

    /**
     * Loads every row into memory, whether flagged eliminado or not, and deletes them one
     * statement at a time. The loop runs without a transaction, so after an exception the rows
     * already deleted stay deleted and the rest remain.
     */
    public static void deleteAll(DatabaseHelper dbHelper) {
        try {
            Dao<Servicio, Integer> serviceDao = dbHelper.getServicioDao();
            List<Servicio> listaServicios = serviceDao.queryForAll();
            for (Servicio service : listaServicios)
                serviceDao.delete(service);
        } catch (SQLException e) {
            Log.e(DatabaseHelper.TAG, e.toString());
        }
    }

    /**
     * Removes every row flagged eliminado in one DELETE statement. This makes permanent the hiding
     * that the read methods apply through their eliminado = false filter.
     */
    public static void deleteEliminados(DatabaseHelper dbHelper) {
        try {
            Dao<Servicio, Integer> serviceDao = dbHelper.getServicioDao();
            DeleteBuilder<Servicio, Integer> deleteBuilder = serviceDao.deleteBuilder();
            deleteBuilder.where().eq("eliminado", true);
            serviceDao.delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            Log.e(DatabaseHelper.TAG, e.toString());
        }
    }
}
