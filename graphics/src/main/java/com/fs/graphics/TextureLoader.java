package com.fs.graphics;

import de.matthiasmann.twl.utils.PNGDecoder;

import java.awt.Color;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL14;

import com.fs.util.ResourceLoader;

/**
 * A utility class to load textures for OpenGL.
 */
public class TextureLoader {

	private HashMap textureCache = new HashMap();
	private ColorModel alphaColorModel;
	private ColorModel rgbColorModel;

	private IntBuffer textureIdBuffer = BufferUtils.createIntBuffer(1);

	private static Logger logger = Logger.getLogger(TextureLoader.class);

	/**
	 * Optional filter that is run over every image before it is uploaded
	 */
	ImageFilter imageFilter;

	/** The total bytes of texture data uploaded so far */
	private static long totalBytes = 0;

	/** Resources that always get mipmaps, whatever their size */
	public static Set<String> linearFilterNames = new LinkedHashSet<String>();

	/** the width of the image loaded */
	private int imageWidth;

	/** the height of the image loaded */
	private int imageHeight;

	public static Map<Class,Method> cleanerMethods = new LinkedHashMap<Class,Method>();
	public static Map<Class,Method> cleanMethods = new LinkedHashMap<Class,Method>();
	
	/** the median color derived from the last upload */
	private Color medianColor = Color.white;
	/** the average color derived from the last upload */
	private Color averageColor = Color.white;
	/** the dominant color derived from the last upload */
	private Color dominantColor = Color.white;
	/** the shared buffer for 2048x2048 opaque images to avoid constant re-allocation */
	private static ByteBuffer sharedBuffer = null;

	
	/**
	 * Create a new texture loader
	 */
	public TextureLoader() {
		alphaColorModel = new ComponentColorModel(ColorSpace
				.getInstance(ColorSpace.CS_sRGB), new int[] { 8, 8, 8, 8 },
				true, false, ComponentColorModel.TRANSLUCENT,
				DataBuffer.TYPE_BYTE);

		rgbColorModel = new ComponentColorModel(ColorSpace
				.getInstance(ColorSpace.CS_sRGB), new int[] { 8, 8, 8, 0 },
				false, false, ComponentColorModel.OPAQUE, DataBuffer.TYPE_BYTE);
	}

	/**
	 * getClass() makes subclasses log under their own class name.
	 */
	private Logger instanceLogger = Logger.getLogger(getClass());
	
	/**
	 * Load a texture into OpenGL from a image reference on
	 * disk.
	 * 
	 * @param textureRef The reference to use to store the texture for later use
	 * @param name The location of the resource to load
	 * @throws IOException
	 */
	public void loadTexture(String textureRef, String name) throws IOException {
		instanceLogger.debug("Loading ["+name+"] as texture with id ["+textureRef+"]");
		Texture texture = getTexture(name);
		texture.setLabel(textureRef);
		TextureSource.store(textureRef, texture);
	}
	public void loadTexture(String textureRef, BufferedImage image) throws IOException {
		instanceLogger.debug("Loading image as ["+textureRef+"]");
		Texture texture = getTextureFromImage(textureRef, image);
		texture.setLabel(textureRef);
		TextureSource.store(textureRef, texture);
	}

	/**
	 * Create a new texture ID
	 * 
	 * @return A new texture ID
	 */
	private int createTextureId() {
		// Needs a current GL context. The single-element buffer is shared by this loader, so only
		// one call may run at a time.
		GL11.glGenTextures(textureIdBuffer);
		return textureIdBuffer.get(0);
	}

	public Texture getTexture(String resourceName) throws IOException {
		Texture t = (Texture) textureCache.get(resourceName);
		if (t!=null) return t;
		
		// In deferred mode, a placeholder with id -1 is cached and enabled, and no GL call is
		// made.
		if (TextureSource.isDeferred()) {
			t = new Texture(GL11.GL_TEXTURE_2D, -1,resourceName);
			t.setEnabled(true);
			textureCache.put(resourceName, t);
			return t;
		}
		else {
			t = this.uploadTextureToTexture(null, resourceName, GL11.GL_TEXTURE_2D,
					GL11.GL_RGBA, GL11.GL_LINEAR, GL11.GL_LINEAR, false);
			
			textureCache.put(resourceName, t);
			return t;
		}
	}
	
	
	public Texture getTextureFromImage(String resourceName, BufferedImage image) throws IOException {
		// The cache key is the name alone, so a cache hit returns the earlier texture and ignores
		// the given image.
		Texture t = (Texture) textureCache.get(resourceName);
		if (t!=null) return t;
		
		if (TextureSource.isDeferred()) {
			t = new Texture(GL11.GL_TEXTURE_2D, -1, resourceName);
			t.setEnabled(true);
			textureCache.put(resourceName, t);
			return t;
		}
		else {
			t = this.uploadTexture(image, GL11.GL_TEXTURE_2D,
					GL11.GL_RGBA, GL11.GL_LINEAR, GL11.GL_LINEAR);
			
			textureCache.put(resourceName, t);
			return t;
		}
	}	
	

	/**
	 * In deferred mode, this only records the name and enables the texture. Otherwise the new
	 * pixels go into the texture's existing GL id.
	 */
	public void reloadTextureFromPath(Texture texture, String resourceName) throws IOException {
		if (TextureSource.isDeferred()) {
			texture.setEnabled(true);
			texture.setCaption(resourceName);
			return;
		}
		
		instanceLogger.debug(String.format("Loading image %s into existing tex id %d", resourceName, texture.getTextureId()));
		this.uploadTextureToTexture(texture, resourceName, GL11.GL_TEXTURE_2D,
				GL11.GL_RGBA, GL11.GL_LINEAR, GL11.GL_LINEAR, true);
		textureCache.put(resourceName, texture);
	}

	public void reloadTexture(Texture texture) throws IOException {
		if (TextureSource.isDeferred()) {
			texture.setEnabled(true);
			return;
		}
		
		// The caption holds the resource name set by uploadTextureToTexture.
		String resourceName = texture.getCaption();
		if (resourceName == null) {
			throw new RuntimeException("Can't reload texture - was not loaded using a resourceName");
		}
		reloadTextureFromPath(texture, resourceName);
	}
	

	/**
	 * Create a new texture loaded based on an image.
	 * 
	 * @param image The image to upload
	 * @param destTarget The target type the texture is being intialised to for instance GL_TEXTURE_2D (the texture is the destination)
	 * @param destFormat The pixel ordering for the format to use for the texture (the texture is the destination)
	 * @param minFilter The scaling down filter
	 * @param magFilter The scaling up filter
	 * @return The texture created
	 * @throws IOException Indicates a failure to access the resource
	 */
	public Texture uploadTexture(BufferedImage image,
			int destTarget, int destFormat, int minFilter,
			int magFilter) throws IOException {
		int srcPixelFormat = 0;

		image = toColorBands(image);
		if (imageFilter != null) {
			image = imageFilter.filter(image);
		}

		// create the texture ID for this texture
		int textureID = createTextureId();
		Texture texture = new Texture(destTarget, textureID);

		// bind this texture
		Texture.bindTexture(destTarget, textureID);

		texture.setWidth(image.getWidth());
		texture.setHeight(image.getHeight());

		// Determine if pixel is RGBA
		if (image.getColorModel().hasAlpha()) {
			srcPixelFormat = GL11.GL_RGBA;
		} else {
			srcPixelFormat = GL11.GL_RGB;
		}

		ByteBuffer textureBuffer = imageToBuffer(image, texture);
		
		// These fields are set by imageToBuffer just above, so this must come after that call.
		texture.setAverageColor(averageColor);
		texture.setBorderColor(dominantColor);
		texture.setOutlineColor(medianColor);
		
		// set the scaling filters
		if (destTarget == GL11.GL_TEXTURE_2D) {
			GL11.glTexParameteri(destTarget, GL11.GL_TEXTURE_MIN_FILTER, minFilter);
		    GL11.glTexParameteri(destTarget, GL11.GL_TEXTURE_MAG_FILTER, magFilter);
		}

		// produce a texture from the byte buffer
		GL11.glTexImage2D(destTarget, 0, destFormat, nextPowerOfTwo(image
				.getWidth()), nextPowerOfTwo(image.getHeight()), 0, srcPixelFormat,
				GL11.GL_UNSIGNED_BYTE, textureBuffer);

		totalBytes += textureBuffer.capacity();
		instanceLogger.debug(String.format("Loaded %.2f MB of texture data so far", totalBytes/1024f/1024f));
		
		cleanBuffer(textureBuffer, texture.getLabel());
		
		return texture;
	}
	
	public Texture uploadTextureToTexture(Texture texture, String resourceName,
			int destTarget, int destFormat, int minFilter,
			int magFilter, boolean reload) throws IOException {
		int srcPixelFormat = 0;

		// create the texture ID for this texture; a deferred placeholder (id -1) gets it in place
		if (texture == null) {
			texture = new Texture(destTarget, createTextureId(), resourceName);
		} else if (texture.getTextureId() == -1) {
			texture.setTextureId(createTextureId());
			// a new id has no image yet to update
			reload = false;
		}
		texture.setCaption(resourceName);

		// bind this texture
		texture.bind();

		ByteBuffer textureBuffer = null;
		if (textureBuffer == null) {
			BufferedImage bufferedImage = toColorBands(loadImage(resourceName));
			
			imageWidth = bufferedImage.getWidth();
			imageHeight = bufferedImage.getHeight();
			
			if (imageFilter != null) {
				bufferedImage = imageFilter.filter(bufferedImage);
			}
			texture.setWidth(bufferedImage.getWidth());
			texture.setHeight(bufferedImage.getHeight());

			// Determine if pixel is RGBA
			if (bufferedImage.getColorModel().hasAlpha()) {
				srcPixelFormat = GL11.GL_RGBA;
			} else {
				srcPixelFormat = GL11.GL_RGB;
			}
	
	
			textureBuffer = imageToBuffer(bufferedImage, texture);
			
			texture.setAverageColor(averageColor);
			texture.setBorderColor(dominantColor);
			texture.setOutlineColor(medianColor);
		}
		
		// small textures and listed resources get mipmaps
		boolean mipmaps = false;
		// Dimensions come from the image before filtering. Both must be at most 1024, or the name
		// must be listed in linearFilterNames, to get mipmaps.
		if (imageWidth <= 1024 && imageHeight <= 1024) {
			mipmaps = true;			
		}
		
		if (linearFilterNames.contains(resourceName)) {
			mipmaps = true;
		}
		
		if (mipmaps) {
			// Mipmapped textures are always re-specified with glTexImage2D, even on reload.
			reload = false;
		    GL11.glTexParameteri(destTarget, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR_MIPMAP_LINEAR);
		    GL11.glTexParameteri(destTarget, GL11.GL_TEXTURE_MAG_FILTER, magFilter);
		    // Must be set before the image upload so that the mipmap levels are generated from it.
		    GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL14.GL_GENERATE_MIPMAP, GL11.GL_TRUE);
		} else {
			// set the scaling filters without mipmaps
			GL11.glTexParameteri(destTarget, GL11.GL_TEXTURE_MIN_FILTER, minFilter);
		    GL11.glTexParameteri(destTarget, GL11.GL_TEXTURE_MAG_FILTER, magFilter);
		    GL11.glTexParameteri(destTarget, GL14.GL_GENERATE_MIPMAP, GL11.GL_FALSE);
		}

		
		// produce a texture from the byte buffer
		if (reload) {
			GL11.glTexSubImage2D(destTarget, 0, 0, 0, nextPowerOfTwo(imageWidth), nextPowerOfTwo(imageHeight),
	                srcPixelFormat, GL11.GL_UNSIGNED_BYTE, textureBuffer);
		} else {
			GL11.glTexImage2D(destTarget, 0, destFormat, nextPowerOfTwo(imageWidth), nextPowerOfTwo(imageHeight), 0, srcPixelFormat,
					GL11.GL_UNSIGNED_BYTE, textureBuffer);			
		}
		
		// The byte count is an estimate. Mipmaps add about a third. Example: 1024x1024 RGBA is
		// 4194304 bytes plus 1384120.
		totalBytes += textureBuffer.capacity();
		if (mipmaps) {
			totalBytes += (long)(textureBuffer.capacity() * 0.33f);
		}
		instanceLogger.debug(String.format("Loaded %.2f MB of texture data so far", totalBytes/1024f/1024f));

		cleanBuffer(textureBuffer, resourceName);
		
		return texture;
	}

	public static void cleanBuffer(ByteBuffer textureBuffer, String resourceName) {
		// The shared 2048x2048 buffer is reused across uploads, so it must never be freed here.
		if (textureBuffer == sharedBuffer) return;
		
		// manually release this buffer
		try {
			Method methodCleaner = cleanerMethods.get(textureBuffer.getClass());
			if (methodCleaner == null) {
				methodCleaner = textureBuffer.getClass().getMethod("cleaner");
				if (methodCleaner!=null) {
					methodCleaner.setAccessible(true);
					cleanerMethods.put(textureBuffer.getClass(), methodCleaner);
				}
			}
			if (methodCleaner!=null) {
				Object instCleaner = methodCleaner.invoke(textureBuffer);
				if (instCleaner!=null) {
					Method methodClean = cleanMethods.get(instCleaner.getClass());
					if (methodClean==null) {
						methodClean = instCleaner.getClass().getMethod("clean");
						if (methodClean != null) {
							methodClean.setAccessible(true);
							cleanMethods.put(instCleaner.getClass(), methodClean);
						}
					}
					if (methodClean!= null) {
						methodClean.invoke(instCleaner);
						logger.info(String.format("Cleaned buffer for texture %s (using reflection)", resourceName));
					} else {
						logger.warn(String.format("Buffer for texture %s can not be destroyed",resourceName));
					}
				} else {
					logger.warn(String.format("Buffer for texture %s can not be destroyed",resourceName));
				}
			} else {
				logger.warn(String.format("Buffer for texture %s can not be destroyed",resourceName));
			}
		} catch (Exception e) {
			logger.warn(e.getMessage(), e);
		}
		
	}
	
	/**
	 * Load a given resource as a png
	 * 
	 * @param ref The reference to the PNG resource
	 * @return The decoded RGBA data, or null if the image size is not a power of two
	 * @throws IOException Indicates a failure to open the resource
	 */
	private ByteBuffer loadPngBuffer(String ref) throws IOException {
		InputStream in = null;
		try {
			URL url = TextureLoader.class.getClassLoader().getResource(ref);
			try {
				// The plain file path is tried first, with the class path as fallback. If neither
				// is found, a RuntimeException is thrown.
				System.out.println(ref);
				in = new BufferedInputStream(new FileInputStream(ref));
			} catch (Exception ex) {
				if (url == null) {
					throw new RuntimeException("Error loading [" + ref + "] image, url is null");
				}
				in = this.getClass().getClassLoader().getResourceAsStream(ref);
			}

			PNGDecoder decoder = new PNGDecoder(in);

			imageWidth = decoder.getWidth();
			imageHeight = decoder.getHeight();
			
			// Non-power-of-two images return null instead of a buffer. This also overwrites the
			// imageWidth and imageHeight fields.
			if (imageWidth != nextPowerOfTwo(imageWidth) || imageHeight != nextPowerOfTwo(imageHeight)) {
				return null;
			}

			ByteBuffer buffer = ByteBuffer
					.allocateDirect(4 * imageWidth * imageHeight);
			// Stride is width*4 because the output is tightly packed RGBA.
			decoder.decode(buffer, imageWidth * 4, PNGDecoder.Format.RGBA);
			buffer.flip();

			return buffer;
		} finally {
			if (in != null) {
				in.close();
			}
		}
	}

	/**
	 * Smallest result is 2, so 0, 1 and 2 all give 2. 300 gives 512, and 1024 stays 1024.
	 */
	private int nextPowerOfTwo(int n) {
		int ret = 2;
		while (ret < n) {
			ret *= 2;
		}
		return ret;
	}

	/**
	 * Convert the buffered image to a texture
	 * 
	 * @param bufferedImage The image to convert to a texture
	 * @param texture The texture to store the data into
	 * @return A buffer containing the data
	 */
	private ByteBuffer imageToBuffer(BufferedImage bufferedImage,
			Texture texture) {
		
		ByteBuffer imageBuffer = null;

		int texWidth = 2;
		int texHeight = 2;

		// find the closest power of 2 for the width and height
		// of the produced texture
		while (texWidth < bufferedImage.getWidth()) {
			texWidth *= 2;
		}
		while (texHeight < bufferedImage.getHeight()) {
			texHeight *= 2;
		}

		texture.setTextureHeight(texHeight);
		texture.setTextureWidth(texWidth);

		dominantColor = Color.white;
		averageColor = Color.white;
		medianColor = Color.white;
		float sumR = 0, sumG = 0, sumB = 0, sumCt = 0;
		float[] histoR = new float[256];
		float[] histoG = new float[256];
		float[] histoB = new float[256];
		
		// create a raster that can be used by OpenGL as a source
		// for a texture
		int width = bufferedImage.getWidth();
		int height = bufferedImage.getHeight();
		
		// Rows are written bottom-up (source row height-y-1 goes to buffer row y), so the first
		// buffer row is the image's bottom row, matching OpenGL's bottom-left texture origin.
		Raster rasterbi = bufferedImage.getData();
		if (bufferedImage.getColorModel().hasAlpha()) {
			imageBuffer = BufferUtils.createByteBuffer(texWidth * texHeight * 4);

			imageBuffer.position(0);
			imageBuffer.limit(imageBuffer.capacity());
			
			int[] pixarray = new int[4];
			for (int y=0;y<height;y++) { 
				for (int x=0;x<width;x++) {
					rasterbi.getPixel(x,height-y-1,pixarray);
					// Fully transparent pixels are skipped, so they stay zero in the freshly
					// created buffer and do not affect the derived colors.
					if (pixarray[3] == 0) {
						// fully transparent pixels stay zero and are not counted
					} else {
						// Row stride is the padded texWidth, not the image width. Padding bytes
						// right of and above the image are never written. Example: a 300x200 image
						// pads to 512x256.
						int i = (y*texWidth + x) * 4;
						imageBuffer.put(i+0, (byte)pixarray[0]);
						imageBuffer.put(i+1, (byte)pixarray[1]);
						imageBuffer.put(i+2, (byte)pixarray[2]);
						imageBuffer.put(i+3, (byte)pixarray[3]);

						sumR += pixarray[0];
						sumG += pixarray[1];
						sumB += pixarray[2];

						histoR[pixarray[0]]++;
						histoG[pixarray[1]]++;
						histoB[pixarray[2]]++;

						sumCt++;
					}
				}
			}
		} else {
			// The shared buffer is used only at exactly 2048x2048, where there is no padding, so
			// every byte is overwritten on each use.
			if (width == 2048 && height == 2048) {
				if (sharedBuffer == null) {
					sharedBuffer = BufferUtils.createByteBuffer(texWidth * texHeight * 3);
					imageBuffer = sharedBuffer;
				} else {
					imageBuffer = sharedBuffer;
				}
			} else {
				imageBuffer = BufferUtils.createByteBuffer(texWidth * texHeight * 3);
			}
			
			imageBuffer.position(0);
			imageBuffer.limit(imageBuffer.capacity());
			
			int[] pixarray = new int[3];
			for (int y=0;y<height;y++) { 
				for (int x=0;x<width;x++) {
					rasterbi.getPixel(x,height-y-1,pixarray);
					int i = (y*texWidth + x) * 3;
					imageBuffer.put(i+0, (byte)pixarray[0]);
					imageBuffer.put(i+1, (byte)pixarray[1]);
					imageBuffer.put(i+2, (byte)pixarray[2]);

					sumR += pixarray[0];
					sumG += pixarray[1];
					sumB += pixarray[2];

					// Out-of-range samples still count toward the sums and sumCt but are kept out
					// of the histograms.
					if (pixarray[0] < 256 && pixarray[1] < 256 && pixarray[2] < 256) {
						histoR[pixarray[0]]++;
						histoG[pixarray[1]]++;
						histoB[pixarray[2]]++;
					}
					
					sumCt++;					
				}
			}
		}
		
		// With no counted pixels (for example a fully transparent image), all three derived colors
		// stay white.
		if (sumCt > 0) {
			// avg color
			float avgR = sumR / sumCt;
			float avgG = sumG / sumCt;
			float avgB = sumB / sumCt;
			if (avgR > 255) avgR = 255;
			if (avgG > 255) avgG = 255;
			if (avgB > 255) avgB = 255;
			if (avgR < 0) avgR = 0;
			if (avgG < 0) avgG = 0;
			if (avgB < 0) avgB = 0;
			this.averageColor = new Color((int)avgR, (int)avgG, (int)avgB, 255);
			
			
			// dominant color
			float target = sumCt / 2f;
			float domR = upperMean(histoR, target);
			float domG = upperMean(histoG, target);
			float domB = upperMean(histoB, target);
			if (domR > 255) domR = 255;
			if (domG > 255) domG = 255;
			if (domB > 255) domB = 255;
			if (domR < 0) domR = 0;
			if (domG < 0) domG = 0;
			if (domB < 0) domB = 0;
			this.dominantColor = new Color((int)domR, (int)domG, (int)domB, 255);
			
			// median color
			float medR = median(histoR, sumCt);
			float medG = median(histoG, sumCt);
			float medB = median(histoB, sumCt);
			if (medR > 255) medR = 255;
			if (medG > 255) medG = 255;
			if (medB > 255) medB = 255;
			if (medR < 0) medR = 0;
			if (medG < 0) medG = 0;
			if (medB < 0) medB = 0;
			this.medianColor = new Color((int)medR, (int)medG, (int)medB, 255);
		}		
		return imageBuffer;
	}
	
	/**
	 * Returns the first bucket where the running count reaches half the total. Example: counts
	 * {0:4, 10:6} with total 10 gives 10. Returns 0 if the histogram never reaches the target.
	 */
	private float median(float[] values, float sumCt) {
		float target = sumCt *.5f;
		float sum = 0;
		for (int i=0;i<256;i++) {
			sum += values[i];
			if (sum >= target) {
				return i;
			}
		}
		return 0;
	}
	
	/**
	 * Mean value of the brightest entries of a histogram, taking counts from
	 * the top down until target entries have been used.
	 */
	private float upperMean(float[] values, float target) {
		float cnt = 0f;
		float tot = 0f;
		// The last bucket taken is cut down so that exactly target entries are counted.
		for (int i=255;i>=0;i--) {
			float c = values[i];
			if (cnt+c >= target) {
				c = target - cnt;
			}
			cnt += c;
			tot += i*c;
			
			if (cnt >= target) break;
		}
		
		if (cnt > 0) {
			return tot / cnt;
		} else {
			return 0;
		}		
	}

	/**
	 * Load an image resource
	 * 
	 * @param ref The reference of the image to load
	 * @return The buffered image loaded
	 * @throws IOException Indicate a failure to retrieve the resource
	 */
	private BufferedImage loadImage(String ref) throws IOException {
		// The image cache is checked before the resource is opened.
		BufferedImage img = ImageCache.getCachedImage(ref);
		if (img != null) {
			return img;
		}

		try (InputStream is = ResourceLoader.getInstance().openStream(ref)) {
			return ImageIO.read(new BufferedInputStream(is));
		}
	}

	/**
	 * Gray and indexed images hold one sample per pixel (gray, or a palette index; gray may add
	 * alpha as a second), where the filters and imageToBuffer read red, green, blue and alpha:
	 * such an image is drawn into an RGB one first. Other images are returned as they are.
	 */
	private BufferedImage toColorBands(BufferedImage image) {
		if (image.getRaster().getNumBands() >= 3) {
			return image;
		}
		BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(),
				image.getColorModel().hasAlpha() ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
		rgb.getGraphics().drawImage(image, 0, 0, null);
		return rgb;
	}
	
	/**
	 * Set an image filter to be used on all future image loads
	 * 
	 * @param imageFilter The new filter or null to have no filter
	 */
	public void setImageFilter(ImageFilter imageFilter) {
		this.imageFilter = imageFilter;
	}

	public void evict(String resourceName) {
		textureCache.remove(resourceName);
	}

	public HashMap getTextureCache() {
		return textureCache;
	}

}
