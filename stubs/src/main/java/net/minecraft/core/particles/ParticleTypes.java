// Stand-in for Minecraft: the particle types the mod shows.
package net.minecraft.core.particles;

public final class ParticleTypes {
    public static final SimpleParticleType CRIT = new SimpleParticleType("crit");

    private ParticleTypes() {}
}
