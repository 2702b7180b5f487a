// Stand-in for the toolkit package oracle.security.crypto.asn1, which can't be had here: reads the header of a
// constructed element (X.690 8.1) and then serves exactly its content bytes.
package oracle.security.crypto.asn1;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

class ASN1ConstructedInputStream extends InputStream
{
  private final InputStream in;
  // Content bytes not yet taken from in; -1 for an indefinite length, which ends at 00 00.
  private int remaining;
  // The next element's first (tag) byte once peeked, else -1.
  private int pending = -1;
  private boolean ended;

  ASN1ConstructedInputStream(InputStream in, int tag, String name) throws IOException
  {
    this.in = in;
    int b = ASN1Utils.readByte(in);
    if (b != tag)
      throw ASN1Utils.badTag(name, b);
    remaining = ASN1Utils.readLength(in, null);
  }

  public boolean hasMoreData() throws IOException
  {
    if (pending >= 0)
      return true;
    if (remaining >= 0)
      return remaining > 0;
    if (ended)
      return false;
    int b = ASN1Utils.readByte(in);
    if (b == 0) {
      if (ASN1Utils.readByte(in) != 0)
        throw new IOException("bad end-of-contents octets");
      ended = true;
      return false;
    }
    pending = b;
    return true;
  }

  /** The tag number (low five bits) of the next element. */
  public int getCurrentTag() throws IOException
  {
    peek();
    return pending & 0x1f;
  }

  /** Makes the next element's tag universal tag n, keeping its constructed bit. */
  public void setCurrentTag(int n) throws IOException
  {
    peek();
    pending = (pending & 0x20) | n;
  }

  /** Skips whatever is left of the content. */
  public void terminate() throws IOException
  {
    while (hasMoreData())
      ASN1Utils.readElement(this);
  }

  private void peek() throws IOException
  {
    if (!hasMoreData())
      throw new EOFException("no more elements");
    if (pending < 0) {
      pending = ASN1Utils.readByte(in);
      remaining--;
    }
  }

  public int read() throws IOException
  {
    if (pending >= 0) {
      int b = pending;
      pending = -1;
      return b;
    }
    if (remaining == 0 || ended)
      return -1;
    int b = ASN1Utils.readByte(in);
    if (remaining > 0)
      remaining--;
    return b;
  }

  public int read(byte[] b, int off, int len) throws IOException
  {
    if (len == 0)
      return 0;
    if (pending >= 0) {
      b[off] = (byte) read();
      return 1;
    }
    if (remaining == 0 || ended)
      return -1;
    int n = in.read(b, off, remaining > 0 ? Math.min(len, remaining) : len);
    if (n < 0)
      throw new EOFException("unexpected end of ASN.1 data");
    if (remaining > 0)
      remaining -= n;
    return n;
  }
}
