// Stand-in for Polymer: a virtual display entity (transformation, billboard, brightness, view range, interpolation).
// These only shape what clients draw, and nothing is sent to clients here, so the setters keep nothing.
package eu.pb4.polymer.virtualentity.api.elements;

import net.minecraft.util.Brightness;
import net.minecraft.world.entity.Display;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionfc;
import org.joml.Vector3fc;

public abstract class DisplayElement extends AbstractElement {
    public void setTranslation(Vector3fc translation) {}

    public void setScale(Vector3fc scale) {}

    public void setLeftRotation(Quaternionfc rotation) {}

    public void setBillboardMode(Display.BillboardConstraints mode) {}

    public void setBrightness(@Nullable Brightness brightness) {}

    public void setViewRange(float viewRange) {}

    public void setDisplaySize(float width, float height) {}

    public void setTeleportDuration(int ticks) {}

    public void setInterpolationDuration(int ticks) {}

    /** Makes the client start interpolating to the current transformation now. */
    public void startInterpolation() {}
}
