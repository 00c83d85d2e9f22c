// Stand-in for Fabric API: an immutable resource type (an object plus its components) without an amount.
package net.fabricmc.fabric.api.transfer.v1.storage;

import net.minecraft.core.component.DataComponentPatch;

public interface TransferVariant<O> {
    boolean isBlank();

    O getObject();

    DataComponentPatch getComponents();

}
