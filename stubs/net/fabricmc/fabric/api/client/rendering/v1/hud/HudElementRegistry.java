// Stand-in for Fabric API's HudElementRegistry: vanilla's elements in order, with the mod's
// replacements and attachments; the host renders them all onto one draw context. A vanilla
// element draws one sprite named by its id where its row sits.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.class_10799;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_9779;

public final class HudElementRegistry {
  private HudElementRegistry() {}

  private static final class Entry {
    final class_2960 id;
    final class_2960 after;
    HudElement element;

    Entry(class_2960 id, class_2960 after, HudElement element) {
      this.id = id;
      this.after = after;
      this.element = element;
    }
  }

  private static final List<Entry> ELEMENTS = new ArrayList<>();

  static {
    vanilla(VanillaHudElements.HEALTH_BAR, -91, -39);
    vanilla(VanillaHudElements.FOOD_BAR, 10, -39);
    vanilla(VanillaHudElements.INFO_BAR, -91, -29);
    vanilla(VanillaHudElements.EXPERIENCE_LEVEL, 0, -35);
    vanilla(VanillaHudElements.TITLE_AND_SUBTITLE, 0, 0);
  }

  private static void vanilla(class_2960 id, int dx, int dy) {
    ELEMENTS.add(new Entry(id, null, (g, t) -> g.method_52706(class_10799.field_56883, id,
        g.method_51421() / 2 + dx, dy < 0 ? g.method_51443() + dy : g.method_51443() / 2, 0, 0)));
  }

  private static Entry find(class_2960 id) {
    for (Entry e : ELEMENTS) if (e.id.equals(id)) return e;
    throw new IllegalArgumentException("No HUD element " + id);
  }

  /** Elements attached after the same one follow each other in the order they were attached. */
  public static void attachElementAfter(class_2960 after, class_2960 id, HudElement element) {
    int at = ELEMENTS.indexOf(find(after)) + 1;
    while (at < ELEMENTS.size() && after.equals(ELEMENTS.get(at).after)) at++;
    ELEMENTS.add(at, new Entry(id, after, element));
  }

  public static void replaceElement(class_2960 id, Function<HudElement, HudElement> replacer) {
    Entry e = find(id);
    e.element = replacer.apply(e.element);
  }

  /** Host: one frame of the HUD. */
  public static void render(class_332 context, class_9779 tickCounter) {
    for (Entry e : ELEMENTS) e.element.render(context, tickCounter);
  }
}
