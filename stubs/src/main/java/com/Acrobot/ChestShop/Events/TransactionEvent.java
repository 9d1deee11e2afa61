// Stand-in for ChestShop's com.Acrobot.ChestShop.Events.TransactionEvent (only the members this project calls).
package com.Acrobot.ChestShop.Events;

import com.Acrobot.ChestShop.Database.Account;
import java.math.BigDecimal;
import org.bukkit.OfflinePlayer;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class TransactionEvent extends Event {
	private static final HandlerList handlers = new HandlerList();
	private TransactionType type;
	private Account ownerAccount;
	private BigDecimal exactPrice;
	private OfflinePlayer owner;
	private double price;

	// New API (getOwnerAccount, getExactPrice)
	public TransactionEvent(TransactionType type, Account ownerAccount, BigDecimal exactPrice) {
		this.type = type;
		this.ownerAccount = ownerAccount;
		this.exactPrice = exactPrice;
	}

	// Old API (getOwner, getPrice)
	public TransactionEvent(TransactionType type, OfflinePlayer owner, double price) {
		this.type = type;
		this.owner = owner;
		this.price = price;
	}

	public TransactionType getTransactionType() {
		return type;
	}

	public Account getOwnerAccount() {
		return ownerAccount;
	}

	public BigDecimal getExactPrice() {
		return exactPrice;
	}

	public OfflinePlayer getOwner() {
		return owner;
	}

	public double getPrice() {
		return price;
	}

	public enum TransactionType {
		BUY, SELL
	}

	/**
	 * This stub has no static getHandlerList, unlike ChestShop's real event, and Bukkit's listener
	 * registration looks that method up.
	 */
	@Override
	public HandlerList getHandlers() {
		return handlers;
	}
}
