// Stand-in for Minecraft's ItemStack (intermediary class_1799): item, count, components, damage.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public final class class_1799 {
  public static final class_1799 field_8037 = new class_1799(null, 0);

  private final class_1792 item;
  public int count;
  public int damage;
  public int maxDamage;
  private final Map<class_9331<?>, Object> components = new HashMap<>();

  public class_1799(class_1792 item, int count) {
    this.item = item;
    this.count = count;
  }

  /** Host: sets a component; returns the stack. */
  public <T> class_1799 with(class_9331<T> type, T value) {
    components.put(type, value);
    return this;
  }

  public boolean method_7960() {
    return item == null || count <= 0;
  }

  @SuppressWarnings("unchecked")
  public <T> T method_58694(class_9331<T> type) {
    return (T) components.get(type);
  }

  public void method_7934(int amount) {
    count -= amount;
  }

  public class_1792 method_7909() {
    // The empty stack gives null here, where the game gives the air item.
    return item;
  }

  public boolean method_7963() {
    return maxDamage > 0;
  }

  public int method_7936() {
    return maxDamage;
  }

  public int method_7919() {
    return damage;
  }
}
