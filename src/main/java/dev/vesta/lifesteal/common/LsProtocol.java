package dev.vesta.lifesteal.common;

import java.util.List;
import java.util.UUID;

/**
 * Lifesteal message types and builders for their pipe-delimited data strings.
 */
public final class LsProtocol {
    private LsProtocol() {}

    /** Prefix every Lifesteal message type starts with. */
    public static final String PREFIX = "LS_";

    /**
     * Every type here begins with PREFIX, and new types should too.
     */
    public static final String QUERY         = "LS_QUERY";
    public static final String KILL          = "LS_KILL";
    public static final String CONSUME       = "LS_CONSUME";
    public static final String REVIVE_LIST   = "LS_REVIVE_LIST";
    public static final String REVIVE        = "LS_REVIVE";
    public static final String REVIVE_DENY   = "LS_REVIVE_DENY";
    public static final String STATE         = "LS_STATE";
    public static final String GIVE          = "LS_GIVE";
    public static final String REVIVE_TRY    = "LS_REVIVE_TRY";
    /** One-shot heart effect; the data carries one of the FX_* keys. */
    public static final String FX            = "LS_FX";

    public static final String CLIENT        = "LS_CLIENT";

    public static final String NOKILL        = "LS_NOKILL";

    public static final String FX_NONE   = "";
    public static final String FX_USE    = "use";
    public static final String FX_GAIN   = "gain";
    public static final String FX_LOSE   = "lose";
    public static final String FX_MAX    = "max";
    public static final String FX_TEAM   = "team";
    public static final String FX_REVIVE = "revive";

    /**
     * STATE data: {@code LS_STATE|uuid|enabled|hearts|min|max|bar|style|fx|ts}.
     */
    public static String stateData(UUID u, boolean enabled, int hearts,
                                   int min, int max, int bar, String style, String fx, long ts) {
        // Fields are joined with "|" and nothing is escaped, so style and fx must not contain "|".
        // Otherwise every later field shifts. The UUID prints as 36 lowercase hex chars with
        // hyphens, and booleans print as true or false.
        return STATE + "|" + u + "|" + enabled + "|" + hearts + "|" + min + "|"
                + max + "|" + bar + "|" + style + "|" + fx + "|" + ts;
    }

    /**
     * GIVE data:
     * {@code LS_GIVE|uuid|kind|count|paper-signature|fabric-signature|ids|ts}, with the ids
     * comma-separated.
     */
    public static String giveData(UUID u, String kind, int count, ItemSpec paper,
                                  ItemSpec fabric, List<String> ids, long ts) {
        return GIVE + "|" + u + "|" + kind + "|" + count + "|" + paper.sig() + "|"
                + fabric.sig() + "|" + String.join(",", ids) + "|" + ts;
    }

    /** Is {@code s} a canonical 36-char lowercase-hex UUID? */
    public static boolean validHeartId(String s) {
        // Only the lowercase, hyphenated form is accepted, which is what UUID.toString produces.
        // Uppercase or unhyphenated ids are rejected.
        return s != null && s.length() == 36
                && s.matches("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}");
    }

    /** REVIVE_TRY data: {@code LS_REVIVE_TRY|uuid|target|ts}. */
    public static String reviveTryData(UUID u, String target, long ts) {
        // Target is inserted raw and must not contain "|".
        return REVIVE_TRY + "|" + u + "|" + target + "|" + ts;
    }

    /** NOKILL data: {@code LS_NOKILL|uuid|ts}. */
    public static String nokillData(UUID u, long ts) {
        return NOKILL + "|" + u + "|" + ts;
    }

    /**
     * CLIENT data: {@code LS_CLIENT|uuid|modded|screenFxOff|ts}.
     */
    public static String clientData(UUID u, boolean modded, boolean screenFxOff, long ts) {
        return CLIENT + "|" + u + "|" + modded + "|" + screenFxOff + "|" + ts;
    }

    /** FX data: {@code LS_FX|uuid|fx|ts}, where {@code fx} is one of the FX_* keys. */
    public static String fxData(UUID u, String fx, long ts) {
        return FX + "|" + u + "|" + fx + "|" + ts;
    }
}
