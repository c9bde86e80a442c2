/*
 * Draws a textured quad between two endpoints, shifted by the particle position, with a separate
 * width and colour at each end so the line can taper and shade along its length. render() and
 * renderFixed() build the quad's corners from a unit vector at right angles to the line, emitting
 * four immediate-mode vertices. preBatch() binds the texture and opens a quad list that
 * postBatch() closes, and preBatch(int) does the same without buffering. advance() moves both
 * endpoints by the velocity, and translate() moves them by a fixed amount.
 */
package com.fs.graphics.particle;

import com.fs.graphics.Texture;
import com.fs.graphics.TextureSource;
import com.fs.graphics.util.ColorUtil;
import com.fs.util.DoNotObfuscate;

import java.awt.Color;
import java.io.IOException;

import org.lwjgl.opengl.GL11;
import org.lwjgl.util.vector.Vector2f;

public class TexturedLine extends BaseParticle implements DoNotObfuscate {

	private Texture texture;
	private float x1 = 0, y1 = 0, x2 = 50, y2 = 0;
	private float widthFrom = 10, widthTo = 10;
	private Color colorFrom = new Color(255, 255, 255, 255);
	private Color colorTo = new Color(255, 255, 255, 255);
	
	/**
	 * tx runs along the line from the start to the end, and ty runs across its width.
	 */
	private float tx1 = 0, ty1 = 0, tx2 = 1, ty2 = 1;
	
	public enum LineShape {
		LINEAR, SQUARE
	};
	
	private static final String TEXTURE_ID_LN = "fs.common/graphics/particleline32ln.png";
	private static final String TEXTURE_FILE_LN = "graphics/particleline32ln.png";
	
	private static final String TEXTURE_ID_SQ = "fs.common/graphics/particleline32sq.png";
	private static final String TEXTURE_FILE_SQ = "graphics/particleline32sq.png";
	
	
	/**
	 * This scratch vector is reused by render() and renderFixed() rather than allocated on each
	 * call.
	 */
	private Vector2f perp = new Vector2f();
	
	public TexturedLine() {
		this(LineShape.SQUARE);
	}
	
	/**
	 * The cache is checked first, and the texture is loaded only if it is absent. Any shape other
	 * than LINEAR, including null, selects the square texture.
	 */
	public TexturedLine(LineShape shape) {
		String id;
		String file;
		
		if (shape == LineShape.LINEAR) {
			id = TEXTURE_ID_LN;
			file = TEXTURE_FILE_LN;
		} else {
			id = TEXTURE_ID_SQ;
			file = TEXTURE_FILE_SQ;
		}
		
		texture = TextureSource.getTexture(id);
		
		if (texture == null) {
			try {
				TextureSource.loadTexture(id, file);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			texture = TextureSource.getTexture(id);
			if (texture == null) {
				throw new RuntimeException("Error loading texturedline particle texture");
			}
		}
	}
	
	/**
	 * setTexture reads the texture's ratios, so a null texture throws NullPointerException.
	 */
	public TexturedLine(Texture texture) {
		setTexture(texture);
	}
	
	public TexturedLine(Texture texture, Color color) {
		setTexture(texture);
		this.colorFrom = color;
		this.colorTo = color;
	}
	
	public void setTextureCoords(float tx1, float ty1, float tx2, float ty2) {
		this.tx1 = tx1;
		this.tx2 = tx2;
		this.ty1 = ty1;
		this.ty2 = ty2;
	}

	/**
	 * Resets the texture coordinates to span (0,0) to (getWidthRatio(), getHeightRatio()),
	 * discarding any earlier setTextureCoords call. Call setTextureCoords afterwards to use a
	 * sub-region.
	 */
	public void setTexture(Texture texture) {
		this.texture = texture;
		tx1 = 0;
		ty1 = 0;
		tx2 = texture.getWidthRatio();
		ty2 = texture.getHeightRatio();
	}

	public void setWidth(float width) {
		this.widthFrom = width;
		this.widthTo = width;
	}

	public void setFrom(float x1, float y1) {
		this.x1 = x1;
		this.y1 = y1;
	}
	
	public void setTo(float x2, float y2) {
		this.x2 = x2;
		this.y2 = y2;
	}
	
	@Override
	public void render() {
		// perp holds (dy, dx), and the vertices below offset by (-perp.x, +perp.y), which is (-dy,
		// dx) and at right angles to the line. For a line from (0,0) to (50,0) with width 10, the
		// corners are (0,5), (0,-5), (50,-5) and (50,5).
		perp.set(y2 - y1, x2 - x1);
		// A zero-length line skips normalising. perp stays zero, so all four vertices collapse
		// onto the endpoints.
		if (perp.x != 0 || perp.y != 0) perp.normalise();
		float widthFromX = perp.x * widthFrom / 2f;
		float widthFromY = perp.y * widthFrom / 2f;
		float widthToX = perp.x * widthTo / 2f;
		float widthToY = perp.y * widthTo / 2f;
		
		float px = getX();
		float py = getY();
		
		// The first two vertices get colorFrom and the last two get colorTo, so under smooth
		// shading the colour blends along the line.
		ColorUtil.setGlColor(ColorUtil.applyBrightness(colorFrom, getBrightness()));
		
		GL11.glTexCoord2f(tx1, ty1);
		GL11.glVertex2f(x1 - widthFromX + px, y1 + widthFromY + py);
		
		GL11.glTexCoord2f(tx1, ty2);
		GL11.glVertex2f(x1 + widthFromX + px, y1 - widthFromY + py);
		
		ColorUtil.setGlColor(ColorUtil.applyBrightness(colorTo, getBrightness()));
		
		GL11.glTexCoord2f(tx2, ty2);
		GL11.glVertex2f(x2 + widthToX + px, y2 - widthToY + py);
		
		GL11.glTexCoord2f(tx2, ty1);
		GL11.glVertex2f(x2 - widthToX + px, y2 + widthToY + py);
	}
	
	/**
	 * Uses the same geometry as render() but applies colorFrom and colorTo without brightness. It
	 * must also be called between preBatch() and postBatch().
	 */
	public void renderFixed() {
		perp.set(y2 - y1, x2 - x1);
		if (perp.x != 0 || perp.y != 0) perp.normalise();
		float widthFromX = perp.x * widthFrom / 2f;
		float widthFromY = perp.y * widthFrom / 2f;
		float widthToX = perp.x * widthTo / 2f;
		float widthToY = perp.y * widthTo / 2f;
		
		float px = getX();
		float py = getY();
		
		ColorUtil.setGlColor(colorFrom);
		
		GL11.glTexCoord2f(tx1, ty1);
		GL11.glVertex2f(x1 - widthFromX + px, y1 + widthFromY + py);
		
		GL11.glTexCoord2f(tx1, ty2);
		GL11.glVertex2f(x1 + widthFromX + px, y1 - widthFromY + py);
		
		ColorUtil.setGlColor(colorTo);
		GL11.glTexCoord2f(tx2, ty2);
		GL11.glVertex2f(x2 + widthToX + px, y2 - widthToY + py);
		
		GL11.glTexCoord2f(tx2, ty1);
		GL11.glVertex2f(x2 - widthToX + px, y2 + widthToY + py);
	}

	/**
	 * Beyond the base advance, both endpoints shift by velocity times amount, so the line keeps
	 * its length and direction.
	 */
	@Override
	public void advance(float amount) {
		super.advance(amount);
		
		float dx = getDx() * amount;
		float dy = getDy() * amount;
		x1 += dx;
		x2 += dx;
		y1 += dy;
		y2 += dy;
	}

	@Override
	public void preBatch() {
		GL11.glEnable(GL11.GL_TEXTURE_2D);
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
		texture.bind();
		// The quad list remains open for render() or renderFixed() calls until postBatch() ends
		// it.
		GL11.glBegin(GL11.GL_QUADS);
	}

	@Override
	public void postBatch() {
		GL11.glEnd();
		GL11.glDisable(GL11.GL_TEXTURE_2D);
	}

	/**
	 * Moves both endpoints without changing the particle position added at render time.
	 */
	public void translate(float x, float y) {
		x1 += x;
		x2 += x;
		y1 += y;
		y2 += y;
	}

	/**
	 * Returns only the start colour, and colorTo may differ.
	 */
	public Color getColor() {
		return colorFrom;
	}

	public void setColor(Color color) {
		this.colorFrom = color;
		this.colorTo = color;
	}

	/**
	 * Returns only the start width, and widthTo may differ.
	 */
	public float getWidth() {
		return widthFrom;
	}

	public float getX1() {
		return x1;
	}

	public float getX2() {
		return x2;
	}

	public float getY1() {
		return y1;
	}

	public float getY2() {
		return y2;
	}

	public Texture getTexture() {
		return texture;
	}

	public void setColorFrom(Color from) {
		this.colorFrom = from;
	}
	
	public void setColorTo(Color to) {
		this.colorTo = to;
	}

	public float getWidthFrom() {
		return widthFrom;
	}

	public void setWidthFrom(float widthFrom) {
		this.widthFrom = widthFrom;
	}

	public float getWidthTo() {
		return widthTo;
	}

	public void setWidthTo(float widthTo) {
		this.widthTo = widthTo;
	}

	/**
	 * size is ignored because this class has no buffered path.
	 */
	@Override
	public void preBatch(int size) {
		preBatch();
	}
}
