// Stand-in for the Minecraft server class net.minecraft.world.inventory.MenuType: written from this project's callers.
package net.minecraft.world.inventory;

/** The kind of screen a container menu shows on the client. */
public final class MenuType {
    public static final MenuType ANVIL = new MenuType("ANVIL");

    private final String name;

    private MenuType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
