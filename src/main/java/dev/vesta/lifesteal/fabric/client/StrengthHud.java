package dev.vesta.lifesteal.fabric.client;

import java.lang.reflect.Field;

import net.minecraft.class_1291;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_6880;
import net.minecraft.class_9779;

/**
 * Shows the active Strength level and remaining time above the hotbar, and a fading
 * "STRENGTH II OVER" alert when Strength II ends.
 * <p>The effect entry is looked up by field name, so either of its known names works.</p>
 */
final class StrengthHud {
    private StrengthHud() {
    }

    private static class_6880<class_1291> strength;
    private static boolean searched;

    /**
     * Looked up once. searched stays true even when nothing is found, so the lookup and the
     * warning never repeat. The game's intermediary name field_5910 is tried first, then STRENGTH,
     * then DAMAGE_BOOST.
     */
    private static class_6880<class_1291> effect() {
        if (!searched) {
            searched = true;
            for (String name : new String[]{"field_5910", "STRENGTH", "DAMAGE_BOOST"}) {
                try {
                    @SuppressWarnings("unchecked")
                    Field f = class_1294.class.getField(name);
                    strength = (class_6880<class_1291>) f.get(null);
                    break;
                } catch (ReflectiveOperationException | RuntimeException ignored) {
                }
            }
            if (strength == null) {
                VestaLifestealClient.LOG.warn("Strength alert: the strength effect was not found, the alert stays off");
            }
        }
        return strength;
    }

    // ---- burst-ended latch ----
    private static Object lastPlayer;
    private static boolean wasII;
    private static long endedAt;

    private static String time(int ticks) {
        // Example: 1250 ticks are 62 seconds, shown as "1:02"; negative input shows "0:00".
        int s = Math.max(0, ticks / 20);
        return (s / 60) + ":" + (s % 60 < 10 ? "0" : "") + (s % 60);
    }

    static void render(class_332 g, class_9779 delta) {
        class_310 mc = class_310.method_1551();
        if (!CoreConfig.get(CoreConfig.Opt.STRENGTH_ALERT) || mc.field_1724 == null
                || mc.field_1724.method_7325()) {
            return;
        }
        class_6880<class_1291> s = effect();
        if (s == null) {
            return;
        }
        long now = System.currentTimeMillis();
        if (lastPlayer != mc.field_1724) {
            lastPlayer = mc.field_1724;
            wasII = false;
            endedAt = 0;
        }
        class_1293 inst = mc.field_1724.method_6112(s);
        // 0 when the effect is absent, otherwise the stored value plus one.
        int level = inst == null ? 0 : inst.method_5578() + 1;
        boolean ii = level >= 2;
        // Any drop from level II or higher to below II starts the alert, including a drop to level
        // I.
        if (wasII && !ii) {
            endedAt = now;
        }
        wasII = ii;

        class_327 tr = mc.field_1772;
        // Level and time, right-aligned to the hotbar's right edge; blinks in the last ten seconds.
        if (inst != null && level >= 1) {
            boolean inf = inst.method_48559();
            int d = inst.method_5584();
            String text = (ii ? "Strength II  " : "Strength I  ") + (inf ? "--" : time(d));
            // Under 200 ticks (ten seconds at 20 ticks per second), the text alternates every 300
            // ms.
            boolean low = !inf && d < 200;
            boolean blink = low && (now / 300) % 2 == 0;
            if (!blink) {
                int c = !ii ? 0x9A8A80 : low ? 0xFF5030 : 0xFF9A30;
                // The text ends 91 pixels right of the screen centre.
                int x = g.method_51421() / 2 + 91 - tr.method_1727(text);
                int y = g.method_51443() - 62;
                // Forces a fully opaque alpha onto the 24-bit colour.
                g.method_51439(tr, class_2561.method_43470(text), x, y, 0xFF000000 | c, true);
            }
        }
        // "STRENGTH II OVER" after level II ends: blinks in the first half, fades out at the end.
        if (endedAt != 0) {
            // p is the fraction of the 2200 ms alert that has elapsed; the latch clears once it
            // reaches 1.
            float p = (now - endedAt) / 2200f;
            if (p >= 1.0f) {
                endedAt = 0;
                return;
            }
            // Alternating 140 ms phases are skipped, but only during the first 1100 ms (p below
            // 0.5).
            if ((((now - endedAt) / 140) % 2) == 1) {
                if (p < 0.5f) {
                    return;
                }
            }
            // Full strength until 70%, then linear down to zero; for example, p 0.85 gives alpha
            // 0.5 and a 128.
            float alpha = p < 0.7f ? 1.0f : 1.0f - (p - 0.7f) / 0.3f;
            int a = Math.round(255 * alpha);
            if (a < 8) {
                return;
            }
            String text = "STRENGTH II OVER";
            g.method_51448().pushMatrix();
            g.method_51448().translate(g.method_51421() / 2.0f, g.method_51443() / 2.0f + 34);
            g.method_51448().scale(1.6f, 1.6f);
            g.method_51439(tr, class_2561.method_43470(text), -tr.method_1727(text) / 2, 0,
                    (a << 24) | 0xFF3030, true);
            g.method_51448().popMatrix();
        }
    }
}
