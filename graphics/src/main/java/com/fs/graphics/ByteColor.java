/*
 * Holds an RGBA colour as four bytes that are read as unsigned 0..255 values, binds it as the
 * current GL colour, and scales its channels in place.
 */
package com.fs.graphics;

import org.lwjgl.opengl.GL11;

public class ByteColor
{
	public byte red;
	public byte green;
	public byte blue;
	public byte alpha;

	public void bindGlColor()
	{
		GL11.glColor4ub(red, green, blue, alpha);
	}

	public void scale(float scale)
	{
		// Masking with 0xFF reads the byte as unsigned, so a stored -1 scales as 255.
		int red = (int) ((this.red & 0xFF)*scale);
		int green = (int) ((this.green & 0xFF)*scale);
		int blue = (int) ((this.blue & 0xFF)*scale);
		int alpha = (int) ((this.alpha & 0xFF)*scale);

		// Nothing is clamped here, so 200 scaled by 1.5 gives 300, which wraps to 44 when cast to
		// a byte.
		this.red = (byte) red;
		this.green = (byte) green;
		this.blue = (byte) blue;
		this.alpha = (byte) alpha;		
	}
	
	public void scaleAlpha(float scale)
	{
		int alpha = (int) ((this.alpha & 0xFF)*scale);
		// The result is capped at 255, so scaling up saturates: 200 × 1.5 gives 255.
		if(alpha>255) alpha = 255;
		this.alpha = (byte) alpha;
	}
	
	
	public void scaleClamped(float scale)
	{
		int red = (int) ((this.red & 0xFF)*scale);
		int green = (int) ((this.green & 0xFF)*scale);
		int blue = (int) ((this.blue & 0xFF)*scale);
		int alpha = (int) ((this.alpha & 0xFF)*scale);

		if(red>255) red = 255;
		if(green>255) green = 255;
		if(blue>255) blue = 255;
		if(alpha>255) alpha = 255;

		this.red = (byte) red;
		this.green = (byte) green;
		this.blue = (byte) blue;
		this.alpha = (byte) alpha;		
	}
}
