package net.bratania.polystorage.storage;

import net.minecraft.core.Direction;

/**
 * Per-face severed-connection flags of a network node. A connection between
 * two nodes needs the facing sides of both ends to be open.
 */
public interface NetworkNode {
    boolean isSevered(Direction face);

    void setSevered(Direction face, boolean severed);

    /** Whether any face is severed. */
    boolean hasSeveredFaces();

    void clearSeveredFaces();

    /** Flips the face's flag and returns the new state. */
    default boolean toggleSevered(Direction face) {
        final boolean now = !isSevered(face);
        setSevered(face, now);
        return now;
    }

    /** The node's side is open AND the neighbour's side back is open. */
    default boolean connectsThrough(NetworkNode neighbour, Direction faceToNeighbour) {
        // Both ends are checked, so severing either face cuts the link in both directions.
        return !isSevered(faceToNeighbour) && !neighbour.isSevered(faceToNeighbour.getOpposite());
    }
}
