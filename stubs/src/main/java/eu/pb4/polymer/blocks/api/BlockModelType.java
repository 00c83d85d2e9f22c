// Stand-in for Polymer: the kinds of vanilla block states that can carry a custom model, each a finite pool.
package eu.pb4.polymer.blocks.api;

public enum BlockModelType {
    FULL_BLOCK(1149),
    TRANSPARENT_BLOCK(512),
    TRANSPARENT_BLOCK_WATERLOGGED(512),
    BIOME_TRANSPARENT_BLOCK(256),
    BIOME_TRANSPARENT_BLOCK_WATERLOGGED(256),
    FARMLAND_BLOCK(7),
    VINES_BLOCK(96),
    PLANT_BLOCK(16),
    KELP_BLOCK(25),
    CACTUS_BLOCK(15),
    TRIPWIRE_BLOCK(64),
    TRIPWIRE_BLOCK_FLAT(64),
    TOP_SLAB(5),
    BOTTOM_SLAB(5),
    TOP_SLAB_WATERLOGGED(5),
    BOTTOM_SLAB_WATERLOGGED(5);

    /** How many distinct client states this type offers. */
    public final int poolSize;

    BlockModelType(int poolSize) {
        this.poolSize = poolSize;
    }
}
