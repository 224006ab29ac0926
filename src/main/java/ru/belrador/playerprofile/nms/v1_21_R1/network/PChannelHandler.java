/*
 * Intercepts incoming packets on one player's Netty channel and routes anvil rename text to that
 * player's open status menu instead of the server. Other packets pass through unchanged, as do
 * renames when the player has no data or no status menu.
 */
package ru.belrador.playerprofile.nms.v1_21_R1.network;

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
        // A rename packet is dropped here only when handleAnvilItemName returns true; everything
        // else goes on to the next handler.
        if (!(msg instanceof ServerboundRenameItemPacket) || !handleAnvilItemName(((ServerboundRenameItemPacket) msg).getName())) {
            super.channelRead(ctx, msg);
        }
    }

    private boolean handleAnvilItemName(String rename) {
        PlayerData playerData = PlayerData.getPlayer(this.player.getBukkitEntity());
        if (playerData == null) return false;
        StatusMenu changeStatusMenu = playerData.getStatusMenu();
        if (changeStatusMenu != null) {
            PlayerProfile plugin = PlayerProfile.getInstance();
            // This runs on the Netty thread, so the update is scheduled onto the server's main
            // thread and happens on a later tick.
            plugin.getServer().getScheduler().runTask(plugin, () -> changeStatusMenu.getCustomAnvilContainer().setTextWriting(rename));
            return true;
        }
        return false;
    }

    @Override
    public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception {
        super.write(ctx, msg, promise);
    }
}
