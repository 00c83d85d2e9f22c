package net.bratania.polystorage.block.entity;

import net.bratania.polystorage.PolyStorage;
import net.bratania.polystorage.storage.NetworkNode;
import net.bratania.polystorage.storage.SeveredFaces;
import net.bratania.polystorage.storage.StorageNetwork;
import net.bratania.polystorage.storage.StoredVariant;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * The Storage Monitor: a display you bind to one specific stored resource,
 * showing how much of it the network currently holds. The network count runs
 * every 20 server ticks and is cached.
 */
public class MonitorBlockEntity extends BlockEntity implements NetworkNode {
    private static final String VARIANT_KEY = "monitored";

    private final SeveredFaces severed = new SeveredFaces();
    private StoredVariant monitored = StoredVariant.blank();
    /**
     * -1 means there is no count yet. Callers should not read it as zero.
     */
    private long cachedCount = -1L;
    private int tickCounter;

    public MonitorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.MONITOR, pos, state);
    }

    @Override
    public boolean isSevered(Direction face) {
        return severed.isSevered(face);
    }

    @Override
    public void setSevered(Direction face, boolean value) {
        severed.set(face, value);
    }

    @Override
    public boolean hasSeveredFaces() {
        return severed.any();
    }

    @Override
    public void clearSeveredFaces() {
        severed.clear();
    }

    public StoredVariant monitored() {
        return monitored;
    }

    /** Cached network count; -1 until the first successful count (or an
     *  unbound monitor, which never counts at all). */
    public long cachedCount() {
        return cachedCount;
    }

    public void bind(StoredVariant variant) {
        this.monitored = variant == null ? StoredVariant.blank() : variant;
        // The old count belongs to the previous resource, so it is dropped until the next
        // tick-driven count.
        this.cachedCount = -1L;
        setChanged();
    }

    public void clearBinding() {
        this.monitored = StoredVariant.blank();
        this.cachedCount = -1L;
        setChanged();
    }

    /** Runs the count every 20 ticks so monitors don't each hit the network
     *  counter every tick. */
    public void serverTick(ServerLevel level, BlockPos pos) {
        // An unbound monitor does no work and does not advance its counter.
        if (monitored.isBlank()) return;
        // The counter only runs while bound. A count happens on every MONITOR_INTERVAL-th tick,
        // for example ticks 20, 40, 60 at an interval of 20.
        if (++tickCounter % PolyStorage.MONITOR_INTERVAL != 0) return;
        // Catching everything keeps a failed network walk from breaking the server tick.
        // cachedCount then keeps its last value.
        try {
            StorageNetwork.Network net = StorageNetwork.findNetworkFrom(level, pos);
            cachedCount = StorageNetwork.count(net.nodes(), monitored);
        } catch (Throwable t) {
            PolyStorage.LOGGER.error("Storage monitor count failed at {}", pos, t);
        }
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        severed.save(output);
        // An unbound monitor writes no key, and on load a missing key becomes blank.
        if (!monitored.isBlank()) output.store(VARIANT_KEY, StoredVariant.CODEC, monitored);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        severed.load(input);
        monitored = input.read(VARIANT_KEY, StoredVariant.CODEC).orElse(StoredVariant.blank());
        // counts are only trusted after a fresh read, never after reload.
        cachedCount = -1L;
    }
}
