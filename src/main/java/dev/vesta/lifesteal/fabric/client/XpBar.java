package dev.vesta.lifesteal.fabric.client;

import dev.vesta.lifesteal.common.HeartStyle;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_9779;

/**
 * The colour choices of the XP bar, and the modern experience bar and level drawn in place of
 * vanilla's (vanilla stays while a mount's jump bar shows or the game mode has no XP bar).
 */
final class XpBar {
    private XpBar() {}

    /** Auto, vanilla's green, every heart style, rainbow: the order of the list in the settings file. */
    static final List<String> COLORS = new ArrayList<>(List.of("auto", "green"));

    static {
        for (HeartStyle h : HeartStyle.ALL) {
            COLORS.add(h.id());
        }
        COLORS.add("rainbow");
    }

    /** Vanilla's experience green. */
    private static final int GREEN = 0x80FF20;

    /** The next colour in the cycle (back to auto after the last); an unknown value starts at the first. */
    static String next(String current) {
        return COLORS.get((COLORS.indexOf(current) + 1) % COLORS.size());
    }

    /** A known id comes through untouched; anything else falls back to auto. */
    static String normalize(String s) {
        if (s == null) return "auto";
        String t = s.trim().toLowerCase(Locale.ROOT);
        return COLORS.contains(t) ? t : "auto";
    }

    /** A heart style's own label for the style ids. */
    static String label(String id) {
        HeartStyle h = HeartStyle.of(id);
        if (h != null) return h.label();
        return "green".equals(id) ? "Green" : "rainbow".equals(id) ? "Rainbow" : "Auto (heart style)";
    }

    /** The bar's colour at fraction {@code at} of its length: auto follows the heart style. */
    private static int colour(float at, long now) {
        String id = CoreConfig.xpColor();
        if (id.equals("rainbow")) {
            // The hue runs once along the bar and drifts a full turn every 4 s.
            return java.awt.Color.HSBtoRGB(at + (now % 4000) / 4000f, 0.75f, 1f) & 0xFFFFFF;
        }
        HeartStyle h = HeartStyle.of(id.equals("auto") ? CoreConfig.heartStyle() : id);
        return h == null ? GREEN : HeartStyle.rgb(h.primary());
    }

    /** Whether the row shows experience: not the jump bar of a mount, and a mode with an XP bar. */
    private static boolean showsXp(class_310 mc) {
        return mc.field_1724 != null && mc.field_1724.method_45773() == null && mc.field_1761.method_2913();
    }

    /** Runs vanilla as it is (false) or, when the modern one is drawn instead, off screen (true). */
    private static boolean modern(class_332 g, class_9779 delta, HudElement vanilla) {
        boolean on = CoreConfig.get(CoreConfig.Opt.XP_BAR) && showsXp(class_310.method_1551());
        HeartBar.runVanilla(vanilla, g, delta, on);
        return on;
    }

    static void render(class_332 g, class_9779 delta, HudElement vanilla) {
        if (!modern(g, delta, vanilla)) return;
        class_310 mc = class_310.method_1551();
        // Where vanilla's bar sits: 182 px wide, centred, 5 px tall.
        int x = g.method_51421() / 2 - 91;
        int y = g.method_51443() - 29;
        float progress = Math.max(0f, Math.min(1f, mc.field_1724.field_7510));
        int w = Math.round(182 * progress);
        long now = System.currentTimeMillis();
        g.method_25294(x - 1, y - 1, x + 183, y + 6, 0xC0000000);
        g.method_25294(x, y, x + 182, y + 5, 0xFF202020);
        if (CoreConfig.xpColor().equals("rainbow")) {
            // Two-pixel columns, each in the hue of its place on the bar.
            for (int i = 0; i < w; i += 2) {
                g.method_25294(x + i, y, x + Math.min(w, i + 2), y + 5, 0xFF000000 | colour(i / 182f, now));
            }
        } else if (w > 0) {
            g.method_25294(x, y, x + w, y + 5, 0xFF000000 | colour(0f, now));
            // A light top edge gives the fill some depth.
            g.method_25294(x, y, x + w, y + 1, 0x50FFFFFF);
        }
    }

    static void renderLevel(class_332 g, class_9779 delta, HudElement vanilla) {
        if (!modern(g, delta, vanilla)) return;
        class_310 mc = class_310.method_1551();
        int level = mc.field_1724.field_7520;
        float progress = Math.max(0f, Math.min(1f, mc.field_1724.field_7510));
        int cx = g.method_51421() / 2;
        int y = g.method_51443() - 35;
        String lvl = level > 0 ? String.valueOf(level) : "";
        int lw = mc.field_1772.method_1727(lvl);
        if (level > 0) {
            g.method_51439(mc.field_1772, class_2561.method_43470(lvl), cx - lw / 2, y,
                    0xFF000000 | colour(0.5f, System.currentTimeMillis()), true);
        }
        if (CoreConfig.get(CoreConfig.Opt.XP_TEXT)) {
            // E.g. level 5 needs 17 XP; at 40 % there are round(17 * 0.6) = 10 still missing.
            int missing = Math.round(mc.field_1724.method_7349() * (1f - progress));
            String text = missing + " XP to go  " + (int) (progress * 100) + "%";
            g.method_51439(mc.field_1772, class_2561.method_43470(text), cx + (lw + 1) / 2 + 6, y, 0xFFB0B0B0, true);
        }
    }
}
