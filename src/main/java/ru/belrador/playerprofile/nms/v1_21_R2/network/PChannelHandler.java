/*
 * Netty duplex handler for one player's connection that catches anvil rename packets. If the
 * player has PlayerData with a status menu, the typed name goes to that menu's custom anvil on the
 * server thread and the packet is dropped; all other inbound messages and every outbound write
 * pass through unchanged.
 */
package ru.belrador.playerprofile.nms.v1_21_R2.network;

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

    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {

        // Rename packets handled by the status menu are not passed further down the pipeline
        if (!(msg instanceof ServerboundRenameItemPacket) || !handleAnvilItemName(((ServerboundRenameItemPacket) msg).getName())) {
            super.channelRead(ctx, msg);
        }

    }

    /**
     * Returns true only when both PlayerData and a status menu exist; false lets the packet
     * continue. Netty calls this off the main server thread, so the anvil update is queued with
     * runTask for the next tick.
     */
    private boolean handleAnvilItemName(String rename) {
        PlayerData playerData = PlayerData.getPlayer(player.getBukkitEntity());
        if (playerData == null)
            return false;

        StatusMenu changeStatusMenu = playerData.getStatusMenu();
        if (changeStatusMenu == null)
            return false;

        PlayerProfile plugin = PlayerProfile.getInstance();
        plugin.getServer().getScheduler().runTask(plugin, () -> changeStatusMenu.getCustomAnvilContainer().setTextWriting(rename));

        return true;
    }

    public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception {
        super.write(ctx, msg, promise);
    }

}
