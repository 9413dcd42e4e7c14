// Stand-in for Minecraft's DataComponentTypes (intermediary class_9334).
package net.minecraft;

/**
 * Only two component types, each known just by id, unlike Minecraft's many.
 */
public final class class_9334 {
  private class_9334() {}

  public static final class_9331<class_9279> field_49628 = new class_9331<>("minecraft:custom_data");
  public static final class_9331<class_4174> field_50075 = new class_9331<>("minecraft:food");
}
