// Stand-in for the Bukkit API (org.bukkit.profile.PlayerProfile): written from this project's callers.
package org.bukkit.profile;

import java.io.Serializable;
import java.util.UUID;

/** A game profile: id, name and textures. Made by Bukkit.createPlayerProfile. */
public class PlayerProfile implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    private final UUID uniqueId;
    private final String name;
    private PlayerTextures textures = new PlayerTextures();

    public PlayerProfile(UUID uniqueId, String name) {
        if (uniqueId == null && (name == null || name.isBlank())) {
            throw new IllegalArgumentException("Name and ID cannot both be blank");
        }
        this.uniqueId = uniqueId;
        this.name = name;
    }

    public UUID getUniqueId() { return uniqueId; }

    public String getName() { return name; }

    /** The textures of this profile; changes to them change the profile. */
    public PlayerTextures getTextures() { return textures; }

    /** Copies the given textures into this profile (null clears them). */
    public void setTextures(PlayerTextures textures) {
        this.textures = new PlayerTextures();
        // Only the skin is copied, unlike Bukkit, which copies the cape too.
        this.textures.setSkin(textures == null ? null : textures.getSkin());
    }

    @Override
    public PlayerProfile clone() {
        PlayerProfile copy = new PlayerProfile(uniqueId, name);
        copy.setTextures(textures);
        return copy;
    }
}
