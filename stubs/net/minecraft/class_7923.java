// Stand-in for Minecraft's Registries (intermediary class_7923).
package net.minecraft;

public final class class_7923 {
  private class_7923() {}

  public static final class_2378<class_1792> field_41178 = item -> item.id;
}
