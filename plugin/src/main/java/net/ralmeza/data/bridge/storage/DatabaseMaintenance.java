/*
 * Deletes, once at construction and only when database.maintenance.enabled is true, every row in
 * the seven player tables whose last_seen is older than database.maintenance.inactivityDays days.
 * All deletes go through the Other connection, and nothing is done without one. The number of
 * removed rows is summed over all tables and logged at the end.
 */
package net.ralmeza.data.bridge.storage;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import net.ralmeza.data.bridge.PD;
import net.ralmeza.data.bridge.storage.MysqlSetup.DatabaseConnections;

/**
 * At start, when database.maintenance.enabled is on, removes the rows of players not seen for
 * database.maintenance.inactivityDays days from every table.
 */
public class DatabaseMaintenance {

	private PD pd;

	public DatabaseMaintenance(PD pd) {
		this.pd = pd;
		if (pd.getConfigHandler().getBoolean("database.maintenance.enabled")) {
			removeInactivePlayers();
		}
	}

	private void removeInactivePlayers() {
		Connection connection = pd.getMysqlSetup().getConnection(DatabaseConnections.Other);
		if (connection == null) {
			return;
		}
		// last_seen is epoch milliseconds stored as text.
		long cutoff = System.currentTimeMillis() - pd.getConfigHandler().getInt("database.maintenance.inactivityDays") * 86400000L;
		// The cutoff one line above works like this: 30 days gives 30 * 86400000 = 2592000000 ms
		// before now, and the long literal keeps the product from overflowing int. Each key here
		// names a table through database.mysql.TablesNames.<key>.
		String[] tableKeys = {"inventoryTableName", "enderchestTableName", "expTableName", "healthTableName", "potionEffectsTableName", "locationTableName", "economyTableName"};
		int removed = 0;
		for (String tableKey : tableKeys) {
			PreparedStatement ps = null;
			try {
				// last_seen is text, so it is cast to an unsigned number before the comparison. An
				// error on one table is logged and the loop moves on to the next table.
				ps = connection.prepareStatement("DELETE FROM `" + pd.getConfigHandler().getString("database.mysql.TablesNames." + tableKey) + "` WHERE CAST(`last_seen` AS UNSIGNED) < ?");
				ps.setLong(1, cutoff);
				removed += ps.executeUpdate();
			} catch (SQLException ex) {
				PD.log.warning("Error: " + ex.getMessage());
				ex.printStackTrace();
			} finally {
				try {
					if (ps != null) {
						ps.close();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		// The count covers only the tables whose delete succeeded.
		PD.log.info("Database maintenance removed " + removed + " rows of inactive players.");
	}
}
