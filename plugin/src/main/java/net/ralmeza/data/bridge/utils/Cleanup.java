package net.ralmeza.data.bridge.utils;

import net.ralmeza.data.bridge.PD;

/**
 * Last step of onDisable: puts PD's static state back to its field defaults, so a later enable
 * in the same JVM starts clean. PD.instance and PD.log stay, onDisable logs through them after.
 */
public class Cleanup {
	
	private PD pd;
	
	public Cleanup(PD pd) {
		this.pd = pd;
	}
	
	/**
	 * Each value must equal the field's initializer in PD, or a re-enable starts from a different
	 * state than a fresh load.
	 */
	public void cleanup() {
		PD.api = null;
		//Vault
		PD.vault = null;
		PD.vaultEnabled = false;
		PD.getBalanceOnMainThread = false;
		//Shop support
		PD.chestShopEnabled = false;
		PD.quickShopEnabled = false;
		PD.shopEnabled = false;
		PD.auctionHouseEnabled = false;
		PD.crazyAuctionsEnabled = false;
		PD.shopChestEnabled = false;
		PD.playerShopGuiEnabled = false;
		PD.cmiEnabled = false;
		PD.zAuctionHouseV2Enabled = false;
		PD.zAuctionHouseV3Enabled = false;
		//Version flags
		PD.mcCompatible = true;
		PD.UUIDsupport = true;
		PD.spectatorMode = false;
		PD.isPre18Server = false;
		PD.is19Server = true;
		PD.is110Server = true;
		PD.is13API = false;
		PD.isDungeonsxlEnabled = false;
		// Cleared so the join sync loops of a later enable do not stop at once.
		PD.isDisabling = false;
	}
	
}
