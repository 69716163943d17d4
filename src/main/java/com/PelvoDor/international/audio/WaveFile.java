package com.PelvoDor.international.audio;

import android.media.AudioFormat;
import android.media.AudioTrack;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * A RIFF/WAVE sound read from a stream: its format, the AudioTrack parameters derived from it and
 * its samples.
 */
public class WaveFile {

	public int format;
	public int channels;
	public int sampleRate;
	public int bitsPerSample;
	/**
	 * Bits per second.
	 */
	public int bitRate;
	public int soundDataSize;
	/**
	 * Milliseconds.
	 */
	public int duration;

	public int channelType;
	public int encodingType;
	public int bufferSize;
	/**
	 * The samples, padded with silence to a whole number of bufferSize chunks, the most the player
	 * writes at a time.
	 */
	public byte[] data;

	/**
	 * Reads the fmt chunk and the data chunk, skipping any other chunk before them. A stream that
	 * isn't RIFF/WAVE throws IOException.
	 */
	public void readData(DataInputStream dis) throws IOException
	{
		if (!readId(dis).equals("RIFF"))
			throw new IOException("not a RIFF file");
		readInt(dis);
		if (!readId(dis).equals("WAVE"))
			throw new IOException("not a WAVE file");

		String id = readId(dis);
		int size = readInt(dis);
		while (!id.equals("data"))
		{
			if (id.equals("fmt "))
			{
				format = readShort(dis);
				channels = readShort(dis);
				sampleRate = readInt(dis);
				readInt(dis);	// byte rate
				readShort(dis);	// block align
				bitsPerSample = readShort(dis);
				size -= 16;
			}
			// chunks are padded to an even size
			dis.skipBytes(size + (size & 1));
			id = readId(dis);
			size = readInt(dis);
		}
		if (channels == 0)
			throw new IOException("no fmt chunk before the data");

		bitRate = sampleRate * channels * bitsPerSample;
		soundDataSize = size;
		duration = (int)((soundDataSize * 8000L) / bitRate);

		channelType = (channels == 2) ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
		encodingType = (bitsPerSample == 8) ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT;
		bufferSize = AudioTrack.getMinBufferSize(sampleRate, channelType, encodingType);

		int chunks = (soundDataSize + bufferSize - 1) / bufferSize;
		data = new byte[chunks * bufferSize];
		dis.readFully(data, 0, soundDataSize);
		// 8-bit samples are unsigned, so their silence is the middle value
		if (bitsPerSample == 8)
			Arrays.fill(data, soundDataSize, data.length, (byte)0x80);
	}

	private static String readId(DataInputStream dis) throws IOException
	{
		byte[] id = new byte[4];
		dis.readFully(id);
		return new String(id, "US-ASCII");
	}

	// WAVE numbers are little-endian
	private static int readInt(DataInputStream dis) throws IOException
	{
		return Integer.reverseBytes(dis.readInt());
	}

	private static int readShort(DataInputStream dis) throws IOException
	{
		return Short.reverseBytes(dis.readShort()) & 0xFFFF;
	}
}
