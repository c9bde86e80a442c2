/*
 * Renders a texture into an offscreen FrameBuffer, reads the pixels back as floats, optionally
 * passes each one through a ColorTransform, and writes the result as a PNG file. The render and
 * the read both have to happen between the framebuffer's begin and end calls, so the pixels come
 * from the offscreen target. Helpers build an opaque white image and set a single pixel from a
 * Color.
 */
package com.fs.graphics;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.io.File;
import java.io.IOException;
import java.nio.FloatBuffer;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;

public class ImageExporter 
{
	private static Logger logger = Logger.getLogger(ImageExporter.class);
	
	public static void exportToPng(Texture texture, String filename)
	{
		exportToPng(texture, filename, null);
	}
	
	public static void exportToPng(Texture texture, String filename, ColorTransform colorTransform)
	{
		Sprite sprite = new Sprite(texture);
		// Blending with ONE and ZERO writes the source colour unchanged, so the texture's alpha is
		// copied instead of being mixed with the cleared black background.
		sprite.setBlendFunc(GL11.GL_ONE, GL11.GL_ZERO);
		
		FrameBuffer fb = new FrameBuffer();
		fb.begin(0, 0, (int) sprite.getWidth(), (int) sprite.getHeight(), false);
		sprite.render(0f, 0f);

		// Each pixel takes 16 bytes, four float channels of four bytes each, so a 64x32 sprite
		// needs 32768 bytes.
		FloatBuffer pixels = BufferUtils.createByteBuffer(16*(int) sprite.getWidth()*(int) sprite.getHeight()).asFloatBuffer();
		GL11.glReadPixels(0, 0, (int) sprite.getWidth(), (int) sprite.getHeight(), GL11.GL_RGBA, GL11.GL_FLOAT, pixels);
		pixels.rewind();
		
		fb.end();
		
		BufferedImage img = createBlankImage((int) sprite.getWidth(), (int) sprite.getHeight());
		
		WritableRaster destRaster = img.getRaster();

		// Rows in the outer loop and columns in the inner loop match the row-major order in which
		// glReadPixels packs four floats per pixel.
		for(int y=0; y < img.getHeight(); y++)
		{
			for(int x=0; x < img.getWidth(); x++)
			{
				float r = pixels.get();
				float g = pixels.get();
				float b = pixels.get();
				float a = pixels.get();
				
				// The float constructor maps each channel from the 0..1 range to 0..255.
				Color col = new Color(r, g, b, a);
				
				if(colorTransform != null)
				{
					col = colorTransform.transform(col);
				}
				
				// glReadPixels gives the bottom row first, and a PNG starts at the top.
				setPixel(destRaster, x, img.getHeight() - 1 - y, col);
			}
		}
		
		File outputFile = new File(filename);
		
		try {
			ImageIO.write(img, "png", outputFile);
		} catch (IOException e) {
			// A write failure is only logged, and the caller is not told.
			logger.error(e, e);
		}
	}
	
	/**
	 * Samples go in R, G, B, A band order, which is the band order of the TYPE_4BYTE_ABGR raster
	 * that createBlankImage builds.
	 */
	public static void setPixel(WritableRaster img, int x, int y, Color color)
	{
		int[] pixel = new int[4];
		pixel[0] = color.getRed();
		pixel[1] = color.getGreen();
		pixel[2] = color.getBlue();
		pixel[3] = color.getAlpha();
		img.setPixel(x, y, pixel);
	}
	
	public static BufferedImage createBlankImage(int width, int height)
	{
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_4BYTE_ABGR);
		
		WritableRaster rast = img.getRaster();
		
		for(int x=0; x<img.getWidth(); x++)
		{
			for(int y=0; y<img.getHeight(); y++)
			{
				// Every pixel starts as opaque white, and exportToPng later overwrites each of
				// them.
				setPixel(rast, x, y, new Color(255, 255, 255, 255));
			}
		}
		
		return img;
	}
}
