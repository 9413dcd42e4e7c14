// Stand-in for Minecraft's Screen (intermediary class_437): its size, its buttons and the calls
// the game makes on it.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_437 {
  public final class_2561 title;
  protected class_310 client;
  public int field_22789, field_22790;
  public final List<class_4185> buttons = new ArrayList<>();

  protected class_437(class_2561 title) {
    this.title = title;
  }

  /** The game's layout call: the size is set and the screen builds its widgets anew. */
  public void method_25423(class_310 client, int width, int height) {
    this.client = client;
    field_22789 = width;
    field_22790 = height;
    buttons.clear();
    method_25426();
  }

  protected void method_25426() {}

  protected <T extends class_4185> T method_37063(T widget) {
    buttons.add(widget);
    return widget;
  }

  public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
    return false;
  }

  public void method_25419() {
    client.method_1507(null);
  }
}
