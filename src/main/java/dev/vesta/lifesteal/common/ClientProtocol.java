package dev.vesta.lifesteal.common;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Builders for the Lifesteal plugin messages on channel {@code vesta:lifesteal}.
 * Every message starts with its type string.
 */
public final class ClientProtocol {

    private ClientProtocol() {}

    public static final String NAMESPACE = "vesta";
    public static final String NAME      = "lifesteal";
    public static final String CHANNEL   = NAMESPACE + ":" + NAME;
    public static final int    VERSION   = 1;

    /** Handshake: protocol version and mod version. */
    public static final String HELLO = "HELLO";
    /** Heart state: enabled flag, hearts, min, max and style id. */
    public static final String HUD   = "HUD";
    /** Overlay trigger carrying a kind string. */
    public static final String OVERLAY = "OVERLAY";

    /** Heart style id. */
    public static final String STYLE = "STYLE";

    public static byte[] hello(String modVersion) {
        // Nothing here is clipped. A string over 65535 encoded bytes makes writeUTF fail, and
        // write rethrows that as IllegalStateException.
        return write(o -> { o.writeUTF(HELLO); o.writeInt(VERSION); o.writeUTF(modVersion == null ? "" : modVersion); });
    }

    public static byte[] style(String id) {
        return write(o -> { o.writeUTF(STYLE); o.writeUTF(id == null ? "" : id); });
    }

    public static byte[] hud(boolean enabled, int hearts, int min, int max, String style) {
        return write(o -> {
            o.writeUTF(HUD);
            o.writeBoolean(enabled);
            // Hearts, min and max are written exactly as given, with no range or ordering check.
            o.writeInt(hearts);
            o.writeInt(min);
            o.writeInt(max);
            // A null style is sent as an empty string so that writeUTF does not throw.
            o.writeUTF(style == null ? "" : style);
        });
    }

    public static byte[] overlay(String kind) {
        return write(o -> { o.writeUTF(OVERLAY); o.writeUTF(kind); });
    }

    @FunctionalInterface private interface Body { void write(DataOutputStream o) throws IOException; }

    /**
     * IOException becomes IllegalStateException, so callers see only unchecked failures.
     */
    private static byte[] write(Body body) {
        try (ByteArrayOutputStream b = new ByteArrayOutputStream();
             DataOutputStream o = new DataOutputStream(b)) {
            body.write(o);
            return b.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
