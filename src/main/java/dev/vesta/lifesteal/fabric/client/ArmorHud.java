package dev.vesta.lifesteal.fabric.client;

import java.lang.reflect.Method;
import java.util.Locale;

import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_7923;
import net.minecraft.class_9779;

/**
 * The worn armor readout: a small column near a bottom corner, head to feet, with a durability bar for each piece.
 *
 * <p>The header names the set's material in that material's colour; a mixed set reads "Mixed" in white. Each
 * durability bar runs from green at full through yellow to red as the piece wears down, and a piece close to
 * breaking blinks. Spectators see nothing.
 */
final class ArmorHud {
  private ArmorHud() {}

  /**
   * Head to feet; worn[i] and the drawn rows follow this order.
   */
  private static final class_1304[] SLOTS = {
          class_1304.field_6169, class_1304.field_6174, class_1304.field_6172, class_1304.field_6166};
  /**
   * Suffixes stripped from an item id to get its material, e.g. "diamond_helmet" gives "diamond";
   * the first match wins, and an id with none of them, such as "elytra", is used whole.
   */
  private static final String[] PIECES = {
          "_helmet", "_chestplate", "_leggings", "_boots", "_cap", "_tunic", "_pants"};

  private static final int ROW = 20;
  private static final int BAR_W = 30;

  /** The base colour of an armour material, the family the piece is cast in. */
  private static int colourOf(String material) {
    return switch (material) {
      case "leather" -> 0xC07A4A;
      case "chainmail" -> 0xB8B8C8;
      case "iron" -> 0xE8E8E8;
      case "golden", "gold" -> 0xFFD84A;
      case "diamond" -> 0x4AEDD9;
      case "netherite" -> 0xA88B98;
      case "copper" -> 0xE7835A;
      case "turtle" -> 0x5CCB5C;
      case "elytra" -> 0xB9A7E0;
      default -> 0xFFFFFF; // unknown material, neutral
    };
  }

  private static String materialId(class_1799 s) {
    String path = class_7923.field_41178.method_10221(s.method_7909()).method_12832();
    for (String p : PIECES) {
      if (path.endsWith(p)) {
        return path.substring(0, path.length() - p.length());
      }
    }
    return path;
  }

  /**
   * Capitalises each underscore-separated word, e.g. "rose_gold" gives "Rose Gold"; empty segments
   * are skipped so doubled underscores add no spaces.
   */
  private static String pretty(String id) {
    StringBuilder b = new StringBuilder();
    for (String w : id.split("_")) {
      if (w.isEmpty()) {
        continue;
      }
      if (b.length() > 0) {
        b.append(' ');
      }
      b.append(w.substring(0, 1).toUpperCase(Locale.ROOT)).append(w.substring(1));
    }
    return b.toString();
  }

  /** Colour along the durability bar: green when full, through yellow to red as it wears, blinking red near breaking. */
  private static int barColour(float f, long now) {
    // now / 350 flips every 350 ms, so below 15% the bar is forced red half the time.
    if (f < 0.15f && (now / 350L) % 2 == 0) {
      // Near breaking, blink at a steady couple of beats a second, fast enough to read as danger and slow enough not to strobe.
      return 0xFFFF2020;
    }
    // From green at full, through yellow, to red as it drains.
    int red = f < 0.5f ? 0xFF : Math.round(0xFF * (1f - f) * 2f);
    int green = f > 0.5f ? 0xFF : Math.round(0xFF * f * 2f);
    return 0xFF000000 | (red << 16) | (green << 8) | 0x30;
  }

  static void render(class_332 graphics, class_9779 delta) {
    if (!CoreConfig.get(CoreConfig.Opt.ARMOR_HUD)) {
      return;
    }
    class_310 mc = class_310.method_1551();
    if (mc.field_1724 == null || mc.field_1724.method_7325()) {
      return;
    }

    // An empty slot stays null here, and null later means "draw the empty holder".
    class_1799[] worn = new class_1799[4];
    boolean any = false;
    for (int i = 0; i < 4; i++) {
      class_1799 s = mc.field_1724.method_6118(SLOTS[i]);
      if (s != null && !s.method_7960()) {
        worn[i] = s;
        any = true;
      }
    }
    if (!any) {
      return;
    }

    // The header names the shared material, or "Mixed" when the pieces differ.
    String firstMat = null;
    boolean mixed = false;
    int pieces = 0;
    for (class_1799 s : worn) {
      if (s == null) {
        continue;
      }
      pieces++;
      String m = materialId(s);
      if (firstMat == null) {
        firstMat = m;
      } else if (!firstMat.equals(m)) {
        mixed = true;
      }
    }

    // firstMat is set here because any was true, so at least one piece was counted.
    String head = mixed ? "Mixed" : pretty(firstMat);
    int headRgb = mixed ? 0xFFFFFF : colourOf(firstMat);

    class_327 font = mc.field_1772;
    boolean right = "right".equals(CoreConfig.armorPos());
    boolean text = CoreConfig.get(CoreConfig.Opt.ARMOR_TEXT);

    long now = System.currentTimeMillis();
    final int LABEL = 12;
    // The column is at least 50 px wide so the bars fit beside the icons, and widens for a long
    // header.
    int w = Math.max(50, font.method_1727(head)) + 2;
    // 92 = the 12 px header + 4 rows of ROW (20).
    int total = 92;
    // Keep the column clear of the bottom edge, and never let it run off the top of a short screen.
    int top = Math.max(4, graphics.method_51443() - total - 6);
    int edge = 4;
    int x0 = right ? graphics.method_51421() - edge - w : edge;
    // On the right side the header is right-aligned to the column's outer edge.
    int hx = right ? x0 + w - font.method_1727(head) : x0;
    graphics.method_51439(font, class_2561.method_43470(head), hx, top, 0xFF000000 | headRgb, true);

    for (int i = 0; i < 4; i++) {
      int y = top + LABEL + i * ROW;
      int ix = right ? x0 + w - 16 : x0;
      // The bar sits 3 px past the 16 px icon, toward the screen centre: left of it on the right
      // side, at +19 on the left side.
      int bx = right ? ix - 3 - BAR_W : ix + 19;
      class_1799 s = worn[i];
      if (s == null) {
        // Nothing in this slot, an empty holder so the column keeps its shape and the gap is legible.
        graphics.method_25294(ix, y, ix + 16, y + 16, 0x30FFFFFF);
        graphics.method_25294(ix + 1, y + 1, ix + 15, y + 15, 0x60000000);
      } else {
        ItemDraw.item(graphics, s, ix, y);
        String pct;
        if (s.method_7963() && s.method_7936() > 0) {
          // Remaining fraction, clamped to 0..1; e.g. damage 100 of 400 gives 0.75, shown as
          // "75%".
          float f = Math.max(0f, Math.min(1f, 1f - (float) s.method_7919() / s.method_7936()));
          graphics.method_25294(bx, y + 11, bx + BAR_W, y + 14, 0xFF101010);
          // The fill is at least 1 px, so a worn-out piece still shows a sliver; it is 2 px tall
          // over a 3 px background.
          graphics.method_25294(bx, y + 11, bx + Math.max(1, Math.round(BAR_W * f)), y + 13,
                  barColour(f, now));
          pct = Math.round(f * 100) + "%";
        } else {
          // No durability to show.
          pct = "-";
        }
        if (text) {
          float k = 0.75f;
          float tw = font.method_1727(pct) * k;
          graphics.method_51448().pushMatrix();
          // tw is the scaled width, so on the right side the text ends flush with the bar's far
          // end.
          graphics.method_51448().translate(right ? bx + BAR_W - tw : bx, y + 2.0f);
          graphics.method_51448().scale(k, k);
          graphics.method_51439(font, class_2561.method_43470(pct), 0, 0, 0xFFE0E0E0, true);
          graphics.method_51448().popMatrix();
        }
      }
    }
  }

  /**
   * Draws an item icon through a method found by reflection.
   *
   * <p>The method is sought by name and parameters rather than called directly, and any failure only
   * switches the icons off: the durability bars keep being drawn.
   */
  static final class ItemDraw {
    private static Method method;
    private static boolean searched;
    private static boolean broken;

    private ItemDraw() {}

    /**
     * The lookup runs once: the game's intermediary name "method_51427" is tried first, then "item",
     * then "renderItem", and the first public (stack, int, int) method wins.
     */
    static void item(class_332 graphics, class_1799 stack, int x, int y) {
      if (broken) {
        return;
      }
      try {
        if (!searched) {
          searched = true;
          for (String name : new String[] {"method_51427", "item", "renderItem"}) {
            for (Method m : graphics.getClass().getMethods()) {
              Class<?>[] p = m.getParameterTypes();
              if (m.getName().equals(name) && p.length == 3
                      && p[0] == class_1799.class && p[1] == int.class && p[2] == int.class) {
                method = m;
                break;
              }
            }
            if (method != null) {
              break;
            }
          }
          if (method == null) {
            VestaLifestealClient.LOG.warn("Armor display: the item drawing method was not found, "
                    + "the icons stay out (durability is still shown)");
          }
        }
        // Once broken, this returns at once for the rest of the session, so neither the search nor
        // the warning repeats.
        if (method == null) {
          broken = true;
          return;
        }
        method.invoke(graphics, stack, x, y);
      } catch (ReflectiveOperationException | RuntimeException e) {
        broken = true;
        VestaLifestealClient.LOG.warn("Armor display: drawing an item failed: {}", e.toString());
      }
    }
  }
}
