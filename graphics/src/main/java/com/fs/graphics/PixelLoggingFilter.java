/*
 * Prints each pixel's coordinates and band samples to standard output, one line per pixel in row
 * order, copies each pixel into a fresh ARGB raster, and returns the input image unchanged.
 */
package com.fs.graphics;

import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.util.Arrays;

public class PixelLoggingFilter implements ImageFilter {

	/**
	 * @see com.fs.graphics.ImageFilter#filter(java.awt.image.BufferedImage)
	 */
	@Override
	public BufferedImage filter(BufferedImage image) {
		WritableRaster raster = image.getRaster();
		WritableRaster newRaster = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB).getRaster();
		
		// Reused for every pixel; on a three-band image only the first three entries are filled,
		// so the fourth stays 0 and prints as 0.
		int[] pixel = new int[4];
		
		for (int y=0;y<image.getHeight();y++) {
			for (int x=0;x<image.getWidth();x++) {
				raster.getPixel(x, y, pixel);
				
				System.out.println(String.format("%d,%d: [%d,%d,%d,%d]", x, y, pixel[0], pixel[1], pixel[2], pixel[3]));
				
				newRaster.setPixel(x, y, Arrays.copyOf(pixel, 4));
			}
		}
		
		return image;
	}

}
