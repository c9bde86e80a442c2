/*
 * Loads textures into GL from files, the class path and in-memory images, then exports them to PNG
 * and reads them back. The checks cover size, orientation, summary colours, filters, minification
 * modes, deferred placeholders and reloading. Textures are shared through TextureSource and the
 * loader's cache, so tests check which object a call returns as well as its pixels.
 */
package com.fs.graphics;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.lwjgl.opengl.GL11;

public class TextureLoaderTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void setUp() throws Exception
	{
		GL.display();
		// The deferred flag is static and one test sets it, so every test starts with immediate
		// loading.
		TextureSource.setDeferred(false);
	}

	/** 40x20: red in the top 5 rows, blue below. */
	private static BufferedImage redTop()
	{
		// The red band fills a quarter of the rows, which gives the average colour the tests
		// expect: 255 / 4 truncates to 63 red and 3 * 255 / 4 to 191 blue.
		BufferedImage img = new BufferedImage(40, 20, BufferedImage.TYPE_INT_ARGB);
		for(int y = 0; y < 20; y++)
			for(int x = 0; x < 40; x++)
				img.setRGB(x, y, y < 5 ? 0xffff0000 : 0xff0000ff);
		return img;
	}

	private File write(BufferedImage img, String name) throws IOException
	{
		File f = tmp.newFile(name);
		ImageIO.write(img, "png", f);
		return f;
	}

	private BufferedImage export(Texture t, ColorTransform ct) throws IOException
	{
		// A fresh name on each call lets one test export several times into the same temporary
		// folder.
		File out = new File(tmp.getRoot(), "out" + System.nanoTime() + ".png");
		ImageExporter.exportToPng(t, out.getPath(), ct);
		return ImageIO.read(out);
	}

	private static void assertRgb(int rgb, int expected)
	{
		// Compares the blue, green, red and alpha bytes (shifts 0, 8, 16 and 24), each within 4.
		for(int shift = 0; shift <= 24; shift += 8)
			assertEquals("channel " + shift + " of " + Integer.toHexString(rgb), (expected >> shift) & 0xff, (rgb >> shift) & 0xff, 4);
	}

	/**
	 * loadTexture stores the texture under the reference in TextureSource and caches it under the
	 * path in the loader, and both return the same object. The 40x20 image sits in a 64x32
	 * texture, so both ratios are 0.625.
	 */
	@Test
	public void loadsFileExportsSameWayUpWithColoursAndCaches() throws Exception
	{
		String path = write(redTop(), "in.png").getPath();
		TextureLoader loader = new TextureLoader();
		loader.loadTexture("ref.a", path);

		Texture t = TextureSource.getTexture("ref.a");
		assertSame(t, loader.getTexture(path));
		assertEquals("ref.a", t.getLabel());
		assertEquals(40, t.getWidth());
		assertEquals(20, t.getHeight());
		assertEquals(40 / 64f, t.getWidthRatio(), 1e-6);
		assertEquals(20 / 32f, t.getHeightRatio(), 1e-6);
		assertEquals(new Color(63, 0, 191), t.getAverageColor());
		assertEquals(new Color(0, 0, 255), t.getOutlineColor());
		assertEquals(new Color(127, 0, 255), t.getBorderColor());

		// Red at row 1 and blue at row 18 show the export is the right way up, even though
		// textures hold their rows bottom-up.
		BufferedImage out = export(t, null);
		assertEquals(40, out.getWidth());
		assertEquals(20, out.getHeight());
		assertRgb(out.getRGB(10, 1), 0xffff0000);
		assertRgb(out.getRGB(10, 18), 0xff0000ff);
	}

	/**
	 * A name that is not a file is looked up on the class path. A 32-pixel-wide image needs no
	 * padding, so its width ratio is 1. A missing name's IOException must mention that name.
	 */
	@Test
	public void fallsBackToClassPathAndNamesMissingFile() throws Exception
	{
		TextureLoader loader = new TextureLoader();
		Texture t = loader.getTexture("graphics/particleline32sq.png");
		assertEquals(32, t.getWidth());
		assertEquals(1f, t.getWidthRatio(), 0);
		try
		{
			loader.getTexture("no/such/image.png");
			fail();
		}
		catch(IOException e)
		{
			assertTrue(e.getMessage(), e.getMessage().contains("no/such/image.png"));
		}
	}

	/**
	 * An 1100-pixel-wide image loads with plain GL_LINEAR. Once its path is in the static
	 * linearFilterNames, evicting and loading again gives GL_LINEAR_MIPMAP_LINEAR. The path is
	 * taken out of the set straight after loading.
	 */
	@Test
	public void mipmapsOnlyUpTo1024UnlessListed() throws Exception
	{
		String path = write(new BufferedImage(1100, 2, BufferedImage.TYPE_INT_RGB), "wide.png").getPath();
		TextureLoader loader = new TextureLoader();
		loader.getTexture(path).bind();
		assertEquals(GL11.GL_LINEAR, GL11.glGetTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER));

		TextureLoader.linearFilterNames.add(path);
		loader.evict(path);
		loader.getTexture(path).bind();
		TextureLoader.linearFilterNames.remove(path);
		assertEquals(GL11.GL_LINEAR_MIPMAP_LINEAR, GL11.glGetTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER));
	}

	/**
	 * Asking for the same reference again returns the stored texture and ignores the 2x2 image
	 * passed in.
	 */
	@Test
	public void loadsInMemoryImageSameWayUp() throws Exception
	{
		TextureLoader loader = new TextureLoader();
		loader.loadTexture("ref.mem", redTop());
		Texture t = TextureSource.getTexture("ref.mem");
		assertSame(t, loader.getTextureFromImage("ref.mem", new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB)));
		assertEquals(new Color(63, 0, 191), t.getAverageColor());

		BufferedImage out = export(t, null);
		assertRgb(out.getRGB(5, 2), 0xffff0000);
		assertRgb(out.getRGB(5, 15), 0xff0000ff);
	}

	/**
	 * The image is grey on the left half and black on the right. The loader's filter applies to
	 * in-memory and file loads alike. BlackToAlphaFilter keeps grey opaque and clears black.
	 * RedToAlphaFilter turns grey into white at alpha 0x80. PixelLoggingFilter prints a pixel and
	 * leaves the export as it was.
	 */
	@Test
	public void filtersApplyToEveryUpload() throws Exception
	{
		BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
		for(int y = 0; y < 8; y++)
			for(int x = 0; x < 4; x++)
				img.setRGB(x, y, 0x808080);

		TextureLoader loader = new TextureLoader();
		loader.setImageFilter(new BlackToAlphaFilter());
		BufferedImage out = export(loader.getTextureFromImage("black", img), null);
		assertRgb(out.getRGB(1, 4), 0xff808080);
		assertEquals(0, out.getRGB(6, 4) >>> 24);

		loader.setImageFilter(new RedToAlphaFilter());
		out = export(loader.getTexture(write(img, "red.png").getPath()), null);
		assertRgb(out.getRGB(1, 4), 0x80ffffff);
		assertEquals(0, out.getRGB(6, 4) >>> 24);

		loader.setImageFilter(new PixelLoggingFilter());
		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try
		{
			out = export(loader.getTextureFromImage("logged", img), null);
		}
		finally
		{
			System.setOut(stdout);
		}
		assertTrue(printed.toString().contains("1,4: [128,128,128,0]"));
		assertRgb(out.getRGB(1, 4), 0xff808080);
	}

	/**
	 * Grey and indexed PNGs, and the same images in memory, must give the fill colour both as the
	 * average and at the centre pixel.
	 */
	@Test
	public void loadsGrayAndIndexedImagesInColour() throws Exception
	{
		TextureLoader loader = new TextureLoader();
		int[] types = {BufferedImage.TYPE_BYTE_GRAY, BufferedImage.TYPE_BYTE_INDEXED};
		Color[] colours = {new Color(128, 128, 128), Color.green};
		for(int i = 0; i < 2; i++)
		{
			BufferedImage img = new BufferedImage(8, 8, types[i]);
			java.awt.Graphics g = img.getGraphics();
			g.setColor(colours[i]);
			g.fillRect(0, 0, 8, 8);
			Texture t = loader.getTexture(write(img, "type" + i + ".png").getPath());
			assertEquals(colours[i], t.getAverageColor());
			assertRgb(export(t, null).getRGB(4, 4), colours[i].getRGB());
			assertEquals(colours[i], loader.getTextureFromImage("type" + i, img).getAverageColor());
		}
	}

	@Test
	public void exportAppliesColorTransform() throws Exception
	{
		Texture t = new TextureLoader().getTextureFromImage("ct", redTop());
		// The transform swaps red and blue, so the red top band exports blue and the rest exports
		// red.
		BufferedImage out = export(t, c -> new Color(c.getBlue(), c.getGreen(), c.getRed(), c.getAlpha()));
		assertRgb(out.getRGB(10, 1), 0xff0000ff);
		assertRgb(out.getRGB(10, 18), 0xffff0000);
	}

	/**
	 * While deferred, both loading and reloading give a placeholder with id -1 that is still
	 * enabled. Reloading after that uploads into the same object, which stays cached under its
	 * path. Reloading from another path keeps the id but takes the new pixels, and evict makes the
	 * next load build a new texture.
	 */
	@Test
	public void deferredPlaceholderIsReloadedLater() throws Exception
	{
		String path = write(redTop(), "deferred.png").getPath();
		TextureLoader loader = new TextureLoader();
		TextureSource.setDeferred(true);
		Texture t = loader.getTexture(path);
		assertEquals(-1, t.getTextureId());
		assertTrue(t.isEnabled());
		loader.reloadTexture(t);
		assertEquals(-1, t.getTextureId());

		TextureSource.setDeferred(false);
		loader.reloadTexture(t);
		assertNotEquals(-1, t.getTextureId());
		assertSame(t, loader.getTextureCache().get(path));
		assertRgb(export(t, null).getRGB(10, 1), 0xffff0000);

		BufferedImage green = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = green.getGraphics();
		g.setColor(Color.green);
		g.fillRect(0, 0, 40, 20);
		int id = t.getTextureId();
		loader.reloadTextureFromPath(t, write(green, "green.png").getPath());
		assertEquals(id, t.getTextureId());
		assertRgb(export(t, null).getRGB(10, 1), 0xff00ff00);

		loader.evict(path);
		assertFalse(loader.getTextureCache().containsKey(path));
		assertNotSame(t, loader.getTexture(path));
	}

	/**
	 * A texture built directly from a target and an id has no resource name to reload from.
	 */
	@Test(expected = RuntimeException.class)
	public void reloadWithoutResourceNameThrows() throws Exception
	{
		new TextureLoader().reloadTexture(new Texture(GL11.GL_TEXTURE_2D, 5));
	}
}
