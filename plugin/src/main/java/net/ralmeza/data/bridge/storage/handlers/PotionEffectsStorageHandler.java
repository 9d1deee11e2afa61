/*
 * Keeps each player's potion effect text in one MySQL row, keyed by UUID or by name depending on
 * PD.UUIDsupport. getData and setData first call hasAccount(Player) and then createAccount, so the
 * first read or write inserts a row with effects "none" and sync_complete "true" before the SELECT
 * or UPDATE runs. setSyncStatus changes only the sync flag and last_seen. deleteData and
 * hasAccount(String) match on player_name only. Each method fetches its own connection, reads the
 * table name from the config on every call, and closes only its statement and result set, leaving
 * the connection open.
 */
package net.ralmeza.data.bridge.storage.handlers;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import net.ralmeza.data.bridge.PD;
import net.ralmeza.data.bridge.objects.DatabasePotionEffectsData;
import net.ralmeza.data.bridge.storage.MysqlSetup.DatabaseConnections;

import org.bukkit.entity.Player;

/**
 * Reads and writes one row per player in the potion effects table named by the config key
 * database.mysql.TablesNames.potionEffectsTableName. The active effects are one text value, or "none".
 */
public class PotionEffectsStorageHandler {
	
	/**
	 * Used for every connection lookup, config read and log call below.
	 */
	private PD pd;
	
	public PotionEffectsStorageHandler(PD pd) {
		this.pd = pd;
	}
	
	/**
	 * Runs the DELETE only when hasAccount(String) finds a name row first, so a missing player
	 * returns false without touching the table.
	 */
	public boolean deleteData(String playerName) {
		if (this.hasAccount(playerName)) {
			PreparedStatement ps = null;
			Connection connection = pd.getMysqlSetup().getConnection(DatabaseConnections.Other);
			try {
				// Any exception, not just SQLException, is caught here and only printed, and the
				// method then returns false.
				ps = connection.prepareStatement("DELETE FROM `" + pd.getConfigHandler().getString("database.mysql.TablesNames.potionEffectsTableName") + "` WHERE `player_name` =?");
				ps.setString(1, playerName);
				ps.executeUpdate();
				// True once the statement runs, even if zero rows were deleted.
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
	 * Matches on player_name whatever UUIDsupport is, so under UUID keys it only finds rows whose
	 * stored name is current.
	 */
	public boolean hasAccount(String playerName) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		Connection connection = pd.getMysqlSetup().getConnection(DatabaseConnections.Other);
		// Without a connection the player is reported as having no row.
		if (connection == null) {
			return false;
		}
		try {
			ps = connection.prepareStatement("SELECT `player_name` FROM `" + pd.getConfigHandler().getString("database.mysql.TablesNames.potionEffectsTableName") + "` WHERE `player_name` = ? LIMIT 1");
			ps.setString(1, playerName);
			rs = ps.executeQuery();
			// Returns on the first row, so this loop acts as a single if.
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
	 * Creates the row first if it is missing. Returns null without a connection or on SQL error.
	 */
	public DatabasePotionEffectsData getData(Player p) {
		// createAccount's result is ignored; if the insert fails, the SELECT finds no row and null
		// is returned.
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
			// The key column must match the one createAccount filled, player_uuid or player_name,
			// or the row is never found.
			if (PD.UUIDsupport == true) {
				ps = connection.prepareStatement("SELECT * FROM `" + pd.getConfigHandler().getString("database.mysql.TablesNames.potionEffectsTableName") + "` WHERE `player_uuid` = ? LIMIT 1");
				ps.setString(1, p.getUniqueId().toString());
			} else {
				ps = connection.prepareStatement("SELECT * FROM `" + pd.getConfigHandler().getString("database.mysql.TablesNames.potionEffectsTableName") + "` WHERE `player_name` = ? LIMIT 1");
				ps.setString(1, p.getName());
			}
			rs = ps.executeQuery();
			while (rs.next() != false) {
				// Both columns come back as raw strings, for example "none" and "true" for a
				// freshly created row.
				return new DatabasePotionEffectsData(rs.getString("potion_effects"), rs.getString("sync_complete"));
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
	 * Updates only sync_complete and last_seen and creates no row, so it returns true even when
	 * the UPDATE matched zero rows.
	 */
	public boolean setSyncStatus(Player p, String status) {
		PreparedStatement ps = null;
		Connection connection = pd.getMysqlSetup().getConnection(DatabaseConnections.SendData);
		if (connection == null) {
			return false;
		}
		try {
			if (PD.UUIDsupport == true) {
				ps = connection.prepareStatement("UPDATE `" + pd.getConfigHandler().getString("database.mysql.TablesNames.potionEffectsTableName") + "` " + "SET `sync_complete` = ?" + ", `last_seen` = ?" + " WHERE `player_uuid` = ?");
				ps.setString(1, status);
				// last_seen is stored as the millisecond count in decimal text, for example 1234
				// ms becomes "1234".
				ps.setString(2, String.valueOf(System.currentTimeMillis()));
				ps.setString(3, p.getUniqueId().toString());
			} else {
				ps = connection.prepareStatement("UPDATE `" + pd.getConfigHandler().getString("database.mysql.TablesNames.potionEffectsTableName") + "` " + "SET `sync_complete` = ?" + ", `last_seen` = ?" + " WHERE `player_name` = ?");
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
	 * Creates the row first if it is missing. Under UUID support the stored name is refreshed.
	 */
	public boolean setData(Player p, String effects, String status) {
		// Makes sure the UPDATE below has a row to change.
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
				// Refreshing player_name lets the name-based hasAccount(String) and deleteData
				// find this row after a rename.
				ps = connection.prepareStatement("UPDATE `" + pd.getConfigHandler().getString("database.mysql.TablesNames.potionEffectsTableName") + "` " + "SET `player_name` = ?" + ", `potion_effects` = ?" + ", `sync_complete` = ?" + ", `last_seen` = ?" + " WHERE `player_uuid` = ?");
				ps.setString(1, p.getName());
				ps.setString(2, effects);
				ps.setString(3, status);
				ps.setString(4, String.valueOf(System.currentTimeMillis()));
				ps.setString(5, p.getUniqueId().toString());
			} else {
				ps = connection.prepareStatement("UPDATE `" + pd.getConfigHandler().getString("database.mysql.TablesNames.potionEffectsTableName") + "` " + "SET `potion_effects` = ?" + ", `sync_complete` = ?" + ", `last_seen` = ?" + " WHERE `player_name` = ?");
				ps.setString(1, effects);
				ps.setString(2, status);
				ps.setString(3, String.valueOf(System.currentTimeMillis()));
				ps.setString(4, p.getName());
			}
			
			// The changed-row count is ignored; true only means the statement ran without an
			// SQLException.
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
	 * Inserts without checking for an existing row, so callers run hasAccount(Player) first.
	 */
	public boolean createAccount(Player p) {
		PreparedStatement ps = null;
		Connection connection = pd.getMysqlSetup().getConnection(DatabaseConnections.SendData);
		if (connection == null) {
			return false;
		}
		try {
			if (PD.UUIDsupport == true) {
				ps = connection.prepareStatement("INSERT INTO `" + pd.getConfigHandler().getString("database.mysql.TablesNames.potionEffectsTableName") + "`(`player_uuid`, `player_name`, `potion_effects`, `last_seen`, `sync_complete`) " + "VALUES(?, ?, ?, ?, ?)");
				ps.setString(1, p.getUniqueId().toString());
				ps.setString(2, p.getName());
				// "none" is the stored text for a player with no active effects.
				ps.setString(3, "none");
				ps.setString(4, String.valueOf(System.currentTimeMillis()));
				// A new row starts as already synced.
				ps.setString(5, "true");
			} else {
				ps = connection.prepareStatement("INSERT INTO `" + pd.getConfigHandler().getString("database.mysql.TablesNames.potionEffectsTableName") + "`(`player_name`, `potion_effects`, `last_seen`, `sync_complete`) " + "VALUES(?, ?, ?, ?)");
				ps.setString(1, p.getName());
				ps.setString(2, "none");
				ps.setString(3, String.valueOf(System.currentTimeMillis()));
				ps.setString(4, "true");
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
	 * Uses the same key column as getData and setData, so the three agree on whether a row exists.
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
				ps = connection.prepareStatement("SELECT `player_uuid` FROM `" + pd.getConfigHandler().getString("database.mysql.TablesNames.potionEffectsTableName") + "` WHERE `player_uuid` = ? LIMIT 1");
				ps.setString(1, p.getUniqueId().toString());
			} else {
				ps = connection.prepareStatement("SELECT `player_name` FROM `" + pd.getConfigHandler().getString("database.mysql.TablesNames.potionEffectsTableName") + "` WHERE `player_name` = ? LIMIT 1");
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
		// Reached when the query returns no row or throws.
		return false;
	}
	
}
