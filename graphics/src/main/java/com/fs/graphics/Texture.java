/*
 * Wraps a GL texture name and target together with the sizes needed to map an image onto a
 * possibly larger texture, plus a caption, a label and several colours kept for callers. Setting
 * either the image size or the texture size recomputes the matching ratio, so the ratios stay
 * current in any call order once the texture size is nonzero. Binding calls glBindTexture
 * directly, and the static lastTarget and lastTextureId pair is only reset here, never consulted
 * by bind.
 */
package com.fs.graphics;

import java.awt.Color;

import org.lwjgl.opengl.GL11;

public class Texture 
{	
	// -- Properties --
	private boolean enabled = false;
	/**
	 * The GL binding point, such as GL_TEXTURE_2D, passed to every bind call.
	 */
	private int target;
	public static int lastTarget = -1;
	
	private int textureId = -1;
	public static int lastTextureId = -1;


	/**
	 * width and height are the image content size; textureWidth and textureHeight are the
	 * allocated texture size, which may be larger.
	 */
	private int height;
	private int width;
	private int textureHeight;
	private int textureWidth;
	
	/**
	 * These give the fraction of the texture the image covers, so a 300-wide image in a 512-wide
	 * texture gives 0.5859375. They stay 0 until a nonzero texture size is set.
	 */
	private float heightRatio;
	private float widthRatio;
	
	private String caption;
	private String label;
	
	/**
	 * All four colours start as white, and their setters store whatever reference they are given.
	 */
	private Color tintColor = Color.white;
	private Color borderColor = Color.white;
	private Color outlineColor = Color.white;
	private Color averageColor = Color.white;
	
	// -- Methods --

	public Texture(int target, int textureId, String caption) {
		super();
		this.target = target;
		this.textureId = textureId;
		this.caption = caption;
	}
	
	public Texture(int target, int textureId) {
		super();
		this.target = target;
		this.textureId = textureId;
		this.caption = null;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getLabel() {
		return label;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}
	
	/**
	 * Setting both fields to -1 means no bind is recorded.
	 */
	public static void resetBindCache() {
		lastTarget = -1;
		lastTextureId = -1;
	}
	
	public void bind()
	{
        // Binds on every call, with no check against the last bound texture.
        GL11.glBindTexture(target, textureId);
	}
	
	public static void bindTexture(int target, int textureId)
	{
		GL11.glBindTexture(target, textureId);
	}
	
	public void setHeight(int height) {
		this.height = height;
		updateHeightRatio();
	}
	public void setWidth(int width) {
		this.width = width;
		updateWidthRatio();
	}
	public int getHeight() {
		return height;
	}
	public int getWidth() {
		return width;
	}
	public void setTextureHeight(int textureHeight) {
		this.textureHeight = textureHeight;
		updateHeightRatio();
	}
	public void setTextureWidth(int textureWidth) {
		this.textureWidth = textureWidth;
		updateWidthRatio();
	}
	
	private void updateHeightRatio()
	{
		// The guard avoids dividing by zero; while textureHeight is 0, the earlier ratio is kept.
		if(textureHeight != 0)
		{
			heightRatio = (float) height / textureHeight;
		}
	}
	
	private void updateWidthRatio()
	{
		if(textureWidth != 0)
		{
			widthRatio = (float) width / textureWidth;
		}
	}
	
	/**
	 * @return the textureId
	 */
	public int getTextureId() {
		return textureId;
	}

	/**
	 * Later bind calls use the new name, and the old GL texture is not deleted here.
	 */
	public void setTextureId(int textureId) {
		this.textureId = textureId;
	}

	public Color getBorderColor() {
		return borderColor;
	}

	public void setBorderColor(Color borderColor) {
		this.borderColor = borderColor;
	}

	/**
	 * @return the tint color
	 */
	public Color getTintColor() {
		return tintColor;
	}

	/**
	 * Sets the tint color.
	 */
	public void setTintColor(Color tintColor) {
		this.tintColor = tintColor;
	}

	public Color getOutlineColor() {
		return outlineColor;
	}

	public void setOutlineColor(Color outlineColor) {
		this.outlineColor = outlineColor;
	}

	public Color getAverageColor() {
		return averageColor;
	}

	public void setAverageColor(Color averageColor) {
		this.averageColor = averageColor;
	}

	public float getHeightRatio() {
		return heightRatio;
	}

	public float getWidthRatio() {
		return widthRatio;
	}
}
