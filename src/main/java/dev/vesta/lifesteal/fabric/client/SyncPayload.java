/*
 * A record carrying one float under either of two channel ids, each channel with its own codec
 * built by codec. The id given to codec is stored in every record it decodes and returned by
 * method_56479, so a payload reports the channel it arrived on.
 */
package dev.vesta.lifesteal.fabric.client;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/**
 * AppleSkin's saturation/exhaustion sync packets (appleskin:saturation_sync,
 * appleskin:exhaustion_sync): a single float is read and any remaining bytes are skipped.
 */
public record SyncPayload(class_8710.class_9154<SyncPayload> kind, float value) implements class_8710 {
    public static final class_8710.class_9154<SyncPayload> SATURATION =
            new class_8710.class_9154<>(class_2960.method_60655("appleskin", "saturation_sync"));
    public static final class_8710.class_9154<SyncPayload> EXHAUSTION =
            new class_8710.class_9154<>(class_2960.method_60655("appleskin", "exhaustion_sync"));

    public static final class_9139<class_2540, SyncPayload> SATURATION_CODEC = codec(SATURATION);
    public static final class_9139<class_2540, SyncPayload> EXHAUSTION_CODEC = codec(EXHAUSTION);

    /**
     * Each codec closes over its own id t, so SATURATION_CODEC only yields records whose kind is
     * SATURATION. Encoding writes just the float.
     */
    private static class_9139<class_2540, SyncPayload> codec(class_8710.class_9154<SyncPayload> t) {
        return class_9139.method_56437(
                (buf, p) -> buf.method_52941(p.value()),
                buf -> {
                    float v = buf.readFloat();
                    // Skip whatever follows the value.
                    buf.method_52994(buf.readableBytes());
                    return new SyncPayload(t, v);
                });
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return kind;
    }
}
