/*
 * Opens three separate JDBC connections at construction, one for each DatabaseConnections value,
 * built from the database.mysql host, port, databaseName, user and password settings. If the Other
 * connection comes up, it also creates the seven player tables. getConnection hands out the
 * connection for a role and reopens it when needed, so callers should fetch it on every use rather
 * than keep it. closeConnection closes all three and clears them, and a later getConnection
 * reconnects.
 */
package net.ralmeza.data.bridge.storage;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import net.ralmeza.data.bridge.PD;

/**
 * Holds three JDBC connections (reads, writes, everything else) to the database named by the
 * database.mysql.* settings and creates the tables on start.
 */
public class MysqlSetup {
	
	private PD pd;
	/**
	 * One field per role. getConnection overwrites the matching field whenever it reconnects, even
	 * with null.
	 */
	private Connection getDataConnection = null;
	private Connection sendDataConnection = null;
	private Connection otherConnection = null;
	
	/**
	 * Picks which connection getConnection returns. In the handlers shown, reads for online
	 * players use GetData, writes use SendData, and name lookups, deletes and maintenance use
	 * Other.
	 */
	public enum DatabaseConnections {
		GetData, SendData, Other
	}
	
	public MysqlSetup(PD pd) {
		this.pd = pd;
		getDataConnection = connect();
		sendDataConnection = connect();
		otherConnection = connect();
		// Only Other is checked here because createTable uses that field directly.
		if (otherConnection != null) {
			PD.log.info("Database connection established.");
			createTables();
		}
	}
	
	private Connection connect() {
		String url = "jdbc:mysql://" + pd.getConfigHandler().getString("database.mysql.host") + ":" + pd.getConfigHandler().getInt("database.mysql.port") + "/" + pd.getConfigHandler().getString("database.mysql.databaseName");
		try {
			return DriverManager.getConnection(url, pd.getConfigHandler().getString("database.mysql.user"), pd.getConfigHandler().getString("database.mysql.password"));
		} catch (SQLException ex) {
			PD.log.severe("Could not connect to the database! Error: " + ex.getMessage());
		}
		return null;
	}
	
	/**
	 * Reopens the connection when it is closed or no longer answers. Returns null when the
	 * database cannot be reached.
	 */
	public synchronized Connection getConnection(DatabaseConnections type) {
		Connection connection;
		if (type == DatabaseConnections.GetData) {
			connection = getDataConnection;
		} else if (type == DatabaseConnections.SendData) {
			connection = sendDataConnection;
		} else {
			connection = otherConnection;
		}
		try {
			// isValid(2) waits up to two seconds for the server to answer. If the check throws
			// SQLException, the code falls through to reconnecting.
			if (connection != null && !connection.isClosed() && connection.isValid(2)) {
				return connection;
			}
		} catch (SQLException ex) {
			PD.log.warning("Error: " + ex.getMessage());
		}
		// A null result is stored as well, so the next call tries to connect again.
		connection = connect();
		if (connection != null) {
			PD.log.info("Database connection re-established (" + type + ").");
		}
		if (type == DatabaseConnections.GetData) {
			getDataConnection = connection;
		} else if (type == DatabaseConnections.SendData) {
			sendDataConnection = connection;
		} else {
			otherConnection = connection;
		}
		return connection;
	}
	
	/**
	 * Because this method is synchronized together with getConnection, no connection is handed out
	 * or reopened while the three are being closed.
	 */
	public synchronized void closeConnection() {
		for (Connection connection : new Connection[] {getDataConnection, sendDataConnection, otherConnection}) {
			try {
				if (connection != null) {
					connection.close();
				}
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
		}
		getDataConnection = null;
		sendDataConnection = null;
		otherConnection = null;
		PD.log.info("Database connection closed.");
	}
	
	private void createTables() {
		// Every table shares these key and status columns plus an index on player_uuid. The index
		// string also closes the column list. For example, the exp table ends with
		// "`sync_complete` VARCHAR(16), `last_seen` VARCHAR(32), INDEX (`player_uuid`))".
		String key = "`player_uuid` VARCHAR(36), `player_name` VARCHAR(16), ";
		String status = "`sync_complete` VARCHAR(16), `last_seen` VARCHAR(32), ";
		String index = "INDEX (`player_uuid`))";
		createTable("inventoryTableName", key + "`inventory` LONGTEXT, `armor` LONGTEXT, " + status + index);
		createTable("enderchestTableName", key + "`enderchest` LONGTEXT, " + status + index);
		createTable("expTableName", key + "`exp` FLOAT, `exp_lvl` INT, `total_exp` INT, " + status + index);
		createTable("healthTableName", key + "`health` DOUBLE, `health_scale` DOUBLE, `max_health` DOUBLE, `food` INT, `saturation` VARCHAR(16), `air` INT, `max_air` INT, " + status + index);
		createTable("potionEffectsTableName", key + "`potion_effects` LONGTEXT, " + status + index);
		// The location table puts bed_spawn after the status columns, just before the index.
		createTable("locationTableName", key + "`world` VARCHAR(255), `x` DOUBLE, `y` DOUBLE, `z` DOUBLE, `yaw` FLOAT, `pitch` FLOAT, " + status + "`bed_spawn` TEXT, " + index);
		createTable("economyTableName", key + "`money` DOUBLE, `offline_money` DOUBLE, " + status + index);
	}
	
	private void createTable(String tableKey, String columns) {
		PreparedStatement ps = null;
		try {
			// Because of IF NOT EXISTS, a table that already exists is left as it is, so a changed
			// column list here does not alter old tables. An error is logged, and the remaining
			// tables are still attempted.
			ps = otherConnection.prepareStatement("CREATE TABLE IF NOT EXISTS `" + pd.getConfigHandler().getString("database.mysql.TablesNames." + tableKey) + "` (" + columns);
			ps.executeUpdate();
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
	
}
