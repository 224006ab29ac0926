/*
 * Intercepts the server-bound packets of one player's network connection so that anvil rename text
 * can feed the plugin's status menu. Each inbound item-rename packet is checked against the
 * player's PlayerData. If a status menu is set there, the text is handed to that menu's anvil
 * container on the server thread and the packet goes no further. Every other packet, in either
 * direction, passes through unchanged.
 */
package ru.belrador.playerprofile.nms.v1_21_R5.network;

import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPromise;

import net.minecraft.network.protocol.game.ServerboundRenameItemPacket;
import net.minecraft.server.level.ServerPlayer;

import ru.belrador.playerprofile.PlayerProfile;
import ru.belrador.playerprofile.data.PlayerData;
import ru.belrador.playerprofile.inventories.handlers.StatusMenu;

public class PChannelHandler extends ChannelDuplexHandler {

    /**
     * The player whose connection this handler sits on; it is used to look up that player's
     * PlayerData.
     */
    private final ServerPlayer player;

    public PChannelHandler(final ServerPlayer entityPlayer) {
        this.player = entityPlayer;
    }

    @Override
    public void channelRead(final ChannelHandlerContext channelHandlerContext, final Object packet) throws Exception {
        // Returning without calling super drops a handled rename, so the server never applies it.
        // Unhandled renames and all other packets continue down the pipeline.
        if (packet instanceof ServerboundRenameItemPacket serverboundRenameItemPacket && handleAnvilItemName(serverboundRenameItemPacket.getName())) {
            return;
        }
        super.channelRead(channelHandlerContext, packet);
    }

    /**
     * Returns true only when the player has PlayerData and that data holds a non-null status menu;
     * otherwise false, which lets the packet through.
     */
    private boolean handleAnvilItemName(final String rename) {
        final PlayerData playerData = PlayerData.getPlayer(this.player.getBukkitEntity());
        if (playerData == null) {
            return false;
        }

        final StatusMenu changeStatusMenu = playerData.getStatusMenu();
        if (changeStatusMenu == null) {
            return false;
        }

        final PlayerProfile plugin = PlayerProfile.getInstance();
        // Netty calls this on its own event-loop thread. runTask defers the container update to
        // the next server tick on the main thread.
        plugin.getServer().getScheduler().runTask(plugin, () -> {
            changeStatusMenu.getCustomAnvilContainer().setTextWriting(rename);
        });
        return true;
    }

    @Override
    public void write(final ChannelHandlerContext channelHandlerContext, final Object packet, final ChannelPromise channelPromise) throws Exception {
        // Outbound packets are forwarded untouched.
        super.write(channelHandlerContext, packet, channelPromise);
    }

}
