// Stand-in for the ItemsAdder API (dev.lone.itemsadder.api.Events.ItemsAdderLoadDataEvent): written from this project's callers.
package dev.lone.itemsadder.api.Events;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/** Fired when ItemsAdder has loaded its items and font images. */
public class ItemsAdderLoadDataEvent extends Event {

    private static final HandlerList HANDLERS = new HandlerList();

    public enum Cause {
        /**
         * Only FIRST_LOAD here. ItemsAdder's own Cause also has RELOAD.
         */
        FIRST_LOAD
    }

    private final Cause cause;

    public ItemsAdderLoadDataEvent(Cause cause) {
        this.cause = cause;
    }

    public Cause getCause() {
        return cause;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
