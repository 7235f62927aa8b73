/*
 * Static wrappers over the cached Cliente Dao from DatabaseHelper for lookup by id, listing, name
 * search, insert, update and bulk delete. Each method fetches the Dao, runs one query or write,
 * and catches SQLException by logging it under DatabaseHelper.TAG. Callers never see the exception
 * and must read failure from the return value: null for the single lookups and for
 * getByNombreIncomp, an empty list for the other lists, and nothing at all for writes.
 */
package com.welrevex.equimera.database.dao;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.welrevex.equimera.database.DatabaseHelper;
import com.welrevex.equimera.database.model.Cliente;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ClienteDAO {
	
	/**
	 * Returns null both when no row has that id and when the query fails.
	 */
	public static Cliente getForId(DatabaseHelper dh, int idCliente) {
		Cliente cliente = null;
        try {
        	Dao<Cliente, Integer> clienteDao = dh.getClienteDao();
        	cliente = clienteDao.queryForId(idCliente);
        } catch (SQLException e) {
            Log.e(DatabaseHelper.TAG, e.toString());
        }
        
        return cliente;
	}
	
	public static List<Cliente> getAll(DatabaseHelper dh) {
		List<Cliente> listClientes = new ArrayList<Cliente>();
        try {
        	Dao<Cliente, Integer> clienteDao = dh.getClienteDao();
        	listClientes = clienteDao.queryForAll();
        } catch (SQLException e) {
            Log.e(DatabaseHelper.TAG, e.toString());
        }
        return listClientes;
	}
	
	public static List<Cliente> getAllOrderByNombre(DatabaseHelper dh) {
        List<Cliente> listClientes = new ArrayList<Cliente>();
        try {
        	Dao<Cliente, Integer> clienteDao = dh.getClienteDao();
            QueryBuilder<Cliente, Integer> qb = clienteDao.queryBuilder();
            // true means ascending. A column name unknown to the table makes the query throw,
            // which here yields the empty list.
            qb.orderBy("nombre", true);
            listClientes = clienteDao.query(qb.prepare());
        } catch (SQLException e) {
            Log.e(DatabaseHelper.TAG, e.toString());
        }
        return listClientes;
    }
	
	public static Cliente getByNombre(DatabaseHelper dh, String nombre) {
		Cliente cliente = null;
        try {
        	Dao<Cliente, Integer> clienteDao = dh.getClienteDao();
            QueryBuilder<Cliente, Integer> qb = clienteDao.queryBuilder();
            // LIKE with no wildcard added, so this is an exact-text match, except that SQLite's
            // LIKE ignores ASCII case and any % or _ inside nombre still acts as a wildcard. Only
            // the first matching row is returned.
            qb.where().like("nombre", nombre);
            List<Cliente> listClientes = clienteDao.query(qb.prepare());
            if (listClientes != null && listClientes.size() > 0) {
            	cliente = listClientes.get(0);
            }
        } catch (SQLException e) {
            Log.e(DatabaseHelper.TAG, e.toString());
        }
        
        return cliente;
    }
	
	public static List<Cliente> getByNombreIncomp(DatabaseHelper dh, String nombre) {
		List<Cliente> listClientes = null;
        try {
        	Dao<Cliente, Integer> clienteDao = dh.getClienteDao();
            QueryBuilder<Cliente, Integer> qb = clienteDao.queryBuilder();
            // prefix match on the name
            qb.where().like("nombre", nombre + "%");
            listClientes = clienteDao.query(qb.prepare());
        } catch (SQLException e) {
            Log.e(DatabaseHelper.TAG, e.toString());
        }
        return listClientes;
    }
	
	public static void insert(DatabaseHelper dh, Cliente cliente) {
		try {
        	Dao<Cliente, Integer> clienteDao = dh.getClienteDao();
        	clienteDao.create(cliente);
        } catch (SQLException e) {
            Log.e(DatabaseHelper.TAG, e.toString());
        }
	}
	
	public static void update(DatabaseHelper dh, Cliente cliente) {
		try {
        	Dao<Cliente, Integer> clienteDao = dh.getClienteDao();
        	clienteDao.update(cliente);
        } catch (SQLException e) {
            Log.e(DatabaseHelper.TAG, e.toString());
        }
	}
	
	public static void deleteAll(DatabaseHelper dh) {
		try {
        	Dao<Cliente, Integer> clienteDao = dh.getClienteDao();
        	List<Cliente> listClientes = clienteDao.queryForAll();
        	// Deletes row by row after a full read, one statement per client. An SQLException
        	// midway stops the loop and leaves the remaining rows in place.
        	for (Cliente cliente : listClientes) {
        		clienteDao.delete(cliente);
        	}
        } catch (SQLException e) {
            Log.e(DatabaseHelper.TAG, e.toString());
        }
	}
}
