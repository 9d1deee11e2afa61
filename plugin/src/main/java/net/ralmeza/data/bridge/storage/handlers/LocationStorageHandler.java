/*
 * Reads and writes one row per player in a MySQL location table whose name is read from the config
 * key database.mysql.TablesNames.locationTableName on every call. Each row holds a world name,
 * x/y/z, yaw, pitch, a bed_spawn string, a sync_complete string and a last_seen time. Methods
 * taking a Player match the row on player_uuid when the static PD.UUIDsupport flag is true and on
 * player_name otherwise. Methods taking a name or UUID filter on that column whatever the flag
 * says. getData and setData call hasAccount and then createAccount first, so a missing row is
 * inserted with defaults before it is read or updated. SQL errors are logged and returned as null
 * or false rather than thrown.
 */
package net.ralmeza.data.bridge.storage.handlers;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.UUID;

import net.ralmeza.data.bridge.PD;
import net.ralmeza.data.bridge.objects.DatabaseLocationData;
import net.ralmeza.data.bridge.storage.MysqlSetup.DatabaseConnections;

import org.bukkit.entity.Player;

/**
 * Holds no state besides pd; each call fetches a connection, builds its own statement and closes
 * the statement and any result set before returning.
 */
public class LocationStorageHandler {
	
	/**
	 * Supplies the MySQL connections and the config values that every query here uses.
	 */
	private PD pd;
	
	public LocationStorageHandler(PD pd) {
		this.pd = pd;
	}
	
	/**
	 * Returns the sync_complete text for the row with this UUID, matched on player_uuid even when
	 * UUIDsupport is false. Null means there was no connection, no matching row or an SQL error,
	 * and callers cannot tell these apart.
	 */
	public String getSyncStatus(UUID uuid) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		// Uses the Other connection, like the name-based lookups, rather than GetData or SendData.
		Connection connection = pd.getMysqlSetup().getConnection(DatabaseConnections.Other);
		if (connection == null) {
			return null;
		}
		try {
			ps = connection.prepareStatement("SELECT `sync_complete` FROM `" + pd.getConfigHandler().getString("database.mysql.TablesNames.locationTableName") + "` WHERE `player_uuid` = ? LIMIT 1");
			ps.setString(1, uuid.toString());
			rs = ps.executeQuery();
			// LIMIT 1 yields at most one row, so the loop body runs at most once and returns that
			// row's value; an empty result falls through to the final return null.
			while (rs.next() != false) {
				return rs.getString("sync_complete");
			}
		} catch (SQLException ex) {
			PD.log.warning("Error: " + ex.getMessage());
			ex.printStackTrace();
		} finally {
			
			// Runs even after the return inside the loop, and the value has already been read by
			// then. Only the result set and statement are closed; the connection from
			// getConnection is left open, and closing errors are printed without changing the
			// result.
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
	 * Same lookup as the UUID overload but matched on player_name, so it finds a row in either
	 * keying mode as long as player_name was written.
	 */
	public String getSyncStatus(String playerName) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		Connection connection = pd.getMysqlSetup().getConnection(DatabaseConnections.Other);
		if (connection == null) {
			return null;
		}
		try {
			ps = connection.prepareStatement("SELECT `sync_complete` FROM `" + pd.getConfigHandler().getString("database.mysql.TablesNames.locationTableName") + "` WHERE `player_name` = ? LIMIT 1");
			ps.setString(1, playerName);
			rs = ps.executeQuery();
			while (rs.next() != false) {
				return rs.getString("sync_complete");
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
	 * Deletes every row whose player_name matches, once hasAccount(String) finds at least one.
	 * Returns false when no row matches or anything fails.
	 */
	public boolean deleteData(String playerName) {
		if (this.hasAccount(playerName)) {
			PreparedStatement ps = null;
			Connection connection = pd.getMysqlSetup().getConnection(DatabaseConnections.Other);
			try {
				ps = connection.prepareStatement("DELETE FROM `" + pd.getConfigHandler().getString("database.mysql.TablesNames.locationTableName") + "` WHERE `player_name` =?");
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
	 * True when at least one row has this player_name. False on no match, no connection or an SQL
	 * error, so a database failure looks the same as a missing account.
	 */
	public boolean hasAccount(String playerName) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		Connection connection = pd.getMysqlSetup().getConnection(DatabaseConnections.Other);
		if (connection == null) {
			return false;
		}
		try {
			ps = connection.prepareStatement("SELECT `player_name` FROM `" + pd.getConfigHandler().getString("database.mysql.TablesNames.locationTableName") + "` WHERE `player_name` = ? LIMIT 1");
			ps.setString(1, playerName);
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
	
	/**
	 * Ensures a row exists, then reads it into a DatabaseLocationData. If createAccount fails, the
	 * select finds nothing and null is returned. A fresh row reads back as world "world" at 0, 64,
	 * 0 with yaw and pitch 0.
	 */
	public DatabaseLocationData getData(Player p) {
		if (!this.hasAccount(p)) {
			this.createAccount(p);
		}
		PreparedStatement ps = null;
		ResultSet rs = null;
		// The existence check and insert have already run on the GetData and SendData connections
		// before this read on GetData.
		Connection connection = pd.getMysqlSetup().getConnection(DatabaseConnections.GetData);
		if (connection == null) {
			return null;
		}
		try {
			if (PD.UUIDsupport == true) {
				ps = connection.prepareStatement("SELECT * FROM `" + pd.getConfigHandler().getString("database.mysql.TablesNames.locationTableName") + "` WHERE `player_uuid` = ? LIMIT 1");
				ps.setString(1, p.getUniqueId().toString());
			} else {
				ps = connection.prepareStatement("SELECT * FROM `" + pd.getConfigHandler().getString("database.mysql.TablesNames.locationTableName") + "` WHERE `player_name` = ? LIMIT 1");
				ps.setString(1, p.getName());
			}
			rs = ps.executeQuery();
			while (rs.next() != false) {
				// Arguments are positional, so their order must match the DatabaseLocationData
				// constructor: world, x, y, z, yaw, pitch, sync_complete, bed_spawn.
				return new DatabaseLocationData(rs.getString("world"), rs.getDouble("x"), rs.getDouble("y"), rs.getDouble("z"), rs.getFloat("yaw"), rs.getFloat("pitch"), rs.getString("sync_complete"), rs.getString("bed_spawn"));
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
	 * Updates only sync_complete and last_seen for the player's row and never creates one. Returns
	 * true whenever the UPDATE runs, even if no row matched and nothing changed.
	 */
	public boolean setSyncStatus(Player p, String status) {
		PreparedStatement ps = null;
		Connection connection = pd.getMysqlSetup().getConnection(DatabaseConnections.SendData);
		if (connection == null) {
			return false;
		}
		try {
			if (PD.UUIDsupport == true) {
				ps = connection.prepareStatement("UPDATE `" + pd.getConfigHandler().getString("database.mysql.TablesNames.locationTableName") + "` " + "SET `sync_complete` = ?" + ", `last_seen` = ?" + " WHERE `player_uuid` = ?");
				ps.setString(1, status);
				// last_seen is written as the decimal string of System.currentTimeMillis().
				ps.setString(2, String.valueOf(System.currentTimeMillis()));
				ps.setString(3, p.getUniqueId().toString());
			} else {
				ps = connection.prepareStatement("UPDATE `" + pd.getConfigHandler().getString("database.mysql.TablesNames.locationTableName") + "` " + "SET `sync_complete` = ?" + ", `last_seen` = ?" + " WHERE `player_name` = ?");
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
	 * Overwrites every location field of the player's row, creating the row first if absent.
	 * setDouble and setFloat unbox x, y, z, yaw and pitch, so a null one throws
	 * NullPointerException, which the SQLException handler does not catch.
	 */
	public boolean setData(Player p, String world, Double x, Double y, Double z, Float yaw, Float pitch, String bedSpawn, String status) {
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
				// In UUID mode the row's player_name is also set from p.getName(), so the name
				// column follows a renamed player. Every parameter index is therefore one higher
				// than in the name-keyed branch.
				ps = connection.prepareStatement("UPDATE `" + pd.getConfigHandler().getString("database.mysql.TablesNames.locationTableName") + "` " + "SET `player_name` = ?" + ", `world` = ?" + ", `x` = ?" + ", `y` = ?" + ", `z` = ?" + ", `yaw` = ?" + ", `pitch` = ?" + ", `sync_complete` = ?" + ", `last_seen` = ?" + ", `bed_spawn` = ?" + " WHERE `player_uuid` = ?");
				ps.setString(1, p.getName());
				ps.setString(2, world);
				ps.setDouble(3, x);
				ps.setDouble(4, y);
				ps.setDouble(5, z);
				ps.setFloat(6, yaw);
				ps.setFloat(7, pitch);
				ps.setString(8, status);
				ps.setString(9, String.valueOf(System.currentTimeMillis()));
				ps.setString(10, bedSpawn);
				ps.setString(11, p.getUniqueId().toString());
			} else {
				// Name-keyed rows are found by the name itself, so it is only the WHERE key here
				// and is not rewritten.
				ps = connection.prepareStatement("UPDATE `" + pd.getConfigHandler().getString("database.mysql.TablesNames.locationTableName") + "` " + "SET `world` = ?" + ", `x` = ?" + ", `y` = ?" + ", `z` = ?" + ", `yaw` = ?" + ", `pitch` = ?" + ", `sync_complete` = ?" + ", `last_seen` = ?" + ", `bed_spawn` = ?" + " WHERE `player_name` = ?");
				ps.setString(1, world);
				ps.setDouble(2, x);
				ps.setDouble(3, y);
				ps.setDouble(4, z);
				ps.setFloat(5, yaw);
				ps.setFloat(6, pitch);
				ps.setString(7, status);
				ps.setString(8, String.valueOf(System.currentTimeMillis()));
				ps.setString(9, bedSpawn);
				ps.setString(10, p.getName());
			}
			
			ps.executeUpdate();
			// As in setSyncStatus, true only means the UPDATE ran without an SQLException, not
			// that a row changed.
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
	 * Inserts a default row without checking for an existing one; the callers in this class call
	 * hasAccount first. Defaults are world "world", x 0, y 64, z 0, yaw and pitch 0, sync_complete
	 * "true" and last_seen set to the current time.
	 */
	public boolean createAccount(Player p) {
		PreparedStatement ps = null;
		Connection connection = pd.getMysqlSetup().getConnection(DatabaseConnections.SendData);
		if (connection == null) {
			return false;
		}
		try {
			if (PD.UUIDsupport == true) {
				ps = connection.prepareStatement("INSERT INTO `" + pd.getConfigHandler().getString("database.mysql.TablesNames.locationTableName") + "`(`player_uuid`, `player_name`, `world`, `x`, `y`, `z`, `yaw`, `pitch`, `last_seen`, `sync_complete`, `bed_spawn`) " + "VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
				ps.setString(1, p.getUniqueId().toString());
				ps.setString(2, p.getName());
				ps.setString(3, "world");
				ps.setDouble(4, 0);
				ps.setDouble(5, 64);
				ps.setDouble(6, 0);
				ps.setFloat(7, 0);
				ps.setFloat(8, 0);
				ps.setString(9, String.valueOf(System.currentTimeMillis()));
				ps.setString(10, "true");
				// String concatenation turns 0.0 into "0.0" and 0 into "0", so the stored default
				// bed_spawn is world#0.0#0.0#0.0#0#0, six fields joined by #.
				ps.setString(11, "world#" + 0.0 + "#" + 0.0 + "#" + 0.0 + "#" + 0 + "#" + 0);
			} else {
				// Without UUID support, player_uuid is not written and only the ten other columns
				// are set.
				ps = connection.prepareStatement("INSERT INTO `" + pd.getConfigHandler().getString("database.mysql.TablesNames.locationTableName") + "`(`player_name`, `world`, `x`, `y`, `z`, `yaw`, `pitch`, `last_seen`, `sync_complete`, `bed_spawn`) " + "VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
				ps.setString(1, p.getName());
				ps.setString(2, "world");
				ps.setDouble(3, 0);
				ps.setDouble(4, 64);
				ps.setDouble(5, 0);
				ps.setFloat(6, 0);
				ps.setFloat(7, 0);
				ps.setString(8, String.valueOf(System.currentTimeMillis()));
				ps.setString(9, "true");
				ps.setString(10, "world#" + 0.0 + "#" + 0.0 + "#" + 0.0 + "#" + 0 + "#" + 0);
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
	 * Looks up the player's row by UUID or by name, depending on UUIDsupport, on the GetData
	 * connection, while hasAccount(String) uses Other. A false result also covers no connection
	 * and SQL errors, and then getData and setData try an insert.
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
				ps = connection.prepareStatement("SELECT `player_uuid` FROM `" + pd.getConfigHandler().getString("database.mysql.TablesNames.locationTableName") + "` WHERE `player_uuid` = ? LIMIT 1");
				ps.setString(1, p.getUniqueId().toString());
			} else {
				ps = connection.prepareStatement("SELECT `player_name` FROM `" + pd.getConfigHandler().getString("database.mysql.TablesNames.locationTableName") + "` WHERE `player_name` = ? LIMIT 1");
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
