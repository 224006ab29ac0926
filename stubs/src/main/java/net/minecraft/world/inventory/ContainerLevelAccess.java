// Stand-in for the Minecraft server class net.minecraft.world.inventory.ContainerLevelAccess: written from this project's callers.
package net.minecraft.world.inventory;

import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/** The level and block position a menu belongs to; actions run with both. */
public interface ContainerLevelAccess {
    void execute(BiConsumer<Level, BlockPos> action);

    static ContainerLevelAccess create(Level level, BlockPos pos) {
        return action -> action.accept(level, pos);
    }
}
