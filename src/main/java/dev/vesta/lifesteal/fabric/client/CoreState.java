/*
 * Holds what the server has sent for the HUD: keyed widgets, a queue of at most 5 toasts, and the
 * team with its name. handle reads a kind string first and then that kind's fields. Each branch
 * changes the shared state only after all of its reads and checks have passed, so a rejected or
 * truncated message leaves the previous state as it was. CoreHud reads these fields and prunes
 * expired entries each frame, and reset empties all of them.
 */
package dev.vesta.lifesteal.fabric.client;

import dev.vesta.client.common.CoreProtocol;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Client-side view of the core mod's server data: live status widgets, transient pop-ups and the
 * team panel. A single bogus packet must not crash the client, so every size is capped and every
 * read is guarded; the HUD drops anything past its deadline.
 */
final class CoreState {

    private CoreState() {}

    /**
     * anchor indexes CoreProtocol.ANCHORS, a negative progress means no bar, and expires is an
     * absolute time in ms, with Long.MAX_VALUE meaning it never expires.
     */
    record Widget(String id, int anchor, List<String> lines, int rgb, float progress, long expires) {}

    /**
     * at is the arrival time in ms; CoreHud removes the toast once now - at reaches ms.
     */
    record Toast(String title, String text, int rgb, long at, int ms) {}

    record Member(String name, boolean online, String server, String info, int rgb) {}

    static String teamName = "";
    /**
     * Replaced as a whole by each team message instead of being changed in place.
     */
    static List<Member> team = List.of();
    /**
     * Insertion order decides the stacking order within an anchor; sending an existing id again
     * replaces its widget but keeps its place.
     */
    static final Map<String, Widget> widgets = new LinkedHashMap<>();
    static final Deque<Toast> toasts = new ArrayDeque<>();

    static void reset() {
        widgets.clear();
        toasts.clear();
        team = List.of();
        teamName = "";
    }

    /** Unknown message kinds are ignored. */
    static void handle(byte[] data) {
        // Empty arrays are dropped before any parsing.
        if (data.length == 0 || data.length > CoreProtocol.MAX_PACKET) return;
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(data))) {
            switch (in.readUTF()) {
                case CoreProtocol.WIDGET -> {
                    String id = in.readUTF();
                    int anchor = in.readUnsignedByte();
                    int n = in.readUnsignedByte();
                    if (id.isEmpty() || id.length() > CoreProtocol.MAX_ID || n > CoreProtocol.MAX_LINES) return;
                    List<String> lines = new ArrayList<>();
                    for (int i = 0; i < n; i++) {
                        String s = in.readUTF();
                        // An over-long line is left out instead of rejecting the widget, so it may
                        // show fewer than n lines.
                        if (s.length() <= CoreProtocol.MAX_TEXT) lines.add(s); // longer lines are skipped
                    }
                    // The top byte is masked off; CoreHud adds full alpha when drawing.
                    int rgb = in.readInt() & 0xFFFFFF;
                    float progress = in.readFloat();
                    int ttl = in.readInt();
                    if (Float.isNaN(progress)) progress = -1f; // NaN means no progress bar
                    // An out-of-range anchor falls back to 0 (top left), so CoreHud never indexes
                    // past its anchor lists.
                    if (anchor >= CoreProtocol.ANCHORS.size()) anchor = 0; // safety net
                    // The cap applies only to new ids; an existing widget can always be updated,
                    // even at the limit.
                    if (!widgets.containsKey(id) && widgets.size() >= CoreProtocol.MAX_WIDGETS) return;
                    // The ttl is capped at one hour: 5000 expires 5 s from now, 9,000,000 expires
                    // in 3,600,000 ms, and 0 or less never expires.
                    long expires = ttl > 0 ? System.currentTimeMillis() + Math.min(ttl, 3_600_000)
                            : Long.MAX_VALUE; // no ttl: stays until cleared
                    widgets.put(id, new Widget(id, anchor, lines, rgb, progress, expires));
                }
                case CoreProtocol.CLEAR -> widgets.remove(in.readUTF());
                case CoreProtocol.TOAST -> {
                    String title = in.readUTF();
                    String text = in.readUTF();
                    int rgb = in.readInt() & 0xFFFFFF;
                    int ms = in.readInt();
                    if (title.length() > CoreProtocol.MAX_TEXT || text.length() > CoreProtocol.MAX_TEXT) return;
                    // The duration is clamped to between 1000 and MAX_TOAST_MS, so a request of
                    // 200 ms shows for 1000.
                    ms = Math.max(1000, Math.min(CoreProtocol.MAX_TOAST_MS, ms));
                    while (toasts.size() >= 5) toasts.pollFirst();
                    toasts.addLast(new Toast(title, text, rgb, System.currentTimeMillis(), ms));
                }
                case CoreProtocol.TEAM -> {
                    String name = in.readUTF();
                    int n = in.readUnsignedByte();
                    if (n > CoreProtocol.MAX_TEAM || name.length() > CoreProtocol.MAX_ID) return;
                    List<Member> rows = new ArrayList<>();
                    for (int i = 0; i < n; i++) {
                        String m = in.readUTF();
                        boolean online = in.readBoolean();
                        String server = in.readUTF();
                        String info = in.readUTF();
                        int rgb = in.readInt() & 0xFFFFFF;
                        // One member over a limit rejects the whole team message, and the previous
                        // panel stays.
                        if (m.length() > CoreProtocol.MAX_NAME || server.length() > CoreProtocol.MAX_ID
                                || info.length() > CoreProtocol.MAX_INFO) return;
                        rows.add(new Member(m, online, server, info, rgb));
                    }
                    teamName = name;
                    team = rows;
                }
                default -> {
                }
            }
        } catch (IOException | RuntimeException ignored) {
            // truncated or malformed packet - drop it
        }
    }
}
