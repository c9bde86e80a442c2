/*
 * Checks ByteColor's byte arithmetic and how it hands its unsigned channels to GL.
 */
package com.fs.graphics;

import static org.junit.Assert.*;

import org.junit.Test;
import org.lwjgl.opengl.GL11;

public class ByteColorTest
{
	private static ByteColor color(int r, int g, int b, int a)
	{
		ByteColor c = new ByteColor();
		c.red = (byte) r;
		c.green = (byte) g;
		c.blue = (byte) b;
		c.alpha = (byte) a;
		return c;
	}

	private static void assertColor(ByteColor c, int r, int g, int b, int a)
	{
		assertArrayEquals(new int[] {r, g, b, a}, new int[] {c.red & 0xff, c.green & 0xff, c.blue & 0xff, c.alpha & 0xff});
	}

	/**
	 * scale wraps past 255 (150 * 2 = 300 stores 44, 200 * 2 = 400 stores 144) while scaleClamped
	 * caps at 255. scaleAlpha clamps as well, and changes only alpha.
	 */
	@Test
	public void scaleWrapsScaleClampedCaps()
	{
		ByteColor c = color(150, 100, 200, 40);
		c.scale(2f);
		assertColor(c, 44, 200, 144, 80);

		c = color(150, 100, 200, 40);
		c.scaleClamped(2f);
		assertColor(c, 255, 200, 255, 80);

		c = color(200, 100, 50, 200);
		c.scale(0.5f);
		assertColor(c, 100, 50, 25, 100);

		c.scaleAlpha(3f);
		assertColor(c, 100, 50, 25, 255);
	}

	/**
	 * Channels 255 and 128 are negative as Java bytes, yet they must read back from GL as 1.0 and
	 * about 0.5.
	 */
	@Test
	public void bindsUnsignedGlColor() throws Exception
	{
		GL.display();
		color(255, 128, 0, 255).bindGlColor();
		float[] rgba = new float[16];
		java.nio.FloatBuffer b = org.lwjgl.BufferUtils.createFloatBuffer(16);
		GL11.glGetFloat(GL11.GL_CURRENT_COLOR, b);
		b.get(rgba);
		assertEquals(1f, rgba[0], 0.01f);
		assertEquals(0.5f, rgba[1], 0.01f);
		assertEquals(0f, rgba[2], 0.01f);
	}
}
