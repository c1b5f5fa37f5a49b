// Stand-in for NeoForge 21.1's RegisterCapabilitiesEvent: where mods attach providers.
package net.neoforged.neoforge.capabilities;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public final class RegisterCapabilitiesEvent extends Event implements IModBusEvent {
    public <T, C> void registerBlock(BlockCapability<T, C> capability, IBlockCapabilityProvider<T, C> provider, Block... blocks) {
        for (Block block : blocks) {
            capability.addProvider(block, provider);
        }
    }

    /**
     * A block entity provider answers on every block its type may sit on, and only while a block
     * entity of that type is there.
     */
    @SuppressWarnings("unchecked")
    public <T, C, BE extends BlockEntity> void registerBlockEntity(BlockCapability<T, C> capability, BlockEntityType<BE> type,
            ICapabilityProvider<? super BE, C, T> provider) {
        for (Block block : type.getValidBlocks()) {
            capability.addProvider(block, (level, pos, state, blockEntity, context) ->
                    blockEntity != null && blockEntity.getType() == type ? provider.getCapability((BE) blockEntity, context) : null);
        }
    }
}
