/*
 * Intercepts inbound rename packets in a player's pipeline. If the player has a status menu open,
 * the typed name goes to that menu's anvil on the server's main thread and the packet is dropped.
 * Every other inbound packet and every outbound write passes through unchanged.
 */
package ru.belrador.playerprofile.nms.v1_20_R4.network;

import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPromise;

import net.minecraft.network.protocol.game.ServerboundRenameItemPacket;
import net.minecraft.server.level.ServerPlayer;

import ru.belrador.playerprofile.PlayerProfile;
import ru.belrador.playerprofile.data.PlayerData;
import ru.belrador.playerprofile.inventories.handlers.StatusMenu;

@SuppressWarnings("unused")
public class PChannelHandler extends ChannelDuplexHandler {
	
	private final ServerPlayer player;
	
	public PChannelHandler(final ServerPlayer player) {
		this.player = player;
	}
	
	@Override
    public void channelRead(final ChannelHandlerContext ctx, final Object msg) throws Exception {
    	// Non-rename packets pass straight on because of short-circuiting. A rename packet is
    	// forwarded only when handleAnvilItemName returns false.
    	if (!(msg instanceof ServerboundRenameItemPacket) || !handleAnvilItemName(((ServerboundRenameItemPacket) msg).getName()))
    		super.channelRead(ctx, msg);
    }
	
	private boolean handleAnvilItemName(final String rename) {
		// This runs on the Netty thread. It returns false, so the packet continues, when the
		// player has no PlayerData or no status menu.
		final PlayerData playerData = PlayerData.getPlayer(player.getBukkitEntity());
		if (playerData == null)
			return false;
		final StatusMenu changeStatusMenu = playerData.getStatusMenu();
		if (changeStatusMenu == null)
			return false;
		final PlayerProfile plugin = PlayerProfile.getInstance();
		// The status menu is captured now, but its anvil is looked up only when the scheduled task
		// runs on the main thread.
		plugin.getServer().getScheduler().runTask(plugin, () -> changeStatusMenu.getCustomAnvilContainer().setTextWriting(rename));
		return true;
	}
	
	@Override
	public void write(final ChannelHandlerContext ctx, final Object msg, final ChannelPromise promise) throws Exception {
		super.write(ctx, msg, promise);
	}
}
