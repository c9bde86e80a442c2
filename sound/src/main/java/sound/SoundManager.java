package sound;

import org.lwjgl.LWJGLException;
import org.lwjgl.openal.AL;

/**
 * Owns the OpenAL context that the music streams play through.
 */
public class SoundManager
{
	private static SoundManager instance;

	/** the reference distance and max distance set on each source */
	private int referenceDistance = 1;
	private int maxDistance = Integer.MAX_VALUE;

	private boolean initialized = false;

	/**
	 * Created lazily on the first call.
	 */
	public static SoundManager getInstance()
	{
		if(instance == null)
		{
			instance = new SoundManager();
		}
		return instance;
	}

	private SoundManager() {}

	/**
	 * Creates the OpenAL context; later calls do nothing.
	 */
	public void init() throws LWJGLException
	{
		if(!initialized)
		{
			AL.create();
			initialized = true;
		}
	}

	/**
	 * @return true once init has run
	 */
	public boolean isInitialized()
	{
		return initialized;
	}

	/**
	 * @return the reference distance for sources
	 */
	public int getReferenceDistance()
	{
		return referenceDistance;
	}

	/**
	 * @return the max distance for sources
	 */
	public int getMaxDistance()
	{
		return maxDistance;
	}
}
