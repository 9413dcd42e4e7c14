// Stand-in for Fabric API's VanillaHudElements: the ids of the vanilla elements the mod uses.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import net.minecraft.class_2960;

public final class VanillaHudElements {
  private VanillaHudElements() {}

  public static final class_2960 HEALTH_BAR = class_2960.method_60655("minecraft", "health_bar");
  public static final class_2960 FOOD_BAR = class_2960.method_60655("minecraft", "food_bar");
  public static final class_2960 INFO_BAR = class_2960.method_60655("minecraft", "info_bar");
  public static final class_2960 EXPERIENCE_LEVEL = class_2960.method_60655("minecraft", "experience_level");
  public static final class_2960 TITLE_AND_SUBTITLE = class_2960.method_60655("minecraft", "title_and_subtitle");
}
