// Stand-in for Minecraft's GameOptions (intermediary class_315): the field of view.
package net.minecraft;

public class class_315 {
  private final class_7172<Integer> fov = new class_7172<>(70);

  public class_7172<Integer> method_41808() {
    return fov;
  }
}
