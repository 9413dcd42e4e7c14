// Stand-in for Minecraft's CommandManager (intermediary class_2170): runs commands through the
// recording dispatcher.
package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;

public class class_2170 {
  private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();

  public CommandDispatcher<class_2168> method_9235() {
    return dispatcher;
  }

  /** A leading slash is dropped; a failing command is swallowed, as the game reports it in chat. */
  public void method_44252(class_2168 source, String command) {
    try {
      dispatcher.execute(command.startsWith("/") ? command.substring(1) : command, source);
    } catch (Exception ignored) {
    }
  }
}
