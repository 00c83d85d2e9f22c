// Stand-in for Polymer: the kinds of vanilla block states that can carry a custom model, each a finite pool.
package eu.pb4.polymer.blocks.api;

public enum BlockModelType {
    FULL_BLOCK(1149);

    /** How many distinct client states this type offers. */
    public final int poolSize;

    BlockModelType(int poolSize) {
        this.poolSize = poolSize;
    }
}
