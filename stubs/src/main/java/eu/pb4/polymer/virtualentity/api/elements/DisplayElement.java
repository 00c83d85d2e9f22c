// Stand-in for Polymer: a virtual display entity (transformation, billboard, brightness, view range, interpolation).
package eu.pb4.polymer.virtualentity.api.elements;

import net.minecraft.util.Brightness;
import net.minecraft.world.entity.Display;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;
import org.joml.Quaternionfc;
import org.joml.Vector3f;
import org.joml.Vector3fc;

public abstract class DisplayElement extends AbstractElement {
    private final Vector3f translation = new Vector3f();
    private final Vector3f scale = new Vector3f(1, 1, 1);
    private final Quaternionf leftRotation = new Quaternionf();
    private Display.BillboardConstraints billboardMode = Display.BillboardConstraints.FIXED;
    private @Nullable Brightness brightness;
    private float viewRange = 1f;
    private float displayWidth;
    private float displayHeight;
    private int teleportDuration;
    private int interpolationDuration;
    private int startInterpolation = -1;
    private int interpolationStarts;

    public void setTranslation(Vector3fc translation) {
        this.translation.set(translation);
    }

    public void setScale(Vector3fc scale) {
        this.scale.set(scale);
    }

    public void setLeftRotation(Quaternionfc rotation) {
        this.leftRotation.set(rotation);
    }

    public void setBillboardMode(Display.BillboardConstraints mode) {
        this.billboardMode = mode;
    }

    public void setBrightness(@Nullable Brightness brightness) {
        this.brightness = brightness;
    }

    public @Nullable Brightness getBrightness() {
        return brightness;
    }

    public void setViewRange(float viewRange) {
        this.viewRange = viewRange;
    }

    public void setDisplaySize(float width, float height) {
        this.displayWidth = width;
        this.displayHeight = height;
    }

    public void setTeleportDuration(int ticks) {
        this.teleportDuration = ticks;
    }

    public void setInterpolationDuration(int ticks) {
        this.interpolationDuration = ticks;
    }

    /** Makes the client start interpolating to the current transformation now. */
    public void startInterpolation() {
        this.startInterpolation = 0;
        this.interpolationStarts++;
    }

    /** Host side: how many times an interpolation was started. */
    public int interpolationStarts() {
        return interpolationStarts;
    }
}
