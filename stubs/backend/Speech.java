// Stand-in for the speech synthesis service the backend used: a voice is a short generated tone (WAV), longer for a
// longer text, kept in the store and served under /voice/.
package backend;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class Speech {

    private static final int RATE = 8000;

    private Speech() {
    }

    /** Makes the voice of a text; returns its file name under /voice/. */
    public static String speak(String text) {
        int samples = RATE * Math.min(3000, 500 + 100 * text.length()) / 1000;
        ByteBuffer wav = ByteBuffer.allocate(44 + 2 * samples).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + 2 * samples).put("WAVE".getBytes());
        // fmt chunk: PCM, mono, 8 kHz, 16 bit
        wav.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(RATE).putInt(RATE * 2).putShort((short) 2).putShort((short) 16);
        wav.put("data".getBytes()).putInt(2 * samples);
        for (int i = 0; i < samples; i++) {
            wav.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / RATE)));
        }
        return Store.saveVoice(wav.array(), "speech.wav");
    }
}
