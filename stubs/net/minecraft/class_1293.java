// Stand-in for Minecraft's StatusEffectInstance (intermediary class_1293).
package net.minecraft;

public final class class_1293 {
  public final class_6880<class_1291> effect;
  private final int duration;
  private final int amplifier;

  /** A duration of -1 is an infinite effect, as in the game. */
  public class_1293(class_6880<class_1291> effect, int duration, int amplifier) {
    this.effect = effect;
    this.duration = duration;
    this.amplifier = amplifier;
  }

  public int method_5578() {
    return amplifier;
  }

  public int method_5584() {
    return duration;
  }

  public boolean method_48559() {
    return duration == -1;
  }
}
