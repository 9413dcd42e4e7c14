// Stand-in for Minecraft's ClientWorld (intermediary class_638): its players and hardcore flag.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_638 extends class_1937 {
  public final List<class_742> players = new ArrayList<>();
  public boolean hardcore;

  public List<class_742> method_18456() {
    return players;
  }

  public class_5271 method_28104() {
    return new class_5271();
  }

  /** Stand-in for ClientWorld.Properties. */
  public final class class_5271 {
    public boolean method_152() {
      return hardcore;
    }
  }
}
