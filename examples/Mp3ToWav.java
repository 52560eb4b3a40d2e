import com.bravetor.audiomockdecoder.AudioDecoder;
import com.bravetor.audiomockmp3.Mp3AudioDecoder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * Decodes an MP3 file frame by frame and writes the PCM as a WAV file, as a sound player would.
 * <p>
 * Usage: {@code Mp3ToWav <in.mp3> <out.wav> <sampleRate> <channels>}
 */
public class Mp3ToWav {

	public static void main(String[] args) throws IOException {
		AudioDecoder decoder = new Mp3AudioDecoder();
		decoder.setInputStream(new ByteArrayInputStream(Files.readAllBytes(Path.of(args[0]))));
		decoder.setParameters(new int[] { Integer.parseInt(args[2]), Integer.parseInt(args[3]) });

		ByteArrayOutputStream pcm = new ByteArrayOutputStream();
		int frames = 0;
		try {
			while (true) {
				pcm.write(decoder.getNextFrame());
				frames++;
			}
		} catch (IOException e) {
			// getNextFrame throws past the last frame: the end of the stream.
		}

		AudioFormat format = decoder.getOutputFormat();
		byte[] data = pcm.toByteArray();
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(data), format, data.length / format.getFrameSize()),
				AudioFileFormat.Type.WAVE, new File(args[1]));
		System.out.println(frames + " frames");
	}

}
