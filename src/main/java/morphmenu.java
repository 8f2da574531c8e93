/*
 * Runs a full-frame pixel animation in an applet. init() sizes two frame buffers from the applet's
 * own size, fills the background buffer with the hex "bgcolor" colour, and loads the effect class
 * named by "background" through reflection. It then hands itself to the effect's prep_back and
 * wraps the screen buffer in an animated image source. start() launches a thread that calls
 * frame() about every 20 ms until stop() clears t.
 */
import java.applet.Applet;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.DirectColorModel;
import java.awt.image.MemoryImageSource;
import java.util.Arrays;
import java.util.Random;

// the applet: hosts the effect named by the parameter "background" and shows its screen
public class morphmenu extends Applet implements Runnable
{
	int width, height, pixels;	// the screen's size and its number of pixels
	int[] screen;			// the screen, 0xRRGGBB
	int[] back;			// the background, filled with bgcolor
	int bgcolor;			// background colour, parameter "bgcolor"
	morphmenub effect;		// the effect
	MemoryImageSource mis;
	Image img;
	Random r = new Random();
	volatile Thread t;

	public void init()
	{
		width = getSize().width;
		height = getSize().height;
		pixels = width * height;
		morphmenuc c = new morphmenuc( "morphmenu", width, height, 24 );	// the frame buffers behind screen and back
		screen = c.bufferA;
		back = c.bufferB;
		String s = getParameter( "bgcolor" );
		// A missing parameter gives 0, which is black. The value is read as hex, so "000040"
		// becomes 0x40, and a non-hex string makes init throw NumberFormatException.
		bgcolor = s == null ? 0 : Integer.parseInt( s, 16 );
		Arrays.fill( back, bgcolor );
		try {
			// The named class needs an accessible no-argument constructor and must be a
			// morphmenub, or the cast throws ClassCastException.
			effect = (morphmenub) Class.forName( getParameter( "background" ) ).getDeclaredConstructor().newInstance();
		} catch( ReflectiveOperationException x ) {
			// Reflection failures are rethrown unchecked because init() cannot declare checked
			// exceptions.
			throw new IllegalArgumentException( x );
		}
		// prep_back runs once screen, back and bgcolor are set, but before the image source
		// exists.
		effect.prep_back( this );
		mis = new MemoryImageSource( width, height, new DirectColorModel( 24, 0xFF0000, 0xFF00, 0xFF ), screen, 0, width );
		// Animation has to be switched on before createImage, or later newPixels calls are not
		// passed on to the image.
		mis.setAnimated( true );
		img = createImage( mis );
	}

	public void start()
	{
		t = new Thread( this );
		t.start();
	}

	public void stop()
	{
		// Clearing t makes run's loop test fail, so the thread ends after its current frame, and
		// start() makes a new one.
		t = null;
	}

	public void run()
	{
		while( t == Thread.currentThread() )
		{
			frame();
			// An interrupt during the sleep ends the thread at once.
			try { Thread.sleep( 20 ); } catch( InterruptedException x ) { return; }
		}
	}

	// one frame of the animation
	void frame()
	{
		// animate runs before animate2 every frame. newPixels then pushes the changed screen to
		// the image before repaint draws it.
		effect.animate();
		effect.animate2();
		mis.newPixels();
		repaint();
	}

	public void update( Graphics g )
	{
		// Skips the default clear-then-paint, so each frame is drawn straight over the last.
		paint( g );
	}

	public void paint( Graphics g )
	{
		g.drawImage( img, 0, 0, this );
	}

	float rand()
	{
		return r.nextFloat();
	}
}
