// Stand-in for Fabric Loader: it reads every fabric.mod.json on the class path (id, version,
// entrypoints) and hands out entrypoints; which other mods are loaded and where the config
// directory lies are the host's choice.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.loader.api.metadata.ModMetadata;

public final class FabricLoader {
  private record Mod(String getId, String getFriendlyString, Map<String, List<String>> entrypoints)
      implements ModContainer, ModMetadata, Version {
    @Override
    public ModMetadata getMetadata() {
      return this;
    }

    @Override
    public Version getVersion() {
      return this;
    }
  }

  private static final FabricLoader INSTANCE = new FabricLoader();

  private final Map<String, Mod> mods = new LinkedHashMap<>();
  private Path configDir = Path.of("config");

  private FabricLoader() {
    try {
      // Only the fabric.mod.json files on the class path become mods here; the real loader also
      // lists built-in mods such as minecraft, java and fabricloader, which this stub has only
      // after addMod.
      for (URL url : Collections.list(FabricLoader.class.getClassLoader().getResources("fabric.mod.json"))) {
        try (Reader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
          JsonObject json = JsonParser.parseReader(r).getAsJsonObject();
          Map<String, List<String>> entrypoints = new LinkedHashMap<>();
          if (json.has("entrypoints")) {
            for (Map.Entry<String, JsonElement> e : json.getAsJsonObject("entrypoints").entrySet()) {
              List<String> classes = new ArrayList<>();
              // Each entrypoint must be a plain class-name string; the object form the real loader
              // accepts makes getAsString throw here.
              e.getValue().getAsJsonArray().forEach(c -> classes.add(c.getAsString()));
              entrypoints.put(e.getKey(), classes);
            }
          }
          String id = json.get("id").getAsString();
          mods.put(id, new Mod(id, json.get("version").getAsString(), entrypoints));
        }
      }
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  public static FabricLoader getInstance() {
    return INSTANCE;
  }

  /** Host: another mod is loaded beside the ones on the class path. */
  public void addMod(String id, String version) {
    mods.put(id, new Mod(id, version, Map.of()));
  }

  /** Host: where the game's config directory lies. */
  public void setConfigDir(Path dir) {
    configDir = dir;
  }

  public boolean isModLoaded(String id) {
    return mods.containsKey(id);
  }

  public Optional<ModContainer> getModContainer(String id) {
    return Optional.ofNullable(mods.get(id));
  }

  /** Created when it is missing, as the loader does. */
  public Path getConfigDir() {
    try {
      return Files.createDirectories(configDir);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  public <T> List<T> getEntrypoints(String key, Class<T> type) {
    List<T> out = new ArrayList<>();
    for (Mod m : mods.values()) {
      for (String cls : m.entrypoints().getOrDefault(key, List.of())) {
        try {
          // Each class is created through its no-argument constructor; the real loader also takes
          // a Class::member reference, which Class.forName rejects here.
          out.add(type.cast(Class.forName(cls).getDeclaredConstructor().newInstance()));
        } catch (ReflectiveOperationException e) {
          throw new IllegalStateException("entrypoint " + cls + " of " + m.getId() + " could not be created", e);
        }
      }
    }
    return out;
  }
}
