package ru.belrador.playerprofile.nms.v1_21_R4.network;

import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPromise;

import net.minecraft.network.protocol.game.ServerboundRenameItemPacket;
import net.minecraft.server.level.ServerPlayer;

import ru.belrador.playerprofile.PlayerProfile;
import ru.belrador.playerprofile.data.PlayerData;
import ru.belrador.playerprofile.inventories.handlers.StatusMenu;

/**
 * Netty packet handler
 * Handles anvil rename packets to capture input text
 */
public class PChannelHandler extends ChannelDuplexHandler {

    private final ServerPlayer player;

    public PChannelHandler(ServerPlayer player) {
        this.player = player;
    }

    @Override
    public void channelRead(ChannelHandlerContext channelHandlerContext, Object object) throws Exception {
        // Only rename packets claimed by handleAnvilItemName are dropped; all others continue down
        // the pipeline.
        if (!(object instanceof ServerboundRenameItemPacket) || !this.handleAnvilItemName(((ServerboundRenameItemPacket) object).getName())) {
            super.channelRead(channelHandlerContext, object);
        }
    }

    /**
     * Runs on the netty thread; returns true when the text was forwarded and the packet should be
     * dropped.
     */
    private boolean handleAnvilItemName(String rename) {
        // Get the player object to check the data store
        final PlayerData playerData = PlayerData.getPlayer(this.player.getBukkitEntity());
        // If there is no data let the packet through
        if (playerData == null) {
            return false;
        }

        // Check if the player has a valid change status menu
        final StatusMenu changeStatusMenu = playerData.getStatusMenu();

        // If there is no menu let the packet through
        if (changeStatusMenu == null) {
            return false;
        }

        // Pass the text to the anvil on the main thread
        final PlayerProfile plugin = PlayerProfile.getInstance();
        // Container updates go to the server main thread via the scheduler rather than being made
        // from the netty thread.
        plugin.getServer().getScheduler().runTask(plugin, () ->
                changeStatusMenu.getCustomAnvilContainer().setTextWriting(rename));

        // The packet has been handled, drop it
        return true;
    }

    @Override
    public void write(ChannelHandlerContext channelHandlerContext, Object object, ChannelPromise channelPromise) throws Exception {
        super.write(channelHandlerContext, object, channelPromise);
    }
}
