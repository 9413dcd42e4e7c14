// Stand-in for Minecraft's RenderPipelines (intermediary class_10799): the one pipeline the mod
// draws its sprites with.
package net.minecraft;

public final class class_10799 {
  private class_10799() {}

  public static final Object field_56883 = "gui_textured";
}
