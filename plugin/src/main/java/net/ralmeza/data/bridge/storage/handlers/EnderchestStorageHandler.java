/*
 * Reads and writes each player's enderchest row. Online players are matched by UUID when
 * PD.UUIDsupport is true and by name otherwise, while the String overloads always match on
 * player_name. getData(Player) and setData create the row first when hasAccount(Player) finds
 * none. Each method takes its connection from MysqlSetup by role and closes its statement and
 * result set in finally. SQL errors end in a false or null result.
 */
package net.ralmeza.data.bridge.storage.handlers;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import net.ralmeza.data.bridge.PD;
import net.ralmeza.data.bridge.objects.DatabaseEnderchestData;
import net.ralmeza.data.bridge.storage.MysqlSetup.DatabaseConnections;

import org.bukkit.entity.Player;

/**
 * Reads and writes one row per player in the enderchest table whose name comes from config key
 * database.mysql.TablesNames.enderchestTableName. The chest is stored as Base64 text, or "none".
 */
public class EnderchestStorageHandler {
	
	private PD pd;
	
	public EnderchestStorageHandler(PD pd) {
		this.pd = pd;
	}
	
	/**
	 * Matches on player_name even under UUID support. Returns false when hasAccount(String) finds
	 * no row or the delete throws. Every row with that name is removed, not only one.
	 */
	public boolean deleteData(String playerName) {
		// Deletes only when a row with this name is found.
		if (this.hasAccount(playerName)) {
			PreparedStatement ps = null;
			Connection connection = pd.getMysqlSetup().getConnection(DatabaseConnections.Other);
			try {
				ps = connection.prepareStatement("DELETE FROM `" + pd.getConfigHandler().getString("database.mysql.TablesNames.enderchestTableName") + "` WHERE `player_name` =?");
				ps.setString(1, String.valueOf(playerName));
				ps.executeUpdate();
				// The close in finally then has no further effect, since closing an already closed
				// JDBC statement does nothing.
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
	 * Name lookup over the Other connection. A false result covers three cases that callers cannot
	 * tell apart: no row, no connection, or an SQL error.
	 */
	public boolean hasAccount(String playerName) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		Connection connection = pd.getMysqlSetup().getConnection(DatabaseConnections.Other);
		if (connection == null) {
			return false;
		}
		try {
			ps = connection.prepareStatement("SELECT `player_name` FROM `" + pd.getConfigHandler().getString("database.mysql.TablesNames.enderchestTableName") + "` WHERE `player_name` = ? LIMIT 1");
			ps.setString(1, playerName);
			rs = ps.executeQuery();
			// The loop acts as an if. The first row found returns true at once.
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
	 * SQL error.
	 */
	public DatabaseEnderchestData getData(Player p) {
		// hasAccount(Player) reads over GetData while createAccount writes over SendData. A fresh
		// row holds "none" with status "true", so a first-time player reads as already synced.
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
			// The lookup key has to match the one used by createAccount and setData under the same
			// PD.UUIDsupport setting.
			if (PD.UUIDsupport == true) {
				ps = connection.prepareStatement("SELECT * FROM `" + pd.getConfigHandler().getString("database.mysql.TablesNames.enderchestTableName") + "` WHERE `player_uuid` = ? LIMIT 1");
				ps.setString(1, p.getUniqueId().toString());
			} else {
				ps = connection.prepareStatement("SELECT * FROM `" + pd.getConfigHandler().getString("database.mysql.TablesNames.enderchestTableName") + "` WHERE `player_name` = ? LIMIT 1");
				ps.setString(1, p.getName());
			}
			rs = ps.executeQuery();
			while (rs.next() != false) {
				// The enderchest text is passed on exactly as stored, including "none", along with
				// the sync_complete status string.
				return new DatabaseEnderchestData(rs.getString("enderchest"), rs.getString("sync_complete"));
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
		// Reached when the query finds no row, for instance when createAccount failed just before.
		return null;
	}
	
	/**
	 * Looks up by player name (offline players). Returns null when there is no row.
	 */
	public DatabaseEnderchestData getData(String playerName) {
		// Unlike getData(Player), this never creates a row and uses the Other connection.
		PreparedStatement ps = null;
		ResultSet rs = null;
		Connection connection = pd.getMysqlSetup().getConnection(DatabaseConnections.Other);
		if (connection == null) {
			return null;
		}
		try {
			ps = connection.prepareStatement("SELECT * FROM `" + pd.getConfigHandler().getString("database.mysql.TablesNames.enderchestTableName") + "` WHERE `player_name` = ? LIMIT 1");
			ps.setString(1, playerName);
			rs = ps.executeQuery();
			while (rs.next() != false) {
				return new DatabaseEnderchestData(rs.getString("enderchest"), rs.getString("sync_complete"));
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
	 * Updates only sync_complete and last_seen and leaves the chest alone. last_seen becomes the
	 * current epoch milliseconds as text, the value DatabaseMaintenance compares against its
	 * cutoff. Returns true whenever the statement runs, whether or not a row matched.
	 */
	public boolean setSyncStatus(Player p, String status) {
		PreparedStatement ps = null;
		Connection connection = pd.getMysqlSetup().getConnection(DatabaseConnections.SendData);
		if (connection == null) {
			return false;
		}
		try {
			if (PD.UUIDsupport == true) {
				// The three parameters are, in order, status, timestamp and the key.
				ps = connection.prepareStatement("UPDATE `" + pd.getConfigHandler().getString("database.mysql.TablesNames.enderchestTableName") + "` " + "SET `sync_complete` = ?" + ", `last_seen` = ?" + " WHERE `player_uuid` = ?");
				ps.setString(1, status);
				ps.setString(2, String.valueOf(System.currentTimeMillis()));
				ps.setString(3, p.getUniqueId().toString());
			} else {
				ps = connection.prepareStatement("UPDATE `" + pd.getConfigHandler().getString("database.mysql.TablesNames.enderchestTableName") + "` " + "SET `sync_complete` = ?" + ", `last_seen` = ?" + " WHERE `player_name` = ?");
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
	public boolean setData(Player p, String enderchest, String status) {
		// Ensures a row exists before the UPDATE; without a row, the UPDATE would change nothing.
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
				// Under UUID support player_name is written too. This keeps name-based lookups
				// such as deleteData, getData(String) and setEnderchest pointed at the player's
				// current name.
				ps = connection.prepareStatement("UPDATE `" + pd.getConfigHandler().getString("database.mysql.TablesNames.enderchestTableName") + "` " + "SET `player_name` = ?" + ", `enderchest` = ?" + ", `sync_complete` = ?" + ", `last_seen` = ?" + " WHERE `player_uuid` = ?");
				ps.setString(1, p.getName());
				ps.setString(2, enderchest);
				ps.setString(3, status);
				ps.setString(4, String.valueOf(System.currentTimeMillis()));
				ps.setString(5, p.getUniqueId().toString());
			} else {
				// Without UUID support the name is the key, so it appears only in the WHERE
				// clause, as parameter 4.
				ps = connection.prepareStatement("UPDATE `" + pd.getConfigHandler().getString("database.mysql.TablesNames.enderchestTableName") + "` " + "SET `enderchest` = ?" + ", `sync_complete` = ?" + ", `last_seen` = ?" + " WHERE `player_name` = ?");
				ps.setString(1, enderchest);
				ps.setString(2, status);
				ps.setString(3, String.valueOf(System.currentTimeMillis()));
				ps.setString(4, p.getName());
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
	 * Writes only the chest of an existing row, by player name (offline edits); sync status and
	 * last_seen stay as they are.
	 */
	public boolean setEnderchest(String playerName, String enderchest) {
		PreparedStatement ps = null;
		Connection connection = pd.getMysqlSetup().getConnection(DatabaseConnections.SendData);
		if (connection == null) {
			return false;
		}
		try {
			// Creates no row. If the name does not match, nothing changes and the method still
			// returns true.
			ps = connection.prepareStatement("UPDATE `" + pd.getConfigHandler().getString("database.mysql.TablesNames.enderchestTableName") + "` " + "SET `enderchest` = ?" + " WHERE `player_name` = ?");
			ps.setString(1, enderchest);
			ps.setString(2, playerName);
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
	 * Does not look for an existing row itself. The callers in this class call it only after
	 * hasAccount(Player) returns false.
	 */
	public boolean createAccount(Player p) {
		PreparedStatement ps = null;
		Connection connection = pd.getMysqlSetup().getConnection(DatabaseConnections.SendData);
		if (connection == null) {
			return false;
		}
		try {
			// A new row holds "none" (no chest) and starts as "true", meaning synced.
			if (PD.UUIDsupport == true) {
				// The row starts with the current time as last_seen, so a new player is not
				// removed by maintenance right away.
				ps = connection.prepareStatement("INSERT INTO `" + pd.getConfigHandler().getString("database.mysql.TablesNames.enderchestTableName") + "`(`player_uuid`, `player_name`, `enderchest`, `last_seen`, `sync_complete`) " + "VALUES(?, ?, ?, ?, ?)");
				ps.setString(1, p.getUniqueId().toString());
				ps.setString(2, p.getName());
				ps.setString(3, "none");
				ps.setString(4, String.valueOf(System.currentTimeMillis()));
				ps.setString(5, "true");
			} else {
				// Without UUID support player_uuid is left out of the insert and stays NULL.
				ps = connection.prepareStatement("INSERT INTO `" + pd.getConfigHandler().getString("database.mysql.TablesNames.enderchestTableName") + "`(`player_name`, `enderchest`, `last_seen`, `sync_complete`) " + "VALUES(?, ?, ?, ?)");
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
	 * Checks existence over GetData, unlike hasAccount(String), and selects only the key column
	 * because only the presence of a row matters.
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
				ps = connection.prepareStatement("SELECT `player_uuid` FROM `" + pd.getConfigHandler().getString("database.mysql.TablesNames.enderchestTableName") + "` WHERE `player_uuid` = ? LIMIT 1");
				ps.setString(1, p.getUniqueId().toString());
			} else {
				ps = connection.prepareStatement("SELECT `player_name` FROM `" + pd.getConfigHandler().getString("database.mysql.TablesNames.enderchestTableName") + "` WHERE `player_name` = ? LIMIT 1");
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
