// Stand-in for Polymer: a group of virtual elements attached somewhere in the world (e.g. to a block) and ticked with it.
package eu.pb4.polymer.virtualentity.api;

import eu.pb4.polymer.virtualentity.api.attachment.HolderAttachment;
import eu.pb4.polymer.virtualentity.api.elements.VirtualElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class ElementHolder {
    private final List<VirtualElement> elements = new ArrayList<>();
    private @Nullable HolderAttachment attachment;

    public boolean addElement(VirtualElement element) {
        if (elements.contains(element)) return false;
        elements.add(element);
        element.setHolder(this);
        return true;
    }

    public void removeElement(VirtualElement element) {
        if (elements.remove(element)) element.setHolder(null);
    }

    public List<VirtualElement> getElements() {
        return Collections.unmodifiableList(elements);
    }

    /** Runs onTick, then ticks every element. */
    public void tick() {
        onTick();
        for (VirtualElement element : List.copyOf(elements)) element.tick();
    }

    protected void onTick() {}

    public @Nullable HolderAttachment getAttachment() {
        return attachment;
    }

    public void setAttachment(@Nullable HolderAttachment attachment) {
        HolderAttachment old = this.attachment;
        this.attachment = attachment;
        if (attachment != null) onAttachmentSet(attachment, old);
        else if (old != null) onAttachmentRemoved(old);
    }

    protected void onAttachmentSet(HolderAttachment attachment, @Nullable HolderAttachment oldAttachment) {}

    protected void onAttachmentRemoved(HolderAttachment oldAttachment) {}

    /** Called by the attachment when what it is bound to changes (e.g. the block state). */
    public void notifyUpdate(HolderAttachment.UpdateType updateType) {}

    public @Nullable Vec3 getPos() {
        return attachment != null ? attachment.getPos() : null;
    }

    /** Detaches the holder and drops its elements. */
    public void destroy() {
        HolderAttachment current = attachment;
        if (current != null) {
            setAttachment(null);
            current.destroy();
        }
        for (VirtualElement element : List.copyOf(elements)) removeElement(element);
    }
}
