// Stand-in for CraftBukkit: the console lines of the stand-in server (see the project's DESIGN, "The console").
package org.bukkit.craftbukkit;

import java.util.List;

import io.netty.channel.embedded.EmbeddedChannel;

import net.minecraft.network.protocol.game.ServerboundRenameItemPacket;

import org.bukkit.Material;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.bukkit.craftbukkit.inventory.CraftInventory;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;

/**
 * One console line at a time: join, quit, "p: /command", "console: command", click, cursor, wear,
 * rename, interact, drag, close, perm, npc, show, tab, wait, stop. A bad line prints a warning.
 */
final class ConsoleLines {
    private final CraftServer server;

    ConsoleLines(CraftServer server) {
        this.server = server;
    }

    private static final class BadLine extends RuntimeException {
        BadLine(String message) {
            super(message);
        }
    }

    /** Runs the line and returns the number of ticks to run after it. */
    int run(String rawLine) {
        try {
            return handle(rawLine.strip(), rawLine.stripLeading().replaceAll("[\\r\\n]+$", ""));
        } catch (BadLine e) {
            server.getLogger().warning(e.getMessage());
            return 1;
        }
    }

    /** line is stripped; raw keeps trailing spaces, which matter to "rename" and "tab". */
    private int handle(String line, String raw) {
        int colon = line.indexOf(": ");
        if (colon > 0 && !line.substring(0, colon).contains(" ")) {
            String who = line.substring(0, colon);
            String text = line.substring(colon + 2).strip();
            if (who.equals("console")) {
                server.dispatchCommand(server.getConsoleSender(), text);
            } else if (!text.startsWith("/")) {
                throw new BadLine("Only commands can be typed (they start with /): " + line);
            } else {
                CraftPlayer player = online(who);
                server.getLogger().info(player.getName() + " issued server command: " + text);
                player.performCommand(text.substring(1));
            }
            return 1;
        }
        String[] args = line.split("\\s+");
        String[] rest = raw.split(" +", 3);
        switch (args[0]) {
            case "join" -> {
                String name = arg(args, 1);
                if (!name.matches("[A-Za-z0-9_]{1,16}")) {
                    throw new BadLine("Invalid player name: " + name);
                } else if (server.getPlayerExact(name) != null) {
                    throw new BadLine(name + " is already online");
                }
                server.join(name);
            }
            case "quit" -> server.quit(online(arg(args, 1)));
            case "click" -> click(online(arg(args, 1)), number(arg(args, 2)), flag(args, 3, "shift"));
            case "cursor" -> online(arg(args, 1))
                    .setItemOnCursor(item(arg(args, 2), args.length > 3 ? number(args[3]) : 1));
            case "wear" -> wear(online(arg(args, 1)).getEquipment(), arg(args, 2), item(arg(args, 3), 1));
            case "rename" -> ((EmbeddedChannel) online(arg(args, 1)).getHandle().connection.connection.channel)
                    .writeInbound(new ServerboundRenameItemPacket(rest.length > 2 ? rest[2] : ""));
            case "interact" -> {
                CraftPlayer player = online(arg(args, 1));
                CraftPlayer target = online(arg(args, 2));
                player.setSneaking(flag(args, 3, "sneak"));
                for (EquipmentSlot hand : List.of(EquipmentSlot.HAND, EquipmentSlot.OFF_HAND)) {
                    server.getPluginManager().callEvent(new PlayerInteractEntityEvent(player, target, hand));
                }
            }
            case "drag" -> drag(online(arg(args, 1)), number(arg(args, 2)));
            case "close" -> online(arg(args, 1)).closeInventory();
            case "perm" -> {
                CraftPlayer player = server.getPlayerExact(arg(args, 1));
                server.grant(player != null ? player.getUniqueId() : CraftServer.offlineUUID(args[1]), arg(args, 2));
            }
            case "npc" -> online(arg(args, 1)).setMetadata("NPC", new FixedMetadataValue(null));
            case "show" -> {
                CraftPlayer player = online(arg(args, 1));
                if (player.getOpenInventory() == null) {
                    System.out.println("[" + player.getName() + "] has no open inventory");
                } else {
                    player.printView("open");
                }
            }
            case "tab" -> tab(online(arg(args, 1)), rest.length > 2 ? rest[2] : "");
            case "wait" -> {
                int ticks = args.length > 1 ? number(args[1]) : 1;
                if (ticks < 0) {
                    throw new BadLine("wait needs a number of ticks >= 0");
                }
                return ticks;
            }
            case "stop" -> {
                server.stop();
                return 0;
            }
            default -> throw new BadLine("Unknown console line: " + line);
        }
        return 1;
    }

    private static String arg(String[] args, int index) {
        if (index >= args.length || args[index].isEmpty()) {
            throw new BadLine("Missing argument " + index + " in: " + String.join(" ", args));
        }
        return args[index];
    }

    private static boolean flag(String[] args, int index, String name) {
        if (index < args.length && !args[index].equals(name)) {
            throw new BadLine("Expected '" + name + "' but got '" + args[index] + "'");
        }
        return index < args.length;
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            throw new BadLine("Not a number: " + text);
        }
    }

    private static ItemStack item(String material, int amount) {
        try {
            return new ItemStack(Material.valueOf(material.toUpperCase()), amount);
        } catch (IllegalArgumentException e) {
            throw new BadLine("Unknown material: " + material);
        }
    }

    private CraftPlayer online(String name) {
        CraftPlayer player = server.getPlayerExact(name);
        if (player == null) {
            throw new BadLine("Unknown player: " + name);
        }
        return player;
    }

    private static void wear(EntityEquipment equipment, String slot, ItemStack item) {
        switch (slot) {
            case "helmet" -> equipment.setHelmet(item);
            case "chestplate" -> equipment.setChestplate(item);
            case "leggings" -> equipment.setLeggings(item);
            case "boots" -> equipment.setBoots(item);
            case "offhand" -> equipment.setItemInOffHand(item);
            default -> throw new BadLine("Unknown equipment slot: " + slot);
        }
    }

    private static InventoryView openView(CraftPlayer player) {
        InventoryView view = player.getOpenInventory();
        if (view == null) {
            throw new BadLine(player.getName() + " has no open inventory");
        }
        return view;
    }

    /**
     * A click on a raw slot (the top inventory's slots, then the player's 36 storage slots). When
     * not cancelled: a plain click swaps cursor and slot, a shift click moves the item across.
     */
    private void click(CraftPlayer player, int rawSlot, boolean shift) {
        InventoryView view = openView(player);
        Inventory top = view.getTopInventory();
        CraftInventory bottom = (CraftInventory) view.getBottomInventory();
        if (rawSlot < 0 || rawSlot >= top.getSize() + 36) {
            throw new BadLine("Slot " + rawSlot + " is outside the open inventory");
        }
        boolean inTop = rawSlot < top.getSize();
        Inventory clicked = inTop ? top : bottom;
        int slot = inTop ? rawSlot : rawSlot - top.getSize();
        InventoryClickEvent event = new InventoryClickEvent(view, clicked, slot, shift);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled() || player.getOpenInventory() != view) {
            return;
        }
        ItemStack current = clicked.getItem(slot);
        if (!shift) {
            clicked.setItem(slot, player.getItemOnCursor());
            player.setItemOnCursor(current);
        } else if (current != null) {
            Inventory target = inTop ? bottom : top;
            int free = target instanceof CraftInventory t ? t.firstEmpty(inTop ? 36 : t.getSize()) : -1;
            if (free >= 0) {
                target.setItem(free, current);
                clicked.setItem(slot, null);
            }
        }
    }

    /** The cursor item dragged over one top slot; when not cancelled it is placed there. */
    private void drag(CraftPlayer player, int rawSlot) {
        InventoryView view = openView(player);
        ItemStack cursor = player.getItemOnCursor();
        if (cursor == null) {
            throw new BadLine(player.getName() + " has nothing on the cursor");
        } else if (rawSlot < 0 || rawSlot >= view.getTopInventory().getSize()) {
            throw new BadLine("Slot " + rawSlot + " is outside the top inventory");
        }
        InventoryDragEvent event = new InventoryDragEvent(view);
        server.getPluginManager().callEvent(event);
        if (!event.isCancelled() && player.getOpenInventory() == view) {
            view.getTopInventory().setItem(rawSlot, cursor);
            player.setItemOnCursor(null);
        }
    }

    /** Prints "[Name] tab: [...]": command labels, or the command's completions for the last argument. */
    private void tab(CraftPlayer player, String commandLine) {
        String line = commandLine.startsWith("/") ? commandLine.substring(1) : commandLine;
        int space = line.indexOf(' ');
        List<String> result = List.of();
        if (space < 0) {
            result = server.commandLabels(player, line);
        } else {
            var command = server.getPluginCommand(line.substring(0, space));
            if (command != null && command.testPermissionSilent(player)) {
                String[] args = line.substring(space + 1).split(" ", -1);
                result = command.tabComplete(player, line.substring(0, space), args);
            }
        }
        System.out.println("[" + player.getName() + "] tab: " + result);
    }
}
