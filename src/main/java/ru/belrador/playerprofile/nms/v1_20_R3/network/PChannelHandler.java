/*
 * The R3 version of the per-player Netty handler that NMSHandler_v1_20_R3 inserts ahead of the
 * Connection. Rename packets are consumed when the player has a status menu open, and their text
 * is forwarded to that menu's custom anvil on the server thread. Every other read, and every
 * write, passes along unchanged.
 */
package ru.belrador.playerprofile.nms.v1_20_R3.network;

import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPromise;

import ru.belrador.playerprofile.PlayerProfile;
import ru.belrador.playerprofile.data.PlayerData;
import ru.belrador.playerprofile.inventories.handlers.StatusMenu;

public class PChannelHandler extends ChannelDuplexHandler {

    private final net.minecraft.server.level.ServerPlayer player;

    public PChannelHandler(net.minecraft.server.level.ServerPlayer player) {
        this.player = player;
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        boolean cancel = false;
        if(msg instanceof net.minecraft.network.protocol.game.ServerboundRenameItemPacket) {
            net.minecraft.network.protocol.game.ServerboundRenameItemPacket rename = (net.minecraft.network.protocol.game.ServerboundRenameItemPacket) msg;
            if(handleAnvilItemName(rename.getName())) {
                cancel = true;
            }
        }

        // A consumed rename packet is not passed on, so the server's own rename handling never
        // runs for it.
        if(!cancel)
            super.channelRead(ctx, msg);
    }

    private boolean handleAnvilItemName(String rename){
        PlayerData playerData = PlayerData.getPlayer(player.getBukkitEntity());
        if(playerData==null) return false;
        StatusMenu changeStatusMenu = playerData.getStatusMenu();
        if(changeStatusMenu==null) return false;
        PlayerProfile plugin = PlayerProfile.getInstance();
        // The lambda captures the menu found now. getCustomAnvilContainer is only called later, on
        // the main thread.
        plugin.getServer().getScheduler().runTask(plugin, () -> changeStatusMenu.getCustomAnvilContainer()
                .setTextWriting(rename));
        return true;
    }

    @Override
    public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception {
        super.write(ctx, msg, promise);
    }
}
