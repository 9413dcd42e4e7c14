/*
 * Draws, once per frame, the state that CoreState holds, switched on or off by the CoreConfig
 * flags. Each frame starts by pruning expired toasts and widgets from the shared CoreState
 * collections, then draws in a fixed order. The toasts come first, then the team panel, whose
 * returned height moves the top-left widget stack down. The widgets follow, grouped and stacked by
 * anchor, and the markers come last. The top-right widget stack is pushed down by 26 pixels for
 * every toast held, matching the spacing the toasts are drawn at.
 */
package dev.vesta.lifesteal.fabric.client;

import dev.vesta.client.common.CoreProtocol;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_9779;

/**
 * Draws the core mod's HUD surfaces: server-sent status widgets, pop-ups and the team panel (team
 * markers are drawn by {@link Markers}). The top-left widget stack starts below the team panel,
 * the top-right stack below the pop-ups.
 */
final class CoreHud {

    /**
     * Cell count of a widget's progress bar; the full bar's width also sets a widget's minimum
     * width in blockWidth.
     */
    private static final int BAR = 20;
    private static final String FULL = "█";
    private static final String EMPTY = "░";
    private static final String ACCENT = "▌";
    private static final String DOT = "●";

    private CoreHud() {}

    static void render(class_332 g, class_9779 deltaTracker) {
        class_310 mc = class_310.method_1551();
        // While mc.field_1724 is null nothing is drawn, and nothing expired is pruned either.
        if (mc.field_1724 == null) return;
        long now = System.currentTimeMillis();
        // A toast lives for exactly ms after arrival: one with at=1000 and ms=3000 is removed once
        // now reaches 4000.
        CoreState.toasts.removeIf(t -> now - t.at() >= t.ms());
        // Widgets sent without a ttl carry Long.MAX_VALUE and are never pruned here, only by a
        // clear message or a reset.
        CoreState.widgets.values().removeIf(w -> w.expires() <= now);

        if (CoreConfig.toasts()) toasts(g, mc.field_1772, now);
        // The team panel is drawn before the widgets because its returned bottom edge is where the
        // top-left stack begins; it is 0 when the panel is off or empty.
        int teamH = CoreConfig.team() ? team(g, mc.field_1772) : 0;
        if (CoreConfig.widgets() && !CoreState.widgets.isEmpty()) widgets(g, mc.field_1772, teamH);
        if (CoreConfig.markers()) Markers.render(g, mc, deltaTracker);
    }

    private static int lineCount(CoreState.Widget w) {
        // A non-negative progress adds one row for the bar: two text lines plus a bar count as 3.
        return w.lines().size() + (w.progress() >= 0f ? 1 : 0);
    }

    private static int blockWidth(class_327 font, CoreState.Widget w) {
        // With a bar, the full 20-cell bar is the narrowest the widget can be, however short its
        // lines are.
        int width = w.progress() >= 0f ? font.method_1727(FULL.repeat(BAR)) : 0;
        for (String s : w.lines()) width = Math.max(width, font.method_1727(s));
        return width;
    }

    // --------------------------------------------------------- server-sent widgets

    /** Lays the widgets out per anchor. The top-left stack starts below the team panel height
     *  so they do not overlap. */
    private static void widgets(class_332 g, class_327 font, int teamH) {
        int screenW = g.method_51421();
        int screenH = g.method_51443();
        int anchors = CoreProtocol.ANCHORS.size();

        // first pass: total height per anchor so bottom stacks can be bottom-aligned and
        // centre groups centred as a whole
        int[] total = new int[anchors];
        List<List<CoreState.Widget>> byAnchor = new ArrayList<>();
        for (int i = 0; i < anchors; i++) byAnchor.add(new ArrayList<>());
        for (CoreState.Widget w : CoreState.widgets.values()) {
            if (!CoreConfig.combat() && w.id().equals("combat")) continue;
            byAnchor.get(w.anchor()).add(w);
            // Each widget takes 10 pixels per row plus a 4-pixel gap, the same steps the drawing
            // loop below advances y by; 2 lines and a bar give 34.
            total[w.anchor()] += lineCount(w) * 10 + 4;
        }
        // pop-ups push the top-right stack down so they do not hide behind them
        int toastRoom = CoreConfig.toasts() ? CoreState.toasts.size() * 26 : 0;

        for (int a = 0; a < anchors; a++) {
            if (byAnchor.get(a).isEmpty()) continue;
            int y = switch (a) {
                case 0 -> 4 + teamH; // top left, below the team panel
                case 1 -> 4; // top centre
                case 2 -> 4 + toastRoom; // top right, below the pop-ups
                // Centred as one group: a screen height of 240 and a total of 34 start the stack
                // at 120 - 17 = 103.
                case 3, 4 -> screenH / 2 - total[a] / 2; // mid stacks, centred
                case 5 -> screenH - total[a] - 48; // lower left
                default -> screenH - total[a] - 4; // bottom right
            };
            for (CoreState.Widget w : byAnchor.get(a)) {
                int x = switch (a) {
                    case 0, 3, 5 -> 4;
                    // y is shared down the stack, but x is worked out per widget, so each centred
                    // or right-aligned widget lines up on its own width.
                    case 1 -> (screenW - blockWidth(font, w)) / 2;
                    default -> screenW - 4 - blockWidth(font, w);
                };
                int rgb = 0xFF000000 | w.rgb();
                for (int i = 0; i < w.lines().size(); i++) {
                    g.method_51439(font, class_2561.method_43470(w.lines().get(i)), x, y,
                            i == 0 ? rgb : 0xFFDDDDDD, true);
                    y += 10;
                }
                if (w.progress() >= 0f) {
                    // Progress is clamped at 1, so larger values show a full bar; 0.37 gives
                    // round(7.4) = 7 filled and 13 empty cells.
                    int filled = Math.round(Math.min(1f, w.progress()) * BAR);
                    String on = FULL.repeat(filled);
                    String off = EMPTY.repeat(BAR - filled);
                    g.method_51439(font, class_2561.method_43470(on), x, y, rgb, true);
                    // The empty cells start where the measured filled part ends, so the two
                    // strings join into one bar.
                    g.method_51439(font, class_2561.method_43470(off), x + font.method_1727(on), y, 0xFF555555, true);
                    y += 10;
                }
                y += 4;
            }
        }
    }

    // --------------------------------------------------------------------- team panel

    private static int team(class_332 g, class_327 font) {
        List<CoreState.Member> rows = CoreState.team;
        // With no members the panel takes no room and top-left widgets start at y = 4.
        if (rows.isEmpty()) return 0;
        int wName = 0, wInfo = 0, wServer = 0;
        for (CoreState.Member m : rows) {
            wName = Math.max(wName, font.method_1727(m.name()));
            wInfo = Math.max(wInfo, font.method_1727(m.info()));
            wServer = Math.max(wServer, font.method_1727(m.server()));
        }
        int x = 4, y = 4;
        String title = CoreState.teamName.isEmpty() ? "Team" : CoreState.teamName;
        g.method_51439(font, class_2561.method_43470(title), x, y, 0xFFFFAA00, true);
        y += 11;
        for (CoreState.Member m : rows) {
            g.method_51439(font, class_2561.method_43470(DOT), x, y, m.online() ? 0xFF55FF55 : 0xFF666666, true);
            g.method_51439(font, class_2561.method_43470(m.name()), x + 9, y,
                    m.online() ? 0xFFFFFFFF : 0xFF888888, true);
            // The columns line up across rows: the info column starts after the dot offset of 9,
            // the widest name and a gap of 8.
            int cx = x + 9 + wName + 8;
            // The info column and its gap are left out when every measured info width is zero.
            if (wInfo > 0) {
                g.method_51439(font, class_2561.method_43470(m.info()), cx, y,
                        0xFF000000 | (m.rgb() == 0 ? 0xFFFFFF : m.rgb()), true);
                cx += wInfo + 8;
            }
            // The server is shown only for online members.
            if (wServer > 0 && m.online()) g.method_51439(font, class_2561.method_43470(m.server()), cx, y, 0xFF777777, true);
            y += 10;
        }
        // The height used below the panel. For example, 3 members give 4 + 11 + 30 = 45, so
        // top-left widgets start at 49.
        return y;
    }

    // ------------------------------------------------------------------------ pop-ups

    private static void toasts(class_332 g, class_327 font, long now) {
        int screenW = g.method_51421();
        int y = 4;
        for (CoreState.Toast t : CoreState.toasts) {
            long age = now - t.at();
            // in rises from 0 to 1 over the first 300 ms and out falls from 1 to 0 over the last
            // 300 ms; the smaller of the two drives the slide.
            float in = Math.min(1f, age / 300f);
            float out = Math.min(1f, (t.ms() - age) / 300f);
            float k = Math.max(0f, Math.min(in, out));
            // Smoothstep easing: k = 0.25 gives 0.15625 and k = 0.5 gives 0.5.
            float ease = k * k * (3f - 2f * k);
            int alpha = Math.round(255f * Math.min(1f, k * 2f)); // fully opaque from half of the slide on
            // Toasts fainter than this, roughly the first and last 7 ms, are skipped and do not
            // advance y.
            if (alpha < 12) continue;
            int bw = Math.max(font.method_1727(t.title()), font.method_1727(t.text())) + 14;
            // The toast slides from the right screen edge (ease 0) to 4 pixels inside it (ease 1):
            // with screenW 400, bw 100 and ease 0.5, x = 400 - 52 = 348.
            float x = screenW + (-4f - bw) * ease;
            // The push and pop keep this toast's offset from reaching later draw calls.
            g.method_51448().pushMatrix();
            g.method_51448().translate(x, y);
            g.method_51439(font, class_2561.method_43470(ACCENT), 0, 0, (alpha << 24) | t.rgb(), true);
            g.method_51439(font, class_2561.method_43470(ACCENT), 0, 9, (alpha << 24) | t.rgb(), true);
            g.method_51439(font, class_2561.method_43470(t.title()), 8, 0, (alpha << 24) | t.rgb(), true);
            g.method_51439(font, class_2561.method_43470(t.text()), 8, 10, (alpha << 24) | 0xBBBBBB, true);
            g.method_51448().popMatrix();
            y += 26;
        }
    }
}
