// Stand-in for Minecraft 1.21.1's Fluid: a registered kind of liquid, compared by identity.
package net.minecraft.world.level.material;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class Fluid {
    public Fluid() {
    }

    /**
     * Fluids are singletons held by the registry, so the same kind means the same instance.
     */
    public boolean isSame(Fluid other) {
        return this == other;
    }

    @Override
    public String toString() {
        // A fluid that was never registered has no id, so it falls back to the default description.
        ResourceLocation id = BuiltInRegistries.FLUID.getKey(this);
        return id != null ? id.toString() : super.toString();
    }
}
