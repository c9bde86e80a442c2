/*
 * Opens named resources as streams through one lazily created shared instance; the caller must
 * close the stream it gets.
 */
package com.fs.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens resources by name: a file path first, then the class path.
 */
public class ResourceLoader
{
	private static ResourceLoader instance;

	public static ResourceLoader getInstance()
	{
		if(instance == null)
		{
			instance = new ResourceLoader();
		}
		return instance;
	}

	private ResourceLoader() {}

	public InputStream openStream(String ref) throws IOException
	{
		File file = new File(ref);
		// Directories and absent paths fall through to the class path, and a miss there raises an
		// IOException naming ref.
		if(file.isFile())
		{
			return new FileInputStream(file);
		}
		InputStream in = ResourceLoader.class.getClassLoader().getResourceAsStream(ref);
		if(in == null)
		{
			throw new IOException("Resource not found as a file or on the class path: " + ref);
		}
		return in;
	}
}
