package com.fs.graphics;

import java.util.EnumSet;

/**
 * Something drawn by a LayeredRenderer on each of its active layers. The caller hands it in.
 */
public interface LayeredRenderable<T extends Enum<T>, V>
{
	EnumSet<T> getActiveLayers();

	void render(T layer, V context);
}
