/*
 * Decodes a serialized nine-patch chunk. It reads a non-zero flag byte and three count bytes, then
 * padding, then the x divisions, y divisions and colors as ints in native byte order.
 */
package tw.drateria.adwall.util;

import android.graphics.Rect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** Parsed nine-patch chunk data. */
public class NinePatchChunk {

    public final Rect padding = new Rect();
    public int[] xDivs;
    public int[] yDivs;
    public int[] colors;

    public static NinePatchChunk parse(byte[] data) {
        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.nativeOrder());
        // A zero first byte yields null instead of a chunk.
        if (buffer.get() == 0) return null;

        NinePatchChunk chunk = new NinePatchChunk();
        chunk.xDivs = new int[buffer.get()];
        chunk.yDivs = new int[buffer.get()];
        chunk.colors = new int[buffer.get()];

        // Division counts must be even and non-zero, e.g. 4 passes while 0 or 3 throws.
        checkDivisionCount(chunk.xDivs.length);
        checkDivisionCount(chunk.yDivs.length);

        // These ints and the one after the padding are read only to move past them.
        buffer.getInt(); // skip
        buffer.getInt(); // skip

        chunk.padding.left = buffer.getInt();
        chunk.padding.right = buffer.getInt();
        chunk.padding.top = buffer.getInt();
        chunk.padding.bottom = buffer.getInt();
        buffer.getInt(); // skip

        // Reads are sequential, so this order must match the data; a short array throws
        // BufferUnderflowException.
        readInts(chunk.xDivs, buffer);
        readInts(chunk.yDivs, buffer);
        readInts(chunk.colors, buffer);

        return chunk;
    }

    private static void checkDivisionCount(int length) {
        if (length == 0 || (length & 0x01) != 0) {
            throw new RuntimeException("invalid nine-patch: " + length);
        }
    }

    private static void readInts(int[] dataArray, ByteBuffer buffer) {
        for (int i = 0, n = dataArray.length; i < n; i++)
            dataArray[i] = buffer.getInt();
    }
}
