// Stand-in for the Minecraft server class net.minecraft.network.chat.Component: written from this project's callers.
package net.minecraft.network.chat;

/** A chat text; here plain text only. */
public final class Component {
    private final String text;

    private Component(String text) {
        this.text = text;
    }

    public static Component nullToEmpty(String text) {
        return new Component(text == null ? "" : text);
    }

    public String getString() {
        return text;
    }
}
