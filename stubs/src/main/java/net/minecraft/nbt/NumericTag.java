// Stand-in for Minecraft 1.21.1's NumericTag: a tag holding one number, readable as a long, int or byte.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    protected NumericTag() {
    }

    public abstract long getAsLong();

    public abstract int getAsInt();

    public abstract byte getAsByte();

    @Override
    public String getAsString() {
        return toString();
    }
}
