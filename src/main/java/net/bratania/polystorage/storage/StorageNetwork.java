package net.bratania.polystorage.storage;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.bratania.polystorage.PolyStorage;
import net.bratania.polystorage.block.StorageTerminalBlock;
import net.bratania.polystorage.block.entity.AssemblerBlockEntity;
import net.bratania.polystorage.block.entity.CrafterBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;

/**
 * Run-time helpers for working with a connected storage network: discovering
 * the nodes reachable from a {@code StorageTerminalBlock}, aggregating their
 * contents, and routing insert/extract operations across nodes by priority.
 */
public final class StorageNetwork {

    private StorageNetwork() {}

    /** Aggregate quantity for a single stored item. */
    public record Entry(StoredVariant variant, long count) {}

    /** Read-only capacity snapshot for a connected network. */
    public record Capacity(int usedTypes, int totalTypes, int crates, int cells, int compactors, long items) {
        public static final Capacity EMPTY = new Capacity(0, 0, 0, 0, 0, 0L);
    }

    /**
     * The gathered contents of a connected network: the storage nodes plus the
     * Assemblers and Crafters reached by the walk. Nodes are ordered by
     * descending priority; Assemblers and Crafters in breadth-first order.
     */
    public record Network(List<StorageNode> nodes, List<AssemblerBlockEntity> assemblers,
                          List<CrafterBlockEntity> crafters) {
        public Network {
            // List.sort is stable, so nodes with equal priority keep the walk's breadth-first
            // order.
            if (nodes.size() > 1) {
                ArrayList<StorageNode> sorted = new ArrayList<>(nodes);
                sorted.sort(Comparator.comparingInt(StorageNode::priority).reversed());
                nodes = List.copyOf(sorted);
            }
        }
    }

    /** A conductor queued by the walk, carrying the node resolved while enqueueing. */
    private record Conductor(BlockPos pos, NetworkNode node) {}

    /** Storage nodes reachable from the terminal. */
    public static List<StorageNode> findNodes(Level world, BlockPos terminalPos) {
        return findNetwork(world, terminalPos).nodes();
    }

    /**
     * Storage nodes, Assemblers and Crafters reachable from the terminal. Chunks
     * are resolved through {@link ChunkLookup}, which never loads a chunk.
     */
    public static Network findNetwork(Level world, BlockPos terminalPos) {
        List<StorageNode> nodes = new ArrayList<>();
        List<AssemblerBlockEntity> assemblers = new ArrayList<>();
        List<CrafterBlockEntity> crafters = new ArrayList<>();
        Set<BlockPos> visited = new HashSet<>();
        ArrayDeque<Conductor> queue = new ArrayDeque<>();
        ChunkLookup chunks = new ChunkLookup(world);
        seedFromTerminal(chunks, terminalPos, visited, queue);

        walk(chunks, queue, visited, nodes, assemblers, crafters);
        return new Network(nodes, assemblers, crafters);
    }

    /**
     * Storage nodes reachable from an arbitrary conductor. Unlike
     * {@link #findNodes} this does not assume a terminal; the start conductor is
     * included if it is itself a storage node.
     */
    public static List<StorageNode> findNodesFrom(Level world, BlockPos conductorPos) {
        return findNetworkFrom(world, conductorPos).nodes();
    }

    /** {@link #findNodesFrom} plus the reached Assemblers and Crafters. */
    public static Network findNetworkFrom(Level world, BlockPos conductorPos) {
        List<StorageNode> nodes = new ArrayList<>();
        List<AssemblerBlockEntity> assemblers = new ArrayList<>();
        List<CrafterBlockEntity> crafters = new ArrayList<>();
        Set<BlockPos> visited = new HashSet<>();
        ArrayDeque<Conductor> queue = new ArrayDeque<>();
        ChunkLookup chunks = new ChunkLookup(world);

        // The start position is made immutable so a mutable BlockPos passed in cannot change the
        // visited set afterwards.
        BlockPos start = conductorPos.immutable();
        NetworkNode startNode = resolveConductor(chunks, start);
        // If the start is not a live network node, the walk has nothing queued and the network is
        // empty.
        if (startNode != null) {
            visited.add(start);
            queue.add(new Conductor(start, startNode));
        }

        walk(chunks, queue, visited, nodes, assemblers, crafters);
        return new Network(nodes, assemblers, crafters);
    }

    private static void walk(ChunkLookup chunks, ArrayDeque<Conductor> queue, Set<BlockPos> visited,
                             List<StorageNode> nodes, List<AssemblerBlockEntity> assemblers,
                             List<CrafterBlockEntity> crafters) {
        int conductorsVisited = 0;
        // The walk stops after 256 conductors.
        while (!queue.isEmpty() && conductorsVisited < PolyStorage.NETWORK_MAX_CRATES) {
            Conductor current = queue.poll();
            conductorsVisited++;

            if (current.node() instanceof StorageNode storage) {
                nodes.add(storage);
            } else if (current.node() instanceof AssemblerBlockEntity assembler) {
                assemblers.add(assembler);
            } else if (current.node() instanceof CrafterBlockEntity crafter) {
                crafters.add(crafter);
            }

            for (Direction dir : Direction.values()) {
                BlockPos nextPos = current.pos().relative(dir).immutable();
                // A position is marked visited when it is enqueued, so no conductor is queued
                // twice.
                if (visited.contains(nextPos)) continue;

                NetworkNode next = resolveConductor(chunks, nextPos);
                if (next == null) {
                    // Not a node: a terminal passes the walk on to its own neighbours,
                    // unless the current node is severed on this face.
                    if (!current.node().isSevered(dir) && isTerminal(chunks, nextPos)) {
                        seedFromTerminal(chunks, nextPos, visited, queue);
                    }
                    continue;
                }
                // A neighbour refused here is not marked visited. It can still be reached later
                // through another conductor that does connect to it.
                if (!current.node().connectsThrough(next, dir)) continue;

                visited.add(nextPos);
                queue.add(new Conductor(nextPos, next));
            }
        }
    }

    /** Marks the terminal visited and queues its unvisited, connected neighbours. */
    private static void seedFromTerminal(ChunkLookup chunks, BlockPos terminalPos,
                                         Set<BlockPos> visited, ArrayDeque<Conductor> queue) {
        // Marking the terminal visited first keeps the walk from stepping back into it or seeding
        // it again.
        visited.add(terminalPos.immutable());
        for (Direction seedDir : Direction.values()) {
            BlockPos seedPos = terminalPos.relative(seedDir).immutable();
            if (visited.contains(seedPos)) continue;
            NetworkNode seedNode = resolveConductor(chunks, seedPos);
            if (seedNode == null) continue;
            // Skip a neighbour severed on the face toward the terminal.
            if (seedNode.isSevered(seedDir.getOpposite())) continue;
            visited.add(seedPos);
            queue.add(new Conductor(seedPos, seedNode));
        }
    }

    /** Whether {@code pos} holds a storage terminal. */
    private static boolean isTerminal(ChunkLookup chunks, BlockPos pos) {
        LevelChunk chunk = chunks.at(pos);
        // block check, not BlockEntity lookup
        return chunk != null && chunk.getBlockState(pos).getBlock() instanceof StorageTerminalBlock;
    }

    /**
     * The network node at {@code pos}, or null when the chunk isn't loaded, there
     * is no live block entity, or it isn't a {@link NetworkNode}.
     */
    private static NetworkNode resolveConductor(ChunkLookup chunks, BlockPos pos) {
        // Lookups go through the cached chunk and never load one. An unloaded chunk makes its
        // positions invisible to the walk.
        LevelChunk chunk = chunks.at(pos);
        if (chunk == null) return null;
        BlockEntity blockEntity = chunk.getBlockEntity(pos);
        // Removed block entities can remain in the chunk briefly, and they are excluded here.
        if (blockEntity == null || blockEntity.isRemoved()) return null;
        return blockEntity instanceof NetworkNode node ? node : null;
    }

    /**
     * Resolves {@link LevelChunk}s for {@link BlockPos}es throughout one walk,
     * reusing the cached chunk while successive positions fall in the same chunk.
     * {@code getChunk(..., false)} loads nothing and yields null for a chunk that
     * isn't loaded to {@link ChunkStatus#FULL}, which the walk treats as "not a node".
     */
    private static final class ChunkLookup {
        private final Level world;
        private boolean resolved;
        private int chunkX;
        private int chunkZ;
        private LevelChunk chunk;

        ChunkLookup(Level world) {
            this.world = world;
        }

        LevelChunk at(BlockPos pos) {
            // An arithmetic shift floors toward negative infinity. For example, x = -1 gives chunk
            // -1 and x = 15 gives chunk 0.
            int cx = pos.getX() >> 4;
            int cz = pos.getZ() >> 4;
            // The resolved flag is needed because chunk (0, 0) is a valid first key. It also
            // caches a null result for an unloaded chunk.
            if (!resolved || cx != chunkX || cz != chunkZ) {
                resolved = true;
                chunkX = cx;
                chunkZ = cz;
                // The false argument means the chunk is neither loaded nor generated.
                ChunkAccess access = world.getChunk(cx, cz, ChunkStatus.FULL, false);
                chunk = access instanceof LevelChunk levelChunk ? levelChunk : null;
            }
            return chunk;
        }
    }

    /** Sum quantities of the same item type across nodes and sort deterministically for display. */
    public static List<Entry> aggregate(List<StorageNode> nodes) {
        return consolidate(nodes, false);
    }

    /** Same as {@link #aggregate} but built from each node's {@code displayEntries()}. */
    public static List<Entry> displayAggregate(List<StorageNode> nodes) {
        return consolidate(nodes, true);
    }

    private static List<Entry> consolidate(List<StorageNode> nodes, boolean display) {
        Map<StoredVariant, Long> totals = new HashMap<>();
        for (StorageNode node : nodes) {
            // Display and plain entries are never mixed within one aggregate.
            List<StoredEntry> entries = display ? node.displayEntries() : node.entries();
            for (StoredEntry entry : entries) {
                // Entries with a count of zero or less contribute nothing and never create a
                // zero-count row.
                if (entry.isEmpty()) continue;
                totals.merge(entry.variant(), entry.count(), Long::sum);
            }
        }
        List<Entry> result = new ArrayList<>(totals.size());
        totals.forEach((variant, count) -> result.add(new Entry(variant, count)));
        // Sort by registry id then component hash.
        result.sort(Comparator
                .comparing((Entry e) -> BuiltInRegistries.ITEM.getKey(e.variant().getItem()).toString())
                .thenComparingInt(e -> e.variant().getComponents().hashCode()));
        return result;
    }

    /** Total capacity across a node set. Pure read — returns zeros for an empty list. */
    public static Capacity capacity(List<StorageNode> nodes) {
        int usedTypes = 0;
        int totalTypes = 0;
        int crates = 0;
        int cells = 0;
        int compactors = 0;
        long items = 0;
        for (StorageNode node : nodes) {
            usedTypes += node.usedTypes();
            totalTypes += node.totalTypes();
            crates += node.crateCount();
            cells += node.cellCount();
            compactors += node.compactorCount();
            items += node.totalStored();
        }
        return new Capacity(usedTypes, totalTypes, crates, cells, compactors, items);
    }

    /** Count a specific variant across the network (read-only). */
    public static long count(List<StorageNode> nodes, StoredVariant variant) {
        long total = 0;
        for (StorageNode node : nodes) total += node.countOf(variant);
        return total;
    }

    /**
     * Extract up to {@code amount} units of {@code variant} from the network in
     * node order. Returns the total extracted (may be less than requested).
     */
    public static long extract(List<StorageNode> nodes, StoredVariant variant, long amount) {
        long total = 0;
        for (StorageNode node : nodes) {
            // A request of zero or less extracts nothing. Nodes are drained in priority order,
            // since Network sorts them descending.
            if (total >= amount) break;
            total += node.extract(variant, amount - total);
        }
        return total;
    }

    /**
     * Insert as much of {@code stack} as the network can absorb. Mutates the
     * source stack's count to reflect the leftover. Nodes are tried in list order.
     */
    public static long insert(List<StorageNode> nodes, ItemStack stack) {
        int originalCount = stack.getCount();
        // First pass: only nodes already holding the variant.
        for (StorageNode node : nodes) {
            if (stack.isEmpty()) break;
            node.insert(stack, false);
        }
        // Second pass: allow new variants.
        for (StorageNode node : nodes) {
            if (stack.isEmpty()) break;
            node.insert(stack, true);
        }
        // The result is derived from the stack, not from the node return values. Its count is left
        // at the remainder.
        return originalCount - stack.getCount();
    }

    /**
     * Insert only into already-stored variants, in list order. Unlike
     * {@link #insert} nothing is placed as a new variant. Mutates {@code stack}.
     */
    public static long insertExisting(List<StorageNode> nodes, ItemStack stack) {
        int originalCount = stack.getCount();
        for (StorageNode node : nodes) {
            if (stack.isEmpty()) break;
            node.insert(stack, false);
        }
        return originalCount - stack.getCount();
    }

    /** The aggregate as a {@link StoredVariant}→{@code long} map. */
    public static Map<StoredVariant, Long> stock(List<Entry> aggregate) {
        Map<StoredVariant, Long> out = new HashMap<>(aggregate.size());
        for (Entry e : aggregate) out.put(e.variant(), e.count());
        return out;
    }

    /**
     * Pattern index built from the network's Assemblers and Crafters: each
     * output → the first valid pattern that produces it.
     */
    public static Map<StoredVariant, NetworkPattern> patternsByOutput(
            List<AssemblerBlockEntity> assemblers, List<CrafterBlockEntity> crafters, Level level) {
        // First pattern wins, so Assemblers take precedence over Crafters and
        // earlier entries over later ones.
        Map<StoredVariant, NetworkPattern> byOutput = new LinkedHashMap<>();
        for (AssemblerBlockEntity assembler : assemblers) {
            for (CraftingPattern pattern : assembler.validPatterns(level)) {
                // Later patterns for the same output are ignored rather than replacing the earlier
                // one.
                byOutput.putIfAbsent(pattern.result(), pattern);
            }
        }
        for (CrafterBlockEntity crafter : crafters) {
            for (ProcessPattern pattern : crafter.validPatterns(level)) {
                byOutput.putIfAbsent(pattern.result(), pattern);
            }
        }
        return byOutput;
    }
}
