/*
 * Draws a textured square particle centred on its position that darkens what lies behind it. The
 * blend equation is switched to reverse subtract with factors SRC_ALPHA and ONE, so each pixel
 * becomes destination minus source colour times source alpha. There are two drawing paths, and
 * they share static state. After preBatch(), each render() emits four vertices into an open
 * immediate-mode quad list. After preBatch(int), render() appends to static client-side arrays,
 * and postBatch() draws them all with one glDrawArrays call. render() and postBatch() pick their
 * path only by whether the static colors buffer is non-null, and postBatch() restores additive
 * blending on both paths.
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
import org.lwjgl.opengl.GL14;

public class NegativeParticle extends BaseParticle implements DoNotObfuscate {

	private Color color;
	private float size;
	
	
	private static final String TEXTURE_ID = "graphics/fx/particlealpha64linear.png";
	private static final String TEXTURE_FILE = "graphics/fx/particlealpha64linear.png";
	/**
	 * Shared by every instance and loaded by the first constructor that finds it null.
	 */
	private static Texture texture = null;
	/**
	 * Per-instance texture that is bound instead of the shared one when non-null. In a batch, only
	 * the override of the instance that calls preBatch or postBatch takes effect.
	 */
	private Texture override = null;
	
	/**
	 * These buffers are non-null only between preBatch(int) and postBatch(), and that null check
	 * is what selects the buffered path in render() and postBatch().
	 */
	private static ByteBuffer colors;
	private static FloatBuffer vertices;
	private static FloatBuffer texCoords;
	/**
	 * Counts the vertices appended in the current buffered batch, four per render() call.
	 */
	private static int numPoints = 0;
	
	/**
	 * Set to -size/2 so the quad is centred on the particle position. For example, size 10 gives
	 * -5, and the quad spans x-5 to x+5.
	 */
	private float offsetX;
	private float offsetY;
	
	/**
	 * The texture is loaded only while the static field is null. An IOException is rethrown
	 * wrapped in a RuntimeException, and a RuntimeException is also thrown if the texture is still
	 * null after loading.
	 */
	public NegativeParticle(Color color, float size) {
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
				throw new RuntimeException("Error loading negative particle texture");
			}
		}
	}
	
	
	@Override
	public void preBatch() {
		GL14.glBlendEquation(GL14.GL_FUNC_REVERSE_SUBTRACT);
		GL11.glEnable(GL11.GL_TEXTURE_2D);
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
		
		if (override != null) {
			override.bind();
		} else {
			texture.bind();
		}
		
		// This quad list stays open until postBatch() calls glEnd. In between, only per-vertex GL
		// calls such as render() makes are valid.
		GL11.glBegin(GL11.GL_QUADS);
	}

	/**
	 * Opens a buffered batch of size particles, four vertices each: render appends to the
	 * buffers and postBatch draws them.
	 */
	@Override
	public void preBatch(int size) {
		GL14.glBlendEquation(GL14.GL_FUNC_REVERSE_SUBTRACT);
		// Each particle takes four RGBA bytes for each of its four vertices, plus two floats per
		// vertex for position and for texture coordinates. With size 100 that is 1600 bytes and
		// 800 floats per float buffer. Calling render() more than size times makes put throw
		// BufferOverflowException.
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
			
			// flip sets each limit to the amount written and rewinds to zero, so GL reads exactly
			// the appended data.
			colors.flip();
			vertices.flip();
	        texCoords.flip();
	        
	        // The colours are read as normalised unsigned bytes, and a stride of 0 means the
	        // arrays are tightly packed.
	        GL11.glColorPointer(4, true, 0, colors);
			GL11.glVertexPointer(2, 0, vertices);
			GL11.glTexCoordPointer(2, 0, texCoords);
			GL11.glDrawArrays(GL11.GL_QUADS, 0, numPoints);
			
			GL11.glDisable(GL11.GL_TEXTURE_2D);
			GL11.glDisableClientState(GL11.GL_VERTEX_ARRAY);
			GL11.glDisableClientState(GL11.GL_COLOR_ARRAY);
			GL11.glDisableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
			
			// Clearing these returns render() and postBatch() to the immediate path until the next
			// preBatch(int).
			colors = null;
			vertices = null;
			texCoords = null;
			numPoints = 0;
		} else {
			GL11.glEnd();
			GL11.glDisable(GL11.GL_TEXTURE_2D);
		}
		
		// Without this reset, later drawing would keep subtracting from the framebuffer.
		GL14.glBlendEquation(GL14.GL_FUNC_ADD);
	}

	@Override
	public void render() {
		if (colors != null) {
			// The buffered path takes its colour from ColorUtil.applyBrightness. The immediate
			// path below scales only the alpha by getBrightness().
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
			// u following x and v following y.
			texCoords.put(0).put(0);
			vertices.put(px + offsetX).put(py + offsetY);
			
			texCoords.put(0).put(1);
			vertices.put(px + offsetX).put(py + offsetY + size);
			
			texCoords.put(1).put(1);
			vertices.put(px + offsetX + size).put(py + offsetY + size);
			
			texCoords.put(1).put(0);
			vertices.put(px + offsetX + size).put(py + offsetY);
		} else {
			// For example, alpha 200 at brightness 0.5 gives 100.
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
	 * The offsets are recomputed here, so a size change keeps the quad centred.
	 */
	public void setSize(float size) {
		this.size = size;
		offsetX = -size / 2f;
		offsetY = -size / 2f;
	}

	/**
	 * Passing null reverts to the shared static texture.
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
}
