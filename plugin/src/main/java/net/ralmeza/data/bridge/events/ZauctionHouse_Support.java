package net.ralmeza.data.bridge.events;

import fr.maxlego08.zauctionhouse.event.events.AuctionBuyEvent;
import fr.maxlego08.zauctionhouse.event.events.AuctionSellEvent;

import net.ralmeza.data.bridge.PD;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class ZauctionHouse_Support implements Listener {
    private PD pd;

    public ZauctionHouse_Support(PD pd) {
        this.pd = pd;
    }

    @EventHandler
    public void onBuy(AuctionBuyEvent event) {
        // The seller is looked up from the auctioned item's player. Their balance is changed here
        // only when they are not online.
        final OfflinePlayer owner = Bukkit.getOfflinePlayer(event.getItem().getPlayer());
        if (!(owner == null)) {
            if (!owner.isOnline()) {
                addMoney(owner.getName(), event.getPrice(), owner);
            }
        }
    }

    @EventHandler
    public void onSell(AuctionSellEvent event) {
        // The player from the event is charged here only when not online.
        final Player player = event.getPlayer();
        if (!(player == null)) {
            if (!player.isOnline()) {
                takeMoney(player.getName(), event.getPrice(), player);
            }
        }
    }

    /**
     * Both helpers look up accounts by name, not UUID, and run asynchronously one tick after the
     * event.
     */
    private void addMoney(String playerName, double money, OfflinePlayer user) {
        Bukkit.getScheduler().runTaskLaterAsynchronously(pd, new Runnable() {
            @Override
            public void run() {
                //check if the player is valid
                if (pd.getEconomyStorageHandler().hasAccount(playerName)) {
                    //get the players current balance from the database
                    Double offlineBal = pd.getEconomyStorageHandler().getOfflineBalance(playerName);
                    //add money to database
                    Double newOfflineBal = money + offlineBal;
                    // Rounds to two decimals, e.g. 12.345 → 1234.5 → 1235 → 12.35.
                    newOfflineBal = Math.round(newOfflineBal * 100d) / 100d;
                    pd.getEconomyStorageHandler().addOfflineMoney(playerName, newOfflineBal - offlineBal);
                    //get the db balance
                    double databaseBal = pd.getEconomyStorageHandler().getBalance(playerName);
                    // The database balance is read after the write above. Then the new offline
                    // amount is added on top, e.g. db 100, offline 20, money 5 → 125.
                    double targetBal = databaseBal + (money + offlineBal);
                    //get local balance
                    double localBal = PD.vault.getBalance(user);
                    //set new local balance
                    double gap = targetBal - localBal;
                    // gap is the difference to the local Vault balance. A positive gap is deposited, a
                    // negative gap is withdrawn by its size, and zero changes nothing. For
                    // example, targetBal 125 with local 130 withdraws 5.
                    if (gap > 0.00) {
                        PD.vault.depositPlayer(user, gap);
                    } else if (gap < 0.00) {
                        PD.vault.withdrawPlayer(user, -gap);
                    }
                    if (pd.getConfigHandler().getBoolean("Debug.EconomySync")) {
                        PD.log.info("Economy Debug - zAuctionHouse - adding offline money | " + playerName); //debug
                        PD.log.info("Economy Debug - zAuctionHouse - data snapshot | offline balance: " + offlineBal + " | db bal: " + databaseBal + " | add money: " + money + " | " + playerName);
                        PD.log.info("Economy Debug - zAuctionHouse - local data update | local balance: " + localBal + " | set money: " + gap + " | " + playerName);
                    }
                }
            }
        }, 1L);
    }

    private void takeMoney(String playerName, double money, OfflinePlayer user) {
        Bukkit.getScheduler().runTaskLaterAsynchronously(pd, new Runnable() {
            @Override
            public void run() {
                //check if the player is valid
                if (pd.getEconomyStorageHandler().hasAccount(playerName)) {
                    //get the players current balance from the database
                    Double offlineBal = pd.getEconomyStorageHandler().getOfflineBalance(playerName);
                    //take money from database
                    Double newOfflineBal = offlineBal -  money;
                    // Same two-decimal rounding as addMoney, e.g. 7.006 → 7.01.
                    newOfflineBal = Math.round(newOfflineBal * 100d) / 100d;
                    pd.getEconomyStorageHandler().addOfflineMoney(playerName, newOfflineBal - offlineBal);
                    //get the db balance
                    double targetBal = pd.getEconomyStorageHandler().getBalance(playerName) + (offlineBal - money);
                    //get local balance
                    double localBal = PD.vault.getBalance(user);
                    //set new local balance
                    double gap = targetBal - localBal;
                    // The local Vault balance is moved to targetBal. For example, targetBal 80 with local 75
                    // deposits 5.
                    if (gap > 0.00) {
                        PD.vault.depositPlayer(user, gap);
                    } else if (gap < 0.00) {
                        PD.vault.withdrawPlayer(user, -gap);
                    }
                    if (pd.getConfigHandler().getBoolean("Debug.EconomySync")) {
                        PD.log.info("Economy Debug - zAuctionHouse - removing offline money | " + playerName); //debug
                        PD.log.info("Economy Debug - zAuctionHouse - data snapshot | offline balance: " + offlineBal + " | remove money: " + money + " | " + playerName);
                        PD.log.info("Economy Debug - zAuctionHouse - local data update | local balance: " + localBal + " | set money: " + gap + " | " + playerName);
                    }
                }
            }
        }, 1L);
    }
}
