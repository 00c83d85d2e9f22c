package net.bratania.polystorage.storage;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

/**
 * A single (variant, count) pair stored in a storage node. Counts are a
 * {@code long}; a count of zero or less is empty.
 */
public final class StoredEntry {

    public static final Codec<StoredEntry> CODEC = RecordCodecBuilder.create(i -> i.group(
            StoredVariant.CODEC.fieldOf("variant").forGetter(e -> e.variant),
            Codec.LONG.fieldOf("count").forGetter(e -> e.count)
    ).apply(i, StoredEntry::new));

    public static final Codec<List<StoredEntry>> LIST_CODEC = CODEC.listOf();

    private final StoredVariant variant;
    private final long count;

    /**
     * Counts are not validated. A negative count is stored as given and treated as empty by
     * isEmpty().
     */
    public StoredEntry(StoredVariant variant, long count) {
        this.variant = variant;
        this.count = count;
    }

    public StoredVariant variant() { return variant; }

    public long count() { return count; }

    /**
     * Zero and negative counts are both empty, and aggregation skips them.
     */
    public boolean isEmpty() { return count <= 0; }
}
