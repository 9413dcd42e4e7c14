// Stand-in for Minecraft's PacketByteBuf (intermediary class_2540): a growable big-endian buffer
// with a read position, as Netty's is.
package net.minecraft;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class class_2540 {
  private byte[] data;
  private int read, write;

  public class_2540() {
    data = new byte[64];
  }

  public class_2540(byte[] bytes) {
    data = bytes.clone();
    write = bytes.length;
  }

  /** Host: everything written so far. */
  public byte[] written() {
    return Arrays.copyOf(data, write);
  }

  public int readableBytes() {
    return write - read;
  }

  public class_2540 method_52983(byte[] bytes) {
    if (write + bytes.length > data.length) data = Arrays.copyOf(data, Math.max(2 * data.length, write + bytes.length));
    System.arraycopy(bytes, 0, data, write, bytes.length);
    write += bytes.length;
    return this;
  }

  public class_2540 method_52979(byte[] into) {
    if (into.length > readableBytes()) throw new IndexOutOfBoundsException("not enough bytes");
    System.arraycopy(data, read, into, 0, into.length);
    read += into.length;
    return this;
  }

  /**
   * A negative n moves the read position back in this stub, whereas Netty's skipBytes throws
   * IllegalArgumentException for it.
   */
  public class_2540 method_52994(int n) {
    if (n > readableBytes()) throw new IndexOutOfBoundsException("not enough bytes");
    read += n;
    return this;
  }

  public class_2540 method_52941(float value) {
    return method_52983(ByteBuffer.allocate(4).putFloat(value).array());
  }

  public float readFloat() {
    byte[] b = new byte[4];
    method_52979(b);
    return ByteBuffer.wrap(b).getFloat();
  }
}
