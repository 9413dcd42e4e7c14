package dev.vesta.lifesteal.fabric.client;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.minecraft.class_10799;
import net.minecraft.class_1294;
import net.minecraft.class_1309;
import net.minecraft.class_1702;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_9779;

/**
 * The food-icon set and its hunger variants, and the custom food bar drawn in {@link #render}
 * in place of vanilla's icons.
 */
final class FoodBar {
    private FoodBar() {}

    static final List<String> ICONS =
            List.of("vanilla", "pizza", "cookie", "burger", "donut", "sprinkledonut", "melon", "egg",
                    "strawberry", "drumstick", "avocado", "cheese", "apple", "orange", "banana", "carrot",
                    "cherries", "pancakes", "lollipop");

    /**
     * Must keep the same order and length as ICONS, since label() looks a label up by the icon's
     * index.
     */
    private static final List<String> LABELS =
            List.of("Vanilla", "Pizza", "Cookie", "Burger", "Donut", "Sprinkle Donut", "Melon", "Egg",
                    "Strawberry", "Drumstick", "Avocado", "Cheese", "Apple", "Orange", "Banana", "Carrot",
                    "Cherries", "Pancakes", "Lollipop");

    /** The next icon in the cycle (back to vanilla after the last); an unknown config value starts at the first. */
    static String next(String current) {
        // An unknown id gives indexOf -1, so -1 + 1 = 0 picks the first icon; the last, index 18,
        // wraps to (18 + 1) % 19 = 0.
        return ICONS.get((ICONS.indexOf(current) + 1) % ICONS.size());
    }

    /** A known id comes through untouched; anything the config holds that this build does not know yet falls back to vanilla. */
    static String normalize(String s) {
        if (s == null) return "vanilla";
        String t = s.trim().toLowerCase(Locale.ROOT);
        return ICONS.contains(t) ? t : "vanilla";
    }

    static String label(String id) {
        int i = ICONS.indexOf(id);
        return i < 0 ? "Vanilla" : LABELS.get(i);
    }

    /**
     * The three sprites of one icon in one hunger state.
     */
    private record Set(class_2960 full, class_2960 half, class_2960 empty) {}

    private static final Map<String, Set> SETS = new HashMap<>();

    private static class_2960 mine(String path) {
        return class_2960.method_60655("vesta_lifesteal", path);
    }

    private static class_2960 vanilla(String path) {
        return class_2960.method_60655("minecraft", "hud/" + path);
    }

    /** The glow silhouette sprite of each icon. */
    private static final Map<String, class_2960> GLOWS = new HashMap<>();

    private static class_2960 glowOf(String icon) {
        return GLOWS.computeIfAbsent(icon, k -> mine("hud/food_" + k + "_glow"));
    }

    private static Set set(String icon, boolean hunger) {
        // Keyed by icon and hunger flag, e.g. "pizza|true", so each combination's identifiers are
        // built once and then reused.
        return SETS.computeIfAbsent(icon + "|" + hunger, k -> {
            String h = hunger ? "_hunger" : "";
            // Vanilla keeps the game's own hud sprites; only the "_hunger" suffix changes.
            if (icon.equals("vanilla"))
                return new Set(vanilla("food_full" + h), vanilla("food_half" + h), vanilla("food_empty" + h));
            return new Set(mine("hud/food_" + icon + "_full" + h),
                           mine("hud/food_" + icon + "_half" + h),
                           mine("hud/food_" + icon + "_empty" + h));
        });
    }

    static class_2960 full(class_310 mc)  { return set(CoreConfig.foodIcon(), hunger(mc)).full(); }
    static class_2960 half(class_310 mc)  { return set(CoreConfig.foodIcon(), hunger(mc)).half(); }
    static class_2960 empty(class_310 mc) { return set(CoreConfig.foodIcon(), hunger(mc)).empty(); }

    private static boolean hunger(class_310 mc) {
        // False with no player, so the normal sprites are used then.
        return mc.field_1724 != null && mc.field_1724.method_6059(class_1294.field_5903);
    }

    /** Mirrored fill order; yields while AppleSkin is installed (see {@link #render}). */
    static boolean reversed() { return CoreConfig.get(CoreConfig.Opt.FOOD_REVERSE) && !FoodInfo.APPLESKIN; }

    /** Slot {@code i}'s left-edge x: left-anchored from the bar's middle when mirrored, else the vanilla slot. */
    static int slotX(class_332 g, int i) {
        // Both layouts cover the same span. With a width of 320, mirrored slots run from x 170
        // (slot 0) to 242 (slot 9), and vanilla slots run from 242 (slot 0) down to 170 (slot 9).
        return reversed() ? g.method_51421() / 2 + 10 + i * 8 : g.method_51421() / 2 + 91 - i * 8 - 9;
    }

    static void render(class_332 g, class_9779 delta, HudElement vanilla) {
        class_310 mc = class_310.method_1551();
        boolean customIcon = !"vanilla".equals(CoreConfig.foodIcon());
        boolean glow = CoreConfig.get(CoreConfig.Opt.FOOD_GLOW);
        boolean mirrored = reversed();
        glow &= !FoodInfo.APPLESKIN;  // AppleSkin renders its own underlay; two would stack
        // Plain vanilla settings, or no player drawing a food bar, keep the vanilla bar as it is.
        boolean ours = (customIcon || glow || mirrored) && mc.field_1724 != null
                && !mc.field_1724.method_68878() && !mc.field_1724.method_7325()
                && !(mc.field_1724.method_5854() instanceof class_1309);
        if (!ours) { HeartBar.runVanilla(vanilla, g, delta, false); return; }

        // The vanilla element still runs first, then the custom icons draw over it.
        HeartBar.runVanilla(vanilla, g, delta, true);
        draw(g, mc, glow);
    }

    private static float clamp01(float v) { return Math.max(0f, Math.min(1f, v)); }

    /** Interpolate two RGB colours (24-bit each); t outside 0..1 extrapolates. */
    private static int rgb(int from, int to, float t) {
        // Each channel is mixed on its own, e.g. red 0xE8 and 0xFF at t 0.5 give round(243.5) =
        // 244.
        int r = Math.round(((from >> 16) & 0xFF) * (1f - t) + ((to >> 16) & 0xFF) * t);
        int gg = Math.round(((from >> 8) & 0xFF) * (1f - t) + ((to >> 8) & 0xFF) * t);
        int bl = Math.round((from & 0xFF) * (1f - t) + (to & 0xFF) * t);
        return (r << 16) | (gg << 8) | bl;
    }

    /** A 24-bit RGB as translucent ARGB, for the underlay tints. */
    private static int argb(float alpha, int rgb) {
        // The alpha is clamped first, so an extrapolated or over-bright value cannot spill past
        // one byte; 0.35 gives 89.
        return (Math.round(clamp01(alpha) * 255f) << 24) | (rgb & 0xFFFFFF);
    }

    /** What fraction of icon {@code i} the saturation (points: hunger halves) fills. */
    private static float cover(float sat, int i) {
        // Each icon holds two points. With saturation 5, icon 0 gets 1 (clamped), icon 2 gets (5 -
        // 4) / 2 = 0.5 and icon 3 gets 0.
        return clamp01((sat - 2f * i) / 2f);
    }

    /** The custom food bar: the saturation glow underneath, then the icons. */
    private static void draw(class_332 g, class_310 mc, boolean glow) {
        class_1702 fd = mc.field_1724.method_7344();
        int food = Math.max(0, Math.min(20, fd.method_7586()));
        // Saturation is held to the clamped food level, so the glow never reaches past the filled
        // icons.
        float sat = Math.max(0f, Math.min(food, fd.method_7589()));
        boolean hunger = hunger(mc);
        Set set = set(CoreConfig.foodIcon(), hunger);
        class_2960 glowSprite = glowOf(CoreConfig.foodIcon());
        // Same row that FoodInfo draws its preview cells on.
        int baseY = g.method_51443() - 39;

        // Preview: where the saturation would be after eating the held food.
        float newSat = sat;
        if (glow && FoodInfo.previewOn()) {
            FoodInfo.Values held = FoodInfo.held(mc);
            if (held != null && held.saturation() > 0)
                newSat = Math.min(Math.min(20f, food + held.hunger()), sat + held.saturation());
        }

        // Glow under the bar: tinted by the live saturation where it is, flashing where the
        // held food would add to it.
        if (glow && (sat > 0 || newSat > sat)) {
            // Deep orange at no saturation, shading to pale yellow at 20.
            int colour = rgb(0xE8A020, 0xFFE070, clamp01(sat / 20f));
            for (int i = 0; i < 10; i++) {
                float c = cover(sat, i);
                float add = cover(newSat, i) - c;
                // The glow sprite is 13 px square, drawn 2 px out on every side of the 9 px icon.
                int x = slotX(g, i);
                // A barely covered slot still shows at 0.35 alpha, and a full one at 1.0.
                if (c > 0)
                    g.method_52707(class_10799.field_56883, glowSprite, x - 2, baseY - 2, 13, 13,
                                 argb(0.35f + 0.65f * c, colour));
                // The pulse, 0.2..0.7, times 1.3 peaks near 0.91; argb clamps it to 1.
                if (add > 0)
                    g.method_52707(class_10799.field_56883, glowSprite, x - 2, baseY - 2, 13, 13,
                                 argb(add * FoodInfo.flash() * 1.3f, 0xFFE070));
            }
        }

        // The shake uses the raw saturation, not the clamped one. food * 3 + 1 is at least 1, so
        // at food 0 it shakes every tick and at food 20 every 61st tick.
        boolean shake = fd.method_7589() <= 0f && mc.field_1724.field_6012 % (food * 3 + 1) == 0;
        for (int i = 0; i < 10; i++) {
            int x = slotX(g, i);
            // Each slot rolls its own -1..1 px offset.
            int y = baseY + (shake ? ThreadLocalRandom.current().nextInt(3) - 1 : 0);
            // The empty sprite goes under every slot, so a half icon shows the empty half behind
            // it.
            g.method_52706(class_10799.field_56883, set.empty(), x, y, 9, 9);
            // Two points per icon: at food 7, slots 0-2 are full, slot 3 is half and the rest stay
            // empty.
            int level = food - i * 2;
            if (level >= 2) g.method_52706(class_10799.field_56883, set.full(), x, y, 9, 9);
            else if (level == 1) g.method_52706(class_10799.field_56883, set.half(), x, y, 9, 9);
        }
    }
}
