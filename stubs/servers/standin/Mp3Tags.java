// Phone stand-in (test support): reads the ID3v2 tags and the length of an MP3 file, and writes short tagged MP3 files of silence.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Reads ID3v2.3 and 2.4 text and picture frames by walking frame headers up to the tag size. When
 * the tag has no TLEN frame, the length is the sum of the MPEG Layer III frames after the tag.
 * write builds a 32 kbit/s, 44.1 kHz file from one four-byte header and zero bytes. The header
 * gives a 104-byte frame: 1152/8*32000/44100 truncates to 104, so reading the file back with
 * frameMillis counts about 26.12 ms per frame.
 */
public class Mp3Tags {

    private static final int[] BITRATES_V1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int[] BITRATES_V2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
    private static final int[] RATES = {44100, 48000, 32000};

    /** Tag values, null where the file has none; duration in milliseconds. */
    public String title;
    public String artist;
    public String album;
    public String track;
    public byte[] picture;
    public long duration;

    /** The tags and length of an MP3 file (ID3v2.3 or 2.4 text frames TIT2, TPE1, TALB, TRCK, TLEN and APIC). */
    public static Mp3Tags read(File file) throws IOException {
        byte[] data = Files.readAllBytes(file.toPath());
        Mp3Tags tags = new Mp3Tags();
        int audio = 0;
        if (data.length > 10 && data[0] == 'I' && data[1] == 'D' && data[2] == '3') {
            int version = data[3];
            audio = 10 + syncsafe(data, 6);
            int pos = 10;
            while (pos + 10 <= Math.min(audio, data.length)) {
                String id = new String(data, pos, 4, StandardCharsets.ISO_8859_1);
                int size = version == 4 ? syncsafe(data, pos + 4) : int32(data, pos + 4);
                if (id.charAt(0) == 0 || size <= 0 || pos + 10 + size > data.length) {
                    break;
                }
                tags.frame(id, data, pos + 10, size);
                pos += 10 + size;
            }
        }
        if (tags.duration == 0) {
            tags.duration = frameMillis(data, audio);
        }
        return tags;
    }

    private void frame(String id, byte[] data, int start, int size) {
        if (id.equals("APIC")) {
            int pos = start + 1;
            while (data[pos] != 0) pos++; // MIME type
            pos += 2; // its end and the picture type
            pos = skipText(data, pos, data[start]);
            picture = java.util.Arrays.copyOfRange(data, pos, start + size);
            return;
        }
        if (id.charAt(0) != 'T') {
            return;
        }
        String text = text(data, start, size).trim();
        if (id.equals("TIT2")) title = text;
        else if (id.equals("TPE1")) artist = text;
        else if (id.equals("TALB")) album = text;
        else if (id.equals("TRCK")) track = text;
        else if (id.equals("TLEN") && text.matches("\\d+")) duration = Long.parseLong(text);
    }

    private static String text(byte[] data, int start, int size) {
        Charset[] charsets = {StandardCharsets.ISO_8859_1, StandardCharsets.UTF_16, StandardCharsets.UTF_16BE, StandardCharsets.UTF_8};
        String text = new String(data, start + 1, size - 1, charsets[data[start] & 3]);
        int end = text.indexOf('\0');
        return end < 0 ? text : text.substring(0, end);
    }

    /** The position after a text ended as its encoding ends it (one zero byte, or two for UTF-16). */
    private static int skipText(byte[] data, int pos, int encoding) {
        if (encoding == 1 || encoding == 2) {
            while (data[pos] != 0 || data[pos + 1] != 0) pos += 2;
            return pos + 2;
        }
        while (data[pos] != 0) pos++;
        return pos + 1;
    }

    /** The playing time of the MPEG Layer III frames from this position on. */
    private static long frameMillis(byte[] data, int pos) {
        double millis = 0;
        while (pos + 4 <= data.length) {
            int b1 = data[pos + 1] & 0xff, b2 = data[pos + 2] & 0xff;
            if ((data[pos] & 0xff) != 0xff || (b1 & 0xe0) != 0xe0 || (b1 & 0x06) != 0x02) {
                pos++;
                continue;
            }
            boolean v1 = (b1 & 0x18) == 0x18;
            int bitrateIndex = b2 >> 4, rateIndex = (b2 >> 2) & 3;
            if (bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
                pos++;
                continue;
            }
            int rate = RATES[rateIndex] / (v1 ? 1 : (b1 & 0x18) == 0x10 ? 2 : 4);
            int bitrate = (v1 ? BITRATES_V1 : BITRATES_V2)[bitrateIndex] * 1000;
            int samples = v1 ? 1152 : 576;
            pos += samples / 8 * bitrate / rate + ((b2 >> 1) & 1);
            millis += samples * 1000.0 / rate;
        }
        return Math.round(millis);
    }

    /**
     * Writes an MP3 file of silence lasting about this many seconds (32 kbit/s, 44.1 kHz), with an
     * ID3v2.3 tag holding the title, artist, album, track number and, when not null, a PNG picture.
     */
    public static void write(File file, String title, String artist, String album, int track, int seconds, byte[] png) throws IOException {
        ByteArrayOutputStream frames = new ByteArrayOutputStream();
        textFrame(frames, "TIT2", title);
        textFrame(frames, "TPE1", artist);
        textFrame(frames, "TALB", album);
        textFrame(frames, "TRCK", String.valueOf(track));
        if (png != null) {
            byte[] head = "\0image/png\0\3\0".getBytes(StandardCharsets.ISO_8859_1);
            frameHeader(frames, "APIC", head.length + png.length);
            frames.write(head);
            frames.write(png);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int size = frames.size();
        out.write(new byte[]{'I', 'D', '3', 3, 0, 0, (byte) (size >> 21 & 0x7f), (byte) (size >> 14 & 0x7f), (byte) (size >> 7 & 0x7f), (byte) (size & 0x7f)});
        frames.writeTo(out);
        byte[] frame = new byte[104]; // 144 * 32000 / 44100, a frame of 1152 samples
        frame[0] = (byte) 0xff;
        frame[1] = (byte) 0xfb;
        frame[2] = (byte) 0x10;
        frame[3] = (byte) 0xc4;
        for (long i = 0, count = (seconds * 44100L + 1151) / 1152; i < count; i++) {
            out.write(frame);
        }
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), out.toByteArray());
    }

    private static void textFrame(ByteArrayOutputStream out, String id, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
        frameHeader(out, id, bytes.length + 1);
        out.write(0);
        out.write(bytes);
    }

    private static void frameHeader(ByteArrayOutputStream out, String id, int size) throws IOException {
        out.write(id.getBytes(StandardCharsets.ISO_8859_1));
        out.write(new byte[]{(byte) (size >> 24), (byte) (size >> 16), (byte) (size >> 8), (byte) size, 0, 0});
    }

    private static int syncsafe(byte[] data, int pos) {
        return (data[pos] & 0x7f) << 21 | (data[pos + 1] & 0x7f) << 14 | (data[pos + 2] & 0x7f) << 7 | (data[pos + 3] & 0x7f);
    }

    private static int int32(byte[] data, int pos) {
        return (data[pos] & 0xff) << 24 | (data[pos + 1] & 0xff) << 16 | (data[pos + 2] & 0xff) << 8 | (data[pos + 3] & 0xff);
    }
}
