// Stand-in for Minecraft 1.21.1's DamageSources: the sources an item entity can meet.
package net.minecraft.world.damagesource;

public final class DamageSources {
    public DamageSource inFire() {
        return new DamageSource("inFire", true);
    }
}
