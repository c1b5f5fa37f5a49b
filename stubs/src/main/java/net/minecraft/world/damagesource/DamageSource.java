// Stand-in for Minecraft 1.21.1's DamageSource: only its kind is kept.
package net.minecraft.world.damagesource;

public record DamageSource(String msgId, boolean isFire) {
}
