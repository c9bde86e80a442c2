package com.fs.graphics.particle;

/**
 * A particle with a position, a velocity and a brightness, drawn in batches:
 * preBatch(), render() for each particle, then postBatch().
 */
public abstract class BaseParticle
{
	private float x, y, dx, dy;
	private float brightnessOverride = 1f;
	private float brightnessMult = 1f;

	public abstract void render();

	public abstract void preBatch();

	public abstract void preBatch(int size);

	public abstract void postBatch();

	/**
	 * Moves the position by the velocity times amount.
	 */
	public void advance(float amount)
	{
		x += dx * amount;
		y += dy * amount;
	}

	public float getBrightness()
	{
		return brightnessOverride * brightnessMult;
	}

	public float getX()
	{
		return x;
	}

	public void setX(float x)
	{
		this.x = x;
	}

	public float getY()
	{
		return y;
	}

	public void setY(float y)
	{
		this.y = y;
	}

	public float getDx()
	{
		return dx;
	}

	public void setDx(float dx)
	{
		this.dx = dx;
	}

	public float getDy()
	{
		return dy;
	}

	public void setDy(float dy)
	{
		this.dy = dy;
	}

	public float getBrightnessOverride()
	{
		return brightnessOverride;
	}

	public void setBrightnessOverride(float brightnessOverride)
	{
		this.brightnessOverride = brightnessOverride;
	}

	public float getBrightnessMult()
	{
		return brightnessMult;
	}

	public void setBrightnessMult(float brightnessMult)
	{
		this.brightnessMult = brightnessMult;
	}
}
