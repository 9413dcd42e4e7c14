package dev.vesta.lifesteal.fabric.client;

import dev.vesta.lifesteal.common.ClientProtocol;
import dev.vesta.lifesteal.common.HeartStyle;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/** Client-side cache of the synced HUD plus the transient overlay state (cleared by lifetime). */
final class ClientState {
  private ClientState() {}

  static final long OVERLAY_MS = 2300;
  static final long POP_MS = 450;

  static boolean enabled;
  static int hearts;
  /**
   * Defaults in effect until the first valid HUD packet.
   */
  static int min = 1, max = 20;
  static String style = "";
  static long changedAt; // when the heart count last changed, for the badge pop
  static String overlay = ""; // current overlay kind, or "" when none is showing
  static long overlayAt;

  /** Clears the HUD and overlay state; the style and the bounds are kept. */
  static void reset() {
    enabled = false;
    hearts = 0;
    overlay = "";
    overlayAt = 0;
    changedAt = 0;
  }

  static void handle(byte[] data) {
    // Any malformed packet is dropped rather than surfacing as a render-thread crash.
    try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(data))) {
      String type = in.readUTF();
      if (type.equals(ClientProtocol.STYLE)) {
        String id = in.readUTF().trim();
        // A blank id or "none" is stored as "off".
        CoreConfig.setHeartStyle(id.isEmpty() || id.equalsIgnoreCase(HeartStyle.NONE) ? "off" : id);
        return;
      }
      if (type.equals(ClientProtocol.OVERLAY)) {
        String kind = in.readUTF();
        // Only known overlay kinds are accepted.
        switch (kind) {
          case "gain", "lose", "revive", "team", "max", "use" -> {
            overlay = kind;
            overlayAt = System.currentTimeMillis();
          }
          default -> {}
        }
        return;
      }
      if (!type.equals(ClientProtocol.HUD)) {
        return;
      }
      boolean on = in.readBoolean();
      int h = in.readInt(), lo = in.readInt(), hi = in.readInt();
      // hi must be 1..1000, lo 0..hi and h 0..1000; h need not lie between lo and hi. A failing
      // packet changes nothing.
      if (hi < 1 || hi > 1000 || lo < 0 || lo > hi || h < 0 || h > 1000) {
        return; // out of range; ignore
      }
      // Style is an optional trailing field; when absent it becomes "". It is read before anything
      // is stored, so a packet cut short inside it changes nothing.
      String st = in.available() > 0 ? in.readUTF() : "";
      // No pop on the packet that switches the HUD on, only on a change while it was already
      // showing.
      if (on && enabled && h != hearts) {
        changedAt = System.currentTimeMillis();
      }
      enabled = on;
      hearts = h;
      min = lo;
      max = hi;
      style = st;
      // Turning the HUD off also drops any overlay in progress.
      if (!on) {
        overlay = "";
      }
    } catch (IOException | RuntimeException e) {
      // malformed payload; ignore
    }
  }
}
