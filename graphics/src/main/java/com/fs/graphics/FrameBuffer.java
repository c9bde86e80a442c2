package com.fs.graphics;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

import org.apache.log4j.Logger;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.ContextCapabilities;
import org.lwjgl.opengl.EXTFramebufferObject;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GLContext;

/**
 * Renders into a texture through an EXT framebuffer object. Each begin() makes a new color
 * texture, and end() wraps it in the sprite returned by getSprite(), which is null until then.
 */
public class FrameBuffer {
	private Sprite cachedSprite = null;
	
	private boolean fboSupported = false;
	private boolean rendering = false;
	private Texture pendingTexture = null;
	private Texture previousTexture = null;
	
	private Logger logger = Logger.getLogger(getClass());

	/**
	 * Shared by all instances. It is set at the start of begin(), even when begin() then returns
	 * false, and cleared by end().
	 */
	public static boolean active = false;

	private int framebufferId = 0;
	private boolean mipmap = false;
	private int depthBufferId = 0;
	private int stencilBufferId = 0;

	public FrameBuffer()
	{
        // Needs a current GL context. When FBOs are unsupported or none can be generated,
        // fboSupported is false and begin() always returns false.
        ContextCapabilities contextCapabilities = GLContext.getCapabilities();
        fboSupported = contextCapabilities.GL_EXT_framebuffer_object;
        if(fboSupported)
        {
        	// create a new framebuffer
        	IntBuffer intBuffer = ByteBuffer.allocateDirect(4).order(ByteOrder.nativeOrder()).asIntBuffer();

        	EXTFramebufferObject.glGenFramebuffersEXT(intBuffer);		
        	framebufferId = intBuffer.get();

        	// GL never hands out 0 as a framebuffer name, so 0 marks a failed allocation.
        	if(framebufferId == 0)
        	{
        		logger.info("Error allocating FBO");
        		fboSupported = false;
        		return;
        	}
        }
    }
	
    /**
     * Test whether the system's graphics card supports frame buffers
     *
     * @return True if frame buffers are supported
     */
    public static boolean isSupported() {
        ContextCapabilities contextCapabilities = GLContext.getCapabilities();
        return contextCapabilities.GL_EXT_framebuffer_object;
    }
	 
	/**
	 * Begin using a framebuffer
	 * @param x -- the x coordinate where we want to start rendering in the scene 
	 * @param y -- the y coordinate where we want to start rendering in the scene 
	 * @param width -- desired width of texture 
	 * @param height -- desired height of texture
	 * @param mipmap -- whether mipmaps are generated for the texture
	 * @return true if rendering to the framebuffer has started
	 */
	public boolean begin(int x, int y, int width, int height, boolean mipmap)
	{
		active = true;
		this.mipmap = mipmap;
		
		// The texture is padded to powers of two, e.g. 100x300 becomes 128x512. The requested size
		// becomes the width and height ratios.
		int fboWidth = nextPowerOfTwo(width);
		int fboHeight = nextPowerOfTwo(height);

		IntBuffer iBuff = BufferUtils.createByteBuffer(64).asIntBuffer();
		GL11.glGetInteger(GL11.GL_MAX_TEXTURE_SIZE , iBuff);

		if(fboSupported)
		{
			IntBuffer intBuffer = ByteBuffer.allocateDirect(4).order(ByteOrder.nativeOrder()).asIntBuffer();
			
			// generate a new texture that will serve as color attachment for the framebuffer
			GL11.glGenTextures(intBuffer);
			int textureId = intBuffer.get(0);
			
			pendingTexture = new Texture(GL11.GL_TEXTURE_2D, textureId);
			pendingTexture.setTextureWidth(fboWidth);
			pendingTexture.setTextureHeight(fboHeight);
			// Ratio is used size over padded size, e.g. 100 / 128 = 0.78125.
			pendingTexture.setWidth(width);
			pendingTexture.setHeight(height);
			
			pendingTexture.bind();

			if(mipmap)
			{
				// need to apply mipmap
				GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR_MIPMAP_LINEAR);
				GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
				GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL14.GL_GENERATE_MIPMAP, GL11.GL_TRUE);
			}
			else
			{
				// no need to apply mipmap
				GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
				GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
				GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL14.GL_GENERATE_MIPMAP, GL11.GL_FALSE);
			}	
			// create empty texture
			GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA, fboWidth, fboHeight, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, (ByteBuffer) null);
			
			// bind the framebuffer
			EXTFramebufferObject.glBindFramebufferEXT(EXTFramebufferObject.GL_FRAMEBUFFER_EXT, framebufferId);
			// attach texture
			EXTFramebufferObject.glFramebufferTexture2DEXT(EXTFramebufferObject.GL_FRAMEBUFFER_EXT, EXTFramebufferObject.GL_COLOR_ATTACHMENT0_EXT, GL11.GL_TEXTURE_2D, textureId, 0);

			// check the framebuffer status
			try {
				// Throws for every status except complete. On failure the framebuffer is unbound,
				// its texture deleted, and nothing further is set up.
				checkFramebufferStatus(framebufferId);
			} catch(RuntimeException re) {
				// unbind the framebuffer
				EXTFramebufferObject.glBindFramebufferEXT(EXTFramebufferObject.GL_FRAMEBUFFER_EXT, 0);
				GL11.glDeleteTextures(textureId);
				pendingTexture = null;
				rendering = false;
				logger.info(re, re);
				return false;
			}
			
			// Tells end() that the viewport and ortho pushes below must be popped.
			rendering = true;
			
			// save the viewport state
			GL11.glPushAttrib(GL11.GL_VIEWPORT_BIT);
			
			// set the viewport
			GL11.glViewport(0,0, fboWidth, fboHeight);
			// setup an orthogonal projection matrix
			setupOrtho(x, y, fboWidth, fboHeight, 1000);

			// disable the scissor test for the framebuffer
			GL11.glDisable(GL11.GL_SCISSOR_TEST);
			
			// set the clear color
			GL11.glClearColor(0.0f,0.0f,0.0f,1.0f);
			// Starts from opaque black, so areas not drawn over stay black with alpha 1.
			GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);
			
			// allow writes to all color channels
			GL11.glColorMask(true, true, true, true);
			
			return true;
		}
		else {
			// Nothing was bound, so end() then only resets the alpha write mask and the active
			// flag.
			return false;
		}
		
	}
	
	public void end() {
		active = false;
		
		// Alpha writes stay off after end(), whether or not begin() succeeded.
		GL11.glColorMask(true, true, true, false);
		
		// Pops in the reverse order of begin(): first the state pushed by setupOrtho, then the
		// viewport attribute.
		if(rendering)
		{
			rendering = false;
			// restore ortho
			FrameBuffer.restoreOrtho();
			
			// restore the viewport state
			GL11.glPopAttrib();
		}
		
		// Detaches the texture before unbinding, so the framebuffer keeps no reference to it.
		if(fboSupported && framebufferId != 0)
		{
        	// unbind the framebuffer
			EXTFramebufferObject.glFramebufferTexture2DEXT(EXTFramebufferObject.GL_FRAMEBUFFER_EXT, 
                    					EXTFramebufferObject.GL_COLOR_ATTACHMENT0_EXT, 
                    					GL11.GL_TEXTURE_2D,
                    					0, 
                    					0);

        	EXTFramebufferObject.glBindFramebufferEXT(EXTFramebufferObject.GL_FRAMEBUFFER_EXT, 0);
        	        	
            // Mipmaps are regenerated after drawing so they reflect the rendered content.
            if(mipmap && pendingTexture != null)
            {
            	// bind the texture
            	Texture.bindTexture(GL11.GL_TEXTURE_2D, pendingTexture.getTextureId());
            	
            	// generate mipmaps for this texture
            	EXTFramebufferObject.glGenerateMipmapEXT(GL11.GL_TEXTURE_2D);
            	
            	// unbind the texture
            	Texture.bindTexture(GL11.GL_TEXTURE_2D, 0);
            }
        	
            
            if(previousTexture != null && pendingTexture != null)
            {
            	// delete the texture of the sprite that the new one replaces
            	GL11.glDeleteTextures(previousTexture.getTextureId());
            }

            // get rid of any renderbuffers used in this pass
            deleteRenderbuffers();
            
            // The new texture replaces the cached sprite. Clearing pendingTexture means a second
            // end() without a begin() leaves the sprite as it is.
            if(pendingTexture != null)
            {
	            cachedSprite = new Sprite(pendingTexture);
	            previousTexture = pendingTexture;
	            
	            pendingTexture = null;
            }
        }
	}
	
	@Override
	protected void finalize() throws Throwable 
	{
	}
	
	/**
	 * Deletes only the framebuffer object. Setting the id to 0 makes later calls do nothing and
	 * makes end() skip its framebuffer cleanup.
	 */
	public void dispose()
	{
		if(framebufferId != 0)
		{
	        IntBuffer intBuffer = BufferUtils.createByteBuffer(4).asIntBuffer();

			// delete the framebuffer here.
			intBuffer.put(framebufferId);
			intBuffer.rewind();

	        EXTFramebufferObject.glDeleteFramebuffersEXT(intBuffer);

	        framebufferId = 0;
		}
	}

	
	 private void deleteRenderbuffers() {
	        if (depthBufferId != 0) {
	            IntBuffer intBuffer = BufferUtils.createByteBuffer(4).asIntBuffer();
	            // Delete the renderbuffers
	            intBuffer.put(depthBufferId);
	            intBuffer.rewind();

	            EXTFramebufferObject.glDeleteRenderbuffersEXT(intBuffer);
	            depthBufferId = 0;
	        }

	        if (stencilBufferId != 0) {
	            IntBuffer intBuffer = BufferUtils.createByteBuffer(4).asIntBuffer();

	            // Delete the renderbuffers
	            intBuffer.put(stencilBufferId);
	            intBuffer.rewind();

	            EXTFramebufferObject.glDeleteRenderbuffersEXT(intBuffer);
	            stencilBufferId = 0;
	        }
	    }
	
	/**
	 * The id appears only in the exception messages; the status checked is that of whatever is
	 * bound to GL_FRAMEBUFFER_EXT.
	 */
	private void checkFramebufferStatus(int framebufferId) 
	{
		int status = EXTFramebufferObject.glCheckFramebufferStatusEXT(EXTFramebufferObject.GL_FRAMEBUFFER_EXT);
		switch (status) 
		{
			case EXTFramebufferObject.GL_FRAMEBUFFER_COMPLETE_EXT:
				break;
			case EXTFramebufferObject.GL_FRAMEBUFFER_INCOMPLETE_ATTACHMENT_EXT:
				throw new RuntimeException("FrameBuffer: " + framebufferId + ", has caused a GL_FRAMEBUFFER_INCOMPLETE_ATTACHMENT_EXT exception");
			case EXTFramebufferObject.GL_FRAMEBUFFER_INCOMPLETE_MISSING_ATTACHMENT_EXT:
				throw new RuntimeException("FrameBuffer: " + framebufferId + ", has caused a GL_FRAMEBUFFER_INCOMPLETE_MISSING_ATTACHMENT_EXT exception");
			case EXTFramebufferObject.GL_FRAMEBUFFER_INCOMPLETE_DIMENSIONS_EXT:
				throw new RuntimeException("FrameBuffer: " + framebufferId + ", has caused a GL_FRAMEBUFFER_INCOMPLETE_DIMENSIONS_EXT exception");
			case EXTFramebufferObject.GL_FRAMEBUFFER_INCOMPLETE_FORMATS_EXT:
				throw new RuntimeException("FrameBuffer: " + framebufferId + ", has caused a GL_FRAMEBUFFER_INCOMPLETE_FORMATS_EXT exception");
			case EXTFramebufferObject.GL_FRAMEBUFFER_INCOMPLETE_DRAW_BUFFER_EXT:
				throw new RuntimeException("FrameBuffer: " + framebufferId + ", has caused a GL_FRAMEBUFFER_INCOMPLETE_DRAW_BUFFER_EXT exception");
			case EXTFramebufferObject.GL_FRAMEBUFFER_INCOMPLETE_READ_BUFFER_EXT:
				throw new RuntimeException("FrameBuffer: " + framebufferId + ", has caused a GL_FRAMEBUFFER_INCOMPLETE_READ_BUFFER_EXT exception");
			default:
				throw new RuntimeException("Unexpected reply from glCheckFramebufferStatusEXT: " + status);
		}
	}

	public Sprite getSprite() {
		return cachedSprite;
	}
	
	/**
	 * Smallest power of two that is at least n, never below 2: 1 gives 2, 128 gives 128, 129 gives
	 * 256.
	 */
	private int nextPowerOfTwo(int n)
	{
		int pot = 2;
		while(pot<n)
		{
			pot *= 2;				
		}
		
		return pot;
	}
	
	/**
	 * Must be paired with restoreOrtho(). The first push goes to whichever matrix mode is current,
	 * and restoreOrtho assumes that was modelview.
	 */
	public static void setupOrtho(int xOffset, int yOffset, int width, int height, int zDepth)
	{
		
	    // The blend, depth test and lighting settings disabled below come back through
	    // GL_ENABLE_BIT when restoreOrtho pops this attribute set.
	    GL11.glPushAttrib(
		    	GL11.GL_COLOR_BUFFER_BIT | GL11.GL_ENABLE_BIT | GL11.GL_DEPTH_BUFFER_BIT);
		        
	    // save the current modelview matrix
	    GL11.glPushMatrix();
		// reset modelview matrix
		GL11.glLoadIdentity();

		// reset projection matrix
		GL11.glMatrixMode(GL11.GL_PROJECTION);
		
		// The offsets shift the visible region, e.g. xOffset 10 with width 128 shows x 10..138.
		GL11.glPushMatrix();
		GL11.glLoadIdentity();
		// give an orthogonal projection
		GL11.glOrtho(0+xOffset, width+xOffset, 0+yOffset, height+yOffset, -zDepth, zDepth);

	    // disable blending, depth test and lighting
	    GL11.glDisable(GL11.GL_BLEND);
	    GL11.glDisable(GL11.GL_DEPTH_TEST);
	    GL11.glDisable(GL11.GL_LIGHTING);
	    
	    //restore matrix mode
	    GL11.glMatrixMode(GL11.GL_MODELVIEW);
	    // Second modelview push. restoreOrtho's first glPopMatrix undoes this one and its last one
	    // undoes the first.
	    GL11.glPushMatrix();
	    GL11.glLoadIdentity();
	    // small translation offset
	    GL11.glTranslatef(0.01f,0.01f,0);
	}
    
	/**
	 * Pops modelview, projection, modelview and then attributes, the reverse of setupOrtho, and
	 * leaves the matrix mode at modelview.
	 */
	public static void restoreOrtho()
    {
		// restore the model view matrix
	    GL11.glPopMatrix();

	    // restore original matrices and attributes
	    GL11.glMatrixMode(GL11.GL_PROJECTION);
	    GL11.glPopMatrix();
	    GL11.glMatrixMode(GL11.GL_MODELVIEW);
		GL11.glPopMatrix();
	    GL11.glPopAttrib();   
    }
}
