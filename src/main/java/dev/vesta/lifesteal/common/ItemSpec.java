package dev.vesta.lifesteal.common;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A single custom item's look: item, model, texture, name, colour, lore lines and
 * eating time in seconds. Reading keeps at most 8 lore lines.
 */
public record ItemSpec(String item, String model, String texture, String name,
                       String color, List<String> lore, double eatSeconds) {

    public void write(DataOutput o) throws IOException {
        o.writeUTF(item); o.writeUTF(model); o.writeUTF(texture); o.writeUTF(name);
        o.writeUTF(color);
        o.writeInt(lore.size());
        for (String l : lore) o.writeUTF(l);
        o.writeDouble(eatSeconds);
    }

    public static ItemSpec read(DataInput in) throws IOException {
        String item = in.readUTF(), model = in.readUTF(), texture = in.readUTF(),
               name = in.readUTF(), color = in.readUTF();
        int n = Math.max(0, in.readInt());
        List<String> lore = new ArrayList<>();
        // every line is read so the fields after the lore stay aligned; the first 8 are kept
        for (int i = 0; i < n; i++) { String l = in.readUTF(); if (i < 8) lore.add(l); }
        return new ItemSpec(item, model, texture, name, color, lore, in.readDouble());
    }

    /** Signature string of all fields, used in the give data. */
    public String sig() {
        return item + "~" + model + "~" + texture + "~" + name + "~" + color + "~"
                + String.join("\u0001", lore) + "~" + eatSeconds;
    }
}
