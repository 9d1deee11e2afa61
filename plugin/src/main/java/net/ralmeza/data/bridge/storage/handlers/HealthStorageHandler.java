/*
 * Stores each player's health, health scale, max health, food, saturation, air and max air, plus a
 * sync flag and a last-seen time, as one row in a SQL table. Rows are keyed by UUID when
 * PD.UUIDsupport is set and by name otherwise, but the name-based lookup and delete always match
 * player_name. getData and setData first call hasAccount(Player) and then createAccount if needed,
 * so a row exists before they select or update it. Each method takes a connection from the MySQL
 * setup by purpose (GetData, SendData or Other), reads the table name from config on every call,
 * and closes its own statement. SQL errors are caught and printed, and the method returns false or
 * null instead.
 */
package net.ralmeza.data.bridge.storage.handlers;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import net.ralmeza.data.bridge.PD;
import net.ralmeza.data.bridge.objects.DatabaseHealthData;
import net.ralmeza.data.bridge.storage.MysqlSetup.DatabaseConnections;

import org.bukkit.entity.Player;

/**
 * Reads and writes one row per player in the health table whose name comes from config key
 * database.mysql.TablesNames.healthTableName (health, food and air modules).
 */
public class HealthStorageHandler {
	
	/**
	 * Plugin instance that supplies both the connection source and the config reader from which
	 * every query takes its table name.
	 */
	private PD pd;
	
	public HealthStorageHandler(PD pd) {
		this.pd = pd;
	}
	
	/**
	 * Matches by player_name even under UUID support. Returns true once the DELETE has run, and
	 * false when no row with that name was found or the statement threw.
	 */
	public boolean deleteData(String playerName) {
		// Deletes only when a row with this name is found.
		if (this.hasAccount(playerName)) {
			PreparedStatement ps = null;
			Connection connection = pd.getMysqlSetup().getConnection(DatabaseConnections.Other);
			try {
				// Only the player name is a bound parameter; the table name from config is joined
				// into the SQL text.
				ps = connection.prepareStatement("DELETE FROM `" + pd.getConfigHandler().getString("database.mysql.TablesNames.healthTableName") + "` WHERE `player_name` =?");
				ps.setString(1, String.valueOf(playerName));
				ps.executeUpdate();
				ps.close();
				return true;
			} catch (Exception ex) {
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
		return false;	
	}
	
	/**
	 * Name-only existence check on the Other connection, used by deleteData. A missing connection
	 * or an SQL error counts as no account.
	 */
	public boolean hasAccount(String playerName) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		Connection connection = pd.getMysqlSetup().getConnection(DatabaseConnections.Other);
		if (connection == null) {
			return false;
		}
		try {
			ps = connection.prepareStatement("SELECT `player_name` FROM `" + pd.getConfigHandler().getString("database.mysql.TablesNames.healthTableName") + "` WHERE `player_name` = ? LIMIT 1");
			ps.setString(1, playerName);
			rs = ps.executeQuery();
			// With LIMIT 1 there is at most one row, and the body returns on the first one, so
			// this loop acts as a single if.
			while (rs.next() != false) {
				return true;
			}
		} catch (SQLException ex) {
			PD.log.warning("Error: " + ex.getMessage());
			ex.printStackTrace();
		} finally {
			
			try {
				if (rs != null) {
					rs.close();
				}
				if (ps != null) {
					ps.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return false;
	}
	
	/**
	 * Creates the row first if it is missing. Returns null when no connection is available or on
	 * SQL error. Saturation is stored as text.
	 */
	public DatabaseHealthData getData(Player p) {
		// If the insert fails, the select below finds no row and the method falls through to
		// return null.
		if (!this.hasAccount(p)) {
			this.createAccount(p);
		}
		PreparedStatement ps = null;
		ResultSet rs = null;
		Connection connection = pd.getMysqlSetup().getConnection(DatabaseConnections.GetData);
		if (connection == null) {
			return null;
		}
		try {
			// The flag decides which column identifies the row. With it on, a player who changed
			// name still reaches the same row.
			if (PD.UUIDsupport == true) {
				ps = connection.prepareStatement("SELECT * FROM `" + pd.getConfigHandler().getString("database.mysql.TablesNames.healthTableName") + "` WHERE `player_uuid` = ? LIMIT 1");
				ps.setString(1, p.getUniqueId().toString());
			} else {
				ps = connection.prepareStatement("SELECT * FROM `" + pd.getConfigHandler().getString("database.mysql.TablesNames.healthTableName") + "` WHERE `player_name` = ? LIMIT 1");
				ps.setString(1, p.getName());
			}
			rs = ps.executeQuery();
			while (rs.next() != false) {
				// Argument order must match the DatabaseHealthData constructor. Saturation is
				// parsed from text, so "9.0" written by createAccount becomes 9.0f. A non-numeric
				// value throws NumberFormatException, which the SQLException handler below does
				// not catch.
				return new DatabaseHealthData(rs.getDouble("health"), rs.getDouble("health_scale"), rs.getDouble("max_health"), rs.getInt("food"), Float.parseFloat(rs.getString("saturation")), rs.getInt("air"), rs.getInt("max_air"), rs.getString("sync_complete"));
			}
		} catch (SQLException ex) {
			PD.log.warning("Error: " + ex.getMessage());
			ex.printStackTrace();
		} finally {
			
			try {
				if (rs != null) {
					rs.close();
				}
				if (ps != null) {
					ps.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * Changes only sync_complete and last_seen and leaves the stats alone. Returns true once the
	 * UPDATE runs, even if no row matched.
	 */
	public boolean setSyncStatus(Player p, String status) {
		PreparedStatement ps = null;
		Connection connection = pd.getMysqlSetup().getConnection(DatabaseConnections.SendData);
		if (connection == null) {
			return false;
		}
		try {
			if (PD.UUIDsupport == true) {
				ps = connection.prepareStatement("UPDATE `" + pd.getConfigHandler().getString("database.mysql.TablesNames.healthTableName") + "` " + "SET `sync_complete` = ?" + ", `last_seen` = ?" + " WHERE `player_uuid` = ?");
				ps.setString(1, status);
				// last_seen holds System.currentTimeMillis() written as a decimal string.
				ps.setString(2, String.valueOf(System.currentTimeMillis()));
				ps.setString(3, p.getUniqueId().toString());
			} else {
				ps = connection.prepareStatement("UPDATE `" + pd.getConfigHandler().getString("database.mysql.TablesNames.healthTableName") + "` " + "SET `sync_complete` = ?" + ", `last_seen` = ?" + " WHERE `player_name` = ?");
				ps.setString(1, status);
				ps.setString(2, String.valueOf(System.currentTimeMillis()));
				ps.setString(3, p.getName());
			}
			
			ps.executeUpdate();
			return true;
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
		return false;
	}
	
	/**
	 * Ensures a row exists before updating. Under UUID support the stored name is refreshed on
	 * every save.
	 */
	public boolean setData(Player p, double health, double healthScale, double maxHealth, int food, String saturation, int air, int maxAir, String status) {
		if (!this.hasAccount(p)) {
			this.createAccount(p);
		}
		PreparedStatement ps = null;
		Connection connection = pd.getMysqlSetup().getConnection(DatabaseConnections.SendData);
		if (connection == null) {
			return false;
		}
		try {
			if (PD.UUIDsupport == true) {
				// In the UUID branch, player_name is an extra first parameter, so every later
				// index is one higher than in the name branch (health is 2 here and 1 there).
				// Change both branches together.
				ps = connection.prepareStatement("UPDATE `" + pd.getConfigHandler().getString("database.mysql.TablesNames.healthTableName") + "` " + "SET `player_name` = ?" + ", `health` = ?" + ", `health_scale` = ?" + ", `max_health` = ?" + ", `food` = ?" + ", `saturation` = ?" + ", `air` = ?" + ", `max_air` = ?" + ", `sync_complete` = ?" + ", `last_seen` = ?" + " WHERE `player_uuid` = ?");
				ps.setString(1, p.getName());
				ps.setDouble(2, health);
				ps.setDouble(3, healthScale);
				ps.setDouble(4, maxHealth);
				ps.setInt(5, food);
				// Saturation is stored exactly as passed. getData reads it back with
				// Float.parseFloat, so callers must pass a float in text form.
				ps.setString(6, saturation);
				ps.setInt(7, air);
				ps.setInt(8, maxAir);
				ps.setString(9, status);
				ps.setString(10, String.valueOf(System.currentTimeMillis()));
				ps.setString(11, p.getUniqueId().toString());
			} else {
				// In name mode the name is the key, so only the stats, the flag and the timestamp
				// are set.
				ps = connection.prepareStatement("UPDATE `" + pd.getConfigHandler().getString("database.mysql.TablesNames.healthTableName") + "` " + "SET `health` = ?" + ", `health_scale` = ?" + ", `max_health` = ?" + ", `food` = ?" + ", `saturation` = ?" + ", `air` = ?" + ", `max_air` = ?" + ", `sync_complete` = ?" + ", `last_seen` = ?" + " WHERE `player_name` = ?");
				ps.setDouble(1, health);
				ps.setDouble(2, healthScale);
				ps.setDouble(3, maxHealth);
				ps.setInt(4, food);
				ps.setString(5, saturation);
				ps.setInt(6, air);
				ps.setInt(7, maxAir);
				ps.setString(8, status);
				ps.setString(9, String.valueOf(System.currentTimeMillis()));
				ps.setString(10, p.getName());
			}
			
			ps.executeUpdate();
			return true;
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
		return false;
	}
	
	/**
	 * Inserts a new row with fixed starting values and does not look for an existing one, so
	 * callers check hasAccount first.
	 */
	public boolean createAccount(Player p) {
		PreparedStatement ps = null;
		Connection connection = pd.getMysqlSetup().getConnection(DatabaseConnections.SendData);
		if (connection == null) {
			return false;
		}
		try {
			// Defaults match the data handler's save defaults (scale 0 = unscaled); a new row
			// starts as "true", meaning synced.
			if (PD.UUIDsupport == true) {
				ps = connection.prepareStatement("INSERT INTO `" + pd.getConfigHandler().getString("database.mysql.TablesNames.healthTableName") + "`(`player_uuid`, `player_name`, `health`, `health_scale`, `max_health`, `food`, `saturation`, `air`, `max_air`, `last_seen`, `sync_complete`) " + "VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
				ps.setString(1, p.getUniqueId().toString());
				ps.setString(2, p.getName());
				ps.setDouble(3, 20);
				ps.setDouble(4, 0);
				ps.setDouble(5, 20);
				ps.setInt(6, 20);
				// String.valueOf(9F) produces "9.0", the text form that getData parses back into a
				// float.
				ps.setString(7, String.valueOf(9F));
				ps.setInt(8, 300);
				ps.setInt(9, 300);
				ps.setString(10, String.valueOf(System.currentTimeMillis()));
				ps.setString(11, "true");
			} else {
				ps = connection.prepareStatement("INSERT INTO `" + pd.getConfigHandler().getString("database.mysql.TablesNames.healthTableName") + "`(`player_name`, `health`, `health_scale`, `max_health`, `food`, `saturation`, `air`, `max_air`, `last_seen`, `sync_complete`) " + "VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
				ps.setString(1, p.getName());
				ps.setDouble(2, 20);
				ps.setDouble(3, 0);
				ps.setDouble(4, 20);
				ps.setInt(5, 20);
				ps.setString(6, String.valueOf(9F));
				ps.setInt(7, 300);
				ps.setInt(8, 300);
				ps.setString(9, String.valueOf(System.currentTimeMillis()));
				ps.setString(10, "true");
			}
			ps.executeUpdate();
			return true;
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
		return false;
	}
	
	/**
	 * Uses the same UUID-or-name choice as getData and setData, on the GetData connection, while
	 * createAccount inserts through SendData. A missing connection or an SQL error reads as
	 * absent, which makes the callers try an insert.
	 */
	public boolean hasAccount(Player p) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		Connection connection = pd.getMysqlSetup().getConnection(DatabaseConnections.GetData);
		if (connection == null) {
			return false;
		}
		try {
			if (PD.UUIDsupport == true) {
				ps = connection.prepareStatement("SELECT `player_uuid` FROM `" + pd.getConfigHandler().getString("database.mysql.TablesNames.healthTableName") + "` WHERE `player_uuid` = ? LIMIT 1");
				ps.setString(1, p.getUniqueId().toString());
			} else {
				ps = connection.prepareStatement("SELECT `player_name` FROM `" + pd.getConfigHandler().getString("database.mysql.TablesNames.healthTableName") + "` WHERE `player_name` = ? LIMIT 1");
				ps.setString(1, p.getName());
			}
			rs = ps.executeQuery();
			while (rs.next() != false) {
				return true;
			}
		} catch (SQLException ex) {
			PD.log.warning("Error: " + ex.getMessage());
			ex.printStackTrace();
		} finally {
			
			try {
				if (rs != null) {
					rs.close();
				}
				if (ps != null) {
					ps.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return false;
	}
	
}
