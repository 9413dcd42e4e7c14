// Stand-in for Minecraft's AbstractClientPlayerEntity (intermediary class_742).
package net.minecraft;

import java.util.UUID;

public class class_742 extends class_1657 {
  public class_742(UUID uuid, String name) {
    super(uuid, name);
  }
}
