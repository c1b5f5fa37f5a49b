// Stand-in for Minecraft 1.21.1's Direction: the six axis-aligned directions in the game's order.
package net.minecraft.core;

import java.util.Locale;
import net.minecraft.util.StringRepresentable;

public enum Direction implements StringRepresentable {
    DOWN(0, -1, 0),
    UP(0, 1, 0),
    NORTH(0, 0, -1),
    SOUTH(0, 0, 1),
    WEST(-1, 0, 0),
    EAST(1, 0, 0);

    private static final Direction[] VALUES = values();

    private final Vec3i normal;
    private final Axis axis;
    private final String name;

    Direction(int x, int y, int z) {
        this.normal = new Vec3i(x, y, z);
        this.axis = x != 0 ? Axis.X : y != 0 ? Axis.Y : Axis.Z;
        this.name = name().toLowerCase(Locale.ROOT);
    }

    public Direction getOpposite() {
        return VALUES[ordinal() ^ 1];
    }

    public int getStepX() {
        return normal.getX();
    }

    public int getStepY() {
        return normal.getY();
    }

    public int getStepZ() {
        return normal.getZ();
    }

    public Axis getAxis() {
        return axis;
    }

    @Override
    public String getSerializedName() {
        return name;
    }

    /**
     * A bare enum, unlike the game's Axis, which is StringRepresentable and has helpers such as
     * choose.
     */
    public enum Axis {
        X,
        Y,
        Z
    }
}
