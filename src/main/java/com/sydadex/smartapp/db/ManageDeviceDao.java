/*
 * ORMLite data-access object for ManageDevice rows, whose String id is the device MAC, as
 * deleteDevice deletes by getDeviceMac. Build it from a DatabaseHelper, whose onCreate makes the
 * table, or from a connection source directly. Each read method builds a query with QueryBuilder,
 * prepares it and runs it. The two delete methods run inside TransactionManager.callInTransaction,
 * so a failing delete rolls back the whole call.
 */
package com.sydadex.smartapp.db;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.sydadex.smartapp.utils.Constants;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class ManageDeviceDao extends BaseDaoImpl<ManageDevice, String> {

    public ManageDeviceDao(DatabaseHelper databaseHelper) throws SQLException {
        super(databaseHelper.getConnectionSource(), ManageDevice.class);
    }

    public ManageDeviceDao(ConnectionSource connectionSource, Class<ManageDevice> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public List<ManageDevice> queryAllDevices() throws SQLException {
        QueryBuilder<ManageDevice, String> queryBuilder = queryBuilder();
        // Ascending by the "order" column, so the list follows the stored sort order.
        queryBuilder.orderBy("order", true);
        PreparedQuery<ManageDevice> preparedQuery = queryBuilder.prepare();
        return query(preparedQuery);
    }

    public List<ManageDevice> getDeviceList(int deviceType) throws SQLException {
        QueryBuilder<ManageDevice, String> queryBuilder = queryBuilder();
        queryBuilder.where().eq("deviceType", deviceType);
        PreparedQuery<ManageDevice> preparedQuery = queryBuilder.prepare();
        return query(preparedQuery);
    }

    public List<ManageDevice> getDeviceList() throws SQLException {
        QueryBuilder<ManageDevice, String> queryBuilder = queryBuilder();
        // A row is left out only when subDevice is 0 and deviceType is AUX_AIR_HUB at once; every
        // other row matches.
        queryBuilder.where().ne("subDevice", 0).or().ne("deviceType", Constants.AUX_AIR_HUB);
        PreparedQuery<ManageDevice> preparedQuery = queryBuilder.prepare();
        return query(preparedQuery);
    }

    /**
     * Returns the first match, or null when no row has this MAC; with duplicates, which one comes
     * first depends on the database's row order.
     */
    public ManageDevice getDeviceByMac(String mac) throws SQLException {
        QueryBuilder<ManageDevice, String> queryBuilder = queryBuilder();
        queryBuilder.where().eq("deviceMac", mac);
        PreparedQuery<ManageDevice> preparedQuery = queryBuilder.prepare();
        List<ManageDevice> devices = query(preparedQuery);
        if (!devices.isEmpty()) {
            return devices.get(0);
        } else {
            return null;
        }
    }


    /**
     * Deletes by the MAC as id; a MAC with no row deletes nothing.
     */
    public void deleteDevice(final ManageDevice device) throws SQLException {
        TransactionManager.callInTransaction(connectionSource, new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                deleteById(device.getDeviceMac());
                return null;
            }
        });
    }

    /**
     * Reads every row, then deletes each by MAC in one transaction; an empty table leaves nothing
     * to do.
     */
    public void clearTable() throws SQLException {
        TransactionManager.callInTransaction(connectionSource, new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                List<ManageDevice> deviceLocals = queryForAll();
                for (ManageDevice device : deviceLocals) {
                    deleteDevice(device);
                }
                return null;
            }
        });
    }
}
