// Stand-in for Minecraft 1.21.1's Direction: the six axis-aligned directions in the game's order.
package net.minecraft.core;

import java.util.Locale;
import java.util.function.Predicate;
import javax.annotation.Nullable;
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
    private final AxisDirection axisDirection;
    private final String name;

    Direction(int x, int y, int z) {
        this.normal = new Vec3i(x, y, z);
        this.axis = x != 0 ? Axis.X : y != 0 ? Axis.Y : Axis.Z;
        this.axisDirection = x + y + z > 0 ? AxisDirection.POSITIVE : AxisDirection.NEGATIVE;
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

    public Vec3i getNormal() {
        return normal;
    }

    public Axis getAxis() {
        return axis;
    }

    public AxisDirection getAxisDirection() {
        return axisDirection;
    }

    public String getName() {
        return name;
    }

    @Override
    public String getSerializedName() {
        return name;
    }

    public int get3DDataValue() {
        return ordinal();
    }

    public static Direction from3DDataValue(int value) {
        return VALUES[Math.floorMod(value, VALUES.length)];
    }

    public static Direction fromAxisAndDirection(Axis axis, AxisDirection axisDirection) {
        boolean positive = axisDirection == AxisDirection.POSITIVE;
        return switch (axis) {
            case X -> positive ? EAST : WEST;
            case Y -> positive ? UP : DOWN;
            case Z -> positive ? SOUTH : NORTH;
        };
    }

    @Nullable
    public static Direction byName(@Nullable String name) {
        for (Direction direction : VALUES) {
            if (direction.name.equals(name)) {
                return direction;
            }
        }
        return null;
    }

    public enum Axis implements StringRepresentable, Predicate<Direction> {
        X,
        Y,
        Z;

        public String getName() {
            return name().toLowerCase(Locale.ROOT);
        }

        public boolean isHorizontal() {
            return this != Y;
        }

        public boolean isVertical() {
            return this == Y;
        }

        public int choose(int x, int y, int z) {
            return switch (this) {
                case X -> x;
                case Y -> y;
                case Z -> z;
            };
        }

        public double choose(double x, double y, double z) {
            return switch (this) {
                case X -> x;
                case Y -> y;
                case Z -> z;
            };
        }

        @Override
        public boolean test(@Nullable Direction direction) {
            return direction != null && direction.getAxis() == this;
        }

        @Override
        public String getSerializedName() {
            return getName();
        }
    }

    public enum AxisDirection {
        POSITIVE(1),
        NEGATIVE(-1);

        private final int step;

        AxisDirection(int step) {
            this.step = step;
        }

        public int getStep() {
            return step;
        }

        public AxisDirection opposite() {
            return this == POSITIVE ? NEGATIVE : POSITIVE;
        }
    }
}
