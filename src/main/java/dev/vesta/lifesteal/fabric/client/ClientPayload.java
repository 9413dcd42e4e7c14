/*
 * Carries the server's state packet as raw bytes under the vesta:lifesteal payload id; the bytes
 * are written as they stand, and at most 1024 are read back.
 */
package dev.vesta.lifesteal.fabric.client;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/** Server-to-client state packet. */
public record ClientPayload(byte[] data) implements class_8710 {
  public static final class_8710.class_9154<ClientPayload> TYPE =
      new class_8710.class_9154<>(class_2960.method_60655("vesta", "lifesteal"));

  public static final class_9139<class_2540, ClientPayload> CODEC = class_9139.method_56437(
      (class_2540 buf, ClientPayload payload) -> buf.method_52983(payload.data()),
      (class_2540 buf) -> {
        // The read takes the whole remaining body up to 1024 bytes, so a 3000-byte body gives a
        // 1024-byte array.
        int n = Math.min(buf.readableBytes(), 1024);
        byte[] b = new byte[n];
        buf.method_52979(b);
        // Drops whatever lies past the cap, so the buffer is left fully read.
        buf.method_52994(buf.readableBytes());
        return new ClientPayload(b); // clamped so a hostile server cannot pin memory
      });

  @Override
  public class_8710.class_9154<? extends class_8710> method_56479() {
    return TYPE;
  }
}
