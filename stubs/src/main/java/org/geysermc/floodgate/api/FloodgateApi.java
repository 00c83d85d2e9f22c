// Stand-in for Floodgate: the API telling which online players joined from Bedrock.
package org.geysermc.floodgate.api;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public final class FloodgateApi {
    private static final FloodgateApi INSTANCE = new FloodgateApi();

    private final Set<UUID> players = new HashSet<>();

    private FloodgateApi() {}

    public static FloodgateApi getInstance() {
        return INSTANCE;
    }

    public synchronized boolean isFloodgatePlayer(UUID uuid) {
        return players.contains(uuid);
    }

    /** Host side: a Bedrock player joins through Floodgate. */
    public synchronized void addPlayer(UUID uuid) {
        players.add(uuid);
    }

}
