/*
 * Sits in a player's Netty pipeline and swallows anvil rename packets while that player has a
 * status menu, forwarding the typed text to the menu's anvil on the server thread. Every other
 * inbound message and every outbound write passes through unchanged.
 */
package ru.belrador.playerprofile.nms.v1_19_R1.network;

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

    public PChannelHandler(ServerPlayer player)
    {
        this.player = player;
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        // Rename packets consumed by the status menu are not passed further down the pipeline
        if(!(msg instanceof ServerboundRenameItemPacket && handleAnvilItemName(((ServerboundRenameItemPacket)msg).getName())))
            super.channelRead(ctx, msg);
    }

    private boolean handleAnvilItemName(String rename)
    {
        PlayerData playerData = PlayerData.getPlayer(player.getBukkitEntity());
        if(playerData == null) return false;

        StatusMenu changeStatusMenu = playerData.getStatusMenu();
        if(changeStatusMenu == null) return false;

        PlayerProfile plugin = PlayerProfile.getInstance();
        // channelRead runs on the Netty event loop, so the menu update is handed to the Bukkit
        // scheduler for a later server tick; true is returned before it runs.
        plugin.getServer().getScheduler().runTask(plugin, () -> {
            changeStatusMenu.getCustomAnvilContainer().setTextWriting(rename);
        });
        return true;
    }

    @Override
    public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception {
        super.write(ctx, msg, promise);
    }
}
