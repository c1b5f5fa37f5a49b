// Stand-in for Minecraft 1.21.1's Position: a read-only point in double coordinates.
package net.minecraft.core;

public interface Position {
    double x();

    double y();

    double z();
}
