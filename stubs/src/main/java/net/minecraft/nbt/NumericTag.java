// Stand-in for Minecraft 1.21.1's NumericTag: a tag holding one number, readable as any primitive type.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    protected NumericTag() {
    }

    public abstract long getAsLong();

    public abstract int getAsInt();

    public abstract byte getAsByte();

    public abstract float getAsFloat();

    public abstract double getAsDouble();

    public abstract Number getAsNumber();

    @Override
    public String getAsString() {
        return toString();
    }
}
