/*
 * Draws a marker for each online member of CoreState.team by finding a loaded, non-spectating
 * player other than the local one whose name matches the member's, ignoring case. It aims at a
 * point 0.45 blocks above that player's head and projects it onto the screen with a camera basis
 * built from the interpolated yaw and pitch and the options' field-of-view angle. A point in front
 * of the camera and at least EDGE from every border gets a full label with a down triangle.
 * Otherwise an arrow and a short label are pushed to the screen border, pointing toward the
 * player.
 */
package dev.vesta.lifesteal.fabric.client;

import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_742;
import net.minecraft.class_9779;

/** Teammate markers: their names and distances, clamped to the screen edge when they are off it. */
final class Markers {
    private Markers() {}

    /**
     * Inset in GUI pixels: a projected point closer than this to any edge counts as off-screen,
     * and edge arrows sit this far in.
     */
    private static final int EDGE = 14;

    static void render(class_332 graphics, class_310 mc, class_9779 dt) {
        if (CoreState.team.isEmpty() || mc.field_1687 == null || mc.field_1724 == null) return;
        float pt = dt.method_60637(false);
        class_327 font = mc.field_1772;
        int w = graphics.method_51421();
        int h = graphics.method_51443();
        // Camera basis from yaw/pitch (view-bob ignored: markers are a navigation aid, not pixel-exact).
        double yaw = Math.toRadians(mc.field_1724.method_5705(pt));
        double pitch = Math.toRadians(mc.field_1724.method_5695(pt));
        double fx = -Math.sin(yaw) * Math.cos(pitch), fy = -Math.sin(pitch), fz = Math.cos(yaw) * Math.cos(pitch);
        double rx = -Math.cos(yaw), ry = 0, rz = -Math.sin(yaw);
        // Up is right × forward; right is horizontal and perpendicular to forward, so the three
        // are unit vectors at right angles to each other.
        double ux = ry * fz - rz * fy, uy = rz * fx - rx * fz, uz = rx * fy - ry * fx;
        class_243 eye = mc.field_1724.method_5836(pt);
        double tanHalf = Math.tan(Math.toRadians(mc.field_1690.method_41808().method_41753()) / 2.0);
        double aspect = (double) w / h;
        for (CoreState.Member m : CoreState.team) {
            if (!m.online()) continue;
            for (class_742 other : mc.field_1687.method_18456()) {
                if (other == mc.field_1724 || other.method_7325()) continue;
                if (!other.method_5477().getString().equalsIgnoreCase(m.name())) continue;
                class_243 pos = other.method_30950(pt);
                double dx = pos.field_1352 - eye.field_1352, dy = pos.field_1351 + other.method_17682() + 0.45 - eye.field_1351, dz = pos.field_1350 - eye.field_1350;
                double depth = dx * fx + dy * fy + dz * fz;
                double right = dx * rx + dy * ry + dz * rz;
                double up = dx * ux + dy * uy + dz * uz;
                // Distance uses the player's feet height, not the raised marker point.
                int dist = (int) Math.round(Math.sqrt(dx * dx + (pos.field_1351 - eye.field_1351) * (pos.field_1351 - eye.field_1351) + dz * dz));
                String label = m.name() + (m.info().isEmpty() ? "" : " " + m.info()) + "  " + dist + "m";
                // A member colour of 0 falls back to green; the alpha byte is forced opaque.
                int rgb = 0xFF000000 | (m.rgb() == 0 ? 0x55FF55 : m.rgb());
                boolean inside = false;
                double sx = 0, sy = 0;
                // Points behind or nearly level with the camera plane are not projected, since
                // dividing by a tiny or negative depth would misplace them.
                if (depth > 0.1) {
                    sx = w / 2.0 + right / depth / (tanHalf * aspect) * (w / 2.0);
                    sy = h / 2.0 - up / depth / tanHalf * (h / 2.0);
                    inside = sx >= EDGE && sx <= w - EDGE && sy >= EDGE && sy <= h - EDGE;
                }
                if (inside) {
                    graphics.method_51439(font, class_2561.method_43470(label), (int) sx - font.method_1727(label) / 2, (int) sy - 9, rgb, true);
                    graphics.method_51439(font, class_2561.method_43470("\u25BC"), (int) sx - font.method_1727("\u25BC") / 2, (int) sy, rgb, true);
                } else {
                    // Off-screen or behind: direction = projected offset from centre, or the camera-space offset when behind.
                    double vx = right, vy = -up;
                    // In front but outside the inset, the direction is from the screen centre to
                    // the projected point.
                    if (depth > 0.1) { vx = sx - w / 2.0; vy = sy - h / 2.0; }
                    double len = Math.max(Math.abs(vx), Math.abs(vy));
                    if (len < 1e-6) { vx = 0; vy = 1; len = 1; }
                    // Scales the direction until one axis reaches the inset border, keeping 10
                    // more pixels vertically for the label; for example w=400, h=300, vx=50, vy=10
                    // gives k=min(186/50, 126/10)=3.72, so the arrow lands at (386, 187).
                    double k = Math.min((w / 2.0 - EDGE) / Math.max(1e-6, Math.abs(vx)),
                            (h / 2.0 - EDGE - 10) / Math.max(1e-6, Math.abs(vy)));
                    int ex = (int) (w / 2.0 + vx * k), ey = (int) (h / 2.0 + vy * k);
                    String arrow = Math.abs(vx) > Math.abs(vy) ? (vx > 0 ? "\u25B6" : "\u25C0") : (vy > 0 ? "\u25BC" : "\u25B2");
                    String shortLabel = m.name() + " " + dist + "m";
                    int lx = Math.max(2, Math.min(w - font.method_1727(shortLabel) - 2, ex - font.method_1727(shortLabel) / 2));
                    graphics.method_51439(font, class_2561.method_43470(arrow), ex - font.method_1727(arrow) / 2, ey - 4, rgb, true);
                    // The label goes above a downward arrow and below the others, so it stays on
                    // screen.
                    graphics.method_51439(font, class_2561.method_43470(shortLabel), lx, ey + (vy > 0 ? -14 : 6), 0xFFDDDDDD, true);
                }
                // Only the first matching player is marked for each member.
                break;
            }
        }
    }
}
