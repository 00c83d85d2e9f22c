// Stand-in for Minecraft: the kinds of saved data the game's data fixers know (no fixing is done here).
package net.minecraft.util.datafix;

public enum DataFixTypes {
    LEVEL, PLAYER, CHUNK, SAVED_DATA_COMMAND_STORAGE, SAVED_DATA_MAP_DATA
}
