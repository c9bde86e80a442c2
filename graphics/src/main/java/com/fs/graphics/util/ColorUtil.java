/*
 * Colour helpers: one scales an AWT colour by a brightness, the other sets a colour as the current
 * GL colour.
 */
package com.fs.graphics.util;

import java.awt.Color;

import org.lwjgl.opengl.GL11;

public class ColorUtil
{
	/**
	 * Scales all four channels by brightness, clamped to 0..255.
	 */
	public static Color applyBrightness(Color color, float brightness)
	{
		return new Color(clamp(color.getRed() * brightness), clamp(color.getGreen() * brightness),
				clamp(color.getBlue() * brightness), clamp(color.getAlpha() * brightness));
	}

	/**
	 * Clamps before the int cast truncates: 400.0 gives 255, 157.9 gives 157, and negatives give
	 * 0.
	 */
	private static int clamp(float value)
	{
		return (int) Math.max(0, Math.min(255, value));
	}

	public static void setGlColor(Color color)
	{
		GL11.glColor4ub((byte) color.getRed(), (byte) color.getGreen(), (byte) color.getBlue(), (byte) color.getAlpha());
	}
}
