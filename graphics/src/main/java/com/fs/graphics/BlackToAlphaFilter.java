/*
 * Makes a new ARGB copy of the image in which pixels whose first three bands are all zero become
 * fully transparent black, and every other pixel keeps those three values at full opacity.
 */
package com.fs.graphics;

import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;

public class BlackToAlphaFilter implements ImageFilter
{

	@Override
	public BufferedImage filter(BufferedImage img)
	{
		WritableRaster raster = img.getRaster();
		BufferedImage col = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_ARGB);
		WritableRaster destRaster = col.getRaster();
		
		// Both buffers are reused for every pixel, and any source alpha read into pixel[3] is
		// ignored.
		int[] pixel = new int[4];
		int[] newPixel = new int[4];
		
		for(int x=0; x<img.getWidth(); x++)
		{
			for(int y=0; y<img.getHeight(); y++)
			{
				raster.getPixel(x, y, pixel);
				
				// Only an exact zero counts, so (0,0,1) stays visible as an opaque, nearly black
				// pixel.
				boolean isBlack = pixel[0] == 0 && pixel[1] == 0 && pixel[2] == 0;
				
				if(isBlack)
				{
					newPixel[0] = 0;
					newPixel[1] = 0;
					newPixel[2] = 0;
					newPixel[3] = 0;
				}
				else
				{
					newPixel[0] = pixel[0];
					newPixel[1] = pixel[1];
					newPixel[2] = pixel[2];
					
					// Alpha is always forced to 255, so partial transparency in the source is
					// lost.
					newPixel[3] = 255;
				}
				
				destRaster.setPixel(x, y, newPixel);
			}
		}
		
		return col;
	}

}
