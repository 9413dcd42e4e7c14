package dev.vesta.client.common;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Builders for the "Vesta client" plugin messages (namespace {@code vesta}, name
 * {@code client}). Every message starts with its type string; text fields are
 * clipped to the limits below before they are written.
 */
public final class CoreProtocol {
    private CoreProtocol() {}

    public static final String NAMESPACE          = "vesta";
    public static final String NAME               = "client";      // channel = vesta:client
    public static final int    VERSION            = 1;

    // Message types
    public static final String HELLO         = "HELLO";
    public static final String WIDGET        = "WIDGET";
    public static final String CLEAR         = "CLEAR";
    public static final String TOAST         = "TOAST";
    public static final String TEAM          = "TEAM";

    // Size limits
    public static final int MAX_LINES    = 6;
    public static final int MAX_TEXT     = 96;
    public static final int MAX_ID       = 32;
    public static final int MAX_WIDGETS  = 16;
    public static final int MAX_PACKET   = 2048;
    public static final int MAX_MODULES  = 16;
    public static final int MAX_TOAST_MS = 15000;
    public static final int MAX_TEAM     = 12;
    public static final int MAX_NAME     = 32;
    public static final int MAX_INFO     = 24;

    /** Screen anchor tokens; a widget's anchor is sent as an index into this list. */
    public static final List<String> ANCHORS = List.of(
            "topleft", "topcenter", "topright",
            "left", "right",
            "bottomleft", "bottomright");

    // ---- builders ----------------------------------------------------------

    public static byte[] hello(String modVersion, List<String> modules) {
        return write(o -> {
            o.writeUTF(HELLO);
            o.writeInt(VERSION);
            o.writeUTF(clip(modVersion, MAX_ID));
            // The module count is capped at MAX_MODULES, and any modules past it are dropped
            // without notice.
            int n = Math.min(MAX_MODULES, modules.size());
            o.writeInt(n);
            for (int i = 0; i < n; i++) o.writeUTF(clip(modules.get(i), MAX_ID));
        });
    }

    /** The anchor is clamped to a valid index, negative TTLs are sent as 0. */
    public static byte[] widget(String widgetId, int anchor, List<String> lines,
                                int rgb, float progress, int ttlMs) {
        return write(o -> {
            o.writeUTF(WIDGET);
            o.writeUTF(clip(widgetId, MAX_ID));
            // Out-of-range anchors are pulled to the nearest end of ANCHORS, so 9 becomes 6
            // (bottomright) and -1 becomes 0 (topleft). The anchor is written as a single byte.
            o.writeByte(Math.max(0, Math.min(ANCHORS.size() - 1, anchor)));
            int n = Math.min(MAX_LINES, lines.size());
            // The line count goes out as one byte, which is safe because MAX_LINES is 6. The same
            // holds for MAX_TEAM in the team message.
            o.writeByte(n);
            for (int i = 0; i < n; i++) o.writeUTF(clip(lines.get(i), MAX_TEXT));
            // Only the low 24 bits are kept, so an alpha-carrying 0xFF112233 is sent as 0x112233.
            o.writeInt(rgb & 0xFFFFFF);
            o.writeFloat(progress);
            o.writeInt(Math.max(0, ttlMs));
        });
    }

    public static byte[] clear(String widgetId) {
        return write(o -> {
            o.writeUTF(CLEAR);
            o.writeUTF(clip(widgetId, MAX_ID));
        });
    }

    /** The duration is clamped to 1000..{@link #MAX_TOAST_MS} ms. */
    public static byte[] toast(String title, String text, int rgb, int durationMs) {
        return write(o -> {
            o.writeUTF(TOAST);
            o.writeUTF(clip(title, MAX_TEXT));
            o.writeUTF(clip(text, MAX_TEXT));
            o.writeInt(rgb & 0xFFFFFF);
            // For example, 200 ms is sent as 1000 and 60000 ms is sent as 15000.
            o.writeInt(Math.max(1000, Math.min(MAX_TOAST_MS, durationMs)));
        });
    }

    /** One team member as sent in a {@link #TEAM} message. */
    public record TeamMember(String name, boolean online, String server, String info, int rgb) {}

    /** Team message: the team name followed by up to {@link #MAX_TEAM} members. */
    public static byte[] team(String teamName, List<TeamMember> members) {
        return write(o -> {
            o.writeUTF(TEAM);
            o.writeUTF(clip(teamName, MAX_ID));
            int n = Math.min(MAX_TEAM, members.size());
            o.writeByte(n);
            for (int i = 0; i < n; i++) {
                TeamMember m = members.get(i);
                o.writeUTF(clip(m.name(), MAX_NAME));
                o.writeBoolean(m.online());
                o.writeUTF(clip(m.server(), MAX_ID));
                o.writeUTF(clip(m.info(), MAX_INFO));
                o.writeInt(m.rgb() & 0xFFFFFF);
            }
        });
    }

    // ---- helpers -----------------------------------------------------------

    public static String clip(String s, int max) {
        // A null becomes an empty string, because writeUTF throws on null.
        if (s == null) return "";
        // Limits count UTF-16 chars, not encoded bytes, so a 96-char field can take up to 288
        // bytes on the wire.
        return s.length() <= max ? s : s.substring(0, max);
    }

    @FunctionalInterface
    private interface Body { void write(DataOutputStream out) throws IOException; }

    /**
     * The bytes are taken before the streams close. DataOutputStream writes straight through
     * without buffering, so no flush is needed. Any IOException is rethrown unchecked, which lets
     * builders skip throws clauses.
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
