// Stand-in for Minecraft's PlayerEntity (intermediary class_1657).
package net.minecraft;

import java.util.UUID;

public class class_1657 extends class_1309 {
  public boolean spectator, creative;
  public int field_7520;
  public float field_7510;
  private final class_1702 hunger = new class_1702();

  public class_1657(UUID uuid, String name) {
    super(uuid, name);
  }

  public boolean method_7325() {
    return spectator;
  }

  public boolean method_68878() {
    return creative;
  }

  public class_1702 method_7344() {
    return hunger;
  }

  /** The experience the current level needs, by the game's formula. */
  public int method_7349() {
    if (field_7520 >= 30) return 112 + (field_7520 - 30) * 9;
    return field_7520 >= 15 ? 37 + (field_7520 - 15) * 5 : 7 + field_7520 * 2;
  }
}
