package sound;

import java.io.IOException;
import java.nio.IntBuffer;
import java.util.List;

import org.apache.log4j.Logger;
import org.lwjgl.BufferUtils;
import org.lwjgl.openal.AL10;
import org.lwjgl.openal.OpenALException;

public class StreamingPlayer {
   private static Logger logger = Logger.getLogger(StreamingPlayer.class);
   private final String name ;

   // Streams and playback controls
   private MusicStream stream;

   // Times used to schedule fades, in seconds
   private int fadeInSeconds, fadeOutSeconds ;

   // time stamp info, in milliseconds
   private long startTime, elapsed, pausedElapsed ;

   // factors used to determine correct volume
   private float volume = 1.0f, gain = 1.0f, currentFade, fadeBase = 1.0f ;

   // Other info
   private int sourceId = -1;
   private boolean loop ;

   private FadeState fadeState ;  // current fade state
   private PlayState playState ;  // current playback state

   public static enum FadeState {
      FADING_OUT,
      FADING_IN,
      NORMAL_PLAYBACK,
      FADING_OUT_PAUSE,
      FADING_OUT_STOP
   }

   public static enum PlayState {
      START_PLAYBACK,
      PAUSED,
      STOPPED,
      PLAYBACK
   }


    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public float getGain() {
        return gain;
    }

    public void setGain(float gain) {
        this.gain = gain;
    }

    public String getName() {
        return this.name;
    }

    public StreamingPlayer(final List<MusicStream.Pattern> patternList, final String musicidName) throws IOException {
        this.name = musicidName ;

       // Assert that the SoundManager has already been initialized.
       if (!SoundManager.getInstance().isInitialized()) {
           throw new RuntimeException("Must call SoundManager.getInstance().init() first") ;
       }

       // Generate one source for the stream; the AL error is read after generation
       IntBuffer sourceBuff = BufferUtils.createIntBuffer(1);
       // alGetError returns and clears any pending AL error, so an error left from earlier AL
       // calls is dropped here and only the generation's own error aborts construction below.
       AL10.alGetError();
       int error;
       try {
           AL10.alGenSources(sourceBuff);
           error = AL10.alGetError();
           if (error == AL10.AL_NO_ERROR) {
               sourceId = sourceBuff.get(0);
               AL10.alSourcei(sourceId, AL10.AL_REFERENCE_DISTANCE, SoundManager.getInstance().getReferenceDistance());
               AL10.alSourcei(sourceId, AL10.AL_MAX_DISTANCE, SoundManager.getInstance().getMaxDistance());
           }
       } catch (OpenALException e) {
           logger.error(e, e);
           throw new RuntimeException("Error initializing music source", e);
       }

       if (error != AL10.AL_NO_ERROR) {
           throw new RuntimeException("Error initializing music source - AL error " + error) ;
       }

       logger.info("Creating streaming player for music with id [" + musicidName + "]");
       this.stream = new MusicStream(sourceId, patternList);

       this.playState = PlayState.STOPPED;
   }


    public void silence() {
        // Set the stream's volume to 0 (doesn't use gain functions)
        stream.setGain(0.0f);
    }

    /**
     * Cleans up the source and stream info.
     */
    public void cleanup() {
        // Clean up stream
        if (stream != null) {
            logger.info("Cleaning up music with id [" + getName() + "]");

            // Terminate the stream before cleaning it up
            stream.setTerminated(true);
            try {
                stream.close() ;
            } catch (IOException e) {
                logger.error(e.getMessage(), e);
            }

            // Clean up source
            AL10.alDeleteSources(stream.getSourceId());

            // Clear the error code
            AL10.alGetError();
        }
        // Nulling the stream makes a second cleanup call a no-op and makes isStreaming return
        // false.
        this.stream = null;
    }

    /**
     * Sets whether the stream loops
     */
    public void setStreamLooping(boolean repeat) {
        stream.setLooping(repeat);
    }

    public boolean isStreaming() {
        if (stream != null) {
            // Ask stream if it is playing
            return stream.isPlaying();
        } else {
            return false ;
        }
    }

    /**
     * Pause the stream until play() is called again.
     * If fading, the elapsed fade time is kept.
     */
    public void pause() {
        playState = PlayState.PAUSED ;
        if (fadeState != FadeState.NORMAL_PLAYBACK) {
            // Elapsed fade time is kept only while fading, for play() to resume from.
            pausedElapsed = elapsed ;
        }
    }

    /**
     * Stop the stream.
     * If fading, the elapsed fade time is kept.
     */
    public void stop() {
        playState = PlayState.STOPPED ;
        if (fadeState != FadeState.NORMAL_PLAYBACK) {
            pausedElapsed = elapsed ;
        }
    }

    /**
     * True if playback is paused
     */
    public boolean isPaused() {
        return (playState == PlayState.PAUSED) ;
    }

    /**
     * Volume goes from 0.0f to 1.0f
     */
    public void setStreamVolume(float vol) {
        stream.setGain(vol);
    }

    /**
     * Volume goes from 0.0f to 1.0f
     */
    public float getStreamVolume() {
        return stream.getGain() ;
    }

    /**
     * Length in millis
     * @return not sensible for stream
     */
    public int getLength() {
        // Always throws.
        throw new RuntimeException("streams have an unspecified length") ;
    }

    /**
     * Changes state into fading in
     *
     * @param fadeInTime
     */
    public void fadeIn(int fadeInTime) {
        if (fadeState == FadeState.FADING_OUT || fadeState == FadeState.FADING_OUT_PAUSE || fadeState == FadeState.FADING_OUT_STOP) {
            // Interrupting a fade-out, the fade-in starts from the current level instead of
            // jumping.
            fadeBase = currentFade ;
        }
        this.fadeInSeconds = fadeInTime ;
        fadeState = FadeState.FADING_IN ;

        if (playState == PlayState.PLAYBACK) {
            // Restart the clock only while playing; otherwise play() sets it using pausedElapsed.
            startTime = System.nanoTime() / 1000000L;
        }
    }

    /**
     * Changes state into fading out, then stopped
     *
     * @param fadeOutTime
     */
    public void fadeOutAndStop(int fadeOutTime) {
        startFadeOut(fadeOutTime) ;
        fadeState = FadeState.FADING_OUT_STOP ;
    }

    public void fadeOutAndPause(int fadeOutTime) {
        startFadeOut(fadeOutTime) ;
        fadeState = FadeState.FADING_OUT_PAUSE ;
    }

    public void fadeOut(int fadeOutTime) {
        startFadeOut(fadeOutTime) ;
        fadeState = FadeState.FADING_OUT ;
    }

    private void startFadeOut(int fadeOutSeconds) {
        if (fadeState == FadeState.FADING_IN) {
            // Interrupting a fade-in, the fade-out starts from the current level.
            fadeBase = currentFade ;
        }
        this.fadeOutSeconds = fadeOutSeconds ;
        if (playState == PlayState.PLAYBACK) {
            startTime = System.nanoTime() / 1000000L;
        }
    }


    /**
     * Must be called to resume playback after a stop or pause - OK to call otherwise.
     *
     * @param repeat
     */
    public void play(boolean repeat) {
        this.loop = repeat ;
        // If we are fading, and resuming from a stop or pause, then we need to adjust start time
        if ((playState == PlayState.STOPPED || playState == PlayState.PAUSED || playState == PlayState.START_PLAYBACK)
                && (fadeState == FadeState.FADING_IN || fadeState == FadeState.FADING_OUT || fadeState == FadeState.FADING_OUT_PAUSE
                || fadeState == FadeState.FADING_OUT_STOP )) {

            // Shift the start back by the time already spent fading, so elapsed resumes where it
            // stopped. For example, paused 1500 ms into a fade, the next update reads elapsed as
            // about 1500. While already playing, the fade goes on undisturbed.
            startTime = (System.nanoTime() / 1000000L) - pausedElapsed ;
            pausedElapsed = 0;
        }
        if (playState == PlayState.STOPPED) {
            playState = PlayState.START_PLAYBACK ;
        } else if (playState == PlayState.PAUSED) {
            playState = PlayState.PLAYBACK ;
        }
    }

    /**
     * Call once per frame to ensure proper playback and fade instantaneous state
     * Has no effect if paused or stopped.
     *
     */
    public void update(float theMasterVolume) {
        // Starts the stream when playback has been requested from a stopped state
        if (playState == PlayState.START_PLAYBACK) {
            // Set the level before starting, so the stream starts at the current fade level.
            stream.setGain(volume, theMasterVolume * gain * currentFade);
            try {
                stream.start(loop) ;
            } catch (IOException e) {
                logger.error(e, e);
            }
            // Playback is now live, so the block below runs in this same call.
            playState = PlayState.PLAYBACK ;
        }
        if (playState == PlayState.PLAYBACK) {
            /* Computes proper volume (part 1 of 2) */
            if (fadeState == FadeState.FADING_IN) {
                elapsed = (System.nanoTime() / 1000000L) - startTime;
                // Fade times are in seconds and elapsed is in milliseconds. For a 4 s fade-in from
                // fadeBase 0.5 after 1000 ms, chunk is 0.25 and currentFade is 0.5 + 0.5 * 0.25 =
                // 0.625. With fadeBase 1.0 the fade starts from silence.
                if (elapsed <= fadeInSeconds * 1000.0f) {
                    float chunk = elapsed / (fadeInSeconds * 1000.0f);
                    if ( fadeBase < 1.0f) {
                        currentFade = fadeBase + (1.0f - fadeBase) * chunk;
                    } else {
                        currentFade = chunk;
                    }
                } else {
                    currentFade = 1.0f;
                    fadeBase = 1.0f ;
                    fadeState = FadeState.NORMAL_PLAYBACK;
                }
            }

            /* Computes proper volume (part 2 of 2) */
            if (fadeState == FadeState.FADING_OUT || fadeState == FadeState.FADING_OUT_PAUSE || fadeState == FadeState.FADING_OUT_STOP) {
                elapsed = (System.nanoTime() / 1000000L) - startTime;
                if (elapsed <= fadeOutSeconds * 1000.0f) {
                    // Linear ramp from fadeBase down to zero. For fadeBase 1.0 over 2 s, after 500
                    // ms currentFade is 0.75.
                    currentFade = fadeBase * (1.0f - elapsed / (fadeOutSeconds * 1000.0f));
                } else {
                    currentFade = 0.0f;
                    // Reset so a later fade-in that does not interrupt a fade-out starts from
                    // zero.
                    fadeBase = 1.0f ;
                    // Fade ends in paused state
                    if (fadeState == FadeState.FADING_OUT_PAUSE) {
                        // The new play state takes effect on the next update; this call still
                        // pushes the zero fade to the stream below.
                        playState = PlayState.PAUSED ;
                    }
                    // Fade ends in stopped state
                    if (fadeState == FadeState.FADING_OUT_STOP) {
                        playState = PlayState.STOPPED ;
                    }
                    fadeState = FadeState.NORMAL_PLAYBACK;
                }
            }

            if (stream != null) {
                // The stream receives volume and the combined level separately. Master 0.8, gain
                // 0.5 and fade 0.5 give 0.2.
                stream.setGain(volume, theMasterVolume * gain * currentFade);
                stream.update();
            }


        }
    }


    /**
     * @return True during fade - note this does not mean that it is playing, merely
     * that the volume envelope is in fade mode.
     */
    public boolean isFading() {
        // fadeState is null until a fade method or reset sets it, and this then returns true.
        return ((fadeState != FadeState.NORMAL_PLAYBACK)) ;
    }

    /**
     * @return True if stopped or paused, otherwise asks the stream
     */
    public boolean isReady() {
        // Stopped or paused counts as ready without asking the stream.
        if (playState == PlayState.STOPPED || playState == PlayState.PAUSED ) {
            return true ;
        }
        return stream.isDone() ;
    }

    public int getSourceId() {
        return sourceId;
    }

    public MusicStream getStream() {
        return stream;
    }

    public void reset() {
        // The next update starts the stream and fades in from fadeBase.
        this.fadeState = FadeState.FADING_IN ;
        this.playState = PlayState.START_PLAYBACK ;
        this.elapsed = 0 ;
        this.pausedElapsed = 0;
    }
}
