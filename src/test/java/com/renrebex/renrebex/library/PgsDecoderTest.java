/*
 * Feeds one hand-built PGS display set to PgsDecoder twice through its input and output buffer
 * queue and checks the resulting bitmap cue each time. decode() fills and queues an input buffer,
 * then polls for output for up to five seconds, because output may not be ready right after
 * queueing. The second pass shows that the state left by the first display set does not change the
 * result.
 */
package com.renrebex.renrebex.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;

import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.SubtitleInputBuffer;
import com.google.android.exoplayer2.text.SubtitleOutputBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import subtitle.pgs.PgsDecoder;

/** A PGS sample (presentation, palette, object and end segments) becomes one bitmap cue, sample after sample. */
@RunWith(RobolectricTestRunner.class)
public class PgsDecoderTest {

    /**
     * A new array on each call keeps the second decode from seeing anything the first one did to
     * its input.
     */
    private static byte[] sample() {
        return new byte[] {
                // presentation: video 100x50, 11 skipped bytes, window at 25,10
                0x16, 0, 19, 0, 100, 0, 50, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 25, 0, 10,
                // palette: 2 header bytes, entry 1 = Y 255, Cr 255, Cb 128, alpha 255
                0x14, 0, 7, 0, 0, 1, (byte) 255, (byte) 255, (byte) 128, (byte) 255,
                // object: id/version, first+last flags, length 4 + 9, 2x2, run-length rows [1,1] [1,clear]
                0x15, 0, 20, 0, 1, 0, (byte) 0xC0, 0, 0, 13, 0, 2, 0, 2,
                1, 1, 0, 0, 1, 0, 1, 0, 0,
                // end of display set
                (byte) 0x80, 0, 0};
    }

    private static List<Cue> decode(PgsDecoder decoder, byte[] data) throws Exception {
        SubtitleInputBuffer input = decoder.dequeueInputBuffer();
        // Grows the buffer's data so the whole sample fits before it is written.
        input.ensureSpaceForWrite(data.length);
        input.data.put(data);
        input.timeUs = 0;
        // flip() sets the limit to the bytes written and the position back to 0, so the decoder
        // reads the sample from its start.
        input.flip();
        decoder.queueInputBuffer(input);
        long end = System.currentTimeMillis() + 5000;
        SubtitleOutputBuffer output;
        // Polls every 10 ms until output appears or the deadline passes; a null after five seconds
        // fails the next assertion.
        while ((output = decoder.dequeueOutputBuffer()) == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertNotNull(output);
        // Cues are asked for at time 0, the same timestamp given to the input.
        List<Cue> cues = output.getCues(0);
        // Returns the output buffer to the decoder so the next pass can dequeue one again.
        output.release();
        return cues;
    }

    @Test
    public void sampleDecodesToBitmapCueAtWindowPosition() throws Exception {
        PgsDecoder decoder = new PgsDecoder();
        for (int i = 0; i < 2; i++) {
            List<Cue> cues = decode(decoder, sample());
            assertEquals(1, cues.size());
            Cue cue = cues.get(0);
            Bitmap bitmap = cue.bitmap;
            assertEquals(2, bitmap.getWidth());
            assertEquals(2, bitmap.getHeight());
            assertEquals(0xFFFFA4FF, bitmap.getPixel(0, 0));
            assertEquals(0xFFFFA4FF, bitmap.getPixel(0, 1));
            // Pixel (1,1) comes from the clear run in the second row, so it is fully transparent:
            // 0.
            assertEquals(0, bitmap.getPixel(1, 1));
            // Positions are fractions of the video size: window x 25 / width 100 = 0.25, and
            // window y 10 / height 50 = 0.2.
            assertEquals(0.25f, cue.position, 1e-6);
            assertEquals(0.2f, cue.line, 1e-6);
            assertEquals(Cue.LINE_TYPE_FRACTION, cue.lineType);
            // The 2x2 bitmap spans 2 / 100 = 0.02 of the width and 2 / 50 = 0.04 of the height.
            assertEquals(0.02f, cue.size, 1e-6);
            assertEquals(0.04f, cue.bitmapHeight, 1e-6);
        }
        decoder.release();
    }
}
