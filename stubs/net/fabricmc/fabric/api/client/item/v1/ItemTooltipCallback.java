// Stand-in for Fabric API's ItemTooltipCallback.
package net.fabricmc.fabric.api.client.item.v1;

import java.util.List;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_2561;

public interface ItemTooltipCallback {
  /**
   * Nothing here fires it; Fabric API fires it whenever a tooltip is built.
   */
  Event<ItemTooltipCallback> EVENT =
      new Event<>(ls -> (stack, context, type, lines) -> ls.forEach(l -> l.getTooltip(stack, context, type, lines)));

  void getTooltip(class_1799 stack, class_1792.class_9635 context, class_1836 type, List<class_2561> lines);
}
