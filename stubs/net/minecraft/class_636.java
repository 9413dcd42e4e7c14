// Stand-in for Minecraft's ClientPlayerInteractionManager (intermediary class_636).
package net.minecraft;

public class class_636 {
  /** False in creative and spectator, where the game shows no experience bar. */
  public boolean hasExperienceBar = true;

  public boolean method_2913() {
    return hasExperienceBar;
  }
}
