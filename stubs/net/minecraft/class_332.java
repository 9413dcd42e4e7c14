// Stand-in for Minecraft's DrawContext (intermediary class_332): it draws nothing and records
// every call, at its place on screen after the pose's transform, for the host to print.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

public class class_332 {
  /** One draw call: kind is text, fill, sprite or item; what is the string, sprite or item id. */
  public record Draw(String kind, String what, int color, int x, int y) {
    @Override
    public String toString() {
      return String.format("%s \"%s\" #%08X at %d,%d", kind, what, color, x, y);
    }
  }

  public final List<Draw> calls = new ArrayList<>();
  private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
  private final int width, height;

  public class_332(int width, int height) {
    this.width = width;
    this.height = height;
  }

  private void record(String kind, String what, int color, float x, float y) {
    Vector2f at = pose.transformPosition(x, y, new Vector2f());
    calls.add(new Draw(kind, what, color, Math.round(at.x), Math.round(at.y)));
  }

  public int method_51421() {
    return width;
  }

  public int method_51443() {
    return height;
  }

  public Matrix3x2fStack method_51448() {
    return pose;
  }

  public void method_51439(class_327 font, class_2561 text, int x, int y, int color, boolean shadow) {
    record("text", text.getString(), color, x, y);
  }

  public void method_25294(int x1, int y1, int x2, int y2, int color) {
    record("fill", (x2 - x1) + "x" + (y2 - y1), color, x1, y1);
  }

  public void method_52706(Object pipeline, class_2960 sprite, int x, int y, int w, int h) {
    method_52707(pipeline, sprite, x, y, w, h, -1);
  }

  public void method_52707(Object pipeline, class_2960 sprite, int x, int y, int w, int h, int color) {
    record("sprite", sprite.toString(), color, x, y);
  }

  public void method_51427(class_1799 stack, int x, int y) {
    record("item", stack.method_7909().id.toString(), -1, x, y);
  }
}
