// Stand-in for DungeonsXL's de.erethon.dungeonsxl.api.dungeon.Game (only the members this project calls).
package de.erethon.dungeonsxl.api.dungeon;

public interface Game {
}
