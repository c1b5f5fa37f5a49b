// Stand-in for Minecraft 1.21.1's RegistryAccess: the stand-in's registries are the global
// BuiltInRegistries, so a level hands out this one view.
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess BUILT_IN = new RegistryAccess() {
    };
}
