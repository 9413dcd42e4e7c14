// Stand-in for Minecraft's Item (intermediary class_1792), known by its registry id.
package net.minecraft;

public final class class_1792 {
  final class_2960 id;

  public class_1792(String namespace, String path) {
    id = class_2960.method_60655(namespace, path);
  }

  /** Stand-in for Item.TooltipContext. */
  public interface class_9635 {}
}
