package net.ralmeza.data.bridge.events;

import com.Acrobot.ChestShop.Database.Account;
import com.Acrobot.ChestShop.Events.TransactionEvent;
import com.Acrobot.ChestShop.Signs.ChestShopSign;

import java.util.UUID;

import net.ralmeza.data.bridge.PD;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

/**
 * Writes ChestShop trades (1.13+ API) into the stored balance of shop owners who are not online.
 * Admin shops are ignored.
 */
public class ChestShopSupport implements Listener {
	private PD pd;

	public ChestShopSupport(PD pd) {
		this.pd = pd;
	}

	@EventHandler
	public void onShopTransaction(TransactionEvent event) {
		Account owner = event.getOwnerAccount();
		// The null check must come first, because the admin-shop check reads the owner's name.
		if (owner == null || ChestShopSign.isAdminShop(owner.getName())) {
			return;
		}
		// The owner is looked up by UUID. A null or offline result means the trade is stored.
		Player player = Bukkit.getPlayer(owner.getUuid());
		if (player != null && player.isOnline()) {
			return;
		}
		// BUY: the client buys from the shop, so the owner gets the price. SELL: the owner pays it.
		double price = event.getExactPrice().doubleValue();
		// Any transaction type other than BUY and SELL changes nothing.
		if (event.getTransactionType() == TransactionEvent.TransactionType.BUY) {
			changeMoney(owner.getUuid(), owner.getName(), price);
		} else if (event.getTransactionType() == TransactionEvent.TransactionType.SELL) {
			changeMoney(owner.getUuid(), owner.getName(), -price);
		}
	}

	/**
	 * Adds the amount (negative: removes) to the stored offline balance, off the main thread.
	 */
	private void changeMoney(UUID playerUUID, String playerName, double money) {
		// Runs off the main thread. Owners without a stored account are skipped.
		Bukkit.getScheduler().runTaskAsynchronously(pd, new Runnable() {
			@Override
			public void run() {
				if (pd.getEconomyStorageHandler().hasAccount(playerUUID)) {
					// Read before the change, so the debug log shows the old balance.
					Double offlineBalance = pd.getEconomyStorageHandler().getOfflineBalance(playerUUID);
					pd.getEconomyStorageHandler().addOfflineMoney(playerUUID, money);
					if (pd.getConfigHandler().getBoolean("Debug.EconomySync")) {
						PD.log.info("Economy Debug - ChestShop - changing offline money | " + playerName);
						PD.log.info("Economy Debug - ChestShop - data snapshot | offline balance: " + offlineBalance + " | change money: " + money + " | " + playerName);
					}
				}
			}
		});
	}
}
