// Stand-in for the Bukkit API (org.bukkit.profile.PlayerTextures): written from this project's callers.
package org.bukkit.profile;

import java.io.Serializable;
import java.net.URL;

/** The skin of a player profile, given by the URL of its texture. */
public class PlayerTextures implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Skin only, unlike Bukkit, which also keeps a cape.
     */
    private URL skin;

    public URL getSkin() { return skin; }

    public void setSkin(URL skin) { this.skin = skin; }
}
