package com.fs.graphics;

import java.awt.Color;

/**
 * Changes each pixel's color as ImageExporter writes it. The caller hands it in.
 */
public interface ColorTransform
{
	Color transform(Color color);
}
