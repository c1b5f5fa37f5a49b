// Stand-in for Minecraft 1.21.1's HolderLookup: the stand-in's registries are global, so a provider
// only has to be handed along.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
