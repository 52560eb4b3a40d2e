package com.bravetor.audiomockdecoder;

import java.io.IOException;
import java.io.InputStream;

import javax.sound.sampled.AudioFormat;

import org.jspecify.annotations.Nullable;

/**
 * This interface describes an audio decoder.
 *
 */
public interface AudioDecoder {

	/**
	 *
	 * @return the name of the decoder
	 */
	String getName();

	/**
	 * Set the active {@link InputStream} used to decode.
	 *
	 * @param inputStream
	 *            the {@link InputStream} used to read data
	 */
	void setInputStream(InputStream inputStream);

	/**
	 * Initialize the parameters of the decoder.
	 *
	 * @param params
	 *            the decoder parameters
	 */
	void setParameters(int[] params);

	/**
	 * Get the active audio format used to configure the sound player.
	 *
	 * @return the {@link AudioFormat} used by the decoder
	 */
	@Nullable
	AudioFormat getOutputFormat();

	/**
	 * Set the {@link AudioFormat} that will be used to configure the sound player.
	 *
	 * @param newAudioFormat
	 *            the new {@link AudioFormat} that will be used by the sound player
	 */
	void setOutputFormat(AudioFormat newAudioFormat);

	/**
	 *
	 * @return the next part of the audio stream that can be read by the audio player
	 * @throws IOException
	 *             when an error occurred while reading the stream
	 */
	byte[] getNextFrame() throws IOException;

}
