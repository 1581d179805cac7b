/*
 * Decodes one PGS subtitle sample into a list of bitmap cues for ExoPlayer. decode() loads the
 * bytes into a reused buffer, inflates them when they start with byte 120, then reads segments one
 * after another, each with a one-byte type and a two-byte size. Palette, object and presentation
 * segments fill a shared PgsState. An end-of-display-set segment turns that state into a Cue and
 * resets it for the next set. The buffers, Inflater and state are reused across calls, and the
 * state is reset at the start of each decode().
 */
package subtitle.pgs;

import android.graphics.Bitmap;

import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.SimpleSubtitleDecoder;
import com.google.android.exoplayer2.text.Subtitle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.Inflater;

import com.google.android.exoplayer2.util.ParsableByteArray;
import com.google.android.exoplayer2.util.Util;

/**
 * A {@link SimpleSubtitleDecoder} for Presentation Graphic (PGS) subtitles.
 */
public final class PgsDecoder extends SimpleSubtitleDecoder {

    private static final int PALETTE_DEFINITION_SEGMENT = 20;
    private static final int OBJECT_DEFINITION_SEGMENT = 21;
    private static final int PRESENTATION_SEGMENT = 22;
    private static final int END_OF_DISPLAY_SET_SEGMENT = 128;

    /**
     * Holds the current sample, which may be swapped for its inflated bytes.
     */
    private final ParsableByteArray buffer;
    private final ParsableByteArray inflatedBuffer;
    private final PgsState pgsState;

    /**
     * Created lazily, the first time a sample needs inflating, then reused.
     */
    private Inflater inflater;

    /**
     * Creates a new PGS decoder instance.
     */
    public PgsDecoder() {
        super("PgsDecoder");
        buffer = new ParsableByteArray();
        inflatedBuffer = new ParsableByteArray();
        pgsState = new PgsState();
    }

    private void maybeInflate(ParsableByteArray data) {
        // Inflation is tried only when the first byte, peeked without moving the read position, is
        // 120; data starting with any other byte is parsed as it is.
        if (data.bytesLeft() > 0 && data.peekUnsignedByte() == 120) {
            if (inflater == null) {
                inflater = new Inflater();
            }
            if (Util.inflate(data, inflatedBuffer, inflater)) {
                // On success the buffer points at the inflated bytes; on failure it keeps the
                // original data.
                data.reset(inflatedBuffer.getData(), inflatedBuffer.limit());
            }
        }
    }

    private static Cue readSegment(ParsableByteArray buffer, PgsState pgsState) {
        int limit = buffer.limit();
        int segmentType = buffer.readUnsignedByte();
        int segmentSize = buffer.readUnsignedShort();

        // The two-byte size counts only the body, so the next segment starts size bytes after the
        // 3-byte header.
        int nextSegmentStartPosition = buffer.getPosition() + segmentSize;

        Cue cue = null;
        // A segment whose declared size runs past the end of the data is not parsed; jumping to
        // the limit ends the loop in decode().
        if (nextSegmentStartPosition > limit) {
            buffer.setPosition(limit);
        } else {
            switch(segmentType) {
                case PRESENTATION_SEGMENT:
                    pgsState.readPresentationSegment(buffer, segmentSize);
                    break;
                case PALETTE_DEFINITION_SEGMENT:
                    pgsState.readPaletteSegment(buffer, segmentSize);
                    break;
                case OBJECT_DEFINITION_SEGMENT:
                    pgsState.readObjectSegment(buffer, segmentSize);
                    break;
                case END_OF_DISPLAY_SET_SEGMENT:
                    cue = pgsState.buildCue();
                    pgsState.reset();
                    break;
                default:
                    // Do nothing.
                    break;
            }
            // Always jumps to the declared end, so a segment that is read only in part, or not at
            // all for unknown types, never shifts the next header.
            buffer.setPosition(nextSegmentStartPosition);
        }

        return cue;
    }

    @Override
    protected Subtitle decode(byte[] data, int size, boolean reset) {
        buffer.reset(data, size);
        maybeInflate(buffer);

        // Clears state left from the previous sample, so a display set cannot span two calls.
        pgsState.reset();
        List<Cue> cues = new ArrayList<>();

        // Three bytes is the smallest segment header; with fewer left, no full segment remains.
        while (buffer.bytesLeft() >= 3) {
            Cue cue = readSegment(buffer, pgsState);
            if (cue != null) {
                cues.add(cue);
            }
        }

        return new PgsSubtitle(Collections.unmodifiableList(cues));
    }

    /**
     * Gathers palette, bitmap and position data across the segments of one display set and turns
     * them into a Cue when the set ends.
     */
    private static final class PgsState {

        /**
         * Holds the run-length encoded bitmap, sized from the object header and filled across one
         * or more object segments.
         */
        private final ParsableByteArray buffer;
        /**
         * Maps each of 256 colour indexes to an ARGB value; unset entries are 0, which is fully
         * transparent.
         */
        private final int[] palette;

        private int videoWidth;
        private int videoHeight;

        private int windowX;
        private int windowY;

        private int objectWidth;
        private int objectHeight;

        private boolean paletteFilled;

        public PgsState() {
            buffer = new ParsableByteArray();
            palette = new int[256];
        }

        private void readObjectSegment(ParsableByteArray byteArray, int dataSize) {
            if (dataSize < 4) {
                return;
            }
            byteArray.skipBytes(3);
            // These first 4 bytes, 3 skipped plus a flags byte, are why dataSize must be at least
            // 4; the flag's top bit marks the first segment of an object.
            int first = byteArray.readUnsignedByte();

            boolean firstInSequence = (first & 0x80) != 0;
            int segmentDataSize = dataSize - 4;
            if (firstInSequence) {
                if (segmentDataSize < 7) {
                    return;
                }
                // This size minus 4 becomes the bitmap buffer length, so 1004 gives 1000 bytes; a
                // value under 4 would make the length negative, so such a segment is dropped.
                int headerSize = byteArray.readUnsignedInt24();
                if (headerSize < 4) {
                    return;
                }
                objectWidth = byteArray.readUnsignedShort();
                objectHeight = byteArray.readUnsignedShort();
                buffer.reset(headerSize - 4);
                // The 3-byte size and the two 2-byte dimensions just read are not bitmap data.
                segmentDataSize -= 7;
            }

            // Copies as much of the segment as fits into the remaining bitmap data.
            int bufferPos = buffer.getPosition();
            int bufferLimit = buffer.limit();
            // Continuation segments append at the saved position; bytes beyond the buffer's end
            // stay unread here and are skipped by readSegment.
            if (bufferPos < bufferLimit && segmentDataSize > 0) {
                int bytesToRead = Math.min(segmentDataSize, bufferLimit - bufferPos);
                byteArray.readBytes(buffer.getData(), bufferPos, bytesToRead);
                buffer.setPosition(bufferPos + bytesToRead);
            }
        }

        private void readPresentationSegment(ParsableByteArray byteArray, int dataSize) {
            // 19 is exactly what this method consumes: 2 + 2 for the video size, 11 skipped, then
            // 2 + 2 for the window position.
            if (dataSize < 19) {
                return;
            }
            videoWidth = byteArray.readUnsignedShort();
            videoHeight = byteArray.readUnsignedShort();

            // Skips to the window position.
            byteArray.skipBytes(11);

            windowX = byteArray.readUnsignedShort();
            windowY = byteArray.readUnsignedShort();
        }

        private void readPaletteSegment(ParsableByteArray byteArray, int dataSize) {
            // The payload is 2 header bytes plus 5 bytes per entry, so 17 bytes passes with 3
            // entries, while 16 fails.
            if (dataSize % 5 != 2) {
                return;
            }
            byteArray.skipBytes(2);

            // Clears every entry, so indexes this palette leaves out become transparent.
            Arrays.fill(palette, 0);

            // Integer division drops the 2 header bytes: 17 / 5 = 3.
            int entryCount = dataSize / 5; // 2 (header) + 5 (data) * entryCount
            for (int i = 0; i < entryCount; i++) {
                int index = byteArray.readUnsignedByte();
                int y = byteArray.readUnsignedByte();
                int cr = byteArray.readUnsignedByte();
                int cb = byteArray.readUnsignedByte();
                int a = byteArray.readUnsignedByte();

                double yLevel = y;
                // Chroma components centred around zero
                double cbDeviation = cb - 128;
                double crDeviation = cr - 128;

                // cr, cb and y now hold the red, green and blue components, which are clamped to 0..255
                cr = (int) (yLevel + (1.40200 * crDeviation));
                // With cb and cr both 128 the deviations are 0, so all three channels equal y; y =
                // 235 gives the grey 0xEBEBEB.
                cb = (int) (yLevel - (0.34414 * cbDeviation) - (0.71414 * crDeviation));
                y = (int) (yLevel + (1.77200 * cbDeviation));

                // Alpha moves to the top byte unchanged; the channels are clamped before shifting,
                // so a negative or over-255 result cannot spill into a neighbouring byte.
                a = a << 24;
                cr = Util.constrainValue(cr, 0, 255) << 16;
                cb = Util.constrainValue(cb, 0, 255) << 8;
                y = Util.constrainValue(y, 0, 255);

                int rgb = a | cr | cb | y;

                // A later entry with the same index overwrites an earlier one.
                palette[index] = rgb;
            }
            paletteFilled = true;
        }

        public Cue buildCue() {
            // A cue needs the video and object sizes, a palette, and a bitmap buffer filled
            // exactly to its end; a display set missing any of these yields no cue.
            if (videoWidth == 0 || videoHeight == 0
                    || objectWidth == 0 || objectHeight == 0
                    || buffer.limit() == 0 || buffer.getPosition() != buffer.limit()
                    || !paletteFilled) {
                return null;
            }

            // Rewinds to decode the bitmap just collected.
            buffer.setPosition(0);

            int[] bitmapData = new int[objectWidth * objectHeight];

            int bufferIndex = 0;
            int primaryColorId;
            int secondaryColor;
            while (bufferIndex < bitmapData.length) {
                // A nonzero byte is one pixel of that palette colour; a zero byte starts a run
                // code.
                primaryColorId = buffer.readUnsignedByte();
                if (primaryColorId != 0) {
                    bitmapData[bufferIndex++] = palette[primaryColorId];
                } else {
                    int data = buffer.readUnsignedByte();
                    // The pair 0, 0 writes no pixels and is skipped.
                    if (data == 0) {
                        continue;
                    }

                    int switchBits = data & 0x40;
                    int runLength;
                    if (switchBits != 0) {
                        // Bit 0x40 selects a 14-bit length made from the low 6 bits and the next
                        // byte, so data 0x41 then 0x00 gives 256; without that bit, the length is
                        // the low 6 bits alone.
                        runLength = ((data & 0x3F) << 8) | buffer.readUnsignedByte();
                    } else {
                        runLength = (data & 0x3F);
                    }
                    // Bit 0x80 means a palette index byte follows for the run colour; otherwise
                    // the run is transparent 0.
                    if ((data & 0x80) != 0) {
                        secondaryColor = palette[buffer.readUnsignedByte()];
                    } else {
                        secondaryColor = 0;
                    }

                    // Runs are cut at the end of the bitmap, so no length can write past the pixel
                    // array.
                    int endIndex = Math.min(bufferIndex + runLength, bitmapData.length);
                    Arrays.fill(bitmapData, bufferIndex, endIndex, secondaryColor);
                    bufferIndex = endIndex;
                }
            }


            Bitmap bitmap = Bitmap.createBitmap(bitmapData, objectWidth, objectHeight, Bitmap.Config.ARGB_8888);

            // Position, line, width and height are fractions of the video size, with the bitmap
            // anchored at its top-left corner; windowX 960 in a 1920-wide video gives position
            // 0.5.
            return new Cue.Builder()
                    .setBitmap(bitmap)
                    .setPosition((float) windowX / videoWidth)
                    .setPositionAnchor(Cue.ANCHOR_TYPE_START)
                    .setLine((float) windowY / videoHeight, Cue.LINE_TYPE_FRACTION)
                    .setLineAnchor(Cue.ANCHOR_TYPE_START)
                    .setSize((float) objectWidth / videoWidth)
                    .setBitmapHeight((float) objectHeight / videoHeight)
                    .build();
        }

        public void reset() {
            videoWidth = 0;
            videoHeight = 0;
            windowX = 0;
            windowY = 0;
            objectWidth = 0;
            objectHeight = 0;
            // Empties the bitmap buffer, so buildCue rejects a set that has no new object data.
            buffer.reset(0);
            paletteFilled = false;
        }
    }
}
