// Stand-in for Minecraft: a particle to show (particles go to no client here).
package net.minecraft.core.particles;

public interface ParticleOptions {
}
