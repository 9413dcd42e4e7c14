// Stand-in for Minecraft's NbtCompound (intermediary class_2487): string entries only.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public final class class_2487 {
  private final Map<String, String> entries = new HashMap<>();

  public class_2487 putString(String key, String value) {
    entries.put(key, value);
    return this;
  }

  public boolean method_10545(String key) {
    return entries.containsKey(key);
  }

  public String method_68564(String key, String fallback) {
    return entries.getOrDefault(key, fallback);
  }

  class_2487 copy() {
    class_2487 c = new class_2487();
    c.entries.putAll(entries);
    return c;
  }
}
