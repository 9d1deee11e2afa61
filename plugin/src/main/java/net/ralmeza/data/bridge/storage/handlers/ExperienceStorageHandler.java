/*
 * Reads and writes each player's exp row: progress as a float, level and total experience. Online
 * players are matched by UUID when PD.UUIDsupport is true and by name otherwise, while the String
 * overloads always match on player_name. getData(Player) and setData create a zeroed row with
 * status "true" when hasAccount(Player) finds none. Each method takes its connection from
 * MysqlSetup by role and closes its JDBC objects in finally. SQL errors become a false or null
 * result.
 */
package net.ralmeza.data.bridge.storage.handlers;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import net.ralmeza.data.bridge.PD;
import net.ralmeza.data.bridge.objects.DatabaseExperienceData;
import net.ralmeza.data.bridge.storage.MysqlSetup.DatabaseConnections;

import org.bukkit.entity.Player;

/**
 * Reads and writes one row per player in the exp table named by the config key
 * database.mysql.TablesNames.expTableName: exp progress, level and total experience.
 */
public class ExperienceStorageHandler {
	
	private PD pd;
	
	public ExperienceStorageHandler(PD pd) {
		this.pd = pd;
	}
	
	/**
	 * Deletes by player_name only, even under UUID support, and removes every row with that name.
	 * Returns false when no row is found or the delete throws.
	 */
	public boolean deleteData(String playerName) {
		if (this.hasAccount(playerName)) {
			PreparedStatement ps = null;
			Connection connection = pd.getMysqlSetup().getConnection(DatabaseConnections.Other);
			try {
				ps = connection.prepareStatement("DELETE FROM `" + pd.getConfigHandler().getString("database.mysql.TablesNames.expTableName") + "` WHERE `player_name` =?");
				ps.setString(1, playerName);
				ps.executeUpdate();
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
	 * Uses the Other connection. A false result may mean no row, no connection or an SQL error.
	 */
	public boolean hasAccount(String playerName) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		Connection connection = pd.getMysqlSetup().getConnection(DatabaseConnections.Other);
		if (connection == null) {
			return false;
		}
		try {
			ps = connection.prepareStatement("SELECT `player_name` FROM `" + pd.getConfigHandler().getString("database.mysql.TablesNames.expTableName") + "` WHERE `player_name` = ? LIMIT 1");
			ps.setString(1, playerName);
			rs = ps.executeQuery();
			// The loop returns on the first row, so it works as an if.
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
	public DatabaseExperienceData getData(Player p) {
		// A created row holds exp 0, level 0, total 0 and status "true". A new player's first read
		// therefore loads zeros and counts as synced.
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
			// Uses the same key choice as createAccount and setData, so a row written under one
			// PD.UUIDsupport setting is found only under that setting.
			if (PD.UUIDsupport == true) {
				ps = connection.prepareStatement("SELECT * FROM `" + pd.getConfigHandler().getString("database.mysql.TablesNames.expTableName") + "` WHERE `player_uuid` = ? LIMIT 1");
				ps.setString(1, p.getUniqueId().toString());
			} else {
				ps = connection.prepareStatement("SELECT * FROM `" + pd.getConfigHandler().getString("database.mysql.TablesNames.expTableName") + "` WHERE `player_name` = ? LIMIT 1");
				ps.setString(1, p.getName());
			}
			rs = ps.executeQuery();
			while (rs.next() != false) {
				// JDBC getFloat and getInt return 0 for SQL NULL, so a missing value reads as zero
				// rather than null.
				return new DatabaseExperienceData(rs.getFloat("exp"), rs.getInt("exp_lvl"), rs.getInt("total_exp"), rs.getString("sync_complete"));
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
		// Reached when no row exists after the create attempt, or after an SQL error.
		return null;
	}
	
	/**
	 * Reads by name for offline players (commands); never creates a row. Null when none exists.
	 */
	public DatabaseExperienceData getData(String playerName) {
		// Uses the Other connection and matches the first row with this name.
		PreparedStatement ps = null;
		ResultSet rs = null;
		Connection connection = pd.getMysqlSetup().getConnection(DatabaseConnections.Other);
		if (connection == null) {
			return null;
		}
		try {
			ps = connection.prepareStatement("SELECT * FROM `" + pd.getConfigHandler().getString("database.mysql.TablesNames.expTableName") + "` WHERE `player_name` = ? LIMIT 1");
			ps.setString(1, playerName);
			rs = ps.executeQuery();
			while (rs.next() != false) {
				return new DatabaseExperienceData(rs.getFloat("exp"), rs.getInt("exp_lvl"), rs.getInt("total_exp"), rs.getString("sync_complete"));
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
	 * Touches only sync_complete and last_seen, with last_seen set to the current epoch
	 * milliseconds as text. Returns true whenever the statement runs, even if no row matched.
	 */
	public boolean setSyncStatus(Player p, String status) {
		PreparedStatement ps = null;
		Connection connection = pd.getMysqlSetup().getConnection(DatabaseConnections.SendData);
		if (connection == null) {
			return false;
		}
		try {
			// The parameters are status, timestamp and then the UUID or name key.
			if (PD.UUIDsupport == true) {
				ps = connection.prepareStatement("UPDATE `" + pd.getConfigHandler().getString("database.mysql.TablesNames.expTableName") + "` " + "SET `sync_complete` = ?" + ", `last_seen` = ?" + " WHERE `player_uuid` = ?");
				ps.setString(1, status);
				ps.setString(2, String.valueOf(System.currentTimeMillis()));
				ps.setString(3, p.getUniqueId().toString());
			} else {
				ps = connection.prepareStatement("UPDATE `" + pd.getConfigHandler().getString("database.mysql.TablesNames.expTableName") + "` " + "SET `sync_complete` = ?" + ", `last_seen` = ?" + " WHERE `player_name` = ?");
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
	public boolean setData(Player p, Float exp, Integer expLvl, Integer totalExp, String status) {
		// Makes sure a row exists, so the UPDATE below has something to change.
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
				// Under UUID support player_name is rewritten too, keeping name lookups in line
				// with the current name.
				ps = connection.prepareStatement("UPDATE `" + pd.getConfigHandler().getString("database.mysql.TablesNames.expTableName") + "` " + "SET `player_name` = ?" + ", `exp` = ?" + ", `exp_lvl` = ?" + ", `total_exp` = ?" + ", `sync_complete` = ?" + ", `last_seen` = ?" + " WHERE `player_uuid` = ?");
				ps.setString(1, p.getName());
				// setFloat and setInt unbox their arguments, so a null exp, expLvl or totalExp
				// throws NullPointerException. That exception is not an SQLException and leaves
				// the method after finally closes the statement.
				ps.setFloat(2, exp);
				ps.setInt(3, expLvl);
				ps.setInt(4, totalExp);
				ps.setString(5, status);
				ps.setString(6, String.valueOf(System.currentTimeMillis()));
				ps.setString(7, p.getUniqueId().toString());
			} else {
				// Same values without the name column, and with the name as the sixth parameter.
				ps = connection.prepareStatement("UPDATE `" + pd.getConfigHandler().getString("database.mysql.TablesNames.expTableName") + "` " + "SET `exp` = ?" + ", `exp_lvl` = ?" + ", `total_exp` = ?" + ", `sync_complete` = ?" + ", `last_seen` = ?" + " WHERE `player_name` = ?");
				ps.setFloat(1, exp);
				ps.setInt(2, expLvl);
				ps.setInt(3, totalExp);
				ps.setString(4, status);
				ps.setString(5, String.valueOf(System.currentTimeMillis()));
				ps.setString(6, p.getName());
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
	 * Inserts without checking for an existing row. The callers here guard it with
	 * hasAccount(Player).
	 */
	public boolean createAccount(Player p) {
		PreparedStatement ps = null;
		Connection connection = pd.getMysqlSetup().getConnection(DatabaseConnections.SendData);
		if (connection == null) {
			return false;
		}
		try {
			if (PD.UUIDsupport == true) {
				ps = connection.prepareStatement("INSERT INTO `" + pd.getConfigHandler().getString("database.mysql.TablesNames.expTableName") + "`(`player_uuid`, `player_name`, `exp`, `exp_lvl`, `total_exp`, `last_seen`, `sync_complete`) " + "VALUES(?, ?, ?, ?, ?, ?, ?)");
				ps.setString(1, p.getUniqueId().toString());
				ps.setString(2, p.getName());
				// The int literal 0 widens to float. The starting level and total are 0 as well,
				// and the status "true" marks the row as synced.
				ps.setFloat(3, 0);
				ps.setInt(4, 0);
				ps.setInt(5, 0);
				ps.setString(6, String.valueOf(System.currentTimeMillis()));
				ps.setString(7, "true");
			} else {
				ps = connection.prepareStatement("INSERT INTO `" + pd.getConfigHandler().getString("database.mysql.TablesNames.expTableName") + "`(`player_name`, `exp`, `exp_lvl`, `total_exp`, `last_seen`, `sync_complete`) " + "VALUES(?, ?, ?, ?, ?, ?)");
				ps.setString(1, p.getName());
				ps.setFloat(2, 0);
				ps.setInt(3, 0);
				ps.setInt(4, 0);
				ps.setString(5, String.valueOf(System.currentTimeMillis()));
				// Without UUID support the insert leaves player_uuid out, so it stays NULL.
				ps.setString(6, "true");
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
	 * Checks existence over GetData and selects only the key column, because only whether a row
	 * exists is used.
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
				ps = connection.prepareStatement("SELECT `player_uuid` FROM `" + pd.getConfigHandler().getString("database.mysql.TablesNames.expTableName") + "` WHERE `player_uuid` = ? LIMIT 1");
				ps.setString(1, p.getUniqueId().toString());
			} else {
				ps = connection.prepareStatement("SELECT `player_name` FROM `" + pd.getConfigHandler().getString("database.mysql.TablesNames.expTableName") + "` WHERE `player_name` = ? LIMIT 1");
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
