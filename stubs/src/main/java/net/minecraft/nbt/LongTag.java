// Stand-in for Minecraft 1.21.1's LongTag: an immutable long value.
package net.minecraft.nbt;

public final class LongTag extends NumericTag {
    private LongTag(long value) {
        super(value);
    }

    /**
     * Always a new tag, while the game caches small values.
     */
    public static LongTag valueOf(long value) {
        return new LongTag(value);
    }

    @Override
    public byte getId() {
        return TAG_LONG;
    }

    @Override
    public LongTag copy() {
        return this;
    }

    @Override
    public String toString() {
        return getAsLong() + "L";
    }
}
