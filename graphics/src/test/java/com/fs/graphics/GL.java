package com.fs.graphics;

import java.nio.ByteBuffer;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;
import org.lwjgl.opengl.GL11;

/** Test helper: one real Display (under Xvfb) for all GL tests, and pixel read-back. */
public class GL
{
	public static void display() throws Exception
	{
		if(!Display.isCreated())
		{
			Display.setDisplayMode(new DisplayMode(128, 128));
			Display.create();
		}
	}

	/** RGBA (0..255) of pixel x,y of what is bound for reading, y counted from the bottom. */
	public static int[] pixel(int x, int y)
	{
		ByteBuffer b = BufferUtils.createByteBuffer(4);
		GL11.glReadPixels(x, y, 1, 1, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, b);
		return new int[] {b.get(0) & 0xff, b.get(1) & 0xff, b.get(2) & 0xff, b.get(3) & 0xff};
	}

	/** Fills x0,y0..x1,y1 with an opaque untextured colour, without blending. */
	public static void fill(float x0, float y0, float x1, float y1, float r, float g, float b)
	{
		GL11.glDisable(GL11.GL_TEXTURE_2D);
		GL11.glDisable(GL11.GL_BLEND);
		GL11.glColor4f(r, g, b, 1f);
		GL11.glRectf(x0, y0, x1, y1);
	}

	public static void assertPixel(int x, int y, int r, int g, int b)
	{
		int[] p = pixel(x, y);
		org.junit.Assert.assertArrayEquals("pixel " + x + "," + y + " was " + java.util.Arrays.toString(p),
				new int[] {r, g, b}, new int[] {near(p[0], r), near(p[1], g), near(p[2], b)});
	}

	private static int near(int value, int expected)
	{
		return Math.abs(value - expected) <= 3 ? expected : value;
	}
}
