/*
 * Stores each player's inventory and armor contents as text, together with a sync flag and a
 * last-seen time, as one row in a SQL table. Rows are keyed by UUID when PD.UUIDsupport is set and
 * by name otherwise. The name-based methods (hasAccount(String), deleteData, getData(String),
 * setInventory and setArmor) always match player_name. Reads and saves for an online player go
 * through hasAccount(Player) and then createAccount, so a row exists before getData or setData
 * touches it; the name-based path never creates rows. Each method takes a connection by purpose
 * from the MySQL setup, reads the table name from config on every call, and turns SQL errors into
 * false or null.
 */
package net.ralmeza.data.bridge.storage.handlers;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import net.ralmeza.data.bridge.PD;
import net.ralmeza.data.bridge.objects.DatabaseInventoryData;
import net.ralmeza.data.bridge.storage.MysqlSetup.DatabaseConnections;

import org.bukkit.entity.Player;

/**
 * Reads and writes one row per player in the inventory table named by the config key
 * database.mysql.TablesNames.inventoryTableName. Inventory and armor are base64 text, or "none".
 */
public class InventoryStorageHandler {
	
	/**
	 * Plugin instance giving access to the connection source and the config that names the table.
	 */
	private PD pd;
	
	public InventoryStorageHandler(PD pd) {
		this.pd = pd;
	}
	
	/**
	 * Matches by player_name regardless of UUID support. Returns false when no row exists, when
	 * the lookup fails, or when the DELETE throws.
	 */
	public boolean deleteData(String playerName) {
		if (this.hasAccount(playerName)) {
			PreparedStatement ps = null;
			Connection connection = pd.getMysqlSetup().getConnection(DatabaseConnections.Other);
			try {
				ps = connection.prepareStatement("DELETE FROM `" + pd.getConfigHandler().getString("database.mysql.TablesNames.inventoryTableName") + "` WHERE `player_name` =?");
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
	 * Name-only existence check on the Other connection, serving deleteData. A null connection or
	 * an SQL error means no account.
	 */
	public boolean hasAccount(String playerName) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		Connection connection = pd.getMysqlSetup().getConnection(DatabaseConnections.Other);
		if (connection == null) {
			return false;
		}
		try {
			ps = connection.prepareStatement("SELECT `player_name` FROM `" + pd.getConfigHandler().getString("database.mysql.TablesNames.inventoryTableName") + "` WHERE `player_name` = ? LIMIT 1");
			ps.setString(1, playerName);
			rs = ps.executeQuery();
			// At most one row comes back because of LIMIT 1, and the first one returns true, so
			// the loop never repeats.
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
	public DatabaseInventoryData getData(Player p) {
		// If createAccount fails, the select below finds nothing and null is returned.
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
			// The key column follows the UUID flag, the same way as in setData and
			// hasAccount(Player).
			if (PD.UUIDsupport == true) {
				ps = connection.prepareStatement("SELECT * FROM `" + pd.getConfigHandler().getString("database.mysql.TablesNames.inventoryTableName") + "` WHERE `player_uuid` = ? LIMIT 1");
				ps.setString(1, p.getUniqueId().toString());
			} else {
				ps = connection.prepareStatement("SELECT * FROM `" + pd.getConfigHandler().getString("database.mysql.TablesNames.inventoryTableName") + "` WHERE `player_name` = ? LIMIT 1");
				ps.setString(1, p.getName());
			}
			rs = ps.executeQuery();
			while (rs.next() != false) {
				// Text columns are handed over as stored, so a newly created row yields "none" for
				// both inventory and armor and "true" for sync_complete.
				return new DatabaseInventoryData(rs.getString("inventory"), rs.getString("armor"), rs.getString("sync_complete"));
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
	 * Reads by name for offline players (commands); never creates a row. Null when none exists.
	 */
	public DatabaseInventoryData getData(String playerName) {
		// Uses the Other connection and player_name, so under UUID support it finds the row
		// carrying the name last written by setData.
		PreparedStatement ps = null;
		ResultSet rs = null;
		Connection connection = pd.getMysqlSetup().getConnection(DatabaseConnections.Other);
		if (connection == null) {
			return null;
		}
		try {
			ps = connection.prepareStatement("SELECT * FROM `" + pd.getConfigHandler().getString("database.mysql.TablesNames.inventoryTableName") + "` WHERE `player_name` = ? LIMIT 1");
			ps.setString(1, playerName);
			rs = ps.executeQuery();
			while (rs.next() != false) {
				return new DatabaseInventoryData(rs.getString("inventory"), rs.getString("armor"), rs.getString("sync_complete"));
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
	 * Changes only sync_complete and last_seen. Returns true once the UPDATE runs, even when no
	 * row matched.
	 */
	public boolean setSyncStatus(Player p, String status) {
		PreparedStatement ps = null;
		Connection connection = pd.getMysqlSetup().getConnection(DatabaseConnections.SendData);
		if (connection == null) {
			return false;
		}
		try {
			if (PD.UUIDsupport == true) {
				ps = connection.prepareStatement("UPDATE `" + pd.getConfigHandler().getString("database.mysql.TablesNames.inventoryTableName") + "` " + "SET `sync_complete` = ?" + ", `last_seen` = ?" + " WHERE `player_uuid` = ?");
				ps.setString(1, status);
				// last_seen is System.currentTimeMillis() written as a decimal string.
				ps.setString(2, String.valueOf(System.currentTimeMillis()));
				ps.setString(3, p.getUniqueId().toString());
			} else {
				ps = connection.prepareStatement("UPDATE `" + pd.getConfigHandler().getString("database.mysql.TablesNames.inventoryTableName") + "` " + "SET `sync_complete` = ?" + ", `last_seen` = ?" + " WHERE `player_name` = ?");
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
	public boolean setData(Player p, String inventory, String armor, String status) {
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
				// Because player_name is the leading parameter in the UUID branch, each later
				// index is one above its counterpart in the name branch (inventory is 2 here and 1
				// there). Edit both branches together.
				ps = connection.prepareStatement("UPDATE `" + pd.getConfigHandler().getString("database.mysql.TablesNames.inventoryTableName") + "` " + "SET `player_name` = ?" + ", `inventory` = ?" + ", `armor` = ?" + ", `sync_complete` = ?" + ", `last_seen` = ?" + " WHERE `player_uuid` = ?");
				ps.setString(1, p.getName());
				ps.setString(2, inventory);
				ps.setString(3, armor);
				ps.setString(4, status);
				ps.setString(5, String.valueOf(System.currentTimeMillis()));
				ps.setString(6, p.getUniqueId().toString());
			} else {
				// In name mode the name is the key and is left as it is; only contents, flag and
				// timestamp are written.
				ps = connection.prepareStatement("UPDATE `" + pd.getConfigHandler().getString("database.mysql.TablesNames.inventoryTableName") + "` " + "SET `inventory` = ?" + ", `armor` = ?" + ", `sync_complete` = ?" + ", `last_seen` = ?" + " WHERE `player_name` = ?");
				ps.setString(1, inventory);
				ps.setString(2, armor);
				ps.setString(3, status);
				ps.setString(4, String.valueOf(System.currentTimeMillis()));
				ps.setString(5, p.getName());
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
	
	//Write an offline player's inventory (edited through the inv command)
	public boolean setInventory(String playerName, String inventory) {
		return setColumn(playerName, "inventory", inventory);
	}
	
	//Write an offline player's armor (edited through the armor command)
	public boolean setArmor(String playerName, String armor) {
		return setColumn(playerName, "armor", armor);
	}
	
	/**
	 * Shared by setInventory and setArmor. It updates one column on the row with the given
	 * player_name and leaves sync_complete and last_seen unchanged. The column name is joined into
	 * the SQL text, while the value and the name are bound. Returns true once the UPDATE runs,
	 * even if no row has that name.
	 */
	private boolean setColumn(String playerName, String column, String value) {
		PreparedStatement ps = null;
		Connection connection = pd.getMysqlSetup().getConnection(DatabaseConnections.Other);
		if (connection == null) {
			return false;
		}
		try {
			ps = connection.prepareStatement("UPDATE `" + pd.getConfigHandler().getString("database.mysql.TablesNames.inventoryTableName") + "` " + "SET `" + column + "` = ?" + " WHERE `player_name` = ?");
			ps.setString(1, value);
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
	 * Inserts "none" for inventory and armor and "true" for sync_complete without checking for a
	 * duplicate, so callers run hasAccount first.
	 */
	public boolean createAccount(Player p) {
		PreparedStatement ps = null;
		Connection connection = pd.getMysqlSetup().getConnection(DatabaseConnections.SendData);
		if (connection == null) {
			return false;
		}
		try {
			if (PD.UUIDsupport == true) {
				ps = connection.prepareStatement("INSERT INTO `" + pd.getConfigHandler().getString("database.mysql.TablesNames.inventoryTableName") + "`(`player_uuid`, `player_name`, `inventory`, `armor`, `last_seen`, `sync_complete`) " + "VALUES(?, ?, ?, ?, ?, ?)");
				ps.setString(1, p.getUniqueId().toString());
				ps.setString(2, p.getName());
				ps.setString(3, "none");
				ps.setString(4, "none");
				ps.setString(5, String.valueOf(System.currentTimeMillis()));
				ps.setString(6, "true");
			} else {
				ps = connection.prepareStatement("INSERT INTO `" + pd.getConfigHandler().getString("database.mysql.TablesNames.inventoryTableName") + "`(`player_name`, `inventory`, `armor`, `last_seen`, `sync_complete`) " + "VALUES(?, ?, ?, ?, ?)");
				ps.setString(1, p.getName());
				ps.setString(2, "none");
				ps.setString(3, "none");
				ps.setString(4, String.valueOf(System.currentTimeMillis()));
				ps.setString(5, "true");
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
	 * Checks for a row on the GetData connection using the UUID-or-name key. A missing connection
	 * or an SQL error counts as absent, which leads getData and setData to attempt an insert.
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
				ps = connection.prepareStatement("SELECT `player_uuid` FROM `" + pd.getConfigHandler().getString("database.mysql.TablesNames.inventoryTableName") + "` WHERE `player_uuid` = ? LIMIT 1");
				ps.setString(1, p.getUniqueId().toString());
			} else {
				ps = connection.prepareStatement("SELECT `player_name` FROM `" + pd.getConfigHandler().getString("database.mysql.TablesNames.inventoryTableName") + "` WHERE `player_name` = ? LIMIT 1");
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
