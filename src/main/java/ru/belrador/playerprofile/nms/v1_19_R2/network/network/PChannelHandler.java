/*
 * Netty handler that sits in a player's connection pipeline and catches anvil rename packets. If
 * the player's profile data has a status menu, the typed name is taken out of the packet flow and
 * applied to that menu's custom anvil on the main server thread. Every other inbound packet, and
 * every outbound write, passes through unchanged.
 */
package ru.belrador.playerprofile.nms.v1_19_R2.network.network;

import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPromise;

import net.minecraft.network.protocol.game.ServerboundRenameItemPacket;
import net.minecraft.server.level.ServerPlayer;

import ru.belrador.playerprofile.PlayerProfile;
import ru.belrador.playerprofile.data.PlayerData;
import ru.belrador.playerprofile.inventories.handlers.StatusMenu;

public class PChannelHandler extends ChannelDuplexHandler {
    private final ServerPlayer player;

    public PChannelHandler(ServerPlayer player) {
        this.player = player;
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {


        // The packet is forwarded only when it is not a rename, or when handleAnvilItemName
        // returns false. A rename that was handled never reaches the server's own packet
        // processing.
        if (!(msg instanceof ServerboundRenameItemPacket) || !handleAnvilItemName(((ServerboundRenameItemPacket) msg).getName())) {
            super.channelRead(ctx, msg);
        }
    }

    private boolean handleAnvilItemName(String rename) {

        PlayerData playerData = PlayerData.getPlayer(player.getBukkitEntity());
        if (playerData == null) return false;
        StatusMenu changeStatusMenu = playerData.getStatusMenu();
        if (changeStatusMenu == null) return false;
        final PlayerProfile plugin = PlayerProfile.getInstance();
        // This code runs on the Netty thread, so the anvil update is handed to the Bukkit
        // scheduler and runs on the main thread rather than here.
        plugin.getServer().getScheduler().runTask(plugin,() -> {
            changeStatusMenu.getCustomAnvilContainer().setTextWriting(rename);
        });

        return true;
    }

    @Override
    public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception {
        super.write(ctx, msg, promise);
    }
}
