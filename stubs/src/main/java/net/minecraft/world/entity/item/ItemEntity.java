// Stand-in for Minecraft 1.21.1's ItemEntity (with NeoForge's item hooks): a dropped stack that
// ages, expires, can be destroyed and is lost below the world.
package net.minecraft.world.entity.item;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.item.ItemExpireEvent;

public class ItemEntity extends Entity {
    public static final int LIFETIME = 6000;

    private ItemStack item;
    private int age;
    private float health = 5.0F;
    public int lifespan = LIFETIME;

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        super(level);
        this.item = item;
        setPos(x, y, z);
    }

    public ItemStack getItem() {
        return item;
    }

    /**
     * The item's own update may take the tick over; otherwise the entity is lost 64 blocks below
     * the world, and ages until it expires unless a listener grants it extra life.
     */
    @Override
    public void tick() {
        if (item.onEntityItemUpdate(this)) {
            return;
        }
        if (getY() < level().getMinBuildHeight() - 64) {
            discard();
            return;
        }
        age++;
        if (!level().isClientSide && age >= lifespan) {
            ItemExpireEvent event = NeoForge.EVENT_BUS.post(new ItemExpireEvent(this));
            if (event.getExtraLife() > 0) {
                lifespan += event.getExtraLife();
            } else {
                discard();
            }
        }
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (level().isClientSide || isRemoved()) {
            return false;
        }
        // Every source does damage here, while the game spares a stack whose item resists that
        // source.
        health -= amount;
        if (health <= 0) {
            item.getItem().onDestroyed(this, source);
            discard();
        }
        return true;
    }
}
