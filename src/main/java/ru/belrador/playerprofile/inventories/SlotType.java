/*
 * Lists the slot kinds menus check, such as CHANGE_STATUS_ACCEPT, which StatusMenu treats as its
 * confirm button.
 */
package ru.belrador.playerprofile.inventories;

public enum SlotType {
    DEFAULT,
    HELMET,
    CHEST_PLATE,
    LEGGINGS,
    BOOTS,
    HAT,
    BACKPACK,
    OFF_HAND,
    BALLOON,
    SPRAY,
    STATUS,
    CHANGE_STATUS_ACCEPT,
    CHANGE_STATUS_CANCEL,
    DRAG_AND_DROP,
    SAVED_ITEM,
    CUSTOM_STATE
}
