package com.bravetor.audiomockmp3;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bravetor.audiomockdecoder.AudioDecoder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.nio.charset.StandardCharsets;

import javax.sound.sampled.AudioFormat;

import org.junit.jupiter.api.Test;

/**
 * Tests {@link Mp3AudioDecoder} as a sound player uses it. The resource tone.mp3 was made by lame
 * from 0.1 s of 44.1 kHz stereo: a 441 Hz tone at half scale on the left channel, silence on the
 * right.
 */
class Mp3AudioDecoderTest {

	private static final int FRAMES = 6;
	/** 1152 samples of two channels, two bytes each. */
	private static final int FRAME_BYTES = 1152 * 2 * Short.BYTES;

	@Test
	void decodesEachFrameIntoLittleEndianPcmUntilTheEnd() throws IOException {
		ShortBuffer samples = ByteBuffer.wrap(decode(tone())).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
		int crossings = 0;
		int leftPeak = 0;
		int rightPeak = 0;
		// Frames 3 and 4 lie inside the tone: 2304 samples, about 23 periods of 100 samples.
		for (int i = 3 * 1152; i < 5 * 1152; i++) {
			short left = samples.get(2 * i);
			if ((left < 0) != (samples.get(2 * i + 2) < 0)) {
				crossings++;
			}
			leftPeak = Math.max(leftPeak, Math.abs(left));
			rightPeak = Math.max(rightPeak, Math.abs(samples.get(2 * i + 1)));
		}
		assertEquals(46, crossings, 2);
		assertTrue(leftPeak > 14000 && leftPeak < 17000, "left peak " + leftPeak);
		assertTrue(rightPeak < 8, "right peak " + rightPeak);
	}

	@Test
	void decodesTheSameFramesFromAStreamThatGivesAFewBytesPerRead() throws IOException {
		InputStream trickle = new FilterInputStream(tone()) {
			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				return super.read(b, off, Math.min(len, 3));
			}
		};
		assertArrayEquals(decode(tone()), decode(trickle));
	}

	@Test
	void throwsOnDataWithNoMp3Frame() {
		AudioDecoder decoder = new Mp3AudioDecoder();
		decoder.setInputStream(new ByteArrayInputStream("no MP3 frame here".getBytes(StandardCharsets.US_ASCII)));
		assertThrows(IOException.class, decoder::getNextFrame);
	}

	@Test
	void setParametersGivesTheSoundPlayer16BitSignedLittleEndianPcm() {
		AudioDecoder decoder = new Mp3AudioDecoder();
		decoder.setParameters(new int[] { 22050, 1 });
		assertTrue(new AudioFormat(22050, 16, 1, true, false).matches(decoder.getOutputFormat()));
		assertEquals("MP3", decoder.getName());
	}

	private static InputStream tone() {
		return Mp3AudioDecoderTest.class.getResourceAsStream("/tone.mp3");
	}

	/** Decodes all the frames of the stream, checks each frame's size and that the next call throws. */
	private static byte[] decode(InputStream stream) throws IOException {
		AudioDecoder decoder = new Mp3AudioDecoder();
		decoder.setInputStream(stream);
		ByteArrayOutputStream pcm = new ByteArrayOutputStream();
		for (int i = 0; i < FRAMES; i++) {
			byte[] frame = decoder.getNextFrame();
			assertEquals(FRAME_BYTES, frame.length);
			pcm.write(frame);
		}
		assertThrows(IOException.class, decoder::getNextFrame);
		return pcm.toByteArray();
	}

}
