package dev.vesta.lifesteal.common;

import java.util.List;

/**
 * The fixed set of heart styles. Each style has an id, a label, two hex colours and
 * three particle names ({@code p1}, {@code p2}, {@code p3}).
 */
public record HeartStyle(String id, String label, String primary, String secondary,
                         String p1, String p2, String p3) {

    /** Reserved id meaning "no style". */
    public static final String NONE = "none";

    /** Fallback style used by {@link #auraOf} for null or unknown ids. */
    public static final HeartStyle GOLD =
            new HeartStyle("gold", "Gold", "#ffaa00", "#ffe066", "wax_on", "wax_on", "heart");

    /** All styles, in listing order. */
    public static final List<HeartStyle> ALL = List.of(
        new HeartStyle("ember",    "Ember",    "#ff4500", "#ffa500", "small_flame",        "lava",        "flame"),
        new HeartStyle("frost",    "Frost",    "#7fd7ff", "#ffffff", "snowflake",          "end_rod",     "snowflake"),
        new HeartStyle("purple",   "Purple",   "#9d4edd", "#5a189a", "portal",             "reverse_portal", "witch"),
        new HeartStyle("amethyst", "Amethyst", "#b388eb", "#f1dcff", "glow",               "end_rod",     "enchant"),
        new HeartStyle("void",     "Void",     "#35f2d8", "#7b3fe4", "reverse_portal",    "end_rod",     "portal"),
        new HeartStyle("emerald",  "Emerald",  "#2ecc71", "#ffd700", "happy_villager",    "wax_on",      "happy_villager"),
        GOLD,
        new HeartStyle("blood",    "Blood",    "#8b0000", "#ff2a2a", "crimson_spore",     "damage_indicator", "crimson_spore"),
        new HeartStyle("sakura",   "Sakura",   "#ff8fc0", "#ffd6e8", "cherry_leaves",     "cherry_leaves", "heart"),
        new HeartStyle("ocean",    "Ocean",    "#2e8bf0", "#7ff7e8", "bubble_pop",        "nautilus",    "dolphin"),
        new HeartStyle("sculk",    "Sculk",    "#19b5c4", "#8cf8ff", "sculk_soul",        "sculk_charge_pop", "soul"),
        new HeartStyle("starorb",  "Star Orb", "#ffa31a", "#fff0a0", "glow",              "electric_spark", "end_rod")
    );

    /**
     * Look up a style by id (trimmed, case-insensitive); {@code null} when {@code id}
     * is null or matches no style.
     */
    public static HeartStyle of(String id) {
        if (id == null) return null;
        // The input id is trimmed and compared case-insensitively, so " Frost " finds frost. The
        // first match in ALL wins, so ids must stay unique.
        for (HeartStyle s : ALL) if (s.id.equalsIgnoreCase(id.trim())) return s;
        return null;
    }

    /**
     * Like {@link #of}, but a null or unknown id falls back to {@link #GOLD}, while an
     * explicit {@link #NONE} yields {@code null}.
     */
    public static HeartStyle auraOf(String id) {
        // NONE is checked before the lookup, so "none" in any case and with surrounding spaces
        // yields null instead of falling back to GOLD. Callers rely on null meaning no aura.
        if (id != null && id.trim().equalsIgnoreCase(NONE)) return null;
        HeartStyle s = of(id);
        // For example, auraOf("rainbow") and auraOf(null) both return GOLD.
        return s != null ? s : GOLD;
    }

    /** Parses a "#rrggbb" colour; white when it can't be parsed. */
    public static int rgb(String hex) {
        // The first character is dropped before parsing, so "#ff4500" gives 0xFF4500. Null, empty,
        // "#" alone or non-hex input all fall back to white.
        try { return Integer.parseInt(hex.substring(1), 16) & 0xFFFFFF; }
        catch (RuntimeException e) { return 0xFFFFFF; }
    }
}
