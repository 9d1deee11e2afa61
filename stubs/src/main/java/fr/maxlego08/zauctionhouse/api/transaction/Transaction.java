// Stand-in for zAuctionHouse v3's fr.maxlego08.zauctionhouse.api.transaction.Transaction (only the members this project calls).
package fr.maxlego08.zauctionhouse.api.transaction;

public interface Transaction {
	double getPrice();
}
