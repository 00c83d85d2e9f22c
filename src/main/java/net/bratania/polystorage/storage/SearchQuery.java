package net.bratania.polystorage.storage;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A parsed network-terminal search. The query is whitespace-separated tokens,
 * each matched independently (all must match):
 * <ul>
 *   <li>{@code word} — substring of the lowercase name or of the id.</li>
 *   <li>{@code @namespace} — substring of the item's registry namespace.</li>
 *   <li>{@code #tag} — substring of a tag path or full tag id on the item.</li>
 *   <li>{@code >=5} {@code >5} {@code <=5} {@code <5} {@code =5} — count comparisons.</li>
 * </ul>
 * Parsed once per search, then tested against each entry.
 */
public final class SearchQuery {

    /** A count comparison token. */
    private record Bound(Op op, long value) {
        /**
         * Bounds compare the entry's total count. For example, ">=5" matches 5 and 7 but not 4.
         */
        boolean test(long count) {
            return switch (op) {
                case GREATER -> count > value;
                case GREATER_EQUAL -> count >= value;
                case LESS -> count < value;
                case LESS_EQUAL -> count <= value;
                case EQUAL -> count == value;
            };
        }
    }

    private enum Op { GREATER, GREATER_EQUAL, LESS, LESS_EQUAL, EQUAL }

    private static final SearchQuery EMPTY = new SearchQuery(List.of(), List.of(), List.of(), List.of());

    private final List<String> words;
    private final List<String> namespaces;
    private final List<String> tags;
    private final List<Bound> bounds;

    private SearchQuery(List<String> words, List<String> namespaces, List<String> tags, List<Bound> bounds) {
        this.words = words;
        this.namespaces = namespaces;
        this.tags = tags;
        this.bounds = bounds;
    }

    /** Parse a raw query string; null/blank yields {@link #isEmpty() empty} and matches everything. */
    public static SearchQuery parse(String raw) {
        // Returning the shared EMPTY instance here is what makes isEmpty() true.
        if (raw == null || raw.isBlank()) return EMPTY;

        List<String> words = new ArrayList<>();
        List<String> namespaces = new ArrayList<>();
        List<String> tags = new ArrayList<>();
        List<Bound> bounds = new ArrayList<>();

        // Lowercased with Locale.ROOT so tokens compare the same way under every default locale.
        // That is why matches() expects a lowercase name.
        for (String token : raw.toLowerCase(Locale.ROOT).trim().split("\\s+")) {
            if (token.isEmpty()) continue;
            // A lone "@" or "#" is not a prefix token. It falls through and is searched as a plain
            // word.
            if (token.length() > 1 && token.charAt(0) == '@') {
                namespaces.add(token.substring(1));
            } else if (token.length() > 1 && token.charAt(0) == '#') {
                tags.add(token.substring(1));
            } else {
                // Anything that is not a valid comparison, such as ">" or ">abc", becomes a plain
                // word instead.
                Bound bound = parseBound(token);
                if (bound != null) {
                    bounds.add(bound);
                } else {
                    words.add(token);
                }
            }
        }
        // Tokens that produce no filter collapse to EMPTY, because isEmpty() tests identity with
        // EMPTY.
        if (words.isEmpty() && namespaces.isEmpty() && tags.isEmpty() && bounds.isEmpty()) return EMPTY;
        return new SearchQuery(List.copyOf(words), List.copyOf(namespaces), List.copyOf(tags), List.copyOf(bounds));
    }

    private static Bound parseBound(String token) {
        Op op;
        int opLen;
        // Two-character operators must be tried before their one-character prefixes. Otherwise
        // ">=5" would be read as ">" followed by "=5".
        if (token.startsWith(">=")) { op = Op.GREATER_EQUAL; opLen = 2; }
        else if (token.startsWith("<=")) { op = Op.LESS_EQUAL; opLen = 2; }
        else if (token.startsWith(">")) { op = Op.GREATER; opLen = 1; }
        else if (token.startsWith("<")) { op = Op.LESS; opLen = 1; }
        else if (token.startsWith("=")) { op = Op.EQUAL; opLen = 1; }
        else return null;
        String number = token.substring(opLen);
        // An operator with no number, such as "<=", is not a bound.
        if (number.isEmpty()) return null;
        try {
            return new Bound(op, Long.parseLong(number));
        } catch (NumberFormatException e) {
            // Overflowing numerics: clamp to MAX so the comparison still behaves.
            return number.chars().allMatch(Character::isDigit) ? new Bound(op, Long.MAX_VALUE) : null;
        }
    }

    /**
     * This holds only because parse() always returns the EMPTY instance for a query without
     * filters.
     */
    public boolean isEmpty() {
        return this == EMPTY;
    }

    /**
     * Whether an entry with this variant/count matches.
     * {@code lowerName} is the lowercase display name; {@code id} is the entry id.
     */
    public boolean matches(StoredVariant variant, long count, String lowerName, String id) {
        // Cheap checks run first. Registry and tag lookups are reached only when count and words
        // pass.
        for (Bound bound : bounds) {
            if (!bound.test(count)) return false;
        }
        for (String word : words) {
            if (!lowerName.contains(word) && !id.contains(word)) return false;
        }
        if (!namespaces.isEmpty()) {
            // The namespace is only resolved when @-tokens are present.
            String namespace = variant.getItem().builtInRegistryHolder().key().identifier().getNamespace();
            for (String namespaceToken : namespaces) {
                if (!namespace.contains(namespaceToken)) return false;
            }
        }
        for (String tag : tags) {
            if (!hasTagContaining(variant, tag)) return false;
        }
        return true;
    }

    private static boolean hasTagContaining(StoredVariant variant, String fragment) {
        // A fragment matches either the tag path alone or the full "namespace:path" text. For
        // example, "ores" and "c:ores" both hit the tag c:ores.
        return variant.getRegistryEntry().tags().anyMatch(tag ->
                tag.location().getPath().contains(fragment) || tag.location().toString().contains(fragment));
    }
}
