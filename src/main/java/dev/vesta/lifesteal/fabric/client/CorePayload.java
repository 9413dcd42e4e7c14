/*
 * Carries one vesta:client plugin message as raw bytes. CODEC writes the array as it is, reads at
 * most MAX_PACKET bytes back, and skips whatever remains in the buffer. The bytes are parsed by
 * CoreState.handle.
 */
package dev.vesta.lifesteal.fabric.client;

import dev.vesta.client.common.CoreProtocol;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/** The {@code vesta:client} plugin messages as raw bytes, capped at 2048 bytes. */
public record CorePayload(byte[] data) implements class_8710 {

    public static final class_8710.class_9154<CorePayload> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("vesta", "client"));

    public static final class_9139<class_2540, CorePayload> CODEC =
            class_9139.method_56437(
                    (buf, p) -> buf.method_52983(p.data()),
                    buf -> {
                        // However much the sender puts in the buffer, the array never holds more
                        // than MAX_PACKET bytes, so an oversized message arrives cut short.
                        int n = Math.min(buf.readableBytes(), CoreProtocol.MAX_PACKET);
                        byte[] b = new byte[n];
                        buf.method_52979(b);
                        buf.method_52994(buf.readableBytes()); // ignore anything beyond the cap
                        return new CorePayload(b);
                    });

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
