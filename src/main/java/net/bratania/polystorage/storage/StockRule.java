package net.bratania.polystorage.storage;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;

import net.bratania.polystorage.PolyStorage;

/**
 * One unit of a stocking configuration: keep at least {@code amount} of
 * {@code target} in storage. A null {@code target} becomes a blank variant.
 */
public record StockRule(StoredVariant target, long amount) {

    public static final Codec<StockRule> CODEC = RecordCodecBuilder.create(i -> i.group(
            StoredVariant.CODEC.fieldOf("target").forGetter(StockRule::target),
            Codec.LONG.fieldOf("amount").forGetter(StockRule::amount)
    ).apply(i, StockRule::new));

    public static final Codec<List<StockRule>> LIST_CODEC = CODEC.listOf();

    /**
     * A null target is replaced with a blank variant, so target() is never null once the rule is
     * constructed.
     */
    public StockRule {
        if (target == null) target = StoredVariant.blank();
    }

    /**
     * Validates a configured rule list: keeps rules with a non-blank target and
     * a positive amount whose target is not already present (first wins), drops
     * the rest, clamps amounts to 999999 and caps the list at {@code maxRules}.
     */
    public static List<StockRule> normalize(List<StockRule> raw, int maxRules) {
        if (raw == null || raw.isEmpty()) return List.of();
        ArrayList<StockRule> out = new ArrayList<>(Math.min(raw.size(), maxRules));
        for (StockRule rule : raw) {
            // The cap counts kept rules, not input rules. Dropped or duplicate rules do not use up
            // a slot.
            if (out.size() >= maxRules) break;
            if (rule == null || rule.target() == null || rule.target().isBlank() || rule.amount() <= 0) continue;
            boolean duplicate = false;
            // Linear duplicate scan, bounded by maxRules kept rules. The earlier rule's amount is
            // kept.
            for (StockRule existing : out) {
                if (existing.target().equals(rule.target())) {
                    duplicate = true;
                    break;
                }
            }
            if (!duplicate) {
                // Amounts above PolyStorage.CRAFT_MAX_REQUEST are clamped to it, not dropped.
                out.add(new StockRule(rule.target(), Math.min(rule.amount(), PolyStorage.CRAFT_MAX_REQUEST)));
            }
        }
        return List.copyOf(out);
    }
}
