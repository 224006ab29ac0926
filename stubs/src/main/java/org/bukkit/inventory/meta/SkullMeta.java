// Stand-in for the Bukkit API (org.bukkit.inventory.meta.SkullMeta): written from this project's callers.
package org.bukkit.inventory.meta;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.profile.PlayerProfile;

/** Meta of a PLAYER_HEAD: the profile whose skin the head shows. */
public class SkullMeta extends ItemMeta {
    private static final long serialVersionUID = 1L;

    private PlayerProfile profile;

    public boolean hasOwner() { return profile != null; }

    /** The player of the head's profile, or null. */
    public OfflinePlayer getOwningPlayer() {
        return profile == null || profile.getUniqueId() == null ? null : Bukkit.getOfflinePlayer(profile.getUniqueId());
    }

    /** Sets the head to this player's profile (null removes it). */
    public boolean setOwningPlayer(OfflinePlayer owner) {
        profile = owner == null ? null : new PlayerProfile(owner.getUniqueId(), owner.getName());
        return true;
    }

    public PlayerProfile getOwnerProfile() { return profile == null ? null : profile.clone(); }

    public void setOwnerProfile(PlayerProfile profile) { this.profile = profile == null ? null : profile.clone(); }

    @Override
    public SkullMeta clone() {
        SkullMeta copy = (SkullMeta) super.clone();
        copy.profile = profile == null ? null : profile.clone();
        return copy;
    }
}
