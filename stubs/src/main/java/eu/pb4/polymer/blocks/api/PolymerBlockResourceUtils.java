// Stand-in for Polymer: hands out unused client block states from a type's pool and binds each to the requested models.
package eu.pb4.polymer.blocks.api;

import eu.pb4.polymer.blocks.impl.TexturedStateBlock;

import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public final class PolymerBlockResourceUtils {
    private static final Map<BlockModelType, TexturedStateBlock> BLOCKS = new EnumMap<>(BlockModelType.class);
    private static final Map<BlockModelType, Integer> USED = new EnumMap<>(BlockModelType.class);
    private static final Map<BlockState, List<PolymerBlockModel>> REQUESTED = new LinkedHashMap<>();

    private PolymerBlockResourceUtils() {}

    /** A fresh client state of this type showing the given model(s) (weighted variants), or null once the pool is spent. */
    public static synchronized @Nullable BlockState requestBlock(BlockModelType type, PolymerBlockModel... models) {
        if (models.length == 0) throw new IllegalArgumentException("At least one model is required");
        int used = USED.getOrDefault(type, 0);
        if (used >= type.poolSize) return null;
        USED.put(type, used + 1);
        BlockState state = BLOCKS.computeIfAbsent(type, TexturedStateBlock::new).variant(used);
        REQUESTED.put(state, List.of(models));
        return state;
    }

    public static synchronized int getBlocksLeft(BlockModelType type) {
        return type.poolSize - USED.getOrDefault(type, 0);
    }

    /** The models a handed-out state shows, or null for a state this class never handed out. */
    public static synchronized @Nullable List<PolymerBlockModel> getModels(BlockState state) {
        return REQUESTED.get(state);
    }

    /** Every handed-out state with its models, in request order. */
    public static synchronized Map<BlockState, List<PolymerBlockModel>> requestedBlocks() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(REQUESTED));
    }
}
