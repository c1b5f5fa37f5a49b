// Stand-in for NeoForge 21.1's IFluidHandler: something with tanks that fluids can be filled into and drained from.
package net.neoforged.neoforge.fluids.capability;

import net.neoforged.neoforge.fluids.FluidStack;

public interface IFluidHandler {
    /**
     * Whether a fill or drain really happens or only reports what would happen.
     */
    enum FluidAction {
        EXECUTE,
        SIMULATE;

        public boolean execute() {
            return this == EXECUTE;
        }

        public boolean simulate() {
            return this == SIMULATE;
        }
    }

    int getTanks();

    FluidStack getFluidInTank(int tank);

    int getTankCapacity(int tank);

    boolean isFluidValid(int tank, FluidStack stack);

    /**
     * Returns the amount that was (or, when simulating, would be) filled.
     */
    int fill(FluidStack resource, FluidAction action);

    /**
     * Drains only the given fluid, up to the given amount; returns what was (or would be) drained.
     */
    FluidStack drain(FluidStack resource, FluidAction action);

    /**
     * Drains whatever fluid is held, up to the given amount; returns what was (or would be) drained.
     */
    FluidStack drain(int maxDrain, FluidAction action);
}
