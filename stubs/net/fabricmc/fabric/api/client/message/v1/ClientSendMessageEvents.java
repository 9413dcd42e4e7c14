// Stand-in for Fabric API's ClientSendMessageEvents: a command is sent only if every listener
// allows it.
package net.fabricmc.fabric.api.client.message.v1;

import net.fabricmc.fabric.api.event.Event;

public final class ClientSendMessageEvents {
  private ClientSendMessageEvents() {}

  public static final Event<AllowCommand> ALLOW_COMMAND = new Event<>(ls -> command -> {
    for (AllowCommand l : ls) {
      if (!l.allowSendCommandMessage(command)) return false;
    }
    return true;
  });

  public interface AllowCommand {
    boolean allowSendCommandMessage(String command);
  }
}
