// Stand-in for Minecraft's ServerWorld (intermediary class_3218), known by its dimension id.
package net.minecraft;

public class class_3218 extends class_1937 {
  public final String id;

  public class_3218(String id) {
    this.id = id;
  }

  @Override
  public String toString() {
    return id;
  }
}
