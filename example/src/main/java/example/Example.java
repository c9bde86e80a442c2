/*
 * Runs the graphics and sound libraries from the command line. main opens a 320x240 display around
 * run. run loads the image named by args[0] into TextureSource, prints its size and colours, and
 * draws 60 frames through a LayeredRenderer, with the particles advanced by 1/60 each frame. It
 * then writes the texture to the PNG named by args[1], and passes any further arguments as
 * patterns to a StreamingPlayer, updating it until isReady() returns true. The exit status is 2
 * for too few arguments, 1 if the image can't be loaded, and 0 otherwise.
 */
package example;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import java.awt.Color;

import org.lwjgl.openal.AL;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;
import org.lwjgl.opengl.GL11;

import com.fs.graphics.DisplayManager;
import com.fs.graphics.ImageExporter;
import com.fs.graphics.LayeredRenderable;
import com.fs.graphics.LayeredRenderer;
import com.fs.graphics.Sprite;
import com.fs.graphics.Texture;
import com.fs.graphics.TextureLoader;
import com.fs.graphics.TextureSource;
import com.fs.graphics.particle.BaseParticle;
import com.fs.graphics.particle.NegativeParticle;
import com.fs.graphics.particle.SmoothParticle;
import com.fs.graphics.particle.TexturedLine;

import sound.MusicStream;
import sound.SoundManager;
import sound.StreamingPlayer;

/**
 * Plays the game's part: shows an image with particles, exports it to PNG and streams music.
 * Usage: Example in.png out.png [tune.wav ...]
 */
public class Example
{
	/**
	 * The declared order matters, because LayeredRenderer draws layers in enum order, so PICTURE
	 * always lies under PARTICLES.
	 */
	enum Layer { PICTURE, PARTICLES }

	public static void main(String[] args) throws Exception
	{
		if(args.length < 2)
		{
			System.err.println("Usage: Example in.png out.png [tune.wav ...]");
			System.exit(2);
		}
		Display.setDisplayMode(new DisplayMode(320, 240));
		Display.create();
		int status;
		try
		{
			status = run(args);
		}
		finally
		{
			// The display is destroyed in finally, so the window closes even when run throws; the
			// exception then propagates and System.exit is not reached.
			Display.destroy();
		}
		System.exit(status);
	}

	private static int run(String[] args) throws Exception
	{
		List<DisplayMode> modes = DisplayManager.getInstance().getDisplayModes();
		System.out.println("Display modes: " + modes);
		System.out.println("Largest: " + DisplayManager.maxWidth + " x " + DisplayManager.maxHeight);

		TextureLoader loader = new TextureLoader();
		try
		{
			// The texture is stored in TextureSource under this reference, and the next statement
			// reads it back from there.
			loader.loadTexture("example.picture", args[0]);
		}
		catch(IOException e)
		{
			System.err.println("Can't load the image: " + e.getMessage());
			return 1;
		}
		Texture texture = TextureSource.getTexture("example.picture");
		System.out.println("Loaded " + args[0] + ": " + texture.getWidth() + " x " + texture.getHeight()
				+ ", average " + rgb(texture.getAverageColor()) + ", dominant " + rgb(texture.getBorderColor())
				+ ", median " + rgb(texture.getOutlineColor()));

		final Sprite sprite = new Sprite(texture);
		final List<BaseParticle> particles = new ArrayList<BaseParticle>();
		// BaseParticle.advance adds dx * amount, so 60 frames of 1/60 with dx 20 move each
		// particle 20 units right: the smooth one from x 60 to 80.
		particles.add(place(new SmoothParticle(new Color(120, 120, 60, 255), 40), 60, 60, 20));
		particles.add(place(new NegativeParticle(new Color(150, 150, 150, 255), 40), 130, 60, 20));
		TexturedLine line = new TexturedLine();
		line.setFrom(20, 120);
		line.setTo(300, 120);
		line.setWidth(8);
		particles.add(line);

		LayeredRenderer<Layer, Float> renderer = new LayeredRenderer<Layer, Float>(Layer.class);
		renderer.add(new LayeredRenderable<Layer, Float>()
		{
			public EnumSet<Layer> getActiveLayers()
			{
				return EnumSet.of(Layer.PICTURE);
			}

			public void render(Layer layer, Float amount)
			{
				sprite.render(0, 0);
			}
		});
		renderer.add(new LayeredRenderable<Layer, Float>()
		{
			public EnumSet<Layer> getActiveLayers()
			{
				return EnumSet.of(Layer.PARTICLES);
			}

			public void render(Layer layer, Float amount)
			{
				for(BaseParticle p : particles)
				{
					// Each particle is drawn as its own batch of one, in the preBatch, render,
					// postBatch order that BaseParticle requires.
					p.advance(amount);
					p.preBatch();
					p.render();
					p.postBatch();
				}
			}
		});

		// The projection is one unit per pixel of the 320x240 display, with y growing upwards, so
		// the sprite drawn at 0,0 sits in the bottom-left corner.
		GL11.glMatrixMode(GL11.GL_PROJECTION);
		GL11.glLoadIdentity();
		GL11.glOrtho(0, 320, 0, 240, -1, 1);
		GL11.glMatrixMode(GL11.GL_MODELVIEW);
		int frames = 60;
		for(int i = 0; i < frames; i++)
		{
			// The colour buffer is cleared every frame, so the moving particles don't leave
			// trails.
			GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);
			renderer.render(1f / 60f);
			Display.update();
		}
		System.out.println("Drew " + frames + " frames: the picture, then a smooth particle, a negative particle and a textured line");

		ImageExporter.exportToPng(texture, args[1]);
		System.out.println("Exported the picture to " + args[1]);

		// SoundManager is initialised, and AL destroyed, only when tunes are given.
		if(args.length > 2)
		{
			SoundManager.getInstance().init();
			List<MusicStream.Pattern> patterns = new ArrayList<MusicStream.Pattern>();
			for(int i = 2; i < args.length; i++)
			{
				patterns.add(new MusicStream.Pattern(args[i]));
			}
			StreamingPlayer player = new StreamingPlayer(patterns, "example.music");
			player.fadeIn(1);
			player.play(false);
			long start = System.currentTimeMillis();
			// Updates run about every 16 ms until the player reports ready; the elapsed wall time
			// is printed afterwards.
			do
			{
				player.update(1f);
				Thread.sleep(16);
			}
			while(!player.isReady());
			System.out.println(String.format("Streamed %d pattern(s) with a 1 s fade-in for %.1f s",
					patterns.size(), (System.currentTimeMillis() - start) / 1000f));
			player.cleanup();
			AL.destroy();
		}
		return 0;
	}

	/**
	 * Sets the position and horizontal velocity, then returns the same particle so it can go
	 * straight into list.add.
	 */
	private static BaseParticle place(BaseParticle p, float x, float y, float dx)
	{
		p.setX(x);
		p.setY(y);
		p.setDx(dx);
		return p;
	}

	private static String rgb(Color c)
	{
		return "(" + c.getRed() + "," + c.getGreen() + "," + c.getBlue() + ")";
	}
}
