// Stand-in for Minecraft's Entity (intermediary class_1297): the fields the game would keep,
// held as plain values the host sets.
package net.minecraft;

import java.util.UUID;

public class class_1297 {
  private final UUID uuid;
  private final String name;
  public class_243 pos = new class_243(0, 64, 0);
  public float yaw, pitch;
  public boolean removed, invisible, onFire;
  public int frozenTicks;
  public class_1297 vehicle;
  public int field_6012;

  public class_1297(UUID uuid, String name) {
    this.uuid = uuid;
    this.name = name;
  }

  public UUID method_5667() {
    return uuid;
  }

  public class_2561 method_5477() {
    return class_2561.method_43470(name);
  }

  public float method_5705(float tickDelta) {
    return yaw;
  }

  public float method_5695(float tickDelta) {
    return pitch;
  }

  public class_243 method_30950(float tickDelta) {
    return pos;
  }

  /** The eye sits 1.62 above the feet, as a standing player's does. */
  public class_243 method_5836(float tickDelta) {
    return new class_243(pos.field_1352, pos.field_1351 + 1.62, pos.field_1350);
  }

  public float method_17682() {
    return 1.8f;
  }

  public class_1297 method_5854() {
    return vehicle;
  }

  public boolean method_5805() {
    return !removed;
  }

  public boolean method_31481() {
    return removed;
  }

  public boolean method_5767() {
    return invisible;
  }

  public boolean method_5809() {
    return onFire;
  }

  public int method_32312() {
    return frozenTicks;
  }

  /** Frozen once the powder snow has built up its 140 ticks. */
  public boolean method_32314() {
    return frozenTicks >= 140;
  }
}
