/*
 * Draws particles into a 64x64 FrameBuffer filled with mid grey (128) and checks pixels, so adding
 * and subtracting show as offsets from 128.
 */
package com.fs.graphics.particle;

import static com.fs.graphics.GL.assertPixel;

import java.awt.Color;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.fs.graphics.FrameBuffer;
import com.fs.graphics.GL;

public class ParticleTest
{
	private FrameBuffer fb;

	@Before
	public void grey() throws Exception
	{
		GL.display();
		fb = new FrameBuffer();
		fb.begin(0, 0, 64, 64, false);
		GL.fill(0, 0, 64, 64, 0.5f, 0.5f, 0.5f);
	}

	@After
	public void end()
	{
		fb.end();
		fb.dispose();
	}

	private static void draw(BaseParticle p)
	{
		p.preBatch();
		p.render();
		p.postBatch();
	}

	/**
	 * The smooth particle adds its colour at the centre (128 + 100 = 228) and leaves x 30, 20
	 * away, untouched. Advancing by 2 with dx 10 and dy 5 moves it from 10,10 to 30,20, where
	 * brightness 0.5 adds 50 and an override of 0 adds nothing. The negative particle subtracts:
	 * 128 - 100 = 28, or 78 at half brightness.
	 */
	@Test
	public void smoothBrightensNegativeDarkensByBrightness()
	{
		SmoothParticle smooth = new SmoothParticle(new Color(100, 100, 100, 255), 10);
		smooth.setX(10);
		smooth.setY(10);
		draw(smooth);
		assertPixel(10, 10, 228, 228, 228);
		assertPixel(30, 10, 128, 128, 128);

		smooth.setDx(10);
		smooth.setDy(5);
		smooth.advance(2);
		smooth.setBrightnessMult(0.5f);
		draw(smooth);
		assertPixel(30, 20, 178, 178, 178);

		smooth.setX(50);
		smooth.setBrightnessOverride(0);
		draw(smooth);
		assertPixel(50, 20, 128, 128, 128);

		NegativeParticle negative = new NegativeParticle(new Color(100, 100, 100, 255), 10);
		negative.setX(10);
		negative.setY(40);
		draw(negative);
		assertPixel(10, 40, 28, 28, 28);
		negative.setX(30);
		negative.setBrightnessMult(0.5f);
		draw(negative);
		assertPixel(30, 40, 78, 78, 78);
		assertPixel(50, 40, 128, 128, 128);
	}

	/** Draws a and b as one batch of two, at x 10 and 30 on row y. */
	private static void batch(BaseParticle a, BaseParticle b, float y)
	{
		a.setX(10);
		a.setY(y);
		b.setX(30);
		b.setY(y);
		a.preBatch(2);
		a.render();
		b.render();
		a.postBatch();
	}

	/**
	 * One preBatch(2) serves two renders: red 60 is added (188) or subtracted (68) at both
	 * positions, with green and blue untouched. A later one-particle batch still draws.
	 */
	@Test
	public void batchOfGivenSizeDrawsEachParticleThenClears()
	{
		Color red = new Color(60, 0, 0, 255);
		SmoothParticle first = new SmoothParticle(red, 10);
		batch(first, new SmoothParticle(red, 10), 10);
		batch(new NegativeParticle(red, 10), new NegativeParticle(red, 10), 40);

		assertPixel(10, 10, 188, 128, 128);
		assertPixel(30, 10, 188, 128, 128);
		assertPixel(10, 40, 68, 128, 128);
		assertPixel(30, 40, 68, 128, 128);
		assertPixel(20, 25, 128, 128, 128);

		first.setX(50);
		draw(first);
		assertPixel(50, 10, 188, 128, 128);
	}

	/**
	 * The line is lit at y 10 and 11 but not at 15, which fits width 6 about y 10, and it ends
	 * before x 58. At brightness 0.5 it adds 15, a quarter of 60. With width 2 growing to 12,
	 * renderFixed lights y 54 near the wide end (x 50) but not near the narrow end (x 8).
	 */
	@Test
	public void texturedLineCoversItsLength()
	{
		TexturedLine line = new TexturedLine();
		line.setFrom(5, 10);
		line.setTo(55, 10);
		line.setWidth(6);
		line.setColor(new Color(60, 60, 60, 255));
		draw(line);
		assertPixel(30, 10, 188, 188, 188);
		assertPixel(54, 11, 188, 188, 188);
		assertPixel(30, 15, 128, 128, 128);
		assertPixel(58, 10, 128, 128, 128);

		line.translate(0, 20);
		line.setBrightnessMult(0.5f);
		draw(line);
		assertPixel(30, 30, 143, 143, 143);

		line.translate(0, 20);
		line.setWidthFrom(2);
		line.setWidthTo(12);
		line.preBatch();
		line.renderFixed();
		line.postBatch();
		assertPixel(50, 50, 188, 188, 188);
		assertPixel(50, 54, 188, 188, 188);
		assertPixel(8, 54, 128, 128, 128);
	}
}
