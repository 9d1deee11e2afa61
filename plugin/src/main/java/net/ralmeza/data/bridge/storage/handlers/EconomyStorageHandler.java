/*
 * Reads and writes one player's row in a MySQL economy table whose name is read from the config
 * key database.mysql.TablesNames.economyTableName. Each public method gets a connection from the
 * plugin's MySQL setup for one DatabaseConnections kind (SendData, GetData or Other), runs a
 * single prepared statement, and closes the statement and any result set in a finally block.
 * Overloads taking a String or UUID filter directly on player_name or player_uuid, while
 * Player-based methods choose the key column from the static PD.UUIDsupport flag. getData and
 * setData call hasAccount(Player) and then createAccount first, so a row exists before they read
 * or update it. SQL errors are logged through PD.log and become a false or null result instead of
 * propagating.
 */
package net.ralmeza.data.bridge.storage.handlers;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.UUID;

import net.ralmeza.data.bridge.PD;
import net.ralmeza.data.bridge.objects.DatabaseEconomyData;
import net.ralmeza.data.bridge.storage.MysqlSetup.DatabaseConnections;

import org.bukkit.entity.Player;

public class EconomyStorageHandler {
	
	/**
	 * Plugin object that supplies the MySQL connections, the config handler holding the table
	 * name, and the shared logger; set once by the constructor and read by every method.
	 */
	private PD pd;
	
	public EconomyStorageHandler(PD pd) {
		this.pd = pd;
	}
	
	//Set the balance of a player (only if the player already has an account)
	public boolean setBalance(String playerName, Double amount) {
		PreparedStatement ps = null;
		Connection c = pd.getMysqlSetup().getConnection(DatabaseConnections.SendData);
		if (c != null) {
			try {
				// The table name is fetched from config on each call and concatenated between
				// backticks into the SQL text; only the value and the player name are bound as
				// parameters.
				final String UPDATE_DATA = "UPDATE `" + pd.getConfigHandler().getString("database.mysql.TablesNames.economyTableName") + "` " + "SET `money` = ?" + " WHERE `player_name` = ?";
				ps = c.prepareStatement(UPDATE_DATA);
				ps.setDouble(1, amount);
				ps.setString(2, playerName);
				// The affected-row count from executeUpdate is discarded, so true means the
				// statement ran without an SQLException; when no row has this name, nothing
				// changes and true is still returned.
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
		}
		// Reached when the SendData connection is null or the update threw.
		return false;
	}
	
	//Set the balance of a player (only if the player already has an account)
	public boolean setBalance(UUID uuid, Double amount) {
		PreparedStatement ps = null;
		Connection c = pd.getMysqlSetup().getConnection(DatabaseConnections.SendData);
		if (c != null) {
			try {
				final String UPDATE_DATA = "UPDATE `" + pd.getConfigHandler().getString("database.mysql.TablesNames.economyTableName") + "` " + "SET `money` = ?" + " WHERE `player_uuid` = ?";
				ps = c.prepareStatement(UPDATE_DATA);
				ps.setDouble(1, amount);
				// The UUID is matched as its canonical string form (hyphenated, 36 characters),
				// which is also how createAccount stores it.
				ps.setString(2, uuid.toString());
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
		}
		return false;
	}

	//Delete all data of econ database table for a player
	public boolean deleteData(String playerName) {
		// The existence check is a separate query through hasAccount(String), so a missing row
		// returns false without running the DELETE.
		if (!hasAccount(playerName)) return false;
		PreparedStatement ps = null;
		Connection c = pd.getMysqlSetup().getConnection(DatabaseConnections.Other);
		try {
			final String DELETE_DATA = "DELETE FROM `" + pd.getConfigHandler().getString("database.mysql.TablesNames.economyTableName") + "` WHERE `player_name` =?";
			ps = c.prepareStatement(DELETE_DATA);
			ps.setString(1, String.valueOf(playerName));
			ps.executeUpdate();
			ps.close();
			return true;
		} catch (Exception ex) {
			// This method catches any Exception rather than only SQLException, and prints the
			// stack trace without writing to PD.log.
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

	//Get the sync status of a player
	public String getSyncStatus(UUID uuid) {
		PreparedStatement ps = null;
	    ResultSet rs = null;
	    Connection c = pd.getMysqlSetup().getConnection(DatabaseConnections.Other);
	    try {
	    	// sync_complete comes back as the stored string; createAccount writes "true", and any
	    	// other value comes from whatever callers pass to setSyncStatus or setData.
	    	final String SYNC = "SELECT `sync_complete` FROM `" + pd.getConfigHandler().getString("database.mysql.TablesNames.economyTableName") + "` WHERE `player_uuid` = ? LIMIT 1";
	        ps = c.prepareStatement(SYNC);
	        ps.setString(1, uuid.toString());
	        rs = ps.executeQuery();
	        if (rs.next()) {
	        	return rs.getString("sync_complete");
	        }
	    } catch (SQLException ex) {
	        PD.log.warning("Error: " + ex.getMessage());
	    } finally {
	        try {
	            if (rs != null)
	                rs.close();
	            if (ps != null)
	                ps.close();
	        } catch (Exception ex) {
	        	ex.printStackTrace();
	        }
	    }
	    // Null covers both "no row for this UUID" and "query failed", so callers cannot tell the
	    // two apart from the result.
	    return null;
	}
	
	//Get the sync status of a player
	public String getSyncStatus(String playerName) {
		PreparedStatement ps = null;
	    ResultSet rs = null;
	    Connection c = pd.getMysqlSetup().getConnection(DatabaseConnections.Other);
	    try {
	    	// LIMIT 1 with no ORDER BY means that if several rows share a name, the database
	    	// decides which row's status is returned.
	    	final String SYNC = "SELECT `sync_complete` FROM `" + pd.getConfigHandler().getString("database.mysql.TablesNames.economyTableName") + "` WHERE `player_name` = ? LIMIT 1";
	        ps = c.prepareStatement(SYNC);
	        ps.setString(1, playerName);
	        rs = ps.executeQuery();
	        if (rs.next()) {
	        	return rs.getString("sync_complete");
	        }
	    } catch (SQLException ex) {
	        PD.log.warning("Error: " + ex.getMessage());
	    } finally {
	        try {
	            if (rs != null)
	                rs.close();
	            if (ps != null)
	                ps.close();
	        } catch (Exception ex) {
	        	ex.printStackTrace();
	        }
	    }
	    return null;
	}

	//Get the balance of a player
	public Double getBalance(String playerName) {
		PreparedStatement ps = null;
	    ResultSet rs = null;
	    Connection c = pd.getMysqlSetup().getConnection(DatabaseConnections.Other);
	    try {
	    	final String GET = "SELECT `money` FROM `" + pd.getConfigHandler().getString("database.mysql.TablesNames.economyTableName") + "` WHERE `player_name` = ? LIMIT 1";
	        ps = c.prepareStatement(GET);
	        ps.setString(1, playerName);
	        rs = ps.executeQuery();
	        // ResultSet.getDouble returns 0.0 for an SQL NULL, so a row with a NULL money column
	        // reads as 0.0, and null is returned only when no row matched or the query failed.
	        if (rs.next()) return rs.getDouble("money");
	    } catch (SQLException ex) {
	        PD.log.warning("Error: " + ex.getMessage());
	    } finally {
	        try {
	            if (rs != null)
	                rs.close();
	            if (ps != null)
	                ps.close();
	        } catch (Exception ex) {
	        	ex.printStackTrace();
	        }
	    }
	    return null;
	}
	
	//Get the balance of a player
	public Double getBalance(UUID uuid) {
		PreparedStatement ps = null;
	    ResultSet rs = null;
	    Connection c = pd.getMysqlSetup().getConnection(DatabaseConnections.Other);
	    try {
	    	final String GET = "SELECT `money` FROM `" + pd.getConfigHandler().getString("database.mysql.TablesNames.economyTableName") + "` WHERE `player_uuid` = ? LIMIT 1";
	        ps = c.prepareStatement(GET);
	        ps.setString(1, uuid.toString());
	        rs = ps.executeQuery();
	        // Same lookup as the name overload but keyed on player_uuid; NULL money also reads as
	        // 0.0 here.
	        if (rs.next()) return rs.getDouble("money");
	    } catch (SQLException ex) {
	    	PD.log.warning("Error: " + ex.getMessage());
	    } finally {
	        try {
	            if (rs != null)
	                rs.close();
	            if (ps != null)
	                ps.close();
	        } catch (Exception ex) {
	        	ex.printStackTrace();
	        }
	    }
	    return null;
	}

	//Check if a player with specific name has a account on the database
	public boolean hasAccount(String playerName) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		Connection c = pd.getMysqlSetup().getConnection(DatabaseConnections.Other);
		if (c != null) {
			try {
				// Only the key column is selected because presence of any row is all that decides
				// the result.
				final String IS_SERVER_DATA = "SELECT `player_name` FROM `" + pd.getConfigHandler().getString("database.mysql.TablesNames.economyTableName") + "` WHERE `player_name` = ? LIMIT 1";
				ps = c.prepareStatement(IS_SERVER_DATA);
				ps.setString(1, playerName);
				rs = ps.executeQuery();
				if (rs.next()) {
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
		}
		return false;
	}
	
	//Get economy data from database
	public DatabaseEconomyData getData(Player p) {
		// createAccount's return value is ignored; if the insert fails, the SELECT below finds no
		// row and the method returns null.
		if (!hasAccount(p)) {
			createAccount(p);
		}
		PreparedStatement ps = null;
		ResultSet rs = null;
		Connection c = pd.getMysqlSetup().getConnection(DatabaseConnections.GetData);
		if (c != null) {
			try {
				String IS_SERVER_DATA;
				// The key column must match the one createAccount used for the insert; both read
				// the same PD.UUIDsupport flag, so toggling it between insert and lookup would
				// look up a different column.
				if (PD.UUIDsupport) {
					IS_SERVER_DATA = "SELECT * FROM `" + pd.getConfigHandler().getString("database.mysql.TablesNames.economyTableName") + "` WHERE `player_uuid` = ? LIMIT 1";
					ps = c.prepareStatement(IS_SERVER_DATA);
					ps.setString(1, p.getUniqueId().toString());
				} else {
					IS_SERVER_DATA = "SELECT * FROM `" + pd.getConfigHandler().getString("database.mysql.TablesNames.economyTableName") + "` WHERE `player_name` = ? LIMIT 1";
					ps = c.prepareStatement(IS_SERVER_DATA);
					ps.setString(1, p.getName());
				}
				rs = ps.executeQuery();
				// Columns are passed to DatabaseEconomyData in the order money, offline_money,
				// sync_complete, last_seen; a NULL in either money column becomes 0.0 through
				// getDouble.
				if (rs.next()) return new DatabaseEconomyData(rs.getDouble("money"), rs.getDouble("offline_money"), rs.getString("sync_complete"), rs.getString("last_seen"));
			} catch (SQLException ex) {
				PD.log.warning("Error: " + ex.getMessage());
				ex.printStackTrace();
			} finally {
				try {
					if (rs != null)
						rs.close();
					if (ps != null)
						ps.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		return null;
	}
	
	//Set sync status and last seen time of a player
	public boolean setSyncStatus(Player p, String status) {
		PreparedStatement ps = null;
		Connection c = pd.getMysqlSetup().getConnection(DatabaseConnections.SendData);
		if (c != null) {
			try {
				// No account is created here, so for a player with no row the UPDATE changes
				// nothing and true is still returned.
				String UPDATE_DATA = null;
				if (PD.UUIDsupport) {
					UPDATE_DATA = "UPDATE `" + pd.getConfigHandler().getString("database.mysql.TablesNames.economyTableName") + "` " + "SET `sync_complete` = ?" + ", `last_seen` = ?" + " WHERE `player_uuid` = ?";
					ps = c.prepareStatement(UPDATE_DATA);
					ps.setString(1, status);
					// last_seen is stored as a string holding the decimal digits of
					// System.currentTimeMillis(), not as a numeric or date column value.
					ps.setString(2, String.valueOf(System.currentTimeMillis()));
					ps.setString(3, p.getUniqueId().toString());
				} else {
					UPDATE_DATA = "UPDATE `" + pd.getConfigHandler().getString("database.mysql.TablesNames.economyTableName") + "` " + "SET `sync_complete` = ?" + ", `last_seen` = ?" + " WHERE `player_name` = ?";
					ps = c.prepareStatement(UPDATE_DATA);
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
					if (ps != null)
						ps.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		return false;
	}
	
	//Set the balance, sync status and last seen time of a player
	public boolean setData(Player p, Double money, String syncComplete) {
		// Unlike setSyncStatus, this ensures a row exists first so the UPDATE below has something
		// to change.
		if (!hasAccount(p)) {
			createAccount(p);
		}
		PreparedStatement ps = null;
		Connection c = pd.getMysqlSetup().getConnection(DatabaseConnections.SendData);
		if (c != null) {
			try {
				String UPDATE_DATA;
				if (PD.UUIDsupport) {
					// In the UUID branch player_name is also rewritten, so a row found by UUID
					// takes the player's current name; the name branch cannot do this because the
					// name is its key.
					UPDATE_DATA = "UPDATE `" + pd.getConfigHandler().getString("database.mysql.TablesNames.economyTableName") + "` " + "SET `player_name` = ?" + ", `money` = ?" + ", `sync_complete` = ?" + ", `last_seen` = ?" + " WHERE `player_uuid` = ?";
					ps = c.prepareStatement(UPDATE_DATA);
					ps.setString(1, p.getName());
					ps.setDouble(2, money);
					ps.setString(3, syncComplete);
					ps.setString(4, String.valueOf(System.currentTimeMillis()));
					ps.setString(5, p.getUniqueId().toString());
				} else {
					// Four parameters here against five in the UUID branch, so the indexes shift
					// by one.
					UPDATE_DATA = "UPDATE `" + pd.getConfigHandler().getString("database.mysql.TablesNames.economyTableName") + "` " + "SET `money` = ?" + ", `sync_complete` = ?" + ", `last_seen` = ?" + " WHERE `player_name` = ?";
					ps = c.prepareStatement(UPDATE_DATA);
					ps.setDouble(1, money);
					ps.setString(2, syncComplete);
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
					if (ps != null)
						ps.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		return false;
	}
	
	//Set the offline balance of a player (only if the player already has an account)
	public boolean setOfflineMoney(UUID uuid, Double amount) {
		PreparedStatement ps = null;
		// This overload uses the Other connection, while the name overload below uses SendData.
		Connection c = pd.getMysqlSetup().getConnection(DatabaseConnections.Other);
		if (c != null) {
			try {
				// Overwrites offline_money with the given amount; to add to the stored value
				// instead, use addOfflineMoney.
				final String UPDATE_DATA = "UPDATE `" + pd.getConfigHandler().getString("database.mysql.TablesNames.economyTableName") + "` " + "SET `offline_money` = ?" + " WHERE `player_uuid` = ?";
				ps = c.prepareStatement(UPDATE_DATA);
				ps.setDouble(1, amount);
				ps.setString(2, uuid.toString());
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
		}
		return false;
	}
	
	//Set the offline balance of a player (only if the player already has an account)
	public boolean setOfflineMoney(String playerName, Double amount) {
		PreparedStatement ps = null;
		// Same absolute overwrite as the UUID overload, keyed on player_name.
		Connection c = pd.getMysqlSetup().getConnection(DatabaseConnections.SendData);
		if (c != null) {
			try {
				final String UPDATE_DATA = "UPDATE `" + pd.getConfigHandler().getString("database.mysql.TablesNames.economyTableName") + "` " + "SET `offline_money` = ?" + " WHERE `player_name` = ?";
				ps = c.prepareStatement(UPDATE_DATA);
				ps.setDouble(1, amount);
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
		}
		return false;
	}

	//Add to the offline balance of a player in one statement, so trades made at the same time all count (only if the player already has an account)
	public boolean addOfflineMoney(UUID uuid, Double amount) {
		PreparedStatement ps = null;
		Connection c = pd.getMysqlSetup().getConnection(DatabaseConnections.Other);
		if (c != null) {
			try {
				// The sum is computed by MySQL inside one UPDATE, so two calls adding 5 and 10 to
				// a stored 20 end at 35; a getOfflineBalance followed by setOfflineMoney could
				// have both calls read 20 and leave 25 or 30. createAccount starts the column at
				// 0.0, and in SQL a NULL column plus a number stays NULL.
				final String UPDATE_DATA = "UPDATE `" + pd.getConfigHandler().getString("database.mysql.TablesNames.economyTableName") + "` " + "SET `offline_money` = `offline_money` + ?" + " WHERE `player_uuid` = ?";
				ps = c.prepareStatement(UPDATE_DATA);
				// A negative amount subtracts, e.g. -5.0 turns a stored 20.0 into 15.0; no lower
				// bound is checked here.
				ps.setDouble(1, amount);
				ps.setString(2, uuid.toString());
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
		}
		return false;
	}
	
	//Add to the offline balance of a player in one statement, so trades made at the same time all count (only if the player already has an account)
	public boolean addOfflineMoney(String playerName, Double amount) {
		PreparedStatement ps = null;
		Connection c = pd.getMysqlSetup().getConnection(DatabaseConnections.SendData);
		if (c != null) {
			try {
				// Name-keyed form of the same single-statement addition, using the SendData
				// connection.
				final String UPDATE_DATA = "UPDATE `" + pd.getConfigHandler().getString("database.mysql.TablesNames.economyTableName") + "` " + "SET `offline_money` = `offline_money` + ?" + " WHERE `player_name` = ?";
				ps = c.prepareStatement(UPDATE_DATA);
				ps.setDouble(1, amount);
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
		}
		return false;
	}

	//Create a account for a player
	public boolean createAccount(Player p) {
		// No existence check is made here; getData and setData call hasAccount(Player) before
		// this, and other callers must do the same to avoid inserting a second row for a player.
		PreparedStatement ps = null;
		Connection c = pd.getMysqlSetup().getConnection(DatabaseConnections.SendData);
		if (c != null) {
			try {
				String INSERT_DATA = null;
				if (PD.UUIDsupport) {
					// The UUID branch stores both the UUID and the name, while the name branch
					// leaves player_uuid out of the column list.
					INSERT_DATA = "INSERT INTO `" + pd.getConfigHandler().getString("database.mysql.TablesNames.economyTableName") + "`" + "(`player_uuid`, `player_name`, `money`, `offline_money`, `last_seen`, `sync_complete`) " + "VALUES(?, ?, ?, ?, ?, ?)";
					ps = c.prepareStatement(INSERT_DATA);
					ps.setString(1, p.getUniqueId().toString());
					ps.setString(2, p.getName());
					// New accounts start with 0.0 in money and offline_money, last_seen set to the
					// current epoch milliseconds as a string, and sync_complete set to "true".
					ps.setDouble(3, 0.0);
					ps.setDouble(4, 0.0);
					ps.setString(5, String.valueOf(System.currentTimeMillis()));
					ps.setString(6, "true");
				} else {
					INSERT_DATA = "INSERT INTO `" + pd.getConfigHandler().getString("database.mysql.TablesNames.economyTableName") + "`" + "(`player_name`, `money`, `offline_money`, `last_seen`, `sync_complete`) " + "VALUES(?, ?, ?, ?, ?)";
					ps = c.prepareStatement(INSERT_DATA);
					ps.setString(1, p.getName());
					ps.setDouble(2, 0.0);
					ps.setDouble(3, 0.0);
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
					if (ps != null)
						ps.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		return false;
	}

	//Check if a UUID/playername has a account on the database
	public boolean hasAccount(Player p) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		// Uses the GetData connection, and keys on the same PD.UUIDsupport choice as createAccount
		// and getData, so the check and the insert agree on which column identifies the player.
		Connection c = pd.getMysqlSetup().getConnection(DatabaseConnections.GetData);
		if (c != null) {
			try {
				String IS_SERVER_DATA;
				if (PD.UUIDsupport) {
					IS_SERVER_DATA = "SELECT `player_uuid` FROM `" + pd.getConfigHandler().getString("database.mysql.TablesNames.economyTableName") + "` WHERE `player_uuid` = ? LIMIT 1";
					ps = c.prepareStatement(IS_SERVER_DATA);
					ps.setString(1, p.getUniqueId().toString());
				} else {
					IS_SERVER_DATA = "SELECT `player_name` FROM `" + pd.getConfigHandler().getString("database.mysql.TablesNames.economyTableName") + "` WHERE `player_name` = ? LIMIT 1";
					ps = c.prepareStatement(IS_SERVER_DATA);
					ps.setString(1, p.getName());
				}
				rs = ps.executeQuery();
				if (rs.next()) {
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
		}
		return false;
	}

	//Check if a UUID has a account on the database
	public boolean hasAccount(UUID uuid) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		Connection c = pd.getMysqlSetup().getConnection(DatabaseConnections.Other);
		// When PD.UUIDsupport is off the query is skipped and false is returned, so with
		// name-keyed storage every UUID reports no account.
		if (c != null && PD.UUIDsupport) {
			try {
				String IS_SERVER_DATA = "SELECT `player_uuid` FROM `" + pd.getConfigHandler().getString("database.mysql.TablesNames.economyTableName") + "` WHERE `player_uuid` = ? LIMIT 1";
				ps = c.prepareStatement(IS_SERVER_DATA);
				ps.setString(1, uuid.toString());
				rs = ps.executeQuery();
				if (rs.next()) {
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
		}
		return false;
	}
	
	//Get the offline balance of a player
	public Double getOfflineBalance(UUID uuid) {
		PreparedStatement ps = null;
	    ResultSet rs = null;
	    Connection c = pd.getMysqlSetup().getConnection(DatabaseConnections.Other);
	    try {
	    	final String GET = "SELECT `offline_money` FROM `" + pd.getConfigHandler().getString("database.mysql.TablesNames.economyTableName") + "` WHERE `player_uuid` = ? LIMIT 1";
	        ps = c.prepareStatement(GET);
	        ps.setString(1, uuid.toString());
	        rs = ps.executeQuery();
	        // As with getBalance, an SQL NULL offline_money reads as 0.0; null is returned only
	        // when no row matched or the query failed.
	        if (rs.next()) return rs.getDouble("offline_money");
	    } catch (SQLException ex) {
	    	PD.log.warning("Error: " + ex.getMessage());
	    } finally {
	        try {
	            if (rs != null)
	                rs.close();
	            if (ps != null)
	                ps.close();
	        } catch (Exception ex) {
	        	ex.printStackTrace();
	        }
	    }
	    return null;
	}
	
	//Get the offline balance of a player
	public Double getOfflineBalance(String playerName) {
		PreparedStatement ps = null;
	    ResultSet rs = null;
	    Connection c = pd.getMysqlSetup().getConnection(DatabaseConnections.Other);
	    try {
	    	final String GET = "SELECT `offline_money` FROM `" + pd.getConfigHandler().getString("database.mysql.TablesNames.economyTableName") + "` WHERE `player_name` = ? LIMIT 1";
	        ps = c.prepareStatement(GET);
	        ps.setString(1, playerName);
	        rs = ps.executeQuery();
	        // LIMIT 1 without ordering; if several rows share this name, the database picks which
	        // offline balance is returned.
	        if (rs.next()) return rs.getDouble("offline_money");
	    } catch (SQLException ex) {
	    	PD.log.warning("Error: " + ex.getMessage());
	    } finally {
	        try {
	            if (rs != null)
	                rs.close();
	            if (ps != null)
	                ps.close();
	        } catch (Exception ex) {
	        	ex.printStackTrace();
	        }
	    }
	    return null;
	}
	
}
