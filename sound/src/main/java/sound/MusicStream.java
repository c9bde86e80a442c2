package sound;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.List;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

import org.apache.log4j.Logger;
import org.lwjgl.BufferUtils;
import org.lwjgl.openal.AL10;

import com.fs.util.ResourceLoader;

/**
 * The music stream that StreamingPlayer drives: its patterns, decoded in turn, fill a few OpenAL
 * buffers that are queued on one source and refilled as they are played.
 */
public class MusicStream {
	private static Logger logger = Logger.getLogger(MusicStream.class);

	private static final int BUFFER_COUNT = 3;
	private static final int BUFFER_BYTES = 32768;

	/**
	 * One pattern: an audio resource (PCM WAV at least), opened by name as a file path or from
	 * the class path.
	 */
	public static class Pattern {
		private final String ref;

		public Pattern(String ref) {
			this.ref = ref;
		}

		/**
		 * Opens the resource decoded to the given format, or, when it is null, to 16-bit signed
		 * PCM in the machine's byte order at the resource's own rate and channels, as OpenAL
		 * takes it.
		 */
		AudioInputStream open(AudioFormat format) throws IOException {
			try {
				AudioInputStream in = AudioSystem.getAudioInputStream(
						new BufferedInputStream(ResourceLoader.getInstance().openStream(ref)));
				AudioFormat source = in.getFormat();
				if (format == null) {
					if (source.getChannels() > 2) {
						throw new IOException("Only mono and stereo can be played: " + ref);
					}
					format = new AudioFormat(source.getSampleRate(), 16, source.getChannels(), true,
							ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN);
				}
				return AudioSystem.getAudioInputStream(format, in);
			} catch (UnsupportedAudioFileException | IllegalArgumentException e) {
				throw new IOException("Can't decode " + ref, e);
			}
		}
	}

	private final int sourceId;
	private final List<Pattern> patterns;
	private final IntBuffer buffers = BufferUtils.createIntBuffer(BUFFER_COUNT);
	private final IntBuffer one = BufferUtils.createIntBuffer(1);
	private final byte[] chunk = new byte[BUFFER_BYTES];
	private final ByteBuffer data = BufferUtils.createByteBuffer(BUFFER_BYTES);

	/** the open pattern, or null once there is nothing left to read */
	private AudioInputStream decoder;
	/** the first pattern's format, which the others are converted to: one source plays one format */
	private AudioFormat format;
	private int pattern;
	private boolean loop;
	private boolean terminated;
	private float gain = 1f;

	public MusicStream(int sourceId, List<Pattern> patterns) {
		this.sourceId = sourceId;
		this.patterns = patterns;
		AL10.alGenBuffers(buffers);
	}

	/**
	 * Starts from the first pattern: fills the buffers, queues them and plays the source.
	 */
	public void start(boolean loop) throws IOException {
		this.loop = loop;
		terminated = false;
		AL10.alSourceStop(sourceId);
		AL10.alSourcei(sourceId, AL10.AL_BUFFER, 0);
		pattern = -1;
		format = null;
		nextPattern();
		for (int i = 0; i < BUFFER_COUNT && fill(buffers.get(i)); i++) {
			one.put(0, buffers.get(i));
			AL10.alSourceQueueBuffers(sourceId, one);
		}
		AL10.alSourcePlay(sourceId);
	}

	/**
	 * Called each frame: refills and requeues the buffers that have been played, and plays the
	 * source again if it ran dry while there is data left.
	 */
	public void update() {
		if (terminated) {
			return;
		}
		try {
			for (int processed = AL10.alGetSourcei(sourceId, AL10.AL_BUFFERS_PROCESSED); processed > 0; processed--) {
				AL10.alSourceUnqueueBuffers(sourceId, one);
				if (fill(one.get(0))) {
					AL10.alSourceQueueBuffers(sourceId, one);
				}
			}
		} catch (IOException e) {
			logger.error(e, e);
			decoder = null;
		}
		if (!isPlaying() && AL10.alGetSourcei(sourceId, AL10.AL_BUFFERS_QUEUED) > 0) {
			AL10.alSourcePlay(sourceId);
		}
	}

	/**
	 * Loads the next piece of sound into the buffer, going on to the next pattern when one ends
	 * and back to the first when looping.
	 *
	 * @return false when there is nothing left
	 */
	private boolean fill(int buffer) throws IOException {
		for (int tries = 0; decoder != null && tries <= patterns.size(); tries++) {
			int n = 0, read;
			while (n < chunk.length && (read = decoder.read(chunk, n, chunk.length - n)) >= 0) {
				n += read;
			}
			n -= n % format.getFrameSize();
			if (n > 0) {
				data.clear();
				data.put(chunk, 0, n).flip();
				AL10.alBufferData(buffer, format.getChannels() == 1 ? AL10.AL_FORMAT_MONO16 : AL10.AL_FORMAT_STEREO16,
						data, (int) format.getSampleRate());
				return true;
			}
			nextPattern();
		}
		return false;
	}

	private void nextPattern() throws IOException {
		closeDecoder();
		pattern++;
		if (pattern >= patterns.size()) {
			if (!loop || patterns.isEmpty()) {
				return;
			}
			pattern = 0;
		}
		decoder = patterns.get(pattern).open(format);
		format = decoder.getFormat();
	}

	public void setLooping(boolean loop) {
		this.loop = loop;
	}

	/**
	 * Sets the source's gain.
	 */
	public void setGain(float gain) {
		this.gain = gain;
		AL10.alSourcef(sourceId, AL10.AL_GAIN, gain);
	}

	public float getGain() {
		return gain;
	}

	/**
	 * Sets the source's gain to volume times level.
	 */
	public void setGain(float volume, float level) {
		setGain(volume * level);
	}

	/**
	 * @return true while the source is playing
	 */
	public boolean isPlaying() {
		return AL10.alGetSourcei(sourceId, AL10.AL_SOURCE_STATE) == AL10.AL_PLAYING;
	}

	/**
	 * @return true once everything has been played: nothing left to read or queued
	 */
	public boolean isDone() {
		return decoder == null && AL10.alGetSourcei(sourceId, AL10.AL_BUFFERS_QUEUED) == 0;
	}

	/**
	 * Terminates the stream: stops the source and refills no more.
	 */
	public void setTerminated(boolean terminate) {
		terminated = terminate;
		if (terminate) {
			AL10.alSourceStop(sourceId);
		}
	}

	/**
	 * Closes the decoder, unqueues the buffers and deletes them.
	 */
	public void close() throws IOException {
		AL10.alSourceStop(sourceId);
		AL10.alSourcei(sourceId, AL10.AL_BUFFER, 0);
		AL10.alDeleteBuffers(buffers);
		closeDecoder();
	}

	private void closeDecoder() throws IOException {
		if (decoder != null) {
			decoder.close();
			decoder = null;
		}
	}

	public int getSourceId() {
		return sourceId;
	}
}
