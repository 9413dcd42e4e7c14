// Stand-in for Minecraft's EntityAttributes (intermediary class_5134).
package net.minecraft;

public final class class_5134 {
  private class_5134() {}

  public static final class_6880<String> field_23716 = new class_6880<>("minecraft:max_health");
}
