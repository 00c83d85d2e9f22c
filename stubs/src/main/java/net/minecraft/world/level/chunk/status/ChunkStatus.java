// Stand-in for Minecraft: how far a chunk has been generated; the stand-in's chunks are EMPTY or FULL.
package net.minecraft.world.level.chunk.status;

public final class ChunkStatus {
    public static final ChunkStatus EMPTY = new ChunkStatus("empty", 0);
    public static final ChunkStatus FULL = new ChunkStatus("full", 1);

    private final String name;
    private final int index;

    private ChunkStatus(String name, int index) {
        this.name = name;
        this.index = index;
    }

    public int getIndex() { return index; }
    public String getName() { return name; }

    @Override
    public String toString() { return name; }
}
