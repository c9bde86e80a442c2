/*
 * Draws a textured square particle centred on its position, using additive blending with factors
 * SRC_ALPHA and ONE so it brightens what lies behind it. Immediate mode runs through preBatch(),
 * then render() calls, then postBatch(). Buffered mode runs through preBatch(int), which allocates
 * static arrays shared by every instance; render() fills them, and postBatch() issues one
 * glDrawArrays call and clears them. Each render() and postBatch() decides its path solely by
 * whether the static colors buffer is non-null. Unlike its subtractive counterpart, this class
 * leaves the blend equation untouched.
 */
package com.fs.graphics.particle;

import com.fs.graphics.Texture;
import com.fs.graphics.TextureSource;
import com.fs.graphics.util.ColorUtil;
import com.fs.util.DoNotObfuscate;

import java.awt.Color;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;

public class SmoothParticle extends BaseParticle implements DoNotObfuscate {

	private Color color;
	private float size;
	
	private static final String TEXTURE_ID = "fs.common/graphics/particlealpha32sq.png";
	private static final String TEXTURE_FILE = "graphics/particlealpha32sq.png";
	/**
	 * This field is shared by every instance and filled on first construction. Later constructors
	 * skip loading once it is set.
	 */
	private static Texture texture = null;
	/**
	 * When set, this texture is bound in place of the shared one. Within a batch, only the
	 * override on the instance that calls preBatch or postBatch is used.
	 */
	private Texture override = null;
	
	/**
	 * These buffers are non-null only while a buffered batch is open, and that state decides the
	 * path taken in render() and postBatch().
	 */
	private static ByteBuffer colors;
	private static FloatBuffer vertices;
	private static FloatBuffer texCoords;
	private static int numPoints = 0;
	
	/**
	 * Offsets of -size/2 centre the quad. For example, size 8 gives a quad from x-4 to x+4.
	 */
	private float offsetX;
	private float offsetY;
	
	/**
	 * Throws a RuntimeException if loading fails with an IOException or still leaves no texture.
	 */
	public SmoothParticle(Color color, float size) {
		this.color = color;

		setSize(size);
		if (texture == null) {
			TextureSource.getTexture(TEXTURE_ID);
			try {
				TextureSource.loadTexture(TEXTURE_ID, TEXTURE_FILE);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			texture = TextureSource.getTexture(TEXTURE_ID);
			if (texture == null) {
				throw new RuntimeException("Error loading smooth particle texture");
			}
		}
	}
	
	
	@Override
	public void preBatch() {
		GL11.glEnable(GL11.GL_TEXTURE_2D);
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
		if (override != null) {
			override.bind();
		} else {
			texture.bind();
		}
		
		// The quad list is closed by glEnd in postBatch(). Only per-vertex calls may be made in
		// between.
		GL11.glBegin(GL11.GL_QUADS);
	}

	/**
	 * Opens a buffered batch of size particles, four vertices each: render appends to the
	 * buffers and postBatch draws them.
	 */
	@Override
	public void preBatch(int size) {
		// Each particle needs four vertices with four colour bytes and two floats apiece. With
		// size 50 that is 800 bytes and 400 floats per float buffer, and more than size render()
		// calls overflow the buffers.
		colors = BufferUtils.createByteBuffer(size * 4 * 4);
		vertices = BufferUtils.createFloatBuffer(size * 4 * 2);
		texCoords = BufferUtils.createFloatBuffer(size * 4 * 2);
		numPoints = 0;
	}

	@Override
	public void postBatch() {
		if (colors != null) {
			GL11.glEnableClientState(GL11.GL_VERTEX_ARRAY);
			GL11.glEnableClientState(GL11.GL_COLOR_ARRAY);
			GL11.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
			
			GL11.glEnable(GL11.GL_TEXTURE_2D);
			
			GL11.glEnable(GL11.GL_BLEND);
			GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
			if (override != null) {
				override.bind();
			} else {
				texture.bind();
			}
			
			// flip limits each buffer to what was written and rewinds it so GL reads from the
			// start.
			colors.flip();
			vertices.flip();
	        texCoords.flip();
	        
	        GL11.glColorPointer(4, true, 0, colors);
			GL11.glVertexPointer(2, 0, vertices);
			GL11.glTexCoordPointer(2, 0, texCoords);
			GL11.glDrawArrays(GL11.GL_QUADS, 0, numPoints);
			
			GL11.glDisable(GL11.GL_TEXTURE_2D);
			GL11.glDisableClientState(GL11.GL_VERTEX_ARRAY);
			GL11.glDisableClientState(GL11.GL_COLOR_ARRAY);
			GL11.glDisableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
			
			// Nulling the buffers switches later calls back to the immediate path.
			colors = null;
			vertices = null;
			texCoords = null;
			numPoints = 0;
		} else {
			GL11.glEnd();
			GL11.glDisable(GL11.GL_TEXTURE_2D);
		}
	}

	@Override
	public void render() {
		// If either factor is exactly zero, nothing is emitted. No vertices are drawn in immediate
		// mode, and no buffer space or numPoints is used in buffered mode.
		if (getBrightnessOverride() == 0 || getBrightnessMult() == 0) return;
		
		if (colors != null) {
			// Here the colour comes from ColorUtil.applyBrightness, whereas the immediate path
			// scales only alpha by getBrightness().
			Color modColor = ColorUtil.applyBrightness(color, getBrightness());
			
			numPoints += 4;
			for (int i = 0; i < 4; i++) {
				colors.put((byte) modColor.getRed())
					  .put((byte) modColor.getGreen())
					  .put((byte) modColor.getBlue())
					  .put((byte) modColor.getAlpha());
			}
			
			float px = getX();
			float py = getY();
			
			// The corners are emitted as (min,min), (min,max), (max,max), (max,min), with texture
			// coordinates matching, so the texture maps u along x and v along y.
			texCoords.put(0).put(0);
			vertices.put(px + offsetX).put(py + offsetY);
			
			texCoords.put(0).put(1);
			vertices.put(px + offsetX).put(py + offsetY + size);
			
			texCoords.put(1).put(1);
			vertices.put(px + offsetX + size).put(py + offsetY + size);
			
			texCoords.put(1).put(0);
			vertices.put(px + offsetX + size).put(py + offsetY);
		} else {
			// For example, alpha 255 at brightness 0.4 becomes 102.
			GL11.glColor4ub((byte) color.getRed(), 
						(byte) color.getGreen(), 
						(byte) color.getBlue(),
						(byte) (color.getAlpha() * getBrightness()));
			float px = getX();
			float py = getY();
			
			GL11.glTexCoord2f(0, 0);
			GL11.glVertex2f(px + offsetX, py + offsetY);
			
			GL11.glTexCoord2f(0, 1);
			GL11.glVertex2f(px + offsetX, py + offsetY + size);
			
			GL11.glTexCoord2f(1, 1);
			GL11.glVertex2f(px + offsetX + size, py + offsetY + size);
			
			GL11.glTexCoord2f(1, 0);
			GL11.glVertex2f(px + offsetX + size, py + offsetY);
		}
	}

	public float getSize() {
		return size;
	}

	/**
	 * Keeps the offsets at half the new size so the quad stays centred.
	 */
	public void setSize(float size) {
		this.size = size;
		offsetX = -size / 2f;
		offsetY = -size / 2f;
	}

	/**
	 * Null falls back to the shared static texture.
	 */
	public void setTexture(Texture texture) {
		override = texture;
	}

	public float getOffsetX() {
		return offsetX;
	}

	public float getOffsetY() {
		return offsetY;
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}
}
