import java.applet.Applet;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.DirectColorModel;
import java.awt.image.MemoryImageSource;
import java.util.Arrays;
import java.util.Random;

// the applet: hosts the effect named by the parameter "background" and shows its screen K
public class morphmenu extends Applet implements Runnable
{
	int H, I, V;			// width, height, pixels
	int[] K;			// the screen, 0xRRGGBB
	int[] bf;			// the background, filled with v
	int v;				// background colour, parameter "bgcolor"
	morphmenub e;			// the effect
	MemoryImageSource mis;
	Image img;
	Random r = new Random();
	volatile Thread t;

	public void init()
	{
		H = getSize().width;
		I = getSize().height;
		V = H * I;
		morphmenuc c = new morphmenuc( "morphmenu", H, I, 24 );	// the frame buffers behind K and bf
		K = c.bufferA;
		bf = c.bufferB;
		String s = getParameter( "bgcolor" );
		v = s == null ? 0 : Integer.parseInt( s, 16 );
		Arrays.fill( bf, v );
		try {
			e = (morphmenub) Class.forName( getParameter( "background" ) ).getDeclaredConstructor().newInstance();
		} catch( ReflectiveOperationException x ) {
			throw new IllegalArgumentException( x );
		}
		e.prep_back( this );
		mis = new MemoryImageSource( H, I, new DirectColorModel( 24, 0xFF0000, 0xFF00, 0xFF ), K, 0, H );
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
		t = null;
	}

	public void run()
	{
		while( t == Thread.currentThread() )
		{
			frame();
			try { Thread.sleep( 20 ); } catch( InterruptedException x ) { return; }
		}
	}

	// one frame of the animation
	void frame()
	{
		e.animate();
		e.animate2();
		mis.newPixels();
		repaint();
	}

	public void update( Graphics g )
	{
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
