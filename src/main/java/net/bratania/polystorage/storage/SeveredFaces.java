package net.bratania.polystorage.storage;

import net.minecraft.core.Direction;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Per-block, six-bit mask of faces that no longer connect to the network.
 */
public final class SeveredFaces {

    /** Key the mask is saved under. */
    public static final String KEY = "SeveredFaces";

    /**
     * Each of the six Direction values sets one bit, 1 through 32, so the mask fits in a byte.
     */
    private static final int VALID_BITS = 0b111111; // six Direction bits

    private byte mask;

    private static int bit(Direction face) {
        // get3DDataValue is 0..5, giving one distinct bit per face.
        return 1 << face.get3DDataValue();
    }

    public boolean isSevered(Direction face) {
        return (mask & bit(face)) != 0;
    }

    public void set(Direction face, boolean severed) {
        // Cast back to byte is lossless because only bits 0..5 are ever set.
        mask = (byte) (severed ? (mask | bit(face)) : (mask & ~bit(face)));
    }

    public boolean any() {
        return mask != 0;
    }

    public void clear() {
        mask = 0;
    }

    public void load(ValueInput input) {
        // Mask to the six Direction bits so a corrupted tag can't set unknown faces.
        mask = (byte) (input.getByteOr(KEY, (byte) 0) & VALID_BITS);
    }

    public void save(ValueOutput output) {
        // An all-clear mask is not written. load() then defaults the missing key to 0, which is
        // the same state.
        if (mask != 0) output.putByte(KEY, mask);
    }
}
