// Stand-in for zAuctionHouse v3's fr.maxlego08.zauctionhouse.api.AuctionItem (only the members this project calls).
package fr.maxlego08.zauctionhouse.api;

import org.bukkit.OfflinePlayer;

public interface AuctionItem {
	OfflinePlayer getSeller();

	OfflinePlayer getBuyer();
}
