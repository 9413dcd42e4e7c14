// Stand-in for Brigadier's CommandDispatcher: it parses nothing and records every command it is
// asked to run, with its source, for the host to read.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;

public class CommandDispatcher<S> {
  /** One command as the server ran it. */
  public record Run<S>(String command, S source) {}

  public final List<Run<S>> ran = new ArrayList<>();

  public int execute(String command, S source) throws CommandSyntaxException {
    ran.add(new Run<>(command, source));
    return 1;
  }
}
