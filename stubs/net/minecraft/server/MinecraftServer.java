// Stand-in for Minecraft's dedicated server: players, worlds and commands; tasks run at once.
package net.minecraft.server;

import java.util.List;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_3218;
import net.minecraft.class_3324;

public class MinecraftServer {
  private final class_3324 players = new class_3324();
  private final class_2170 commands = new class_2170();
  public final List<class_3218> worlds =
      List.of(new class_3218("minecraft:overworld"), new class_3218("minecraft:the_nether"));

  public class_3324 method_3760() {
    return players;
  }

  public class_2170 method_3734() {
    return commands;
  }

  /** The server's own source: no player, the overworld, not silent. */
  public class_2168 method_3739() {
    return new class_2168(null, worlds.get(0), false);
  }

  public Iterable<class_3218> method_3738() {
    return worlds;
  }

  public void execute(Runnable task) {
    task.run();
  }
}
