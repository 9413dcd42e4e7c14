// Stand-in for Minecraft's LivingEntity (intermediary class_1309): health from the max-health
// attribute, status effects, hands and armour.
package net.minecraft;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class class_1309 extends class_1297 {
  private float health = 20.0f;
  public float absorption;
  public boolean usingItem;
  private final class_1324 maxHealth = new class_1324(20.0);
  public final Map<class_6880<class_1291>, class_1293> effects = new HashMap<>();
  private final Map<class_1268, class_1799> hands = new EnumMap<>(class_1268.class);
  public final Map<class_1304, class_1799> armor = new EnumMap<>(class_1304.class);

  public class_1309(UUID uuid, String name) {
    super(uuid, name);
  }

  public float method_6032() {
    return health;
  }

  /** Kept between 0 and the maximum, as the game does. */
  public void method_6033(float value) {
    health = Math.max(0f, Math.min(method_6063(), value));
  }

  public void method_6025(float amount) {
    if (health > 0) method_6033(health + amount);
  }

  public float method_6063() {
    return (float) maxHealth.method_6201();
  }

  public float method_6067() {
    return absorption;
  }

  public class_1324 method_5996(class_6880<String> attribute) {
    // Only max health has an instance and every other attribute gives null here, while the game
    // keeps instances for all the attributes a living entity carries, such as armour.
    return attribute == class_5134.field_23716 ? maxHealth : null;
  }

  public boolean method_6059(class_6880<class_1291> effect) {
    return effects.containsKey(effect);
  }

  public class_1293 method_6112(class_6880<class_1291> effect) {
    return effects.get(effect);
  }

  /** Host: gives the entity an effect. */
  public void addEffect(class_1293 effect) {
    effects.put(effect.effect, effect);
  }

  public class_1799 method_5998(class_1268 hand) {
    return hands.getOrDefault(hand, class_1799.field_8037);
  }

  /** Host: puts a stack in a hand. */
  public void setStack(class_1268 hand, class_1799 stack) {
    hands.put(hand, stack);
  }

  public class_1799 method_6047() {
    return method_5998(class_1268.field_5808);
  }

  public class_1799 method_6079() {
    return method_5998(class_1268.field_5810);
  }

  public class_1799 method_6118(class_1304 slot) {
    return armor.getOrDefault(slot, class_1799.field_8037);
  }

  public boolean method_6115() {
    return usingItem;
  }

  @Override
  public boolean method_5805() {
    return super.method_5805() && health > 0;
  }
}
