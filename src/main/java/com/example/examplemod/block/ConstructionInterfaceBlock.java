/*
 * A wall socket block with a single FACING property. It exposes one shaft, on the FACING face
 * only, while its block entity reports kinetic activity, and it turns on that face's axis. As a
 * redstone source it uses ConstructionRoomManager to look up the host and port direction bound to
 * its position. It then passes the host's internal signal for that port to the one neighbour on
 * its FACING side.
 */
package com.example.examplemod.block;

import com.example.examplemod.blockentity.ConstructionBlockEntity;
import com.example.examplemod.blockentity.ConstructionInterfaceBlockEntity;
import com.example.examplemod.construction.ConstructionRoomManager;
import com.example.examplemod.registry.ModBlockEntities;
import com.mojang.serialization.MapCodec;
import com.simibubi.create.content.kinetics.base.KineticBlock;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

/**
 * The socket in the room's wall that mirrors one face of the host; FACING points into the room.
 */
public final class ConstructionInterfaceBlock extends KineticBlock implements IBE<ConstructionInterfaceBlockEntity> {
    public static final MapCodec<ConstructionInterfaceBlock> CODEC = simpleCodec(ConstructionInterfaceBlock::new);
    public static final DirectionProperty FACING = BlockStateProperties.FACING;

    public ConstructionInterfaceBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // NORTH is only the default; FACING is in the state definition, so each placed socket can
        // carry any of the six directions.
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    /**
     * The only shaft faces into the room, and only while the host's port on this side is kinetic.
     */
    @Override
    public boolean hasShaftTowards(LevelReader world, BlockPos pos, BlockState state, Direction face) {
        // The face test runs first, so the other five faces answer false without reading the block
        // entity.
        return face == state.getValue(FACING)
                && world.getBlockEntity(pos) instanceof ConstructionInterfaceBlockEntity blockEntity
                && blockEntity.isKineticActive();
    }

    @Override
    public Direction.Axis getRotationAxis(BlockState state) {
        // A socket facing SOUTH turns on Z, the axis of its only shaft.
        return state.getValue(FACING).getAxis();
    }

    @Override
    protected boolean isSignalSource(BlockState state) {
        return true;
    }

    /**
     * Gives the outside signal of the host's port only to the neighbour inside the room.
     */
    @Override
    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        // A neighbour asks in the direction pointing away from itself, so with FACING SOUTH only
        // the south neighbour, asking with NORTH, gets a signal. Outside a ServerLevel, such as on
        // the client, the room lookup cannot run and the answer is 0.
        if (direction.getOpposite() != state.getValue(FACING) || !(level instanceof ServerLevel serverLevel)) {
            return 0;
        }
        ConstructionBlockEntity host = ConstructionRoomManager.findHost(serverLevel, pos);
        Direction port = ConstructionRoomManager.getPortDirection(serverLevel, pos);
        // A position that resolves to no host or to no port gives 0 rather than failing.
        return host == null || port == null ? 0 : host.getInternalRedstoneSignal(port);
    }

    @Override
    public Class<ConstructionInterfaceBlockEntity> getBlockEntityClass() {
        return ConstructionInterfaceBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends ConstructionInterfaceBlockEntity> getBlockEntityType() {
        return ModBlockEntities.CONSTRUCTION_INTERFACE.get();
    }
}
