// Stand-in for zAuctionHouse v2's fr.maxlego08.zauctionhouse.auction.AuctionItem (only the members this project calls).
package fr.maxlego08.zauctionhouse.auction;

import java.util.UUID;

public class AuctionItem {
	private UUID player;

	public AuctionItem(UUID player) {
		this.player = player;
	}

	// the seller
	public UUID getPlayer() {
		return player;
	}
}
