/*
 * Lazily creates one shared instance that lists the display modes LWJGL reports, sorted by width
 * in ascending order. While listing them it records the largest width and height seen in the
 * static maxWidth and maxHeight fields. A private helper enables the stencil test, then logs
 * whether the test is enabled and how many stencil bits the current context reports.
 */
package com.fs.graphics;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.log4j.Logger;
import org.lwjgl.LWJGLException;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;
import org.lwjgl.opengl.GL11;

public class DisplayManager
{
	/**
	 * Created on the first getInstance call, not when the class loads.
	 */
	private static DisplayManager instance;
	private Logger logger = Logger.getLogger(getClass());
	
	/**
	 * Stay -1 until getDisplayModes has run, and only grow across later calls because they are
	 * never reset.
	 */
	public static int maxWidth = -1;
	public static int maxHeight = -1;
	
	public static DisplayManager getInstance()
	{
		if(instance == null)
		{
			instance = new DisplayManager();
		}
		
		return instance;
	}

	private DisplayManager() {}
	
	public List<DisplayMode> getDisplayModes()
	{
		// If the query throws, this empty list is what gets sorted and returned, so callers
		// receive an empty list rather than null.
		List<DisplayMode> dms = Collections.emptyList();
		try {
			dms = Arrays.asList(Display.getAvailableDisplayModes());
			
			for(DisplayMode dm : dms)
			{
				// the mode's text starts with "width x height"
				int width = Integer.valueOf(dm.toString().split(" ")[0]);
				// The mode text "800 x 600 ..." splits on spaces into "800", "x", "600", so index
				// 0 holds the width and index 2 holds the height.
				int height = Integer.valueOf(dm.toString().split(" ")[2]);
				
				if(width > 0)
				{
					maxWidth = Math.max(width, maxWidth);
				}
				
				if(height > 0)
				{
					maxHeight = Math.max(height, maxHeight);
				}
			}
		} catch (LWJGLException e) {
			logger.error(e, e);
		}
		
		// Only widths are compared, so 1024x768 and 1024x600 count as equal and keep the order in
		// which the display reported them.
		Collections.sort(dms, new Comparator<DisplayMode>()
		{
			@Override
			public int compare(DisplayMode o1, DisplayMode o2)
			{
				if(Integer.valueOf(o1.toString().split(" ")[0]).intValue() == Integer.valueOf(o2.toString().split(" ")[0]).intValue())
				{
					return 0;
				}
				
				if(Integer.valueOf(o1.toString().split(" ")[0]) < Integer.valueOf(o2.toString().split(" ")[0]))
				{
					return -1;
				}
				
				return 1;
			}
		});
		
		return dms;
	}
	
	private void logStencilInfo()
	{
		/** Enable stencil test */ 
		GL11.glEnable(GL11.GL_STENCIL_TEST); 
		 
		/** Make sure the stencil test is enabled */ 
		boolean stencilTestEnabled = GL11.glIsEnabled(GL11.GL_STENCIL_TEST);
		
		// glGetInteger writes the bit count into the int view, which shares its storage with temp.
		ByteBuffer temp = ByteBuffer.allocateDirect(128);
		IntBuffer pixelData = temp.asIntBuffer();
		logger.debug("Stencil test enabled: "+stencilTestEnabled);
		GL11.glGetInteger(GL11.GL_STENCIL_BITS, pixelData);
		int stencil = temp.get();
		
		logger.debug("Stencil bits: "+stencil);
	}
}
