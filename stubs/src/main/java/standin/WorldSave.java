// Part of the stand-in host, not of any real API: what a world keeps between a server's stop and
// the next start (saved data by name, and each dimension's blocks and block entity NBT), held in
// memory instead of region files.
package standin;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

public final class WorldSave {
    public final Map<String, CompoundTag> data = new HashMap<>();
    public final Map<ResourceLocation, Map<BlockPos, BlockState>> blocks = new HashMap<>();
    public final Map<ResourceLocation, Map<BlockPos, CompoundTag>> blockEntities = new HashMap<>();
}
