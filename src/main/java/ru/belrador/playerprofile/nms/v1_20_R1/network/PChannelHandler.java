/*
 * Intercepts anvil rename packets on a player's Netty channel and passes the typed text to the
 * custom anvil of that player's status menu; every other packet goes through unchanged.
 */
package ru.belrador.playerprofile.nms.v1_20_R1.network;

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

    public PChannelHandler(final ServerPlayer player) {
        this.player = player;
    }

    @Override
    public void channelRead(final ChannelHandlerContext ctx, final Object msg) throws Exception {
        // A rename packet continues down the pipeline only when handleAnvilItemName returns false;
        // when it returns true the packet is consumed, so the server's own rename handling never
        // sees it.
        if (!(msg instanceof ServerboundRenameItemPacket) || !handleAnvilItemName(((ServerboundRenameItemPacket) msg).getName())) {
            super.channelRead(ctx, msg);
        }
    }

    private boolean handleAnvilItemName(final String rename) {
        final PlayerData playerData = PlayerData.getPlayer(player.getBukkitEntity());
        if (playerData == null) return false;
        final StatusMenu changeStatusMenu = playerData.getStatusMenu();
        if (changeStatusMenu == null) return false;
        final PlayerProfile plugin = PlayerProfile.getInstance();
        // channelRead runs on the network thread, so the update is queued for the main thread; the
        // anvil is fetched from the menu when the task runs, not when the packet arrives.
        plugin.getServer().getScheduler().runTask(plugin, () -> changeStatusMenu.getCustomAnvilContainer().setTextWriting(rename));  // Выполняем в основном потоке сервера
        return true;
    }

    @Override
    public void write(final ChannelHandlerContext ctx, final Object msg, final ChannelPromise promise) throws Exception {
        super.write(ctx, msg, promise);
    }
}
