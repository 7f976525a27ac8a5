// Stand-in for the ringtone app's content server (which cannot be had here): makes the audio files it
// serves, as runs of valid silent MPEG-1 Layer III frames, so a download writes a real MP3 file.
package contentserver;

/**
 * Each frame is MPEG-1 Layer III, 32 kbit/s, 48 kHz, mono, no CRC: a 4-byte header, 17 bytes of
 * all-zero side information (no main data, so every sample decodes to zero) and zero padding up to
 * the frame length 144 * 32000 / 48000 = 96 bytes. One frame holds 1152 samples, i.e. 24 ms.
 */
public final class SilentMp3 {

    /** Bytes in one frame. */
    public static final int FRAME_BYTES = 96;

    /** Milliseconds of audio in one frame (1152 samples at 48 kHz). */
    public static final int FRAME_MILLIS = 24;

    /** Sync word, MPEG-1, Layer III, no CRC; bitrate index 1 (32 kbit/s), 48 kHz; mono. */
    private static final byte[] HEADER = {(byte) 0xFF, (byte) 0xFB, (byte) 0x14, (byte) 0xC0};

    private SilentMp3() {
    }

    /** Silent audio lasting at least {@code millis} milliseconds (at least one frame). */
    public static byte[] ofMillis(long millis) {
        int frames = (int) Math.max(1, (millis + FRAME_MILLIS - 1) / FRAME_MILLIS);
        byte[] data = new byte[frames * FRAME_BYTES];
        for (int f = 0; f < frames; f++) {
            System.arraycopy(HEADER, 0, data, f * FRAME_BYTES, HEADER.length);
        }
        return data;
    }
}
