// Stand-in for Minecraft 1.21.1's IntTag: an immutable int value.
package net.minecraft.nbt;

public final class IntTag extends NumericTag {
    private IntTag(int value) {
        super(value);
    }

    /**
     * Always a new tag, while the game caches small values.
     */
    public static IntTag valueOf(int value) {
        return new IntTag(value);
    }

    @Override
    public byte getId() {
        return TAG_INT;
    }

    @Override
    public IntTag copy() {
        return this;
    }

    @Override
    public String toString() {
        return String.valueOf(getAsLong());
    }
}
