package ru.belrador.playerprofile.nms.v1_17_R1.network;

import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPromise;

import net.minecraft.network.protocol.game.ServerboundRenameItemPacket;
import net.minecraft.server.level.ServerPlayer;

import ru.belrador.playerprofile.PlayerProfile;
import ru.belrador.playerprofile.data.PlayerData;
import ru.belrador.playerprofile.inventories.handlers.StatusMenu;

/**
 * Перехватывает пакеты игрока, как входящие (read), так и исходящие (write).
 *
 * Хранит ссылку на конкретного игрока, для которого обработчик
 * был добавлен в канал.
 */
public class PChannelHandler extends ChannelDuplexHandler {
    /**
     * The player this handler was created for; every intercepted packet is attributed to them.
     */
    private final ServerPlayer player;

    public PChannelHandler(ServerPlayer player) {
        this.player = player;
    }

    /**
     * Outgoing packets pass through unchanged.
     */
    @Override
    public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception {
        super.write(ctx, msg, promise);
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        // A rename packet is consumed when a status menu handles it; otherwise it continues down
        // the pipeline.
        if (msg instanceof ServerboundRenameItemPacket) {
            /* Анализ входящего сообщения о переименование текста предмета в наковальне */
            if (handleAnvilItemName(((ServerboundRenameItemPacket) msg).getName())) {
                return;
            }
        }
        super.channelRead(ctx, msg);
    }

    /**
     * Returns true only when the player has data and an open status menu; the text is then applied
     * later on the main thread, since this runs on the network thread.
     */
    private boolean handleAnvilItemName(String rename) {
        PlayerData playerData = PlayerData.getPlayer(player.getBukkitEntity());
        if (playerData == null) { return false; }
        StatusMenu changeStatusMenu = playerData.getStatusMenu();
        if (changeStatusMenu == null) { return false; }

        /* Передаём полученный текст в меню в основном потоке сервера */
        final PlayerProfile plugin = PlayerProfile.getInstance();
        plugin.getServer().getScheduler().runTask(plugin, () -> {
            changeStatusMenu.getCustomAnvilContainer().setTextWriting(rename);
        });
        return true;
    }
}
