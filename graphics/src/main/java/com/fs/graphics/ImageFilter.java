package com.fs.graphics;

import java.awt.image.BufferedImage;

/**
 * Changes an image before TextureLoader uploads it.
 */
public interface ImageFilter
{
	BufferedImage filter(BufferedImage image);
}
