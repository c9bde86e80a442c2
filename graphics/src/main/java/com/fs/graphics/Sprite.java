/*
 * Draws a texture as one blended quad of the texture's pixel size, with the quad's lower-left
 * corner at the given point.
 */
package com.fs.graphics;

import org.lwjgl.opengl.GL11;

/**
 * Draws a texture's used area as a quad, with texture v=0 at the bottom, since textures hold
 * their rows bottom-up.
 */
public class Sprite
{
	private Texture texture;
	private int blendSrc = GL11.GL_SRC_ALPHA;
	private int blendDest = GL11.GL_ONE_MINUS_SRC_ALPHA;

	public Sprite(Texture texture)
	{
		this.texture = texture;
	}

	public void setBlendFunc(int src, int dest)
	{
		blendSrc = src;
		blendDest = dest;
	}

	public float getWidth()
	{
		return texture.getWidth();
	}

	public float getHeight()
	{
		return texture.getHeight();
	}

	/**
	 * Texture coordinates stop at the width and height ratios, the part of a padded texture that
	 * the image fills: a 40x20 image in a 64x32 texture samples 0..0.625 both ways. Opaque white
	 * keeps an earlier colour from tinting the quad, and blending is left enabled afterwards.
	 */
	public void render(float x, float y)
	{
		float w = getWidth();
		float h = getHeight();
		float tw = texture.getWidthRatio();
		float th = texture.getHeightRatio();

		GL11.glEnable(GL11.GL_TEXTURE_2D);
		texture.bind();
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(blendSrc, blendDest);
		GL11.glColor4f(1f, 1f, 1f, 1f);

		GL11.glBegin(GL11.GL_QUADS);
		GL11.glTexCoord2f(0, 0);
		GL11.glVertex2f(x, y);
		GL11.glTexCoord2f(tw, 0);
		GL11.glVertex2f(x + w, y);
		GL11.glTexCoord2f(tw, th);
		GL11.glVertex2f(x + w, y + h);
		GL11.glTexCoord2f(0, th);
		GL11.glVertex2f(x, y + h);
		GL11.glEnd();

		GL11.glDisable(GL11.GL_TEXTURE_2D);
	}
}
