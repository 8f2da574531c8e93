/*
 * Stands in for the applet viewer as morphmenu's AppletStub, serving parameters from a map plus a
 * queue for the empty name. make() builds a 320 x 200 morphmenu and runs init(), so the effect's
 * prep_back sees these values.
 */
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

// the tests' host: hands morphmenu its parameters as the applet viewer does
class mmhost implements AppletStub
{
	Map<String, String> p = new HashMap<>();
	// values the empty name hands out one per call before p's, as if each setting had a name of its own
	Queue<String> q = new LinkedList<>();

	// a 320 x 200 morphmenu after init(), with the effect, bgcolor (or null) and the empty-named value
	static morphmenu make( String background, String bgcolor, String value )
	{
		mmhost h = new mmhost();
		h.p.put( "background", background );
		// A null bgcolor is stored as null, so morphmenu falls back to 0.
		h.p.put( "bgcolor", bgcolor );
		h.p.put( "", value );
		morphmenu mm = new morphmenu();
		// The stub and size must be set before init(), because init reads its parameters and
		// getSize() through them.
		mm.setStub( h );
		mm.setSize( 320, 200 );
		mm.init();
		return mm;
	}

	public boolean isActive() { return true; }
	public URL getDocumentBase() { return null; }
	public URL getCodeBase() { return null; }
	/**
	 * The empty name drains q first and then falls back to p.get(""). Other names use p only,
	 * which returns null when absent.
	 */
	public String getParameter( String name ) { return name.isEmpty() && !q.isEmpty() ? q.poll() : p.get( name ); }
	public AppletContext getAppletContext() { return null; }
	public void appletResize( int width, int height ) {}
}
