package com.fs.graphics;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Textures stored by reference, and the deferred mode in which TextureLoader makes placeholders
 * instead of calling GL. Static loads go through one shared TextureLoader.
 */
public class TextureSource
{
	private static Map<String, Texture> textures = new HashMap<String, Texture>();
	private static boolean deferred = false;
	private static TextureLoader loader;

	public static void store(String ref, Texture texture)
	{
		textures.put(ref, texture);
	}

	/**
	 * @return the texture stored under ref, or null
	 */
	public static Texture getTexture(String ref)
	{
		return textures.get(ref);
	}

	public static void loadTexture(String ref, String file) throws IOException
	{
		if(loader == null)
		{
			loader = new TextureLoader();
		}
		loader.loadTexture(ref, file);
	}

	public static boolean isDeferred()
	{
		return deferred;
	}

	public static void setDeferred(boolean deferred)
	{
		TextureSource.deferred = deferred;
	}
}
