/*
 * Keeps a snapshot of a profile's four armour slots and five cosmetic slots (hat, backpack,
 * offhand, balloon, spray), so the profile can be shown and stored while the player is offline.
 * The no-argument update() copies them from the online player, and the nine-argument update() sets
 * them from loaded values. In both, the cosmetic slots are written only when the plugin reports
 * ECosmetics present. With the one-argument constructor every slot starts null.
 */
package ru.belrador.playerprofile.data;

import org.bukkit.entity.Player;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;

import ru.belrador.playerprofile.PlayerProfile;

public class PlayerEquipment {

    /**
     * Back-reference used only to reach the live player through getOfflinePlayer().
     */
    private final PlayerData playerData;

    private ItemStack helmet;
    private ItemStack chestPlate;
    private ItemStack leggings;
    private ItemStack boots;

    private ItemStack hat;
    private ItemStack backpack;
    private ItemStack offhand;
    private ItemStack balloon;
    private ItemStack spray;

    public PlayerEquipment(PlayerData playerData) {
        this(playerData, null, null, null, null);
    }

    public PlayerEquipment(PlayerData playerData, ItemStack helmet, ItemStack chestPlate, ItemStack leggings, ItemStack boots) {
        this.playerData = playerData;
        this.helmet = helmet;
        this.chestPlate = chestPlate;
        this.leggings = leggings;
        this.boots = boots;
    }

    /**
     * Does nothing while the player is offline. Armour is read from the entity's equipment first.
     * With ECosmetics present, the helmet is then overwritten by ECosmetics' helmet for the
     * player, so the stored helmet comes from ECosmetics rather than the entity's helmet slot.
     */
    public void update() {
        final Player player = this.playerData.getOfflinePlayer().getPlayer();
        if (player == null) {
            return;
        }

        EntityEquipment entityEquipment = player.getEquipment();
        this.helmet = entityEquipment.getHelmet();
        this.chestPlate = entityEquipment.getChestplate();
        this.leggings = entityEquipment.getLeggings();
        this.boots = entityEquipment.getBoots();

        final PlayerProfile plugin = PlayerProfile.getInstance();
        // Without ECosmetics, the five cosmetic fields keep whatever they last held.
        if (!plugin.existECosmetics()) {
            return;
        }

        this.helmet = plugin.getECosmetics().getHelmet(player);
        this.hat = plugin.getECosmetics().getHat(player);
        this.backpack = plugin.getECosmetics().getBackPack(player);
        this.offhand = plugin.getECosmetics().getOffHand(player);
        this.balloon = plugin.getECosmetics().getBalloon(player);
        this.spray = plugin.getECosmetics().getSpray(player);
    }

    /**
     * Armour is overwritten on every call, null included. The cosmetic arguments are dropped when
     * ECosmetics is absent, which leaves the previous cosmetic values in place.
     */
    public void update(ItemStack helmet, ItemStack chestPlate, ItemStack leggings, ItemStack boots, ItemStack hat, ItemStack backpack, ItemStack offhand, ItemStack balloon, ItemStack spray) {
        this.helmet = helmet;
        this.chestPlate = chestPlate;
        this.leggings = leggings;
        this.boots = boots;

        final PlayerProfile plugin = PlayerProfile.getInstance();
        if (!plugin.existECosmetics()) {
            return;
        }

        this.hat = hat;
        this.backpack = backpack;
        this.offhand = offhand;
        this.balloon = balloon;
        this.spray = spray;
    }

    public ItemStack getHelmet() {
        return helmet;
    }

    public ItemStack getChestPlate() {
        return chestPlate;
    }

    public ItemStack getLeggings() {
        return leggings;
    }

    public ItemStack getBoots() {
        return boots;
    }

    public ItemStack getHat() {
        return hat;
    }

    public ItemStack getBackpack() {
        return backpack;
    }

    public ItemStack getOffhand() {
        return offhand;
    }

    public ItemStack getBalloon() {
        return balloon;
    }

    public ItemStack getSpray() {
        return spray;
    }
}
