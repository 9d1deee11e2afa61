/*
 * Keeps each player's local Vault balance in step with a balance kept in economy storage, loading
 * it on join and writing it back on save. onJoinFunction decides per player: an account whose sync
 * status is "true" is loaded at once through setPlayerData, any other account is handed to an
 * EconomySyncTask that polls every 10 ticks, and a player with no account is put in sync and saved
 * straight away. setPlayerData runs on the main thread: it backs up and zeroes the local balance,
 * moves it to the stored amount, applies offline money, and restores the backup if anything
 * throws. onDataSaveFunction writes balances back, and during shutdown it uses the balanceMap
 * cache that updateBalanceMap fills. playersInSync is the shared gate that decides which players
 * may be saved and which count as synced.
 */
package net.ralmeza.data.bridge.events.handlers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.ralmeza.data.bridge.PD;
import net.ralmeza.data.bridge.api.events.EconomySyncCompleteEvent;
import net.ralmeza.data.bridge.objects.DatabaseEconomyData;
import net.ralmeza.data.bridge.objects.EconomySyncData;
import net.ralmeza.data.bridge.runnables.EconomySyncTask;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.entity.Player;

public class EconomyDataHandler {
	
	/**
	 * Plugin instance, used for config lookups, scheduling tasks and reaching the economy storage
	 * handler.
	 */
	private PD pd;
	/**
	 * Cached balances, filled only by updateBalanceMap and read only by shutdown saves; entries
	 * are removed only by dataCleanup.
	 */
	private Map<Player, Double> balanceMap = new HashMap<>();
	/**
	 * Offline money applied during the last setPlayerData: positive when it was deposited,
	 * negative when it was withdrawn.
	 */
	private Map<Player, Double> offlineMoney = new HashMap<>();
	/**
	 * Players whose economy data has been loaded or created; onDataSaveFunction ignores non-forced
	 * saves for anyone outside this set.
	 */
	private Set<Player> playersInSync = new HashSet<Player>();
	/**
	 * UUIDs of players whose sync is running; setPlayerData adds one before touching the balance
	 * and removes it on success or failure.
	 */
	private Set<UUID> cmiEventPause = new HashSet<>();
	
	public EconomyDataHandler(PD pd){
		this.pd = pd;
	}
	
	public void removeOfflineMoney(Player player) {
		offlineMoney.remove(player);
	}
	
	/**
	 * The stored Double is unboxed, so calling this for a player with no entry throws
	 * NullPointerException; check hasOfflineMoney first.
	 */
	public double getOfflineMoney(Player player) {
		return offlineMoney.get(player);
	}
	public boolean hasOfflineMoney(Player player) {
		return offlineMoney.containsKey(player);
	}
	
	/**
	 * Hands out the live set rather than a copy, so changes made by callers change this handler's
	 * state.
	 */
	public Set<UUID> cmiPauseList() {
		return cmiEventPause;
	}
	
	/**
	 * Returns null whenever economy sharing or Vault is off, so callers must check for null before
	 * unboxing.
	 */
	public Double getLocalBalance(Player player) {
		if (pd.getConfigHandler().getBoolean("General.enableModules.shareEconomy") == true && PD.vaultEnabled == true) {
			if (PD.UUIDsupport == true) {
				//for new vault formats
				return PD.vault.getBalance(player);
			} else {
				//for old vault formats
				return PD.vault.getBalance(player.getName());
			}
		}
		return null;
	}
	
	/**
	 * Collects the online players of every loaded world, then caches a balance only for those in
	 * playersInSync, so a player whose data has not loaded is never cached.
	 */
	public void updateBalanceMap() {
		List<Player> playerList = new ArrayList<>();
		for (World w : Bukkit.getWorlds()) {
			// Copies each world's player list before the loop below iterates it.
			List<Player> playersTemp = new ArrayList<Player>(w.getPlayers());
			for (Player p : playersTemp) {
				playerList.add(p);
			}
			playersTemp.clear();
		}
		if (!playerList.isEmpty()) {
			for (Player p : playerList) {
				if (playersInSync.contains(p)) {
					if (PD.UUIDsupport == true) {
						balanceMap.put(p, PD.vault.getBalance(p));
					} else {
						balanceMap.put(p, PD.vault.getBalance(p.getName()));
					}
				}
			}
		}
	}
	
	/**
	 * Reports true whenever sharing or Vault is disabled, so callers waiting on a sync never block
	 * when the module is off.
	 */
	public boolean isSyncComplete(Player p) {
		if (pd.getConfigHandler().getBoolean("General.enableModules.shareEconomy") == false) {
			return true;
		}
		if (PD.vaultEnabled == false) {
			return true;
		}
		if (playersInSync.contains(p)) {			
			return true;
		}
		return false;
	}
	
	/**
	 * Clears all three per-player collections; cmiEventPause is not touched here.
	 */
	private void dataCleanup(Player p) {
		playersInSync.remove(p);
		balanceMap.remove(p);
		offlineMoney.remove(p);
	}
	
	/**
	 * The work is queued as a main-thread task, so this method returns before any balance changes;
	 * a sync error is handled inside the task and is not thrown to the caller.
	 */
	public void setPlayerData(final Player player, final DatabaseEconomyData econData, final EconomySyncData syncData, final boolean loginTask, final boolean newPlayer) {
		if (pd.getConfigHandler().getBoolean("General.enableModules.shareEconomy") == false) {
			return;
		}
		if (PD.vaultEnabled == false) {
			return;
		}
		
		Bukkit.getScheduler().runTask(pd, new Runnable() {
			@Override
			public void run() {
			if (pd.getConfigHandler().getBoolean("Debug.EconomySync")) {
				PD.log.info("Economy Debug - Set Data Started - " + player.getName());
			}
			//The sync process
			try {
				// Added before the first balance change and removed at the end of the try or in
				// the catch, so the UUID stays in the set for the whole adjustment.
				cmiEventPause.add(player.getUniqueId());
				
				// Saves the current local balance into syncData as the backup and withdraws all of
				// it, giving the catch block an amount to restore.
				backupAndResetLocalBalance(player, syncData);
				
				// Reads the balance again after the reset, and withdraws whatever is left if it is
				// not zero. Example: backup 50 withdrawn, read 0, nothing more is done.
				Double localBalance = null;
				if (PD.UUIDsupport == true) {
					//for new vault formats
					localBalance = PD.vault.getBalance(player);
					if (localBalance != 0.0) {
						//Set local balance to 0
						if (pd.getConfigHandler().getBoolean("Debug.EconomySync")) {
							PD.log.info("Economy Debug - SetData - Local balance before reset: " + localBalance + " | " + player.getName());
						}
						PD.vault.withdrawPlayer(player, localBalance);
						if (pd.getConfigHandler().getBoolean("Debug.EconomySync")) {
							PD.log.info("Economy Debug - SetData - Local balance after reset:  " + PD.vault.getBalance(player) + " | " + player.getName());
						}
					}
				} else {
					//for old vault formats
					localBalance = PD.vault.getBalance(player.getName());
					if (localBalance != 0.0) {
						//Set local balance to 0
						if (pd.getConfigHandler().getBoolean("Debug.EconomySync")) {
							PD.log.info("Economy Debug - SetData - Local balance before reset: " + localBalance + " | " + player.getName());
						}
						PD.vault.withdrawPlayer(player.getName(), localBalance);
						if (pd.getConfigHandler().getBoolean("Debug.EconomySync")) {
							PD.log.info("Economy Debug - SetData - Local balance after reset:  " + PD.vault.getBalance(player.getName()) + " | " + player.getName());
						}
					}
				}
		        if (localBalance != null) {
		        	if (PD.UUIDsupport == true) {	 
		        	//for new vault formats
		        		Double data_money = econData.getMoney();
		        		Double data_offlineMoney = econData.getOfflineMoney();
		        		Double balanceAfter = PD.vault.getBalance(player);
						if (pd.getConfigHandler().getBoolean("Debug.EconomySync")) {
							PD.log.info("Economy Debug - Database Data Sample - Database balance: " + data_money + " | Offline balance: " + data_offlineMoney + " | Local balance: " + balanceAfter + " | " + player.getName());
						}
					try {		    
		        		// Moves the local balance to the database amount by the difference only.
		        		// Example: database 120, local 0, deposit 120.
		        		if (data_money > balanceAfter) {
		        			//If database money is higher update local player money
		        			Double balanceNeeded = data_money - balanceAfter;
		    	    		PD.vault.depositPlayer(player, balanceNeeded);
							if (pd.getConfigHandler().getBoolean("Debug.EconomySync")) {
								PD.log.info("Economy Debug - Update local balance 1: " + balanceNeeded + " | " + player.getName());
							}
		    	    		Double checkBalance = PD.vault.getBalance(player);
		    	    		// Deposits a second time only if the balance read back still equals
		    	    		// balanceAfter (the first deposit changed nothing) and differs from
		    	    		// the amount asked for. Example: after 0, need 120, read 0, retry;
		    	    		// read 120, no retry.
		    	    		if (!balanceNeeded.equals(checkBalance) && checkBalance.equals(balanceAfter)) {
		    	    			//Retry if the deposit did not change the balance
		    	    			PD.vault.depositPlayer(player, balanceNeeded);
		    					if (pd.getConfigHandler().getBoolean("Debug.EconomySync")) {
		    						PD.log.info("Economy Debug - Update local balance 2: " + balanceNeeded + " | " + player.getName());
		    					}
		    	    		}
		        		} else if (data_money < balanceAfter) {
		        			// Same as the deposit case in reverse. Example: database 30, local 80,
		        			// withdraw 50; the withdrawal is repeated only if the balance still
		        			// reads 80.
		        			Double balanceTooMuch = balanceAfter - data_money;
		    	    		PD.vault.withdrawPlayer(player, balanceTooMuch);
		    	    		if (pd.getConfigHandler().getBoolean("Debug.EconomySync")) {
		    	    			PD.log.info("Economy Debug - Update local balance 1: " + balanceTooMuch + " | " + player.getName());
		    	    		}
		    	    		Double checkBalance = PD.vault.getBalance(player);
		    	    		if (!balanceTooMuch.equals(checkBalance) && checkBalance.equals(balanceAfter)) {
		    	    			//Retry if the withdrawal did not change the balance
		    	    			PD.vault.withdrawPlayer(player, balanceTooMuch);
		    					if (pd.getConfigHandler().getBoolean("Debug.EconomySync")) {
		    						PD.log.info("Economy Debug - Update local balance 2: " + balanceTooMuch + " | " + player.getName());
		    					}
		    	    		}
		        		}
					} catch (Exception e){
						// Handed on to the outer catch, which restores the backup balance.
						throw e;
					} finally {
						// The finally block runs even when the adjustment above threw, so offline
						// money is applied on top of whatever balance was reached before the outer
						// catch restores the backup.
						double newLocalBalance = PD.vault.getBalance(player);
						// When offline money is exactly zero nothing below runs, and that includes
						// the storage balance write.
						if (data_offlineMoney != 0.0) {
							if (data_offlineMoney > 0.0) {
								// A positive amount is deposited in full, recorded in offlineMoney
								// and cleared in storage.
								PD.vault.depositPlayer(player, data_offlineMoney);
								if (pd.getConfigHandler().getBoolean("Debug.EconomySync")) {
									PD.log.info("Economy Debug - Adding offline money: " + data_offlineMoney + " | " + player.getName() + " | " + PD.vault.getBalance(player));
								}
								offlineMoney.put(player, data_offlineMoney);
								pd.getEconomyStorageHandler().setOfflineMoney(player.getUniqueId(), 0.0);
							} else if (data_offlineMoney < 0.0) {
								// A debt the balance covers is withdrawn in full. Example: balance
								// 100, offline -30, withdraw 30, leaving 70, and the stored
								// offline amount becomes 0.
								if (newLocalBalance + data_offlineMoney >= 0.0) {
									PD.vault.withdrawPlayer(player, Math.abs(data_offlineMoney));
									offlineMoney.put(player, data_offlineMoney);
									pd.getEconomyStorageHandler().setOfflineMoney(player.getUniqueId(), 0.0);
									if (pd.getConfigHandler().getBoolean("Debug.EconomySync")) {
										PD.log.info("Economy Debug - Removing offline money: " + data_offlineMoney + " | " + player.getName() + " | " + PD.vault.getBalance(player));
									}
								} else if (newLocalBalance > 0.0) {
									// A debt larger than a positive balance empties the balance
									// and stores the rest. Example: balance 20, offline -50,
									// withdraw 20, record -20, store -30. At zero or below nothing
									// changes and the debt stays stored.
									Double leftOverBalance = newLocalBalance + data_offlineMoney;
									PD.vault.withdrawPlayer(player, newLocalBalance);
									offlineMoney.put(player, -newLocalBalance);
									pd.getEconomyStorageHandler().setOfflineMoney(player.getUniqueId(), leftOverBalance);
									if (pd.getConfigHandler().getBoolean("Debug.EconomySync")) {
										PD.log.info("Economy Debug - Removing offline money: " + data_offlineMoney + " | " + player.getName() + " | " + PD.vault.getBalance(player));
									}
								}
							}
							// Stores the final balance, but only when offline money was applied.
							pd.getEconomyStorageHandler().setBalance(player.getUniqueId(), PD.vault.getBalance(player));
						}
					}
		        	} else {
		        	//for old vault formats
		        		Double data_money = econData.getMoney();
		        		// Name-based branch: sets the balance to the database amount with no
		        		// retry, and leaves offline money untouched.
		        		Double balanceAfter = PD.vault.getBalance(player.getName());
						if (pd.getConfigHandler().getBoolean("Debug.EconomySync")) {
							PD.log.info("Economy Debug - Database Data Sample - Database balance: " + data_money + " | Local balance: " + balanceAfter + " | " + player.getName());
						}		    	    
		        		if (data_money > balanceAfter) {
		        			//If database money is higher update local player money
		        			Double balanceNeeded = data_money - balanceAfter;
		    	    		PD.vault.depositPlayer(player.getName(), balanceNeeded);
		    	    		if (pd.getConfigHandler().getBoolean("Debug.EconomySync")) {
		    	    			PD.log.info("Economy Debug - Update local balance 1: " + balanceNeeded + " | " + player.getName());
		    	    		}
		        		} else if (data_money < balanceAfter) {
		        			Double balanceTooMuch = balanceAfter - data_money;
		    	    		PD.vault.withdrawPlayer(player.getName(), balanceTooMuch);
		    	    		if (pd.getConfigHandler().getBoolean("Debug.EconomySync")) {
		    	    			PD.log.info("Economy Debug - Update local balance 2: " + balanceTooMuch + " | " + player.getName());
		    	    		}
		        		}
		        	}
			}
				// Reached only when the whole sync finished without an exception.
				cmiEventPause.remove(player.getUniqueId());
		    } catch (Exception e){
		    	//If this happens something bad is wrong
		    	if (pd.getConfigHandler().getBoolean("Debug.EconomySync")) {
					PD.log.info("Economy Debug - Starting backup process " + player.getName());
				}
		    	// The stack trace is printed whether or not debug logging is on.
		    	e.printStackTrace();
		    	//Next restore player backup data
				Double data_backupMoney = syncData.getBackupMoney();
				if (pd.getConfigHandler().getBoolean("Debug.EconomySync")) {
					PD.log.info("Economy Debug - Backup balance " + data_backupMoney + " | " + player.getName());
				}
				//Restore local backup data
				if (data_backupMoney != 0.0) {
					Double backupLocalBalance = null;
					if (PD.UUIDsupport == true) {
						//for new vault formats
						backupLocalBalance = PD.vault.getBalance(player);
						if (pd.getConfigHandler().getBoolean("Debug.EconomySync")) {
							PD.log.info("Economy Debug - Local balance:  " + backupLocalBalance + " | " + player.getName());
						}
					} else {
						//for old vault formats
						backupLocalBalance = PD.vault.getBalance(player.getName());
						if (pd.getConfigHandler().getBoolean("Debug.EconomySync")) {
							PD.log.info("Economy Debug - Local balance:  " + backupLocalBalance + " | " + player.getName());
						}
					}
			        if (backupLocalBalance != null){
						if (PD.UUIDsupport == true) {	 
				        //for new vault formats
			        		Double balanceAfter = PD.vault.getBalance(player);
			        		// Sets the local balance back to the backup by the difference.
			        		// Example: backup 75, current 120, withdraw 45.
			        		if (data_backupMoney > balanceAfter) {
			        			Double balanceNeeded = data_backupMoney - balanceAfter;
			    	    		PD.vault.depositPlayer(player, balanceNeeded);
			    	    	} else if (data_backupMoney < balanceAfter) {
			        			Double balanceTooMuch = balanceAfter - data_backupMoney;
			    	    		PD.vault.withdrawPlayer(player, balanceTooMuch);
			    	    	}
				        } else {
				        //for old vault formats
			        		Double balanceAfter = PD.vault.getBalance(player.getName());
			        		if (data_backupMoney > balanceAfter) {
			        			Double balanceNeeded = data_backupMoney - balanceAfter;
			    	    		PD.vault.depositPlayer(player.getName(), balanceNeeded);
			    	    		if (pd.getConfigHandler().getBoolean("Debug.EconomySync")) {
			    	    			PD.log.info("Economy Debug - Update local balance 1: " + balanceNeeded + " | " + player.getName());
			    	    		}
			    	    	} else if (data_backupMoney < balanceAfter) {
			        			Double balanceTooMuch = balanceAfter - data_backupMoney;
			    	    		PD.vault.withdrawPlayer(player.getName(), balanceTooMuch);
			    	    		if (pd.getConfigHandler().getBoolean("Debug.EconomySync")) {
			    	    			PD.log.info("Economy Debug - Update local balance 2: " + balanceTooMuch + " | " + player.getName());
			    	    		}
			    	    	}
				        }
			        }
				} 
				// The warning and the "restored" notice are both sent even when the backup was
				// zero and nothing was restored.
				player.sendMessage(ChatColor.DARK_RED + "[WARNING] " + ChatColor.RED + "Error loading your money! Contact the staff.");
				pd.getSoundHandler().sendPlingSound(player);

				player.sendMessage(ChatColor.GOLD + "[!] " + ChatColor.YELLOW + "Restored the local balance!");
				cmiEventPause.remove(player.getUniqueId());
		    }
		    // Runs after both success and failure, so a player whose sync failed still counts as
		    // synced and can be saved.
		    playersInSync.add(player);
		    
		    // Sets the stored sync status to "false" off the main thread two ticks after this
		    // task.
		    Bukkit.getScheduler().runTaskLaterAsynchronously(pd, new Runnable() {
		     @Override
		     public void run() {
		    	 pd.getEconomyStorageHandler().setSyncStatus(player, "false");
		     }
			}, 2L); // Run after a delay of 2 ticks

		    if (pd.getConfigHandler().getBoolean("Debug.EconomySync")) {
				PD.log.info("Economy Debug - Set Data Ended - " + player.getName());
			}

		    // Fired on the main thread after every attempt, passing on the caller's newPlayer
		    // flag.
		    Bukkit.getPluginManager().callEvent(new EconomySyncCompleteEvent(player, newPlayer));
			}
		});
	}
	
	/**
	 * A non-null balance is written as given; a null balance makes the method read Vault. force
	 * lets players outside playersInSync be saved, but a forced save that is not a quit returns
	 * early for anyone who already has an account. cleanUp is applied even when the module is
	 * disabled.
	 */
	public void onDataSaveFunction(final Player player, final Boolean cleanUp, final String syncStatus, final Double balance, final String comment, final boolean force, final boolean quit, final boolean skipOfflineMoney) {
		if (pd.getConfigHandler().getBoolean("General.enableModules.shareEconomy") == true && PD.vaultEnabled == true) {
			// Read once before the shutdown check because the shutdown branch below needs it too.
			boolean playerInList = playersInSync.contains(player);
		 	  if(PD.isDisabling == false) {
		  			if(playerInList == true || force == true) {	
		  				// Forced saves outside a quit only create a missing account and never
		  				// overwrite an existing one.
		  				if (force == true && quit == false && pd.getEconomyStorageHandler().hasAccount(player) == true) {
		  					return;
		  				}
		  				if (balance != null) {
		  					pd.getEconomyStorageHandler().setData(player, balance, syncStatus);
		  					if (pd.getConfigHandler().getBoolean("Debug.EconomySync")) {
		  						PD.log.info("Economy Debug - Save Data - Balance " + balance + " | " + player.getName() + " | " + comment);
		  					}
		  				} else {
		  					// Offline money is applied only with UUID support, skipOfflineMoney false and
		  					// cmiEnabled false.
		  					if (PD.UUIDsupport == true && skipOfflineMoney == false && PD.cmiEnabled == false) {
		  						double data_offlineBalance = pd.getEconomyStorageHandler().getOfflineBalance(player.getUniqueId());
		  						double localBalance = PD.vault.getBalance(player);
		  						if (data_offlineBalance > 0.0) {
		  							PD.vault.depositPlayer(player, data_offlineBalance);
		  							// When getBalanceOnMainThread is true, the storage write is
		  							// queued as a main-thread task instead of running inline.
		  							if (PD.getBalanceOnMainThread == false) {
		  								pd.getEconomyStorageHandler().setOfflineMoney(player.getUniqueId(), 0.0);
		  							} else {
		  								Bukkit.getScheduler().runTask(pd, new Runnable() {
		  									@Override
		  									public void run() {
		  										pd.getEconomyStorageHandler().setOfflineMoney(player.getUniqueId(), 0.0);
		  									}
		  								});
		  							}

		  							// The message shows the raw stored amount, with its minus sign
		  							// when it is a debt.
		  							String message = pd.getConfigHandler().getString("ChatMessage.offlineMoneyReceived").
		  								replace("%money%", "" + data_offlineBalance);
		  								player.sendMessage(pd.getUtils().setChatColors(message));
		  								if (pd.getConfigHandler().getBoolean("Debug.EconomySync")) {
		  									PD.log.info("Economy Debug - Adding offline money: " + data_offlineBalance + " | " + player.getName() + " | " + PD.vault.getBalance(player));
		  								}
		  						} else if (data_offlineBalance < 0.0) {
		  							if (localBalance + data_offlineBalance >= 0.0) {
		  								// Example: balance 100, stored offline -30, withdraw 30
		  								// and clear the stored amount.
		  								PD.vault.withdrawPlayer(player, Math.abs(data_offlineBalance));
		  								if (PD.getBalanceOnMainThread == false) {
		  									pd.getEconomyStorageHandler().setOfflineMoney(player.getUniqueId(), 0.0);
		  								} else {
		  									Bukkit.getScheduler().runTask(pd, new Runnable() {
		  										@Override
		  										public void run() {
		  											pd.getEconomyStorageHandler().setOfflineMoney(player.getUniqueId(), 0.0);
		  										}
		  									});
		  								}
		  								String message = pd.getConfigHandler().getString("ChatMessage.offlineMoneyReceived").
		  									replace("%money%", "" + data_offlineBalance);
		  									player.sendMessage(pd.getUtils().setChatColors(message));
		  									if (pd.getConfigHandler().getBoolean("Debug.EconomySync")) {
		  										PD.log.info("Economy Debug - Removing offline money: " + data_offlineBalance + " | " + player.getName() + " | " + PD.vault.getBalance(player));
		  									}
		  							} else if (localBalance > 0.0) {
		  								// Example: balance 20, stored offline -50, withdraw 20,
		  								// store -30 as the remaining debt, and report -20 to the
		  								// player.
		  								final double leftOverBalance = localBalance + data_offlineBalance;
		  								PD.vault.withdrawPlayer(player, localBalance);
		  								if (PD.getBalanceOnMainThread == false) {
		  									pd.getEconomyStorageHandler().setOfflineMoney(player.getUniqueId(), leftOverBalance);
		  								} else {
		  									Bukkit.getScheduler().runTask(pd, new Runnable() {
		  										@Override
		  										public void run() {
		  											pd.getEconomyStorageHandler().setOfflineMoney(player.getUniqueId(), leftOverBalance);
		  										}
		  									});
		  								}
		  								String message = pd.getConfigHandler().getString("ChatMessage.offlineMoneyReceived").
		  									replace("%money%", "" + (-localBalance));
		  									player.sendMessage(pd.getUtils().setChatColors(message));
		  									if (pd.getConfigHandler().getBoolean("Debug.EconomySync")) {
		  										PD.log.info("Economy Debug - Removing offline money: " + data_offlineBalance + " | " + player.getName() + " | " + PD.vault.getBalance(player));
		  									}
		  							}
		  						}
		  						
		  						// Saves the balance as it stands after the offline money changes;
		  						// on the main-thread path the balance is read inside the queued
		  						// task, when it runs.
		  						if (PD.getBalanceOnMainThread == false) {
		  							pd.getEconomyStorageHandler().setData(player, PD.vault.getBalance(player), syncStatus);
		  						} else {
		  							Bukkit.getScheduler().runTask(pd, new Runnable() {
		  								@Override
		  								public void run() {
		  									pd.getEconomyStorageHandler().setData(player, PD.vault.getBalance(player), syncStatus);
		  								}
		  							});

		  						}
		  						if (pd.getConfigHandler().getBoolean("Debug.EconomySync")) {
		  							// This reads the balance at once, so on the queued path it may
		  							// log before the write has happened.
		  							PD.log.info("Economy Debug - Save Data - Balance " + PD.vault.getBalance(player) + " | " + player.getName() + " | " + comment);
		  						}
		  					} else {
		  						// Reached when skipOfflineMoney is set, cmiEnabled is on, or UUID support is
		  						// off. The balance is looked up by name and no offline money is
		  						// applied.
		  						pd.getEconomyStorageHandler().setData(player, PD.vault.getBalance(player.getName()), syncStatus);
		  						if (pd.getConfigHandler().getBoolean("Debug.EconomySync")) {
		  							PD.log.info("Economy Debug - Save Data - Balance " + PD.vault.getBalance(player) + " | " + player.getName() + " | " + comment);
		  						}
		  					}
		  				}
		  			}
		 	  } else {
		 		 // During shutdown Vault is not read; only players who are synced and have a
		 		 // cached balanceMap entry get saved, with that cached value.
		 		 if (playerInList == true && balanceMap.containsKey(player)) {
		 			  pd.getEconomyStorageHandler().setData(player, balanceMap.get(player), syncStatus);
		  				if (pd.getConfigHandler().getBoolean("Debug.EconomySync")) {
		  					PD.log.info("Economy Debug - Save Data on Shutdown - Balance " + balanceMap.get(player) + " | " + player.getName());
		  				}
		 		  }
		 	  }
		}
		// dataCleanup also clears the cached balance and offline money, so it should run only
		// after the last save for this player.
		if (cleanUp == true) {
			//remove player and data
			dataCleanup(player);
		}
	}
	
	/**
	 * Players already in playersInSync are skipped, so a second call for the same player does not
	 * reload their data.
	 */
	public void onJoinFunction(final Player player) {
		if (pd.getConfigHandler().getBoolean("General.enableModules.shareEconomy") == true && PD.isDisabling == false) {
		 	if (PD.vaultEnabled == true && !playersInSync.contains(player)) {
		 		if (pd.getConfigHandler().getBoolean("Debug.EconomySync")) {
		 			PD.log.info("Economy Debug - Join Function - Start - " + player.getName());
		 		}
		 		if (pd.getEconomyStorageHandler().hasAccount(player)) {
		 			final EconomySyncData syncData = new EconomySyncData(); 
		 			final DatabaseEconomyData econData = pd.getEconomyStorageHandler().getData(player);
		 			// matches applies a whole-string pattern, so only the exact status "true"
		 			// loads at once; any other status starts the polling task.
		 			if (econData.getSyncStatus().matches("true")) {
		 				if (pd.getConfigHandler().getBoolean("Debug.EconomySync")) {
		 					PD.log.info("Economy Debug - Join Function - Loading Data without delay - " + player.getName());
		 					PD.log.info("Economy Debug - Data sample: " + econData.getMoney() + " | " + econData.getOfflineMoney() + " | " + econData.getSyncStatus() + " | " + econData.getLastSeen() + " | " + player.getName());
		 				}
		 				setPlayerData(player, econData, syncData, false, false);
		 			} else {
		 				// Polls asynchronously every 10 ticks after a 10-tick delay, and is given
		 				// the start time and the syncData that receives the backup.
		 				new EconomySyncTask(pd, System.currentTimeMillis(), player, syncData).runTaskTimerAsynchronously(pd, 10L, 10L);
		 			}
		 		} else {
		 			//Create new account
				 	if (pd.getConfigHandler().getBoolean("Debug.EconomySync")) {
				 		PD.log.info("Economy Debug - Join Function - Not in database - " + player.getName());
				 	}
				 	// Added before the save below, because onDataSaveFunction ignores non-forced
				 	// saves for players outside the set. skipOfflineMoney=true keeps offline money from being
				 	// applied to the new account.
				 	playersInSync.add(player);
				 	// Queue the new player
				 	pd.addNewPlayer(player);
				 	// A null balance sends this save down the Vault path, with skipOfflineMoney
				 	// true and sync status "false", so the new account stores the player's current
				 	// local balance.
				 	onDataSaveFunction(player, false, "false", null, "Creating account." , false, false, true);
				 	// The event is fired on the main thread with newPlayer set to true.
				 	Bukkit.getScheduler().runTask(pd, new Runnable() {
				 		@Override
				 		public void run() {
						 	Bukkit.getPluginManager().callEvent(new EconomySyncCompleteEvent(player, true));
				 		}
				 	});
		 		}
			if (pd.getConfigHandler().getBoolean("Debug.EconomySync")) {
				PD.log.info("Economy Debug - Join Function - Ended - " + player.getName());
			}
		 	}
		}
	}
	
	/**
	 * Stores the full local balance as the backup and then withdraws that same amount, so after a
	 * normal withdrawal the balance is 0.
	 */
	private void backupAndResetLocalBalance(Player player, EconomySyncData syncData) {
		if (PD.UUIDsupport == true) {
			//for new vault formats
			double localBalance = PD.vault.getBalance(player);
			if (pd.getConfigHandler().getBoolean("Debug.EconomySync")) {
			 	PD.log.info("Economy Debug - Join - Local balance before reset: " + localBalance + " | " + player.getName());
			}
			// The backup is set before the withdrawal, so a failure during the withdrawal still
			// leaves the earlier balance available to restore.
			syncData.setBackupMoney(localBalance);
			PD.vault.withdrawPlayer(player, localBalance);
			if (pd.getConfigHandler().getBoolean("Debug.EconomySync")) {
			 	PD.log.info("Economy Debug - Join Function - Reset Economy Complete - " + player.getName());
			}
		} else {
			//for old vault formats
			double localBalance = PD.vault.getBalance(player.getName());
			if (pd.getConfigHandler().getBoolean("Debug.EconomySync")) {
			 	PD.log.info("Economy Debug - Join - Local balance before reset: " + localBalance + " | " + player.getName());
			}
			syncData.setBackupMoney(localBalance);
			PD.vault.withdrawPlayer(player.getName(), localBalance);
			if (pd.getConfigHandler().getBoolean("Debug.EconomySync")) {
			 	PD.log.info("Economy Debug - Join Function - Reset Economy Complete - " + player.getName());
			}
		}
	}

}
