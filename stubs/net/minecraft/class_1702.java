// Stand-in for Minecraft's HungerManager (intermediary class_1702). The exhaustion field carries
// the game's intermediary name, field_7752, which the food info looks up by reflection.
package net.minecraft;

public final class class_1702 {
  public int foodLevel = 20;
  private float saturation = 5.0f;
  private float field_7752;

  public int method_7586() {
    return foodLevel;
  }

  public float method_7589() {
    return saturation;
  }

  public void method_7581(float value) {
    saturation = value;
  }

  public boolean method_7587() {
    return foodLevel < 20;
  }

  /** Host: what the game holds as exhaustion. */
  public float exhaustion() {
    return field_7752;
  }
}
