// Stand-in for Minecraft's ButtonWidget (intermediary class_4185) and its builder.
package net.minecraft;

public class class_4185 {
  private class_2561 message;
  private final class_4241 onPress;
  public int x, width, height;
  private int y;
  public boolean field_22764 = true, field_22763 = true;

  private class_4185(class_2561 message, class_4241 onPress) {
    this.message = message;
    this.onPress = onPress;
  }

  public static class_7840 method_46430(class_2561 message, class_4241 onPress) {
    // The button is 0 by 0 here until method_46434 sets its size, while the game's builder starts
    // at 150 by 20.
    return new class_7840(new class_4185(message, onPress));
  }

  public int method_46427() {
    return y;
  }

  public void method_46419(int y) {
    this.y = y;
  }

  public void method_25355(class_2561 message) {
    this.message = message;
  }

  public class_2561 method_25369() {
    return message;
  }

  /** What a click does. */
  public void method_25306() {
    onPress.onPress(this);
  }

  /** Stand-in for ButtonWidget.PressAction. */
  public interface class_4241 {
    void onPress(class_4185 button);
  }

  /** Stand-in for ButtonWidget.Builder. */
  public static final class class_7840 {
    private final class_4185 button;

    class_7840(class_4185 button) {
      this.button = button;
    }

    public class_7840 method_46434(int x, int y, int width, int height) {
      button.x = x;
      button.y = y;
      button.width = width;
      button.height = height;
      return this;
    }

    public class_4185 method_46431() {
      return button;
    }
  }
}
