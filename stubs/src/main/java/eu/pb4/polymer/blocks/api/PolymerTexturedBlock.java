// Stand-in for Polymer: marks a polymer block whose client state comes from the textured block-state pool.
package eu.pb4.polymer.blocks.api;

import eu.pb4.polymer.core.api.block.PolymerBlock;

public interface PolymerTexturedBlock extends PolymerBlock {
}
