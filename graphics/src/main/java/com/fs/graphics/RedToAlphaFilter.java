/*
 * Turns an image into a white ARGB mask whose alpha comes from each source pixel's first band, so
 * red intensity becomes opacity.
 */
package com.fs.graphics;

import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;

public class RedToAlphaFilter implements ImageFilter
{

	@Override
	public BufferedImage filter(BufferedImage img)
	{
		WritableRaster raster = img.getRaster();
		BufferedImage col = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_ARGB);
		WritableRaster destRaster = col.getRaster();
		
		int[] pixel = new int[4];
		int[] newPixel = new int[4];
		
		for(int x=0; x<img.getWidth(); x++)
		{
			for(int y=0; y<img.getHeight(); y++)
			{
				raster.getPixel(x, y, pixel);
				
				newPixel[0] = 255;
				newPixel[1] = 255;
				newPixel[2] = 255;
				// A source red of 128 gives white at alpha 128, while the source's green, blue and
				// alpha are ignored.
				newPixel[3] = pixel[0];
				
				destRaster.setPixel(x, y, newPixel);
			}
		}
		
		return col;
	}

}
