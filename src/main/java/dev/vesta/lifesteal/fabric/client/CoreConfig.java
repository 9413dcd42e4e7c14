package dev.vesta.lifesteal.fabric.client;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Which HUD pieces the mod may draw, kept in one small file. Most of it is on by default; a
 * player who does not want team markers in their world, a big combat box or food tooltips flips
 * them off here.
 * <p>Two ways to change it: the command {@code /vmod} in the game does it live and saves at once,
 * or the file {@code config/vesta-client.properties} is edited by hand and needs a restart.
 * Plain {@code java.util.Properties}, so the mod needs no library of its own.
 */
final class CoreConfig {

    private CoreConfig() {}

    /**
     * key is the line name in the file, and comment is written above that line on every save.
     * Renaming a key drops the player's value: the old line is carried along as unknown and the
     * new key starts at its default.
     */
    enum Opt {
        WIDGETS("widgets", "HUD widgets", "HUD widgets from the server"),
        TOASTS("toasts", "Pop-ups", "pop-ups at the top right"),
        TEAM("team", "Team panel", "the panel with your teammates at the top left"),
        MARKERS("markers", "Team markers", "name + distance of your teammates in the world and arrows at the screen edge when they are not in view"),
        COMBAT("combat", "Combat countdown", "the combat countdown at the top centre while you are in a fight"),
        AURA("lifesteal.aura", "Heart aura",
                "the gold glow and sparkles around the heart badge when you own the maximum of hearts"),
        HEART_ANIM("heart.animation", "Heart animation",
                "movement of the styled health bar: pop when hearts are gained, beat at low health, sparkles, glint at the maximum"),
        FOOD_GLOW("food.glow", "Saturation glow",
                "the food icons glow gold depending on your saturation (right on the icons, like AppleSkin's saturation overlay) - the glow stays off when AppleSkin is installed (it shows the saturation itself), the icon you pick still works"),
        FOOD_REVERSE("food.reverse", "Food drains from right",
                "the food bar fills from the left and empties from the RIGHT, one icon after the other towards the left (vanilla does it the other way round) - stays off when AppleSkin is installed"),
        /**
         * Only FOOD_BARS and HEART_ECO start off. Every option built with the three-argument
         * constructor defaults to on.
         */
        FOOD_BARS("food.satbar", "Saturation bar",
                "the old style: a thin gold bar (saturation) and a red line (exhaustion) above the food bar - stays off when AppleSkin is installed", false),
        FOOD_PREVIEW("food.preview", "Food preview",
                "while you hold food: the hunger it restores, the saturation it adds and the health it heals flash on the bars"),
        FOOD_TOOLTIP("food.tooltip", "Food tooltip", "hunger and saturation of a food in its tooltip"),
        XP_BAR("xp.modern", "Modern XP bar",
                "a modern experience bar in the colour of your heart style (the locator bar and the jump bar stay vanilla)"),
        XP_TEXT("xp.text", "XP to next level",
                "next to the level: how much XP is missing for the next level and how far you are in this level"),
        HIDE_FIRE("fire.hide", "Hide fire overlay",
                "no flames on your screen while you burn (the burning hearts and the damage stay) - needs the small mixin of this mod, see docs/CLIENT-API.md"),
        STRENGTH_ALERT("strength.alert", "Strength II alert",
                "a tag with the time left while you have Strength II, and a red flash in the middle of the screen the moment it is over"),
        ARMOR_HUD("armor.hud", "Armor display",
                "the armor you wear (helmet, chestplate, leggings, boots) with its material and durability at the side of the screen"),
        ARMOR_TEXT("armor.text", "Armor durability %",
                "the durability in percent next to every piece of the armor display"),
        HEART_EFFECTS("heart.effects", "Heart effects",
                "own looks of the styled health bar for poison, wither, freezing, absorption and hardcore worlds, and the regeneration wave"),
        HEART_ECO("heart.eco", "Heart eco mode",
                "styled health bar with fewer particles and no idle sparkles (for weak PCs)", false);

        final String key;
        final String label;
        final String comment;
        final boolean def;

        Opt(String key, String label, String comment) {
            this(key, label, comment, true);
        }

        Opt(String key, String label, String comment, boolean def) {
            this.key = key;
            this.label = label;
            this.comment = comment;
            this.def = def;
        }
    }

    /**
     * One flag per option, indexed by ordinal. The file stores options by key, never by ordinal,
     * so reordering the enum does not mix up saved values.
     */
    private static final boolean[] VALUES = new boolean[Opt.values().length];
    /** Keys the file has that this version does not know - written back untouched, so the file of a
     *  newer mod version is not silently emptied by the older one. */
    private static final Properties UNKNOWN = new Properties();

    static {
        // Defaults go in before anything reads the file. If load never runs or fails early, these
        // are the values in effect.
        for (Opt o : Opt.values()) VALUES[o.ordinal()] = o.def;
    }

    private static String heartStyle = "off";
    static String heartStyle() {
        return heartStyle;
    }

    /**
     * Each setter writes the whole file at once, so a change made with /vmod survives even if the
     * game is not closed cleanly.
     */
    static void setHeartStyle(String id) {
        heartStyle = HeartBar.normalize(id);
        save();
    }

    private static String foodIcon = "vanilla";
    /** The chosen food-bar icon - "vanilla" keeps the vanilla icons. */
    static String foodIcon() {
        return foodIcon;
    }

    static void setFoodIcon(String id) {
        foodIcon = FoodBar.normalize(id);
        save();
    }

    private static String xpColor = "auto";
    /** The chosen XP-bar colour - "auto" follows the heart style. */
    static String xpColor() {
        return xpColor;
    }

    static void setXpColor(String id) {
        xpColor = XpBar.normalize(id);
        save();
    }

    private static String armorPos = "left";
    /** Where the armor display sits - "left" or "right". */
    static String armorPos() {
        return armorPos;
    }

    static void setArmorPos(String pos) {
        // Anything other than "right" (any case, surrounding spaces ignored) becomes "left". This
        // includes null and an empty string.
        armorPos = "right".equalsIgnoreCase(pos == null ? "" : pos.trim()) ? "right" : "left";
        save();
    }

    static boolean get(Opt o) {
        return VALUES[o.ordinal()];
    }

    static boolean widgets() {
        return get(Opt.WIDGETS);
    }

    static boolean toasts() {
        return get(Opt.TOASTS);
    }

    static boolean team() {
        return get(Opt.TEAM);
    }

    static boolean markers() {
        return get(Opt.MARKERS);
    }

    static boolean combat() {
        return get(Opt.COMBAT);
    }

    static boolean aura() {
        return get(Opt.AURA);
    }

    /**
     * Saves immediately, so the whole file is rewritten on every toggle.
     */
    static void set(Opt o, boolean on) {
        VALUES[o.ordinal()] = on;
        save();
    }

    private static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve("vesta-client.properties");
    }

    /** Reads the file. Until this has run the defaults apply.
     *  <p>When the file is missing or lacks a setting of this version, it is written anew with
     *  all settings. */
    static void load() {
        try {
            Path f = file();
            // With no file, nothing is read and missing stays true, so the defaults are written
            // out below.
            boolean missing = !Files.isRegularFile(f);
            if (!missing) {
                Properties p = new Properties();
                try (InputStream in = Files.newInputStream(f)) {
                    p.load(new InputStreamReader(in, StandardCharsets.UTF_8)); // save writes UTF-8
                }
                for (Opt o : Opt.values()) {
                    if (!p.containsKey(o.key)) missing = true;
                    // Only "false" (any case, spaces trimmed) turns an option off. Any other text,
                    // such as "no" or "0", counts as on. An absent key falls back to the option's
                    // default.
                    VALUES[o.ordinal()] = !"false".equalsIgnoreCase(p.getProperty(o.key, String.valueOf(o.def)).trim());
                    // Each known key is removed after reading, so what remains in p at the end is
                    // exactly the set of keys this version does not know.
                    p.remove(o.key);
                }
                if (!p.containsKey("heartstyle")) missing = true;
                heartStyle = HeartBar.normalize(p.getProperty("heartstyle", "off"));
                p.remove("heartstyle");
                if (!p.containsKey("xpcolor")) missing = true;
                xpColor = XpBar.normalize(p.getProperty("xpcolor", "auto"));
                p.remove("xpcolor");
                // A rewrite is needed if either key is missing. Both are removed afterwards so
                // they never end up in UNKNOWN.
                if (!p.containsKey("foodicon") || !p.containsKey("armorpos")) missing = true;
                foodIcon = FoodBar.normalize(p.getProperty("foodicon", "vanilla"));
                armorPos = "right".equalsIgnoreCase(p.getProperty("armorpos", "left").trim()) ? "right" : "left";
                p.remove("foodicon");
                p.remove("armorpos");
                // One-time transition: a file without the current version line turns "void" into
                // "purple" and switches the reversed food bar on - a file of this version keeps the
                // player's own choice.
                if (!"2".equals(p.getProperty("configver"))) {
                    // Forcing a rewrite stamps configver=2 into the file, so the transition below
                    // runs only once per file.
                    missing = true;
                    if ("void".equals(heartStyle)) heartStyle = "purple";
                    if ("void".equals(xpColor)) xpColor = "purple";
                    VALUES[Opt.FOOD_REVERSE.ordinal()] = true;
                }
                // save writes its own configver line, so the one read here must not be kept among
                // the unknown keys or it would appear twice.
                p.remove("configver");
                // The old "food.bars" setting is gone - its line is dropped on the next write.
                if (p.remove("food.bars") != null) missing = true;
                // What is left is kept and written back - a setting of a newer mod version stays in
                // the file instead of being silently emptied by this one.
                UNKNOWN.clear();
                // UNKNOWN is replaced only after a successful read. When there is no file it stays
                // as it was, which is empty on first start.
                UNKNOWN.putAll(p);
            }
            // A complete file of this version is not rewritten on start. Only a missing key, an
            // old version or the dropped food.bars line trigger a save.
            if (missing) save();
        } catch (IOException | RuntimeException e) {
            // Any read or parse failure is only logged at debug. Values read before the failure
            // stay, the others keep their defaults, and no save happens.
            VestaLifestealClient.LOG.debug("config: {}", e.toString());
        }
    }

    /** Writes the current settings to the file, each with a comment explaining it. */
    private static void save() {
        try {
            List<String> out = new ArrayList<>();
            out.add("# Vesta client mod - what the mod may draw on your screen (true / false).");
            out.add("# You can change all of this in the game with the command /vmod (it is saved at once). Editing this file by hand needs a restart.");
            out.add("# version of this file (the mod uses it to move old settings over - do not change)");
            out.add("configver=2");
            for (Opt o : Opt.values()) {
                out.add("# " + o.comment);
                out.add(o.key + "=" + get(o));
            }
            out.add("# the heart style of your health bar: off (vanilla), ember, frost, purple, amethyst, void, emerald, gold, blood, sakura, ocean, sculk or starorb - works on every server (the command /heartstyle <name> sets it too)");
            out.add("heartstyle=" + heartStyle);
            out.add("# the icon of your food bar: vanilla, pizza, cookie, burger, donut, sprinkledonut, melon, egg, strawberry, drumstick, avocado, cheese, apple, orange, banana, carrot, cherries, pancakes or lollipop - works on every server");
            out.add("foodicon=" + foodIcon);
            out.add("# the colour of your XP bar: auto (the colour of your heart style), green, ember, frost, purple, amethyst, void, emerald, gold, blood, sakura, ocean, sculk, starorb or rainbow");
            out.add("xpcolor=" + xpColor);
            out.add("# where the armor display sits: left or right");
            out.add("armorpos=" + armorPos);
            // settings this version does not know stay untouched - the file of a newer version
            // survives the older one
            for (String k : UNKNOWN.stringPropertyNames()) out.add(k + "=" + UNKNOWN.getProperty(k)
                    .replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r")); // escaped again as load reads it
            out.add("");
            // The whole file is rebuilt from memory on every save. The empty last element gives
            // the file a trailing newline.
            Files.writeString(file(), String.join("\n", out), StandardCharsets.UTF_8);
        } catch (IOException | RuntimeException e) {
            VestaLifestealClient.LOG.debug("config save: {}", e.toString());
        }
    }
}
