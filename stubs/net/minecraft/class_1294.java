// Stand-in for Minecraft's StatusEffects (intermediary class_1294). Strength carries the game's
// intermediary name, field_5910, which the strength alert looks up by reflection.
package net.minecraft;

public final class class_1294 {
  private class_1294() {}

  public static final class_6880<class_1291> field_5910 = of("strength");
  public static final class_6880<class_1291> field_5903 = of("hunger");
  public static final class_6880<class_1291> field_5899 = of("poison");
  public static final class_6880<class_1291> field_5920 = of("wither");
  public static final class_6880<class_1291> field_5918 = of("fire_resistance");
  public static final class_6880<class_1291> field_5924 = of("regeneration");

  private static class_6880<class_1291> of(String id) {
    return new class_6880<>(new class_1291("minecraft:" + id));
  }
}
