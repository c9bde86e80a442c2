package com.fs.graphics;

import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

/**
 * Images kept in memory by resource name; TextureLoader looks here before opening a resource.
 */
public class ImageCache
{
	private static Map<String, BufferedImage> images = new HashMap<String, BufferedImage>();

	public static BufferedImage getCachedImage(String ref)
	{
		return images.get(ref);
	}

	public static void cacheImage(String ref, BufferedImage image)
	{
		images.put(ref, image);
	}
}
