/*
 * Static helpers for the server version, for Base64 forms of one ItemStack or of a slot-to-item
 * map written with Bukkit object streams, and for giving a head a skin. The writers throw
 * IllegalStateException on an I/O error, while the readers log it and return null, so each caller
 * of a reader must handle null.
 */
package ru.belrador.playerprofile.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.util.io.BukkitObjectInputStream;
import org.bukkit.util.io.BukkitObjectOutputStream;

public class Utils {

    /**
     * The skin address inside a head texture, which is Base64 of {"textures":{"SKIN":{"url":"..."}}}.
     */
    private static final Pattern SKIN_URL = Pattern.compile("\"url\"\\s*:\\s*\"([^\"]+)\"");

    /**
     * The Minecraft version, such as "1.21.8" from the Bukkit version "1.21.8-R0.1-SNAPSHOT".
     */
    public static String getVersion() {
        // Only the text before the first "-" is kept; a version string with no "-" is returned
        // whole.
        return Bukkit.getBukkitVersion().split("-")[0];
    }

    public static String itemStackToBase64(ItemStack item) {
        try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
             BukkitObjectOutputStream dataOutput = new BukkitObjectOutputStream(outputStream)) {
            dataOutput.writeObject(item);
            // The flush has to come before toByteArray, since the streams are closed only after
            // the return value is built and buffered bytes would otherwise be missing.
            dataOutput.flush();
            return Base64.getEncoder().encodeToString(outputStream.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException("Unable to save item stack.", e);
        }
    }

    /**
     * Null and "" give null, since empty slots are stored as "".
     */
    public static ItemStack itemStackFromBase64(String data) {
        if (data == null || data.isEmpty()) {
            return null;
        }
        try (BukkitObjectInputStream dataInput = new BukkitObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(data)))) {
            return (ItemStack) dataInput.readObject();
        } catch (IOException | ClassNotFoundException e) {
            Bukkit.getLogger().severe("Unable to load item stack: " + e.getMessage());
            return null;
        }
    }

    public static String serializeInventoryToBase64(Map<Integer, ItemStack> items) {
        try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
             BukkitObjectOutputStream dataOutput = new BukkitObjectOutputStream(outputStream)) {
            // Layout: the entry count, then for each entry its slot as an int followed by the
            // item; {20: DIAMOND x3} gives 1, 20, then the item.
            dataOutput.writeInt(items.size());
            for (Map.Entry<Integer, ItemStack> entry : items.entrySet()) {
                dataOutput.writeInt(entry.getKey());
                dataOutput.writeObject(entry.getValue());
            }
            dataOutput.flush();
            return Base64.getEncoder().encodeToString(outputStream.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException("Unable to save items.", e);
        }
    }

    public static Map<Integer, ItemStack> deserializeInventoryFromBase64(String data) {
        // Malformed Base64 throws IllegalArgumentException, which is logged like a stream error;
        // the result is a HashMap, so the written order is not kept.
        try (BukkitObjectInputStream dataInput = new BukkitObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(data)))) {
            final Map<Integer, ItemStack> items = new HashMap<>();
            final int size = dataInput.readInt();
            for (int i = 0; i < size; i++) {
                // Java evaluates the arguments left to right, so the slot int is read before its
                // item, matching the order they were written in.
                items.put(dataInput.readInt(), (ItemStack) dataInput.readObject());
            }
            return items;
        } catch (IOException | ClassNotFoundException | IllegalArgumentException e) {
            Bukkit.getLogger().severe("Unable to load items: " + e.getMessage());
            return null;
        }
    }

    /**
     * Gives a head the skin of a Base64 texture; other items, or a texture without a skin address,
     * are returned unchanged.
     */
    public static ItemStack getCustomHead(ItemStack item, String texture) {
        // Items whose meta is not a SkullMeta come back untouched.
        if (!(item.getItemMeta() instanceof SkullMeta skullMeta)) {
            return item;
        }

        // The texture is decoded to its JSON text and only the first "url" value is used.
        final Matcher matcher = SKIN_URL.matcher(new String(Base64.getDecoder().decode(texture), StandardCharsets.UTF_8));
        if (!matcher.find()) {
            return item;
        }

        // nameUUIDFromBytes derives the UUID from the texture text, so the same texture always
        // gives the same profile UUID.
        final PlayerProfile profile = Bukkit.createPlayerProfile(UUID.nameUUIDFromBytes(texture.getBytes(StandardCharsets.UTF_8)));
        try {
            profile.getTextures().setSkin(new URL(matcher.group(1)));
        } catch (MalformedURLException e) {
            return item;
        }
        // getItemMeta hands out a copy, so the changed meta has to be set back on the item.
        skullMeta.setOwnerProfile(profile);
        item.setItemMeta(skullMeta);
        return item;
    }
}
