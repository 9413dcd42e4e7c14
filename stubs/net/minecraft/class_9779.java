// Stand-in for Minecraft's RenderTickCounter (intermediary class_9779).
package net.minecraft;

public class class_9779 {
  public float tickProgress;

  public float method_60637(boolean ignoreFreeze) {
    return tickProgress;
  }
}
