// Stand-in for the ECosmetics API (ru.belrador.ecosmetics.api.CosmeticType): written from this project's callers.
package ru.belrador.ecosmetics.api;

/** Cosmetic kinds looked up through MagicAPI; the name in lower case is the players.yml key. */
public enum CosmeticType {
    BAG,
    BALLOON,
    SPRAY
}
