// Stand-in for Minecraft's ServerCommandSource (intermediary class_2168): player, world, silent.
package net.minecraft;

public record class_2168(class_3222 player, class_3218 world, boolean silent) {
  public class_2168 method_9217() {
    return new class_2168(player, world, true);
  }

  public class_2168 method_9227(class_3218 w) {
    return new class_2168(player, w, silent);
  }
}
