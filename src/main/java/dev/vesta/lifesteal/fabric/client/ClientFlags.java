package dev.vesta.lifesteal.fabric.client;

/** Static read-outs of client options. */
public final class ClientFlags {
  private ClientFlags() {}

  /** Whether the fire overlay should be hidden. */
  public static boolean hideFire() {
    return CoreConfig.get(CoreConfig.Opt.HIDE_FIRE);
  }
}
