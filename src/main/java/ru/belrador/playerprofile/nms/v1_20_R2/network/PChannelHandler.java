/*
 * Watches one player's incoming packets for anvil rename packets. If that player has a status menu
 * open, the typed text goes to the menu's custom anvil on the main server thread and the packet is
 * dropped. Otherwise the packet continues down the pipeline. Outgoing writes pass straight
 * through.
 */
package ru.belrador.playerprofile.nms.v1_20_R2.network;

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
        // Because of the short-circuit, handleAnvilItemName runs only for rename packets. A true
        // result keeps the packet from reaching the server's own anvil handling.
        if (!(msg instanceof ServerboundRenameItemPacket) || !handleAnvilItemName(((ServerboundRenameItemPacket) msg).getName())) {
            super.channelRead(ctx, msg);
        }
    }

    private boolean handleAnvilItemName(String rename) {
        PlayerData playerData = PlayerData.getPlayer(player.getBukkitEntity());
        if (playerData == null) return false;
        StatusMenu changeStatusMenu = playerData.getStatusMenu();
        if (changeStatusMenu == null) return false;

        PlayerProfile plugin = PlayerProfile.getInstance();
        // channelRead runs on the Netty event loop, so the anvil update is scheduled onto the
        // server thread instead of being done here.
        plugin.getServer().getScheduler().runTask(plugin, () -> changeStatusMenu.getCustomAnvilContainer().setTextWriting(rename));
        return true;
    }

    @Override
    public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception {
        super.write(ctx, msg, promise);
    }
}
