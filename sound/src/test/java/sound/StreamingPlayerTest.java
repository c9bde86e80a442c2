/*
 * Tests StreamingPlayer against a live OpenAL device by writing short sine-tone WAV files, driving
 * update every 10 ms and reading the gain the source actually carries. The test methods run in
 * name order and share the SoundManager singleton, so the first test sees OpenAL uninitialized,
 * the second initializes it, and the later ones depend on that.
 */
package sound;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;
import org.lwjgl.openal.AL10;

/** Runs on OpenAL Soft's null driver (set by the pom), which plays in real time. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StreamingPlayerTest
{
	/**
	 * One folder serves every test and is deleted after the class, so each tone needs a distinct
	 * file name.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/** A 440 Hz tone as a WAV file, 16-bit mono or 8-bit stereo. */
	static MusicStream.Pattern tone(String name, float seconds, float rate, boolean eightBitStereo) throws Exception
	{
		// Both formats have 2-byte frames, so the sample loop can index bytes as 2*i either way;
		// the 8-bit format is unsigned and the 16-bit one signed little-endian.
		AudioFormat format = eightBitStereo ? new AudioFormat(rate, 8, 2, false, false) : new AudioFormat(rate, 16, 1, true, false);
		int frames = (int) (seconds * rate);
		// For example, 0.8 s at 44100 Hz gives 35280 frames and 70560 bytes.
		byte[] data = new byte[frames * format.getFrameSize()];
		for(int i = 0; i < frames; i++)
		{
			double v = Math.sin(2 * Math.PI * 440 * i / rate);
			if(eightBitStereo)
				data[2 * i] = data[2 * i + 1] = (byte) (128 + 100 * v);
			else
			{
				short s = (short) (20000 * v);
				// Low byte first, matching the little-endian format.
				data[2 * i] = (byte) s;
				data[2 * i + 1] = (byte) (s >> 8);
			}
		}
		File f = tmp.newFile(name);
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(data), format, frames), AudioFileFormat.Type.WAVE, f);
		return new MusicStream.Pattern(f.getPath());
	}

	static float gain(StreamingPlayer p)
	{
		return AL10.alGetSourcef(p.getSourceId(), AL10.AL_GAIN);
	}

	/** Calls update each 10 ms for the given time, or until the player is ready. */
	static void run(StreamingPlayer p, long millis, boolean untilReady) throws Exception
	{
		long end = System.currentTimeMillis() + millis;
		// A do-while, so update runs at least once even when the time is already up.
		do
		{
			p.update(1f);
			Thread.sleep(10);
		}
		while(System.currentTimeMillis() < end && !(untilReady && p.isReady()));
	}

	@Test
	public void a_constructingBeforeInitThrows() throws Exception
	{
		try
		{
			// Runs first by name order, before any test has called init.
			new StreamingPlayer(List.of(tone("early.wav", 0.1f, 8000, false)), "early");
			fail();
		}
		catch(RuntimeException e)
		{
			assertTrue(e.getMessage().contains("init()"));
		}
	}

	@Test
	public void b_streamsBothPatternsFadingInUntilDone() throws Exception
	{
		SoundManager.getInstance().init();
		AL10.alSourcePlay(12345); // a caller's failed AL call leaves its error pending
		StreamingPlayer p = new StreamingPlayer(List.of(tone("one.wav", 0.8f, 44100, false), tone("two.wav", 0.8f, 22050, true)), "tune");
		p.fadeIn(1);
		p.play(false);
		long start = System.currentTimeMillis();
		float last = 0;
		boolean streamed = false;
		do
		{
			p.update(1f);
			streamed |= p.isStreaming();
			// While fading in, the gain may rise or hold but must never drop.
			assertTrue(gain(p) >= last);
			last = gain(p);
			Thread.sleep(10);
		}
		while(!p.isReady() && System.currentTimeMillis() - start < 5000);
		long played = System.currentTimeMillis() - start;
		assertTrue(streamed);
		assertEquals(1f, last, 0);
		// Two 0.8 s patterns play for about 1.6 s in real time; the bounds leave room for
		// buffering and polling slack.
		assertTrue("played " + played + " ms", played >= 1450 && played < 3000);
		assertFalse(p.isStreaming());
		// Passes only if no error is pending, including the one raised before the player was
		// built.
		assertEquals(AL10.AL_NO_ERROR, AL10.alGetError());
		p.cleanup();
		assertFalse(p.isStreaming());
	}

	@Test
	public void c_pauseStopLoopFadeOutAndVolumes() throws Exception
	{
		StreamingPlayer p = new StreamingPlayer(List.of(tone("loop.wav", 0.4f, 44100, false)), "loop");
		p.fadeIn(1);
		p.play(true);
		run(p, 300, false);
		p.pause();
		assertTrue(p.isPaused() && p.isReady());
		Thread.sleep(400);
		p.play(true);
		p.update(1f);
		// After about 300 ms of a 1 s fade the gain is near 0.3; the 400 ms pause must not move it
		// forward.
		assertTrue("fade resumed where it paused: " + gain(p), gain(p) > 0.2f && gain(p) < 0.5f);
		p.play(true);
		p.update(1f);
		assertTrue("play while playing keeps the fade: " + gain(p), gain(p) > 0.2f);

		// 1200 ms is longer than the 0.4 s tone and the 1 s fade, so the stream must loop and the
		// fade must be finished.
		run(p, 1200, false);
		assertTrue("loops past its length", p.isStreaming());
		assertFalse(p.isFading());
		p.setVolume(0.5f);
		p.setGain(0.5f);
		p.update(0.8f);
		// Expects the product of volume, gain and update factor: 0.5 × 0.5 × 0.8 = 0.2.
		assertEquals(0.2f, gain(p), 1e-6);
		assertEquals(0.2f, p.getStreamVolume(), 1e-6);
		p.setStreamVolume(0.7f);
		// Expects the new volume on the source without another update call.
		assertEquals(0.7f, gain(p), 1e-6);

		p.setStreamLooping(false);
		run(p, 2000, true);
		assertTrue(p.isReady());
		assertFalse(p.isStreaming());

		p.stop();
		assertTrue(p.isReady());
		p.play(true);
		p.update(1f);
		assertFalse(p.isReady());
		assertTrue(p.isStreaming());

		p.fadeOutAndStop(1);
		assertTrue(p.isFading());
		run(p, 3000, true);
		assertTrue(p.isReady() && !p.isPaused());
		assertFalse(p.isFading());
		assertEquals(0f, gain(p), 0);
		p.silence();
		assertEquals(0f, p.getStreamVolume(), 0);
		p.cleanup();
	}

	@Test
	public void d_failedSourceGenerationThrows() throws Exception
	{
		List<Integer> taken = new java.util.ArrayList<Integer>();
		// Takes sources until OpenAL reports an error, capped at 10000, so the player cannot get
		// one.
		while(AL10.alGetError() == AL10.AL_NO_ERROR && taken.size() < 10000)
			taken.add(AL10.alGenSources());
		try
		{
			new StreamingPlayer(List.of(tone("none.wav", 0.1f, 8000, false)), "none");
			fail();
		}
		catch(RuntimeException e)
		{
			assertTrue(e.getMessage(), e.getMessage().contains("AL error"));
		}
		finally
		{
			// Frees every source taken, whether or not the constructor threw.
			for(int source : taken)
				AL10.alDeleteSources(source);
		}
	}
}
