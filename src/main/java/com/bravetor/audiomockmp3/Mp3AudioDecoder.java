/*
 * Decodes MP3 data one frame at a time into 16-bit little-endian PCM bytes, using the JLayer
 * Bitstream and Decoder. Callers set the input stream and the output format (through setParameters
 * or setOutputFormat) before use. The first getNextFrame call wraps the stream in a Bitstream, and
 * each call then reads one header, decodes that frame and closes it. Decoding errors and running
 * out of frames both surface as IOException.
 */
package com.bravetor.audiomockmp3;

import com.bravetor.audiomockdecoder.AudioDecoder;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.sound.sampled.AudioFormat;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.BitstreamException;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.DecoderException;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

import org.jspecify.annotations.Nullable;

/**
 * MP3 implementation of the audio mock
 *
 */
public class Mp3AudioDecoder implements AudioDecoder {

	private static final String ENCODING = "MP3";

	private @Nullable InputStream inputStream;
	private @Nullable AudioFormat outputFormat;

	private final Decoder decoder = new Decoder();
	/**
	 * Created by the first getNextFrame call and kept afterwards, so a stream passed to
	 * setInputStream after that call is never read.
	 */
	private @Nullable Bitstream bitstream;

	@Override
	public AudioFormat getOutputFormat() {
		assert this.outputFormat != null;
		return this.outputFormat;
	}

	@Override
	public String getName() {
		return ENCODING;
	}

	@Override
	public void setParameters(int[] params) {
		// params needs at least two entries: index 0 is the sample rate and index 1 is the channel
		// count.
		int sampleRate = params[0];
		int channels = params[1];

		this.outputFormat = new AudioFormat(sampleRate, // sampleRate
				16, // sampleSizeInBits: 16 bits integer
				channels, // channels
				true, // signed: signed
				false // bigEndian: little endian
		);
	}

	@Override
	public void setInputStream(InputStream inputStream) {
		this.inputStream = inputStream;
	}

	@Override
	public void setOutputFormat(AudioFormat newAudioFormat) {
		this.outputFormat = newAudioFormat;
	}

	@Override
	public byte[] getNextFrame() throws IOException {
		if (this.bitstream == null) {
			/*
			 * Wrap the input stream so that each read returns all the requested data
			 * unless the end of stream is reached.
			 */
			assert this.inputStream != null;
			this.bitstream = new Bitstream(wrapInputStream(this.inputStream));
		}

		Header header;
		try {
			header = this.bitstream.readFrame();
		} catch (BitstreamException e) {
			throw new IOException(e);
		}
		// readFrame gives null when no further frame is found, so the end of the stream is
		// reported through this exception.
		if (header == null) {
			throw new IOException("null header");
		}

		SampleBuffer sampleBuffer;
		try {
			sampleBuffer = (SampleBuffer) this.decoder.decodeFrame(header, this.bitstream);
		} catch (DecoderException e) {
			throw new IOException(e);
		}

		/*
		 * The sampleBuffer contains shorts (2 bytes per sample), while the audio player
		 * expects bytes, so we have to copy each short into two bytes: one for the lower
		 * bits, one for the higher bits.
		 */
		int shortLength = sampleBuffer.getBufferLength();
		short[] shortBuffer = sampleBuffer.getBuffer();
		int byteLength = shortLength * Short.BYTES;
		byte[] byteBuffer = new byte[byteLength];
		for (int i = 0; i < shortLength; i++) {
			short sample = shortBuffer[i];
			// Low byte first, then high byte: sample 0x1234 is stored as 0x34, 0x12. A 2304-short
			// frame becomes 4608 bytes.
			byteBuffer[Short.BYTES * i] = (byte) sample;
			byteBuffer[Short.BYTES * i + 1] = (byte) (sample >> 8);
		}

		// Releases the decoded frame so that the next readFrame starts at the following header.
		this.bitstream.closeFrame();
		return byteBuffer;
	}

	private static InputStream wrapInputStream(InputStream inputStream) {
		return new FilterInputStream(inputStream) {
			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				int totalRead = 0;
				while (totalRead < len) {
					// With len 100, reads of 60 then 40 return 100 in one call. Reads of 60 then
					// -1 return 60.
					int bytesRead = super.read(b, off + totalRead, len - totalRead);
					if (bytesRead == -1) {
						/*
						 * If the first read returns -1, the end of stream has been reached and -1
						 * is returned. Otherwise, all the data read so far is returned.
						 */
						return totalRead == 0 ? -1 : totalRead;
					}
					totalRead += bytesRead;
				}
				return totalRead;
			}
		};
	}

}
