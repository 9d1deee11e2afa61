// Stand-in for ChestShop's com.Acrobot.ChestShop.Database.Account (only the members this project calls).
package com.Acrobot.ChestShop.Database;

import java.util.UUID;

public class Account {
	private String name;
	private UUID uuid;

	public Account(String name, UUID uuid) {
		this.name = name;
		this.uuid = uuid;
	}

	public String getName() {
		return name;
	}

	public UUID getUuid() {
		return uuid;
	}
}
