/*
 * Catches anvil rename packets from one player on the netty thread and sends the text to that
 * player's status menu anvil instead of the server's handling. A packet is dropped only when
 * handleAnvilItemName finds both player data and a status menu; otherwise it moves on down the
 * pipeline unchanged. The text itself is set on the main server thread via the Bukkit scheduler,
 * and write forwards all outbound traffic as is.
 */
package ru.belrador.playerprofile.nms.v1_18_R2.network;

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
        // Not forwarding a handled rename keeps vanilla anvil code from processing it.
        if (!(msg instanceof ServerboundRenameItemPacket) || !handleAnvilItemName(
                ((ServerboundRenameItemPacket) msg).getName())) {
            super.channelRead(ctx, msg);
        }
    }
    private boolean handleAnvilItemName(String rename) {
        PlayerData playerData = PlayerData.getPlayer(player.getBukkitEntity());
        // False means the rename is not ours and is passed on.
        if (playerData == null) return false;
        StatusMenu changeStatusMenu = playerData.getStatusMenu();
        if (changeStatusMenu == null) return false;
        PlayerProfile plugin = PlayerProfile.getInstance();
        // The task uses the menu checked here, even if the player has left it by the time the
        // task runs.
        plugin.getServer().getScheduler().runTask(plugin,
                () -> changeStatusMenu.getCustomAnvilContainer().setTextWriting(rename));
        // True marks the packet as consumed so channelRead does not forward it.
        return true;
    }
    @Override
    public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception {
        super.write(ctx, msg, promise);
    }
}
