// Stand-in for Minecraft 1.21.1's NumericTag: a tag holding one number, readable as a long, int or byte.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    private final long value;

    protected NumericTag(long value) {
        this.value = value;
    }

    public long getAsLong() {
        return value;
    }

    public int getAsInt() {
        return (int) value;
    }

    public byte getAsByte() {
        return (byte) value;
    }

    /**
     * Tags of different number types are never equal, as in the game.
     */
    @Override
    public boolean equals(Object o) {
        return this == o || o != null && o.getClass() == getClass() && ((NumericTag) o).value == value;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(value);
    }
}
