/*
 * Renders into a FrameBuffer, draws its sprite into a second one and checks the pixels. Also
 * checks that the modelview stack depth is restored and that beginning again at a new size deletes
 * the old texture.
 */
package com.fs.graphics;

import static org.junit.Assert.*;

import org.junit.Test;
import org.lwjgl.opengl.GL11;

public class FrameBufferTest
{
	@Test
	public void rendersToTextureDrawnBySprite() throws Exception
	{
		GL.display();
		assertTrue(FrameBuffer.isSupported());
		int depth = GL11.glGetInteger(GL11.GL_MODELVIEW_STACK_DEPTH);

		FrameBuffer fb = new FrameBuffer();
		assertNull(fb.getSprite());
		assertTrue(fb.begin(0, 0, 100, 50, false));
		GL.fill(0, 0, 50, 50, 0, 1, 0);
		GL.fill(50, 0, 100, 50, 1, 0, 0);
		GL.assertPixel(25, 25, 0, 255, 0);
		fb.end();
		assertEquals(depth, GL11.glGetInteger(GL11.GL_MODELVIEW_STACK_DEPTH));

		Sprite sprite = fb.getSprite();
		assertEquals(100f, sprite.getWidth(), 0);
		assertEquals(50f, sprite.getHeight(), 0);

		FrameBuffer target = new FrameBuffer();
		assertTrue(target.begin(0, 0, 128, 64, false));
		int first = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
		sprite.render(10, 5);
		// The 100x50 sprite drawn at 10,5 covers x 10..110 and y 5..55: green on 10..60 and red on
		// 60..110, so 5,30 and 85,60 stay black.
		GL.assertPixel(35, 30, 0, 255, 0);
		GL.assertPixel(85, 30, 255, 0, 0);
		GL.assertPixel(5, 30, 0, 0, 0);
		GL.assertPixel(85, 60, 0, 0, 0);
		target.end();
		assertTrue(GL11.glIsTexture(first));

		assertTrue(target.begin(0, 0, 64, 64, false));
		GL.fill(0, 0, 64, 64, 0, 0, 1);
		target.end();
		// Beginning at 64x64 instead of 128x64 deleted the first texture; drawing target's sprite
		// into fb then shows the new texture holds the blue fill.
		assertFalse(GL11.glIsTexture(first));
		assertTrue(fb.begin(0, 0, 64, 64, false));
		target.getSprite().render(0, 0);
		GL.assertPixel(20, 20, 0, 0, 255);
		fb.end();
		target.dispose();
		fb.dispose();
	}
}
