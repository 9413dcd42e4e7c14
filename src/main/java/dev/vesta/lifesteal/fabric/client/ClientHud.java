package dev.vesta.lifesteal.fabric.client;

import dev.vesta.lifesteal.common.HeartStyle;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_10799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_9779;

/** Rendering for the lifesteal HUD: the small heart badge and the centred gain/lose overlay. */
final class ClientHud {
  private ClientHud() {}

  private static final class_2960 HEART = class_2960.method_60655("vesta_lifesteal", "hud/heart");

  /** Back ease-out, with a slight overshoot for a boing. */
  private static float easeOutBack(float t) {
    float c1 = 1.70158f, c3 = c1 + 1f;
    float u = t - 1f;
    return 1f + c3 * u * u * u + c1 * u * u;
  }

  /** Per-style heart sprites, built lazily the first time each one is drawn. */
  private static final Map<String, class_2960> SPRITES = new HashMap<>();

  /**
   * The player's configured style wins over the synced one; with neither, the plain heart is used.
   */
  private static class_2960 heartSprite() {
    HeartStyle hs = HeartStyle.of(CoreConfig.heartStyle());
    if (hs == null) {
      hs = HeartStyle.of(ClientState.style); // no own style set, fall back to the synced one
    }
    if (hs == null) {
      return HEART;
    }
    return SPRITES.computeIfAbsent(hs.id(),
            id -> class_2960.method_60655("vesta_lifesteal", "hud/heart_" + id));
  }

  /**
   * Blends each channel separately and drops alpha. lerpRgb(0xFF0000, 0x000000, 0.35f) gives
   * 0xA60000.
   */
  private static int lerpRgb(int a, int b, float t) {
    int r = Math.round(((a >> 16) & 0xFF) * (1 - t) + ((b >> 16) & 0xFF) * t);
    int g = Math.round(((a >> 8) & 0xFF) * (1 - t) + ((b >> 8) & 0xFF) * t);
    int bl = Math.round((a & 0xFF) * (1 - t) + (b & 0xFF) * t);
    return (r << 16) | (g << 8) | bl;
  }

  /** Tiny sparkles orbiting the badge, drawn in the second palette colour. */
  private static void aura(class_332 graphics, class_327 font, float cx, float cy, float wave,
                           int c1, int c2) {
    long now = System.currentTimeMillis();
    String star = "\u2726";
    for (int i = 0; i < 3; i++) {
      // Three sparkles 120° apart, one orbit every 2.6 s, on an ellipse 9 px wide and 7 px tall.
      double ang = (now % 2600) / 2600.0 * Math.PI * 2 + i * Math.PI * 2 / 3;
      float px = cx + (float) Math.cos(ang) * 9f;
      float py = cy + (float) Math.sin(ang) * 7f;
      float twinkle = 0.5f + 0.5f * (float) Math.sin((now % 900) / 900.0 * Math.PI * 2 + i * 2.1);
      // Alpha runs from 40 to 230, so a sparkle dims but never vanishes.
      int a = Math.round(40 + 190 * twinkle);
      graphics.method_51448().pushMatrix();
      graphics.method_51448().translate(px, py);
      graphics.method_51448().scale(0.6f, 0.6f);
      // c2 must be plain RGB; its top byte would collide with the alpha.
      graphics.method_51439(font, class_2561.method_43470(star), -font.method_1727(star) / 2, -4,
              (a << 24) | c2, false);
      graphics.method_51448().popMatrix();
    }
  }

  /**
   * Draws the heart count with a heart sprite to the left of the health bar. Red at or below the
   * minimum; at the maximum it cycles between the style's two colours and, when enabled, sparkles
   * orbit the heart.
   */
  static void badge(class_332 graphics, class_9779 deltaTracker) {
    class_310 mc = class_310.method_1551();
    if (!ClientState.enabled || mc.field_1724 == null || mc.field_1724.method_68878()
            || mc.field_1724.method_7325()) {
      return;
    }
    class_327 font = mc.field_1772;
    String text = String.valueOf(ClientState.hearts);
    int textW = font.method_1727(text);
    // The vanilla health bar is 182 px wide and centred, so its left edge is the centre minus 91.
    int barLeft = graphics.method_51421() / 2 - 91;
    int y = graphics.method_51443() - 39;
    // Sprite (9 px) at x, then the text at x + 11, ending 3 px short of the bar.
    int x = barLeft - 3 - textW - 11;

    boolean atMax = ClientState.hearts >= ClientState.max;
    float wave = 0.5f + 0.5f
            * (float) Math.sin((System.currentTimeMillis() % 1800) / 1800.0 * Math.PI * 2);
    // The player's own style wins over the synced one.
    HeartStyle own = HeartStyle.of(CoreConfig.heartStyle());
    HeartStyle hs = own != null ? own : HeartStyle.auraOf(ClientState.style);
    int c1 = hs == null ? 0xFFAA00 : HeartStyle.rgb(hs.primary());
    int c2 = hs == null ? 0xFFF0A0 : HeartStyle.rgb(hs.secondary());
    int color = atMax ? (0xFF000000 | lerpRgb(c1, c2, wave))
            : ClientState.hearts <= ClientState.min ? 0xFFFF5555 : 0xFFFFFFFF;

    // A short pop on any heart change, from big down to rest, self-expiring.
    long since = System.currentTimeMillis() - ClientState.changedAt;
    // Scale is 1.45 at the change and falls linearly to 1 at POP_MS. A changedAt of 0 means no
    // change yet, and a negative since, from the clock moving back, gets no pop.
    float pop = (ClientState.changedAt != 0 && since >= 0 && since < ClientState.POP_MS)
            ? (1f + 0.45f * (1f - (float) since / ClientState.POP_MS)) : 1f;

    if (atMax && hs != null && CoreConfig.aura()) {
      aura(graphics, font, x + 4.5f, y + 4.5f, wave, c1, c2);
    }
    graphics.method_51448().pushMatrix();
    // Moving to the sprite's centre makes the pop scale outward from the middle.
    graphics.method_51448().translate(x + 4.5f, y + 4.5f);
    graphics.method_51448().scale(pop, pop);
    graphics.method_52706(class_10799.field_56883, heartSprite(), -4, -4, 9, 9);
    graphics.method_51448().popMatrix();
    graphics.method_51439(font, class_2561.method_43470(text), x + 11, y + 1, color, true);
  }

  /** Centred notice for heart changes: grows in, holds, then fades while rising. */
  static void overlay(class_332 graphics, class_9779 deltaTracker) {
    class_310 mc = class_310.method_1551();
    if (ClientState.overlay.isEmpty() || mc.field_1724 == null) {
      return; // nothing to show
    }
    long t = System.currentTimeMillis() - ClientState.overlayAt;
    // An expired or future-dated overlay is cleared, so it stays off until the next OVERLAY
    // packet.
    if (t < 0 || t >= ClientState.OVERLAY_MS) {
      ClientState.overlay = "";
      return;
    }
    String big, sub;
    int rgb, subRgb = 0xAAAAAA;
    switch (ClientState.overlay) {
      case "gain" -> { big = "+1 ❤"; rgb = 0xFF5555; sub = ClientState.hearts + " / " + ClientState.max + " ❤"; }
      case "lose" -> { big = "-1 ❤"; rgb = 0xAA0000; sub = ClientState.hearts + " / " + ClientState.max + " ❤"; }
      case "revive" -> { big = "REVIVED"; rgb = 0xFFAA00; sub = "A flame is lit again"; }
      case "team" -> { big = "+❤"; rgb = 0xFFAA00; sub = "Daily team ask  ·  " + ClientState.hearts + " / " + ClientState.max + " ❤"; }
      case "max" -> { big = "MAX ❤"; rgb = 0xFF3030; sub = ClientState.hearts + " / "
            + ClientState.max + " ❤" + "  ·  the top!"; }
      default -> { big = "+1 ❤"; rgb = 0xFF5555; sub = ClientState.hearts + " / " + ClientState.max + " ❤"; }
    }
    // Follow the player's own heart style when one is set.
    HeartStyle own = HeartStyle.of(CoreConfig.heartStyle());
    if (own != null) {
      rgb = HeartStyle.rgb(own.primary());
      subRgb = HeartStyle.rgb(own.secondary());
      if (ClientState.overlay.equals("lose")) {
        rgb = lerpRgb(rgb, 0x000000, 0.35f); // a shade darker, so a loss does not look like a gain
      }
    }
    int decay = (int) ClientState.OVERLAY_MS;
    // in reaches 1 after 260 ms. Before that, the 0.1 floor keeps the text at least 1.12x, and it
    // settles at 2.2x.
    float in = Math.min(1f, t / 260f);
    float scale = 1f + 1.2f * Math.max(0.1f, easeOutBack(in)); // BIG, boings in from huge
    // With OVERLAY_MS at 2300, the text holds until 1600 ms, then fades linearly to 0 at 2300.
    float fade = t < decay - 700 ? 1f : 1f - (float) (t - (decay - 700)) / 700f; // held, then fades
    int alpha = Math.round(255 * Math.max(0f, Math.min(1f, fade)));
    if (alpha < 8) {
      return; // nothing visible; skip the draw
    }
    // Rises up to 16 px over the whole lifetime.
    float rise = 16f * Math.min(1f, t / (float) decay);
    class_327 font = mc.field_1772;
    int cx = graphics.method_51421() / 2;
    int cy = Math.round(graphics.method_51443() * 0.36f - rise);
    int argb = (alpha << 24) | rgb;
    graphics.method_51448().pushMatrix();
    graphics.method_51448().translate(cx, cy);
    graphics.method_51448().scale(scale, scale);
    graphics.method_51439(font, class_2561.method_43470(big), -font.method_1727(big) / 2, -4, argb, false);
    graphics.method_51448().popMatrix();
    graphics.method_51448().pushMatrix();
    graphics.method_51448().translate(cx, cy + 14f);
    graphics.method_51448().scale(1.2f, 1.2f);
    graphics.method_51439(font, class_2561.method_43470(sub), -font.method_1727(sub) / 2, 0,
            (alpha << 24) | subRgb, false);
    graphics.method_51448().popMatrix();
  }
}
