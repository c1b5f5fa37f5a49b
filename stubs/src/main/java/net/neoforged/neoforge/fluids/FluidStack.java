// Stand-in for NeoForge 21.1's FluidStack: a fluid and an amount in millibuckets, saved to NBT as {id, amount}.
package net.neoforged.neoforge.fluids;

import java.util.Objects;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

public final class FluidStack {
    public static final FluidStack EMPTY = new FluidStack(Fluids.EMPTY, 0);

    private final Fluid fluid;
    private int amount;

    public FluidStack(Fluid fluid, int amount) {
        this.fluid = Objects.requireNonNull(fluid, "fluid");
        this.amount = amount;
    }

    public Fluid getFluid() {
        return isEmpty() ? Fluids.EMPTY : fluid;
    }

    public int getAmount() {
        return isEmpty() ? 0 : amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void grow(int amount) {
        setAmount(this.amount + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    /**
     * A stack drained to nothing keeps its fluid but counts as empty, just like a stack of the empty fluid.
     */
    public boolean isEmpty() {
        return fluid == Fluids.EMPTY || amount <= 0;
    }

    public FluidStack copyWithAmount(int amount) {
        // Sharing the one EMPTY instance keeps "is it empty" checks cheap and avoids copies of nothing.
        return isEmpty() ? EMPTY : new FluidStack(fluid, amount);
    }

    public static boolean isSameFluid(FluidStack first, FluidStack second) {
        return first.getFluid().isSame(second.getFluid());
    }

    /**
     * The stand-in keeps no data components on fluids, so this only compares the fluids.
     */
    public static boolean isSameFluidSameComponents(FluidStack first, FluidStack second) {
        return isSameFluid(first, second);
    }

    public Tag save(HolderLookup.Provider registries) {
        if (isEmpty()) {
            throw new IllegalStateException("Cannot encode empty FluidStack");
        }
        CompoundTag tag = new CompoundTag();
        tag.putString("id", Objects.requireNonNull(BuiltInRegistries.FLUID.getKey(fluid), "unregistered fluid").toString());
        tag.putInt("amount", amount);
        return tag;
    }

    /**
     * Reads a stack written by {@link #save}; anything that does not name a known, non-empty fluid in a
     * positive amount reads back as EMPTY rather than failing, so old or damaged saves still load.
     */
    public static FluidStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        ResourceLocation id = tag.contains("id", Tag.TAG_STRING) ? ResourceLocation.tryParse(tag.getString("id")) : null;
        Fluid fluid = BuiltInRegistries.FLUID.get(id);
        if (fluid == null) {
            return EMPTY;
        }
        FluidStack stack = new FluidStack(fluid, tag.getInt("amount"));
        return stack.isEmpty() ? EMPTY : stack;
    }

    @Override
    public String toString() {
        return getAmount() + " " + getFluid();
    }
}
