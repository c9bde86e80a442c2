/*
 * Checks that the display mode list is not empty and is sorted by width, that every mode fits
 * within maxWidth by maxHeight, and that some mode reaches maxWidth.
 */
package com.fs.graphics;

import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;
import org.lwjgl.opengl.DisplayMode;

public class DisplayManagerTest
{
	@Test
	public void listsModesSortedByWidthAndRaisesMax() throws Exception
	{
		GL.display();
		List<DisplayMode> modes = DisplayManager.getInstance().getDisplayModes();
		assertFalse(modes.isEmpty());
		for(int i = 0; i < modes.size(); i++)
		{
			DisplayMode m = modes.get(i);
			assertTrue(m.getWidth() <= DisplayManager.maxWidth && m.getHeight() <= DisplayManager.maxHeight);
			if(i > 0) assertTrue(modes.get(i - 1).getWidth() <= m.getWidth());
		}
		assertTrue(modes.stream().anyMatch(m -> m.getWidth() == DisplayManager.maxWidth));
	}
}
