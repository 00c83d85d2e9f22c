// Stand-in for Minecraft: UUID codecs (four ints, as the game stores them).
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.List;
import java.util.UUID;

public final class UUIDUtil {
    /**
     * Through NbtOps this writes a list of ints, where the game writes an int array; both shapes
     * decode here.
     */
    public static final Codec<UUID> CODEC = Codec.INT.listOf().comapFlatMap(UUIDUtil::fromInts, UUIDUtil::toInts);

    private UUIDUtil() {}

    private static DataResult<UUID> fromInts(List<Integer> ints) {
        if (ints.size() != 4) return DataResult.error(() -> "UUID needs 4 ints, got " + ints.size());
        long most = ((long) ints.get(0) << 32) | (ints.get(1) & 0xFFFFFFFFL);
        long least = ((long) ints.get(2) << 32) | (ints.get(3) & 0xFFFFFFFFL);
        return DataResult.success(new UUID(most, least));
    }

    private static List<Integer> toInts(UUID uuid) {
        long most = uuid.getMostSignificantBits();
        long least = uuid.getLeastSignificantBits();
        return List.of((int) (most >> 32), (int) most, (int) (least >> 32), (int) least);
    }
}
