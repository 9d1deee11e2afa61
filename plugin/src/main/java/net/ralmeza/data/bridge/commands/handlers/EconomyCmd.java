/*
 * Runs the economy take, add, set and balance commands, with overloads for a Player or any
 * CommandSender as sender and a Player or a bare name as target. Every method first hops onto an
 * async task. An online Player target is then sent back to the main thread with runTask, and its
 * balance is read and written through the static PD.vault. PD.UUIDsupport picks between the
 * Player-keyed and name-keyed calls. Offline and name-only targets use
 * pd.getEconomyStorageHandler() directly on the async thread. Player senders get config messages,
 * with & turned into §, plus sounds; other senders get fixed ChatColor text.
 */
package net.ralmeza.data.bridge.commands.handlers;

import java.text.DecimalFormat;

import net.ralmeza.data.bridge.PD;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Holds no state besides pd. Each call schedules its own tasks, and this class does no locking of
 * its own, so two commands on the same account can interleave.
 */
public class EconomyCmd {

    /**
     * The plugin instance. It owns every task scheduled here and supplies the config, sound and
     * economy storage handlers.
     */
    private PD pd;

    public EconomyCmd(PD pd) {
        this.pd = pd;
    }
    
    /**
     * Subtracts the parsed amount from the target's balance and replies with configured messages
     * and sounds. The outer async task only chooses the path. Online targets are handled on the
     * main thread through PD.vault. All other targets are read and written through the storage
     * handler on the async thread.
     */
    public void ecoTakeCommand(final Player cmdSender, final Player targetPlayer, final String targetBalance) {
    	Bukkit.getScheduler().runTaskAsynchronously(this.pd, new Runnable() {
			public void run() {
		    	// This check picks the path. Online targets use the vault; the else branch covers
		    	// every target that is not online.
		    	if (targetPlayer.isOnline()) {
		    		// The vault reads and writes for online players run inside runTask, so they
		    		// execute on the main server thread rather than on the async worker.
		    		Bukkit.getScheduler().runTask(pd, new Runnable() {
						public void run() {
							Double currentBalance = 0.0;
							// PD.UUIDsupport chooses the Player-keyed vault overloads; otherwise
							// the name-keyed ones are used. The same choice is repeated for every
							// read and write below.
							if (PD.UUIDsupport == true) {
								currentBalance = PD.vault.getBalance(targetPlayer);
							} else {
								currentBalance = PD.vault.getBalance(targetPlayer.getName());
							}
							Double amount = null;
							try {
								// parseDouble accepts input such as "12.5", "-3" or "1e2". Any
								// failure, including a null argument, goes to the catch. There it
								// plays the error sound, shows ecoSetTip and returns before any
								// balance has been written.
								amount = Double.parseDouble(targetBalance);
							} catch (Exception e) {
								pd.getSoundHandler().sendPlingSound(cmdSender);
								cmdSender.sendMessage(pd.getConfigHandler().getString("ChatMessage.Commands.ecoSetTip").replaceAll("&", "§"));
								return;
							}
							if (PD.UUIDsupport == true) {
								// The new value is written in two steps: empty the account, then
								// deposit the result. With a current balance of 100 and "30", the
								// withdraw of 100 leaves 0 and the deposit of 70 leaves 70. A
								// negative amount such as "-30" raises the balance to 130.
								PD.vault.withdrawPlayer(targetPlayer, currentBalance);
								PD.vault.depositPlayer(targetPlayer, currentBalance - amount);
							} else {
								PD.vault.withdrawPlayer(targetPlayer.getName(), currentBalance);
								PD.vault.depositPlayer(targetPlayer.getName(), currentBalance - amount);
							}
							pd.getSoundHandler().sendArrowHit(cmdSender);
							Double balance = 0.0;
							// The balance is read back from the vault rather than computed, so the
							// message shows what the economy holds after both calls.
							if (PD.UUIDsupport == true) {
								balance = PD.vault.getBalance(targetPlayer);
							} else {
								balance = PD.vault.getBalance(targetPlayer.getName());
							}
							// The take command reuses the ecoSet message key. The placeholders are
							// plain text replacements. balance + "" prints the Double's default
							// form, e.g. 70.0.
							String message = pd.getConfigHandler().getString("ChatMessage.Commands.ecoSet").replace("%playerName%", targetPlayer.getName()).replace("%balance%", balance + "");
							cmdSender.sendMessage(message.replaceAll("&", "§"));

						}
					});
		    	} else {
					// The account check comes before parsing. So an unknown player gets
					// playerNotFound even when the amount is also invalid.
					if (pd.getEconomyStorageHandler().hasAccount(targetPlayer) == false) {
						pd.getSoundHandler().sendPlingSound(cmdSender);
						cmdSender.sendMessage(pd.getConfigHandler().getString("ChatMessage.Commands.playerNotFound").replaceAll("&", "§"));
						return;
					}
					Double amount = null;
					try {
						amount = Double.parseDouble(targetBalance);
					} catch (Exception e) {
						pd.getSoundHandler().sendPlingSound(cmdSender);
						cmdSender.sendMessage(pd.getConfigHandler().getString("ChatMessage.Commands.ecoSetTip").replaceAll("&", "§"));
						return;
					}
					// This is a read-modify-write with no floor: a stored 20 minus "50" is saved
					// as -30. The message below shows the computed difference, not a re-read
					// value.
					Double balance = pd.getEconomyStorageHandler().getBalance(targetPlayer.getName());
					pd.getEconomyStorageHandler().setBalance(targetPlayer.getName(), balance - amount);
					pd.getSoundHandler().sendArrowHit(cmdSender);
					String message = pd.getConfigHandler().getString("ChatMessage.Commands.ecoSet").replace("%playerName%", targetPlayer.getName()).replace("%balance%", (balance - amount) + "");
					cmdSender.sendMessage(message.replaceAll("&", "§"));
				}
			}
    	});
    }
    
    /**
     * Takes from a target given only by name. It never touches PD.vault. Everything runs on the
     * async thread against the storage handler, checking the account, then the amount, then
     * writing.
     */
    public void ecoTakeCommand(final Player cmdSender, final String targetPlayer, final String targetBalance) {
    	Bukkit.getScheduler().runTaskAsynchronously(this.pd, new Runnable() {
			public void run() {
				if (pd.getEconomyStorageHandler().hasAccount(targetPlayer) == false) {
					pd.getSoundHandler().sendPlingSound(cmdSender);
					cmdSender.sendMessage(pd.getConfigHandler().getString("ChatMessage.Commands.playerNotFound").replaceAll("&", "§"));
					return;
				}
				Double amount = null;
				try {
					amount = Double.parseDouble(targetBalance);
				} catch (Exception e) {
					pd.getSoundHandler().sendPlingSound(cmdSender);
					cmdSender.sendMessage(pd.getConfigHandler().getString("ChatMessage.Commands.ecoSetTip").replaceAll("&", "§"));
					return;
				}
				// Same arithmetic as the offline branch above: a stored 100 and "0.5" saves 99.5.
				Double balance = pd.getEconomyStorageHandler().getBalance(targetPlayer);
				pd.getEconomyStorageHandler().setBalance(targetPlayer, balance - amount);
				pd.getSoundHandler().sendArrowHit(cmdSender);
				String message = pd.getConfigHandler().getString("ChatMessage.Commands.ecoSet").replace("%playerName%", targetPlayer).replace("%balance%", (balance - amount) + "");
				cmdSender.sendMessage(message.replaceAll("&", "§"));
			}
    	});
    }
    
    /**
     * Variant for any CommandSender, such as the console. It plays no sounds and uses fixed
     * ChatColor text with an [MPDB] prefix instead of config messages. Scheduling, branch choice
     * and arithmetic match the Player-sender take.
     */
    public void ecoTakeCommand(final CommandSender cmdSender, final Player targetPlayer, final String targetBalance) {
    	Bukkit.getScheduler().runTaskAsynchronously(this.pd, new Runnable() {
			public void run() {
		    	if (targetPlayer.isOnline()) {
		    		Bukkit.getScheduler().runTask(pd, new Runnable() {
						public void run() {
							Double currentBalance = 0.0;
							if (PD.UUIDsupport == true) {
								currentBalance = PD.vault.getBalance(targetPlayer);
							} else {
								currentBalance = PD.vault.getBalance(targetPlayer.getName());
							}
							Double amount = null;
							try {
								amount = Double.parseDouble(targetBalance);
							} catch (Exception e) {
								// Fixed text stands in for the configured ecoSetTip message. No
								// write has happened yet, so the balance is unchanged.
								cmdSender.sendMessage(ChatColor.DARK_GREEN + "[MPDB] " + ChatColor.YELLOW + "Replace <amount> with a number!");
								return;
							}
							Double balance = 0.0;
							// Each branch does its two writes and then its read-back, so the
							// initial 0.0 is always overwritten before the message is built.
							if (PD.UUIDsupport == true) {
								PD.vault.withdrawPlayer(targetPlayer, currentBalance);
								PD.vault.depositPlayer(targetPlayer, currentBalance - amount);
								balance = PD.vault.getBalance(targetPlayer);
							} else {
								PD.vault.withdrawPlayer(targetPlayer.getName(), currentBalance);
								PD.vault.depositPlayer(targetPlayer.getName(), currentBalance - amount);
								balance = PD.vault.getBalance(targetPlayer.getName());
							}
							cmdSender.sendMessage(ChatColor.DARK_GREEN + "[MPDB] " + ChatColor.RED + targetPlayer.getName() + ChatColor.YELLOW + " balance set! New balance: " + balance);
						}
					});
		    	} else {
					// In the offline branch, only text reports the outcome, because no sound calls
					// are made for a CommandSender.
					if (pd.getEconomyStorageHandler().hasAccount(targetPlayer) == false) {
						cmdSender.sendMessage(ChatColor.DARK_GREEN + "[MPDB] " + ChatColor.YELLOW + "Player not found!");
						return;
					}
					Double amount = null;
					try {
						amount = Double.parseDouble(targetBalance);
					} catch (Exception e) {
						cmdSender.sendMessage(ChatColor.DARK_GREEN + "[MPDB] " + ChatColor.YELLOW + "Replace <amount> with a number!");
						return;
					}
					Double balance = pd.getEconomyStorageHandler().getBalance(targetPlayer.getName());
					pd.getEconomyStorageHandler().setBalance(targetPlayer.getName(), balance - amount);
					// The reported value is computed, not re-read: 100 and "30" prints "New
					// balance: 70.0".
					cmdSender.sendMessage(ChatColor.DARK_GREEN + "[MPDB] " + ChatColor.RED + targetPlayer.getName() + ChatColor.YELLOW + " balance set! New balance: " + (balance - amount));
				}
			}
    	});
    }
    
    /**
     * Name-keyed take for any sender. It uses storage only, runs on the async thread, and replies
     * with the fixed [MPDB] messages.
     */
    public void ecoTakeCommand(final CommandSender cmdSender, final String targetPlayer, final String targetBalance) {
    	Bukkit.getScheduler().runTaskAsynchronously(this.pd, new Runnable() {
			public void run() {
				if (pd.getEconomyStorageHandler().hasAccount(targetPlayer) == false) {
					cmdSender.sendMessage(ChatColor.DARK_GREEN + "[MPDB] " + ChatColor.YELLOW + "Player not found!");
					return;
				}
				Double amount = null;
				try {
					amount = Double.parseDouble(targetBalance);
				} catch (Exception e) {
					cmdSender.sendMessage(ChatColor.DARK_GREEN + "[MPDB] " + ChatColor.YELLOW + "Replace <amount> with a number!");
					return;
				}
				Double balance = pd.getEconomyStorageHandler().getBalance(targetPlayer);
				// The sender sees the name exactly as typed, because targetPlayer is the raw
				// string rather than a resolved Player name.
				pd.getEconomyStorageHandler().setBalance(targetPlayer, balance - amount);
				cmdSender.sendMessage(ChatColor.DARK_GREEN + "[MPDB] " + ChatColor.RED + targetPlayer + ChatColor.YELLOW + " balance set! New balance: " + (balance - amount));
			}
    	});
    }
    
    /**
     * Mirror of the matching ecoTakeCommand with the amount added instead of subtracted. It uses
     * the same online and offline split, the same UUIDsupport choice and the same ecoSet and
     * ecoSetTip message keys.
     */
    public void ecoAddCommand(final Player cmdSender, final Player targetPlayer, final String targetBalance) {
    	Bukkit.getScheduler().runTaskAsynchronously(this.pd, new Runnable() {
			public void run() {
		    	if (targetPlayer.isOnline()) {
		    		Bukkit.getScheduler().runTask(pd, new Runnable() {
						public void run() {
							Double currentBalance = 0.0;
							if (PD.UUIDsupport == true) {
								currentBalance = PD.vault.getBalance(targetPlayer);
							} else {
								currentBalance = PD.vault.getBalance(targetPlayer.getName());
							}
							Double amount = null;
							try {
								amount = Double.parseDouble(targetBalance);
							} catch (Exception e) {
								pd.getSoundHandler().sendPlingSound(cmdSender);
								cmdSender.sendMessage(pd.getConfigHandler().getString("ChatMessage.Commands.ecoSetTip").replaceAll("&", "§"));
								return;
							}
							if (PD.UUIDsupport == true) {
								PD.vault.withdrawPlayer(targetPlayer, currentBalance);
								// The account is emptied and then current + amount is deposited:
								// 100 and "25" gives a withdraw of 100 and a deposit of 125. A
								// negative amount lowers the balance, so add and take differ only
								// in sign.
								PD.vault.depositPlayer(targetPlayer, currentBalance + amount);
							} else {
								PD.vault.withdrawPlayer(targetPlayer.getName(), currentBalance);
								PD.vault.depositPlayer(targetPlayer.getName(), currentBalance + amount);
							}
							pd.getSoundHandler().sendArrowHit(cmdSender);
							Double balance = 0.0;
							// The vault is read back after the deposit, so the message reflects
							// the economy's stored result.
							if (PD.UUIDsupport == true) {
								balance = PD.vault.getBalance(targetPlayer);
							} else {
								balance = PD.vault.getBalance(targetPlayer.getName());
							}
							String message = pd.getConfigHandler().getString("ChatMessage.Commands.ecoSet").replace("%playerName%", targetPlayer.getName()).replace("%balance%", balance + "");
							cmdSender.sendMessage(message.replaceAll("&", "§"));

						}
					});
		    	} else {
					if (pd.getEconomyStorageHandler().hasAccount(targetPlayer) == false) {
						pd.getSoundHandler().sendPlingSound(cmdSender);
						cmdSender.sendMessage(pd.getConfigHandler().getString("ChatMessage.Commands.playerNotFound").replaceAll("&", "§"));
						return;
					}
					Double amount = null;
					try {
						amount = Double.parseDouble(targetBalance);
					} catch (Exception e) {
						pd.getSoundHandler().sendPlingSound(cmdSender);
						cmdSender.sendMessage(pd.getConfigHandler().getString("ChatMessage.Commands.ecoSetTip").replaceAll("&", "§"));
						return;
					}
					Double balance = pd.getEconomyStorageHandler().getBalance(targetPlayer.getName());
					// A stored 40 plus "2.5" saves 42.5. No upper bound is applied.
					pd.getEconomyStorageHandler().setBalance(targetPlayer.getName(), balance + amount);
					pd.getSoundHandler().sendArrowHit(cmdSender);
					String message = pd.getConfigHandler().getString("ChatMessage.Commands.ecoSet").replace("%playerName%", targetPlayer.getName()).replace("%balance%", (balance + amount) + "");
					cmdSender.sendMessage(message.replaceAll("&", "§"));
				}
			}
    	});
    }
    
    /**
     * Adds to a balance found by name only, through the storage handler on the async thread. It
     * replies with configured messages and sounds for a Player sender.
     */
    public void ecoAddCommand(final Player cmdSender, final String targetPlayer, final String targetBalance) {
    	Bukkit.getScheduler().runTaskAsynchronously(this.pd, new Runnable() {
			public void run() {
				if (pd.getEconomyStorageHandler().hasAccount(targetPlayer) == false) {
					pd.getSoundHandler().sendPlingSound(cmdSender);
					cmdSender.sendMessage(pd.getConfigHandler().getString("ChatMessage.Commands.playerNotFound").replaceAll("&", "§"));
					return;
				}
				Double amount = null;
				try {
					amount = Double.parseDouble(targetBalance);
				} catch (Exception e) {
					pd.getSoundHandler().sendPlingSound(cmdSender);
					cmdSender.sendMessage(pd.getConfigHandler().getString("ChatMessage.Commands.ecoSetTip").replaceAll("&", "§"));
					return;
				}
				Double balance = pd.getEconomyStorageHandler().getBalance(targetPlayer);
				// Reads then writes without any lock. Another command on the same name running
				// between these two calls would be overwritten.
				pd.getEconomyStorageHandler().setBalance(targetPlayer, balance + amount);
				pd.getSoundHandler().sendArrowHit(cmdSender);
				String message = pd.getConfigHandler().getString("ChatMessage.Commands.ecoSet").replace("%playerName%", targetPlayer).replace("%balance%", (balance + amount) + "");
				cmdSender.sendMessage(message.replaceAll("&", "§"));
			}
    	});
    }
    
    /**
     * Add variant for any CommandSender, with fixed [MPDB] text and no sounds. Otherwise it
     * follows the Player-sender add step for step.
     */
    public void ecoAddCommand(final CommandSender cmdSender, final Player targetPlayer, final String targetBalance) {
    	Bukkit.getScheduler().runTaskAsynchronously(this.pd, new Runnable() {
			public void run() {
		    	if (targetPlayer.isOnline()) {
		    		Bukkit.getScheduler().runTask(pd, new Runnable() {
						public void run() {
							Double currentBalance = 0.0;
							if (PD.UUIDsupport == true) {
								currentBalance = PD.vault.getBalance(targetPlayer);
							} else {
								currentBalance = PD.vault.getBalance(targetPlayer.getName());
							}
							Double amount = null;
							try {
								amount = Double.parseDouble(targetBalance);
							} catch (Exception e) {
								cmdSender.sendMessage(ChatColor.DARK_GREEN + "[MPDB] " + ChatColor.YELLOW + "Replace <amount> with a number!");
								return;
							}
							Double balance = 0.0;
							if (PD.UUIDsupport == true) {
								PD.vault.withdrawPlayer(targetPlayer, currentBalance);
								// Same empty-then-deposit pattern: 10 and "5" gives a withdraw of
								// 10 and a deposit of 15, then reads 15 back for the message.
								PD.vault.depositPlayer(targetPlayer, currentBalance + amount);
								balance = PD.vault.getBalance(targetPlayer);
							} else {
								PD.vault.withdrawPlayer(targetPlayer.getName(), currentBalance);
								PD.vault.depositPlayer(targetPlayer.getName(), currentBalance + amount);
								balance = PD.vault.getBalance(targetPlayer.getName());
							}
							cmdSender.sendMessage(ChatColor.DARK_GREEN + "[MPDB] " + ChatColor.RED + targetPlayer.getName() + ChatColor.YELLOW + " balance set! New balance: " + balance);
						}
					});
		    	} else {
					if (pd.getEconomyStorageHandler().hasAccount(targetPlayer) == false) {
						cmdSender.sendMessage(ChatColor.DARK_GREEN + "[MPDB] " + ChatColor.YELLOW + "Player not found!");
						return;
					}
					Double amount = null;
					try {
						amount = Double.parseDouble(targetBalance);
					} catch (Exception e) {
						cmdSender.sendMessage(ChatColor.DARK_GREEN + "[MPDB] " + ChatColor.YELLOW + "Replace <amount> with a number!");
						return;
					}
					Double balance = pd.getEconomyStorageHandler().getBalance(targetPlayer.getName());
					pd.getEconomyStorageHandler().setBalance(targetPlayer.getName(), balance + amount);
					// Prints the computed sum rather than a re-read value, e.g. "New balance:
					// 15.0".
					cmdSender.sendMessage(ChatColor.DARK_GREEN + "[MPDB] " + ChatColor.RED + targetPlayer.getName() + ChatColor.YELLOW + " balance set! New balance: " + (balance + amount)); 
				}
			}
    	});
    }
    
    /**
     * Name-keyed add for any sender, using storage only. The amount is parsed after the account
     * check, so both failures cannot be reported at once.
     */
    public void ecoAddCommand(final CommandSender cmdSender, final String targetPlayer, final String targetBalance) {
    	Bukkit.getScheduler().runTaskAsynchronously(this.pd, new Runnable() {
			public void run() {
				if (pd.getEconomyStorageHandler().hasAccount(targetPlayer) == false) {
					cmdSender.sendMessage(ChatColor.DARK_GREEN + "[MPDB] " + ChatColor.YELLOW + "Player not found!");
					return;
				}
				Double amount = null;
				try {
					amount = Double.parseDouble(targetBalance);
				} catch (Exception e) {
					cmdSender.sendMessage(ChatColor.DARK_GREEN + "[MPDB] " + ChatColor.YELLOW + "Replace <amount> with a number!");
					return;
				}
				Double balance = pd.getEconomyStorageHandler().getBalance(targetPlayer);
				// Writes the sum back under the same name that hasAccount checked.
				pd.getEconomyStorageHandler().setBalance(targetPlayer, balance + amount);
				cmdSender.sendMessage(ChatColor.DARK_GREEN + "[MPDB] " + ChatColor.RED + targetPlayer + ChatColor.YELLOW + " balance set! New balance: " + (balance + amount));
			}
    	});
    }
    
    /**
     * Replaces the balance with the parsed amount rather than adjusting it. Online targets go
     * through the vault on the main thread; others go through the storage handler on the async
     * thread.
     */
    public void ecoSetCommand(final Player cmdSender, final Player targetPlayer, final String targetBalance) {
    	Bukkit.getScheduler().runTaskAsynchronously(this.pd, new Runnable() {
			public void run() {
		    	if (targetPlayer.isOnline()) {
		    		Bukkit.getScheduler().runTask(pd, new Runnable() {
						public void run() {
							Double currentBalance = 0.0;
							if (PD.UUIDsupport == true) {
								currentBalance = PD.vault.getBalance(targetPlayer);
							} else {
								currentBalance = PD.vault.getBalance(targetPlayer.getName());
							}
							Double amount = null;
							try {
								amount = Double.parseDouble(targetBalance);
							} catch (Exception e) {
								pd.getSoundHandler().sendPlingSound(cmdSender);
								cmdSender.sendMessage(pd.getConfigHandler().getString("ChatMessage.Commands.ecoSetTip").replaceAll("&", "§"));
								return;
							}
							if (PD.UUIDsupport == true) {
								PD.vault.withdrawPlayer(targetPlayer, currentBalance);
								// Only the amount itself is deposited after emptying, so 100 and
								// "10" ends at 10 whatever the earlier value was. Here
								// currentBalance serves only to empty the account.
								PD.vault.depositPlayer(targetPlayer, amount);
							} else {
								PD.vault.withdrawPlayer(targetPlayer.getName(), currentBalance);
								PD.vault.depositPlayer(targetPlayer.getName(), amount);
							}
							pd.getSoundHandler().sendArrowHit(cmdSender);
							Double balance = 0.0;
							if (PD.UUIDsupport == true) {
								// The balance is read back after both vault calls, so the message
								// shows the economy's result rather than the parsed number.
								balance = PD.vault.getBalance(targetPlayer);
							} else {
								balance = PD.vault.getBalance(targetPlayer.getName());
							}
							String message = pd.getConfigHandler().getString("ChatMessage.Commands.ecoSet").replace("%playerName%", targetPlayer.getName()).replace("%balance%", balance + "");
							cmdSender.sendMessage(message.replaceAll("&", "§"));

						}
					});
		    	} else {
					if (pd.getEconomyStorageHandler().hasAccount(targetPlayer) == false) {
						pd.getSoundHandler().sendPlingSound(cmdSender);
						cmdSender.sendMessage(pd.getConfigHandler().getString("ChatMessage.Commands.playerNotFound").replaceAll("&", "§"));
						return;
					}
					Double amount = null;
					try {
						amount = Double.parseDouble(targetBalance);
					} catch (Exception e) {
						pd.getSoundHandler().sendPlingSound(cmdSender);
						cmdSender.sendMessage(pd.getConfigHandler().getString("ChatMessage.Commands.ecoSetTip").replaceAll("&", "§"));
						return;
					}
					// Writes first and then reads back, so the message shows what storage returns
					// after the write. "7.50" would be reported as 7.5.
					pd.getEconomyStorageHandler().setBalance(targetPlayer.getName(), amount);
					Double balance = pd.getEconomyStorageHandler().getBalance(targetPlayer.getName());
					pd.getSoundHandler().sendArrowHit(cmdSender);
					String message = pd.getConfigHandler().getString("ChatMessage.Commands.ecoSet").replace("%playerName%", targetPlayer.getName()).replace("%balance%", balance + "");
					cmdSender.sendMessage(message.replaceAll("&", "§"));
				}
			}
    	});
    }
    
    /**
     * Sets a balance found by name only. The write and read-back both go to the storage handler on
     * the async thread, with configured messages and sounds for the Player sender.
     */
    public void ecoSetCommand(final Player cmdSender, final String targetPlayer, final String targetBalance) {
    	Bukkit.getScheduler().runTaskAsynchronously(this.pd, new Runnable() {
			public void run() {
				if (pd.getEconomyStorageHandler().hasAccount(targetPlayer) == false) {
					pd.getSoundHandler().sendPlingSound(cmdSender);
					cmdSender.sendMessage(pd.getConfigHandler().getString("ChatMessage.Commands.playerNotFound").replaceAll("&", "§"));
					return;
				}
				Double amount = null;
				try {
					amount = Double.parseDouble(targetBalance);
				} catch (Exception e) {
					pd.getSoundHandler().sendPlingSound(cmdSender);
					cmdSender.sendMessage(pd.getConfigHandler().getString("ChatMessage.Commands.ecoSetTip").replaceAll("&", "§"));
					return;
				}
				// The parsed value is stored as is, including negatives such as "-5".
				pd.getEconomyStorageHandler().setBalance(targetPlayer, amount);
				Double balance = pd.getEconomyStorageHandler().getBalance(targetPlayer);
				pd.getSoundHandler().sendArrowHit(cmdSender);
				String message = pd.getConfigHandler().getString("ChatMessage.Commands.ecoSet").replace("%playerName%", targetPlayer).replace("%balance%", balance + "");
				cmdSender.sendMessage(message.replaceAll("&", "§"));
			}
    	});
    }
    
    /**
     * Set variant for any CommandSender, with fixed [MPDB] text and no sounds. The online branch
     * still hops to the main thread for the vault calls.
     */
    public void ecoSetCommand(final CommandSender cmdSender, final Player targetPlayer, final String targetBalance) {
    	Bukkit.getScheduler().runTaskAsynchronously(this.pd, new Runnable() {
			public void run() {
		        if (targetPlayer.isOnline()) {
		    		Bukkit.getScheduler().runTask(pd, new Runnable() {
						public void run() {
							Double currentBalance = 0.0;
							if (PD.UUIDsupport == true) {
								currentBalance = PD.vault.getBalance(targetPlayer);
							} else {
								currentBalance = PD.vault.getBalance(targetPlayer.getName());
							}
							Double amount = null;
							try {
								amount = Double.parseDouble(targetBalance);
							} catch (Exception e) {
								cmdSender.sendMessage(ChatColor.DARK_GREEN + "[MPDB] " + ChatColor.YELLOW + "Replace <amount> with a number!");
								return;
							}
							Double balance = 0.0;
							if (PD.UUIDsupport == true) {
								PD.vault.withdrawPlayer(targetPlayer, currentBalance);
								PD.vault.depositPlayer(targetPlayer, amount);
								balance = PD.vault.getBalance(targetPlayer);
							} else {
								PD.vault.withdrawPlayer(targetPlayer.getName(), currentBalance);
								// Emptying and then depositing the amount: 80 and "200" gives a
								// withdraw of 80 and a deposit of 200, then reads 200 back.
								PD.vault.depositPlayer(targetPlayer.getName(), amount);
								balance = PD.vault.getBalance(targetPlayer.getName());
							}
							cmdSender.sendMessage(ChatColor.DARK_GREEN + "[MPDB] " + ChatColor.RED + targetPlayer.getName() + ChatColor.YELLOW + " balance set! New balance: " + balance);
						}
					});
		    	} else {
					if (pd.getEconomyStorageHandler().hasAccount(targetPlayer) == false) {
						cmdSender.sendMessage(ChatColor.DARK_GREEN + "[MPDB] " + ChatColor.YELLOW + "Player not found!");
						return;
					}
					Double amount = null;
					try {
						amount = Double.parseDouble(targetBalance);
					} catch (Exception e) {
						cmdSender.sendMessage(ChatColor.DARK_GREEN + "[MPDB] " + ChatColor.YELLOW + "Replace <amount> with a number!");
						return;
					}
					// Offline write goes straight to storage with the target's current name as the
					// key, and the value is then re-read for the reply.
					pd.getEconomyStorageHandler().setBalance(targetPlayer.getName(), amount);
					Double balance = pd.getEconomyStorageHandler().getBalance(targetPlayer.getName());
					cmdSender.sendMessage(ChatColor.DARK_GREEN + "[MPDB] " + ChatColor.RED + targetPlayer.getName() + ChatColor.YELLOW + " balance set! New balance: " + balance); 
				}
			}
    	});
    }
    
    /**
     * Name-keyed set for any sender. It uses storage only and reports the value read back after
     * the write.
     */
    public void ecoSetCommand(final CommandSender cmdSender, final String targetPlayer, final String targetBalance) {
    	Bukkit.getScheduler().runTaskAsynchronously(this.pd, new Runnable() {
			public void run() {
				if (pd.getEconomyStorageHandler().hasAccount(targetPlayer) == false) {
					cmdSender.sendMessage(ChatColor.DARK_GREEN + "[MPDB] " + ChatColor.YELLOW + "Player not found!");
					return;
				}
				Double amount = null;
				try {
					amount = Double.parseDouble(targetBalance);
				} catch (Exception e) {
					cmdSender.sendMessage(ChatColor.DARK_GREEN + "[MPDB] " + ChatColor.YELLOW + "Replace <amount> with a number!");
					return;
				}
				pd.getEconomyStorageHandler().setBalance(targetPlayer, amount);
				Double balance = pd.getEconomyStorageHandler().getBalance(targetPlayer);
				cmdSender.sendMessage(ChatColor.DARK_GREEN + "[MPDB] " + ChatColor.RED + targetPlayer + ChatColor.YELLOW + " balance set! New balance: " + balance); 
			}
    	});
    }
    
    /**
     * Read-only balance lookup, formatted to two decimals. It makes no writes, and the arrow-hit
     * sound marks success. Online targets are read from the vault on the main thread; others are
     * read from storage on the async thread.
     */
    public void ecoBalCommand(final Player cmdSender, final Player targetPlayer) {
    	Bukkit.getScheduler().runTaskAsynchronously(this.pd, new Runnable() {
			public void run() {
				if (targetPlayer.isOnline()) {
					Bukkit.getScheduler().runTask(pd, new Runnable() {
						public void run() {
							Double currentBalance = 0.0;
							if (PD.UUIDsupport == true) {
								currentBalance = PD.vault.getBalance(targetPlayer);
							} else {
								currentBalance = PD.vault.getBalance(targetPlayer.getName());
							}
							// The pattern "#,##0.00" groups thousands and always shows two
							// decimals. Under an English default locale, 1234.5 becomes "1,234.50"
							// and 0.0 becomes "0.00".
							DecimalFormat formatter = new DecimalFormat("#,##0.00");
							pd.getSoundHandler().sendArrowHit(cmdSender);
							String message = pd.getConfigHandler().getString("ChatMessage.Commands.ecoBalance").replace("%playerName%", targetPlayer.getName()).replace("%balance%", formatter.format(currentBalance));
							cmdSender.sendMessage(message.replaceAll("&", "§"));
						}
					});
				} else {
					// The account check runs before any read, so an unknown player gets the pling
					// sound and playerNotFound instead of a balance.
					if (pd.getEconomyStorageHandler().hasAccount(targetPlayer) == false) {
						pd.getSoundHandler().sendPlingSound(cmdSender);
						cmdSender.sendMessage(pd.getConfigHandler().getString("ChatMessage.Commands.playerNotFound").replaceAll("&", "§"));
						return;
					}
					// Reads storage by name even though the account check was done with the Player
					// object.
					Double balance = pd.getEconomyStorageHandler().getBalance(targetPlayer.getName());
					DecimalFormat formatter = new DecimalFormat("#,##0.00");
					pd.getSoundHandler().sendArrowHit(cmdSender);
					String message = pd.getConfigHandler().getString("ChatMessage.Commands.ecoBalance").replace("%playerName%", targetPlayer.getName()).replace("%balance%", formatter.format(balance));
					cmdSender.sendMessage(message.replaceAll("&", "§"));
				}
			}
    	});
    }
    
    /**
     * Balance lookup for a bare name, using storage only on the async thread. It uses the same
     * formatting and message keys as the Player-target version.
     */
    public void ecoBalCommand(final Player cmdSender, final String targetPlayer) {
    	Bukkit.getScheduler().runTaskAsynchronously(this.pd, new Runnable() {
			public void run() {
				if (pd.getEconomyStorageHandler().hasAccount(targetPlayer) == false) {
					pd.getSoundHandler().sendPlingSound(cmdSender);
					cmdSender.sendMessage(pd.getConfigHandler().getString("ChatMessage.Commands.playerNotFound").replaceAll("&", "§"));
					return;
				}
				Double balance = pd.getEconomyStorageHandler().getBalance(targetPlayer);
				DecimalFormat formatter = new DecimalFormat("#,##0.00");
				pd.getSoundHandler().sendArrowHit(cmdSender);
				// The typed name fills %playerName%, and the formatted balance fills %balance%.
				String message = pd.getConfigHandler().getString("ChatMessage.Commands.ecoBalance").replace("%playerName%", targetPlayer).replace("%balance%", formatter.format(balance));
				cmdSender.sendMessage(message.replaceAll("&", "§"));
			}
    	});
    }
    
    /**
     * Balance lookup for any CommandSender, with fixed [MPDB] text and no sounds. The online and
     * offline paths match the Player-sender version.
     */
    public void ecoBalCommand(final CommandSender cmdSender, final Player targetPlayer) {
    	Bukkit.getScheduler().runTaskAsynchronously(this.pd, new Runnable() {
			public void run() {
				if (targetPlayer.isOnline()) {
					Bukkit.getScheduler().runTask(pd, new Runnable() {
						public void run() {
							Double currentBalance = 0.0;
							if (PD.UUIDsupport == true) {
								currentBalance = PD.vault.getBalance(targetPlayer);
							} else {
								currentBalance = PD.vault.getBalance(targetPlayer.getName());
							}
							DecimalFormat formatter = new DecimalFormat("#,##0.00");
							// Prints the vault balance with two decimals, e.g. "balance: 1,234.50"
							// in an English locale.
							cmdSender.sendMessage(ChatColor.DARK_GREEN + "[MPDB] " + ChatColor.RED + targetPlayer.getName() + ChatColor.YELLOW + " balance: " + formatter.format(currentBalance));
						}
					});
				} else {
					if (pd.getEconomyStorageHandler().hasAccount(targetPlayer) == false) {
						cmdSender.sendMessage(ChatColor.DARK_GREEN + "[MPDB] " + ChatColor.YELLOW + "Player not found!");
						return;
					}
					// The offline balance comes from storage, keyed by the Player's current name.
					Double balance = pd.getEconomyStorageHandler().getBalance(targetPlayer.getName());
					DecimalFormat formatter = new DecimalFormat("#,##0.00");
					cmdSender.sendMessage(ChatColor.DARK_GREEN + "[MPDB] " + ChatColor.RED + targetPlayer.getName() + ChatColor.YELLOW + " balance: " + formatter.format(balance));
				}
			}
    	});
    }
    
    /**
     * Name-keyed balance lookup for any sender. It uses storage only, runs on the async thread,
     * and replies with fixed [MPDB] text.
     */
    public void ecoBalCommand(final CommandSender cmdSender, final String targetPlayer) {
    	Bukkit.getScheduler().runTaskAsynchronously(this.pd, new Runnable() {
			public void run() {
				if (pd.getEconomyStorageHandler().hasAccount(targetPlayer) == false) {
					cmdSender.sendMessage(ChatColor.DARK_GREEN + "[MPDB] " + ChatColor.YELLOW + "Player not found!");
					return;
				}
				// getBalance runs only after hasAccount succeeds, so the formatter never sees a
				// balance for an account that failed the check.
				Double balance = pd.getEconomyStorageHandler().getBalance(targetPlayer);
				DecimalFormat formatter = new DecimalFormat("#,##0.00");
				cmdSender.sendMessage(ChatColor.DARK_GREEN + "[MPDB] " + ChatColor.RED + targetPlayer + ChatColor.YELLOW + " balance: " + formatter.format(balance));
			}
    	});
    }
}
