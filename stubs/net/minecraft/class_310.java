// Stand-in for Minecraft's MinecraftClient (intermediary class_310): one client whose fields the
// host fills; setting a screen lays it out for the window, and tasks run at once.
package net.minecraft;

public class class_310 {
  private static final class_310 INSTANCE = new class_310();

  public class_746 field_1724;
  public class_638 field_1687;
  public final class_327 field_1772 = new class_327();
  public class_437 field_1755;
  public final class_315 field_1690 = new class_315();
  public final class_636 field_1761 = new class_636();
  /** The scaled window size screens are laid out for. */
  public int width = 427, height = 240;

  public static class_310 method_1551() {
    return INSTANCE;
  }

  public void method_1507(class_437 screen) {
    field_1755 = screen;
    if (screen != null) screen.method_25423(this, width, height);
  }

  public void execute(Runnable task) {
    task.run();
  }
}
