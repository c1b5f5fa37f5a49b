package com.example.examplemod.block;

import com.example.examplemod.blockentity.ConstructionBlockEntity;
import com.example.examplemod.registry.ModBlockEntities;
import com.mojang.serialization.MapCodec;
import com.simibubi.create.content.kinetics.base.KineticBlock;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The host block: a kinetic block whose six faces are the ports of its room.
 */
public final class ConstructionBlock extends KineticBlock implements IBE<ConstructionBlockEntity> {
    public static final MapCodec<ConstructionBlock> CODEC = simpleCodec(ConstructionBlock::new);

    public ConstructionBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    /**
     * A face has a shaft only while its port carries rotation out here.
     */
    @Override
    public boolean hasShaftTowards(LevelReader world, BlockPos pos, BlockState state, Direction face) {
        // Without a loaded entity of this type, such as before it is created, no face has a shaft.
        return world.getBlockEntity(pos) instanceof ConstructionBlockEntity blockEntity
                && blockEntity.hasExternalKineticConnection(face);
    }

    /**
     * The block has no axis of its own; its shafts are decided per face.
     */
    @Override
    public Direction.Axis getRotationAxis(BlockState state) {
        return Direction.Axis.Y;
    }

    @Override
    protected boolean isSignalSource(BlockState state) {
        // Every state answers signal queries. The strength stays 0 unless the asked port gives
        // one.
        return true;
    }

    /**
     * The neighbour asking sits on the face opposite to the direction it asks in.
     */
    @Override
    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        // Example: a neighbour on the east side asks with WEST, so the EAST port is read.
        return level.getBlockEntity(pos) instanceof ConstructionBlockEntity blockEntity
                ? blockEntity.getExternalRedstoneSignal(direction.getOpposite())
                : 0;
    }

    @Override
    public InteractionResult onWrenched(BlockState state, UseOnContext context) {
        // Only the server cycles the port. The client still reports success, so both sides agree
        // the click was used.
        if (!context.getLevel().isClientSide
                && context.getLevel().getBlockEntity(context.getClickedPos()) instanceof ConstructionBlockEntity blockEntity) {
            blockEntity.cyclePort(context.getClickedFace());
        }
        return InteractionResult.sidedSuccess(context.getLevel().isClientSide);
    }

    @Override
    public InteractionResult onSneakWrenched(BlockState state, UseOnContext context) {
        // A ServerPlayer exists only on the server, so packing never runs on the client.
        if (context.getPlayer() instanceof ServerPlayer player
                && context.getLevel().getBlockEntity(context.getClickedPos()) instanceof ConstructionBlockEntity blockEntity) {
            blockEntity.tryPackForMigration(player);
        }
        return InteractionResult.sidedSuccess(context.getLevel().isClientSide);
    }

    /**
     * Only a real removal releases the room: a state change of this block keeps it, and so does a
     * move, after which the host at its new place rebinds the room.
     */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Same block means a state change. A true movedByPiston means a move; GameTestSupport.move
        // produces it through removeBlock(from, true).
        if (!state.is(newState.getBlock()) && !movedByPiston
                && level.getBlockEntity(pos) instanceof ConstructionBlockEntity blockEntity) {
            blockEntity.onHostRemoved();
        }
        // This runs after onHostRemoved, because the base call drops the block entity that the
        // release still reads.
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    @Override
    public Class<ConstructionBlockEntity> getBlockEntityClass() {
        return ConstructionBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends ConstructionBlockEntity> getBlockEntityType() {
        return ModBlockEntities.CONSTRUCTION_BLOCK.get();
    }
}
