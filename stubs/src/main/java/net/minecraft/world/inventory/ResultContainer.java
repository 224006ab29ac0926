// Stand-in for the Minecraft server class net.minecraft.world.inventory.ResultContainer: written from this project's callers.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;

/** The one-slot container that holds a menu's result. */
public class ResultContainer extends SimpleContainer {
    public ResultContainer() {
        super(1);
    }
}
