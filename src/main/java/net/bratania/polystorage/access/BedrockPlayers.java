package net.bratania.polystorage.access;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.bratania.polystorage.PolyStorage;
import net.bratania.polystorage.PolyStorageConfig;

/**
 * Detects Bedrock players.
 *
 * <p>Detection asks, in order: Geyser's API ({@code GeyserApi.api().isBedrockPlayer(uuid)}),
 * Floodgate's API ({@code FloodgateApi.getInstance().isFloodgatePlayer(uuid)}), and finally a
 * UUID check ({@link #looksLikeFloodgateUuid}).
 *
 * <p>Both Geyser and Floodgate are resolved by reflection rather than compiled against, so this
 * works on servers with neither installed.
 */
public final class BedrockPlayers {
    private static final Method GEYSER_API;
    private static final Method GEYSER_IS_BEDROCK;

    private static final Method FLOODGATE_INSTANCE;
    private static final Method FLOODGATE_IS_PLAYER;

    // Set true the first time the Geyser/Floodgate reflective call throws; disables that hook
    // permanently so it isn't retried per call.
    private static volatile boolean geyserBroken = false;
    private static volatile boolean floodgateBroken = false;

    // UUID -> whether we've decided this player is Bedrock. Resolved lazily on first query and cached.
    private static final Map<UUID, Boolean> CACHE = new ConcurrentHashMap<>();

    static {
        // Each hook is resolved on its own. If the class or either method is absent, both Methods
        // stay null and that hook is skipped for good.
        Method api = null;
        Method isBedrock = null;
        try {
            Class<?> geyserApi = Class.forName("org.geysermc.geyser.api.GeyserApi");
            api = geyserApi.getMethod("api");
            isBedrock = geyserApi.getMethod("isBedrockPlayer", UUID.class);
        } catch (Throwable ignored) {
            api = null;
            isBedrock = null;
        }
        GEYSER_API = api;
        GEYSER_IS_BEDROCK = isBedrock;

        Method instance = null;
        Method isFloodgate = null;
        try {
            Class<?> floodgateApi = Class.forName("org.geysermc.floodgate.api.FloodgateApi");
            instance = floodgateApi.getMethod("getInstance");
            isFloodgate = floodgateApi.getMethod("isFloodgatePlayer", UUID.class);
        } catch (Throwable ignored) {
            instance = null;
            isFloodgate = null;
        }
        FLOODGATE_INSTANCE = instance;
        FLOODGATE_IS_PLAYER = isFloodgate;

        // Reads the config's current value. If this class initialises before
        // PolyStorageConfig.load(), the log shows the default.
        if (GEYSER_IS_BEDROCK != null || FLOODGATE_IS_PLAYER != null) {
            PolyStorage.LOGGER.info(
                    "Bedrock detection active (geyser={}, floodgate={}) - Bedrock players get {} item visuals",
                    GEYSER_IS_BEDROCK != null, FLOODGATE_IS_PLAYER != null,
                    PolyStorageConfig.bedrockItemVisuals().name().toLowerCase(Locale.ROOT));
        }
    }

    private BedrockPlayers() {}

    /** Whether this player is (or is detected as) a Bedrock client. Cached after the first call. */
    public static boolean isBedrock(UUID uuid) {
        if (uuid == null) return false;
        // Nothing here removes entries, so a result holds for that UUID for the life of the
        // server. A false result is cached as well.
        return CACHE.computeIfAbsent(uuid, BedrockPlayers::detect);
    }

    private static boolean detect(UUID uuid) {
        // Short-circuits in this order: Floodgate is asked only when Geyser says no, and the UUID
        // check runs last.
        return askGeyser(uuid) || askFloodgate(uuid) || looksLikeFloodgateUuid(uuid);
    }

    private static boolean askGeyser(UUID uuid) {
        if (GEYSER_API == null || GEYSER_IS_BEDROCK == null || geyserBroken) return false;
        try {
            Object instance = GEYSER_API.invoke(null);
            // A null or non-Boolean result counts as not Bedrock.
            return instance != null && Boolean.TRUE.equals(GEYSER_IS_BEDROCK.invoke(instance, uuid));
        } catch (Throwable t) {
            // A single failure disables this hook for all later calls. Players already cached keep
            // their results.
            geyserBroken = true;
            PolyStorage.LOGGER.warn("Geyser Bedrock-detection hook failed; disabling it "
                    + "(falling back to Floodgate/UUID detection)", t);
            return false;
        }
    }

    private static boolean askFloodgate(UUID uuid) {
        if (FLOODGATE_INSTANCE == null || FLOODGATE_IS_PLAYER == null || floodgateBroken) return false;
        try {
            Object instance = FLOODGATE_INSTANCE.invoke(null);
            return instance != null && Boolean.TRUE.equals(FLOODGATE_IS_PLAYER.invoke(instance, uuid));
        } catch (Throwable t) {
            floodgateBroken = true;
            PolyStorage.LOGGER.warn("Floodgate Bedrock-detection hook failed; disabling it "
                    + "(falling back to UUID detection)", t);
            return false;
        }
    }

    /** Last check in {@link #detect}: treats a UUID whose most significant 64 bits are all zero
     *  as a Floodgate-style Bedrock UUID. */
    private static boolean looksLikeFloodgateUuid(UUID uuid) {
        return uuid.getMostSignificantBits() == 0;
    }
}
