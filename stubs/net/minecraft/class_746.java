// Stand-in for Minecraft's ClientPlayerEntity (intermediary class_746).
package net.minecraft;

import java.util.UUID;

public class class_746 extends class_742 {
  public class_1316 jumpingMount;

  public class_746(UUID uuid, String name) {
    super(uuid, name);
  }

  /**
   * Set apart from the vehicle here, while the game derives it from the ridden vehicle.
   */
  public class_1316 method_45773() {
    return jumpingMount;
  }
}
