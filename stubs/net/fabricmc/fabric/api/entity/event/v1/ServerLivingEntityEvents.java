// Stand-in for Fabric API's ServerLivingEntityEvents.
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_1282;
import net.minecraft.class_1309;

public final class ServerLivingEntityEvents {
  private ServerLivingEntityEvents() {}

  /**
   * Fabric API also has ALLOW_DAMAGE and ALLOW_DEATH, absent here.
   */
  public static final Event<AfterDeath> AFTER_DEATH =
      new Event<>(ls -> (entity, source) -> ls.forEach(l -> l.afterDeath(entity, source)));

  public interface AfterDeath {
    void afterDeath(class_1309 entity, class_1282 source);
  }
}
