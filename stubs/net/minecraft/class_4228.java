// Stand-in for Minecraft's OggAudioStream (class_4228): reads the Ogg pages of a Vorbis stream for its rate and length.
package net.minecraft;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public final class class_4228 implements class_4234 {
    private final int sampleRate;
    private final long lastGranule;

    /**
     * Scans the whole stream at once and keeps no audio, unlike the game's stream, which decodes
     * Vorbis samples.
     */
    public class_4228(InputStream stream) throws IOException {
        int rate = 0;
        long granule = -1;
        try (DataInputStream in = new DataInputStream(stream)) {
            byte[] header = new byte[27];
            while (readPageHeader(in, header)) {
                ByteBuffer page = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
                if (!"OggS".equals(new String(header, 0, 4, StandardCharsets.US_ASCII))) {
                    throw new IOException("Not an Ogg stream");
                }
                byte[] segments = in.readNBytes(header[26] & 0xFF);
                int bodySize = 0;
                for (byte segment : segments) {
                    bodySize += segment & 0xFF;
                }
                byte[] body = in.readNBytes(bodySize);
                if (rate == 0) {
                    if (body.length < 16 || body[0] != 1 || !"vorbis".equals(new String(body, 1, 6, StandardCharsets.US_ASCII))) {
                        throw new IOException("Not an Ogg Vorbis stream");
                    }
                    rate = ByteBuffer.wrap(body, 12, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
                }
                long pageGranule = page.getLong(6);
                if (pageGranule >= 0) {
                    granule = pageGranule;
                }
            }
        }
        if (rate <= 0) {
            throw new IOException("Not an Ogg Vorbis stream");
        }
        this.sampleRate = rate;
        this.lastGranule = Math.max(0, granule);
    }

    private static boolean readPageHeader(DataInputStream in, byte[] header) throws IOException {
        try {
            in.readFully(header);
            return true;
        } catch (EOFException e) {
            return false;
        }
    }

    /** Host: the stream's length in seconds, from the last page's granule position. */
    public double getLengthSeconds() {
        return (double) lastGranule / sampleRate;
    }
}
