/*
 * Tests mmgalaxy through a morphmenu that mmhost builds. The tests check that bgcolor shows behind
 * the stars, that frames change, and that screen_fire, s_filter and animate2 behave as the
 * _DECAY*, _BLUR and _BLEND fields set them. They also queue a full list of settings so that
 * prep_back builds star points read back in disc mode.
 */
import static org.junit.Assert.*;

import java.util.Arrays;
import org.junit.Test;

public class mmgalaxyTest
{
	@Test
	public void drawsrotatingstarsoverbgcolor()
	{
		morphmenu mm = mmhost.make( "mmgalaxy", "000040", "808080" );
		mm.frame();
		assertEquals( 0x000040, mm.screen[0] );
		int stars = 0;
		for( int c : mm.screen ) if( c != 0x000040 ) stars++;
		// More than 100 pixels that differ from bgcolor are counted as stars being drawn.
		assertTrue( stars > 100 );
		int[] before = mm.screen.clone();
		mm.frame();
		assertFalse( Arrays.equals( before, mm.screen ) );

		mm = mmhost.make( "mmgalaxy", null, "808080" );
		mm.frame();
		// With no bgcolor, the corner pixel stays 0.
		assertEquals( 0, mm.screen[0] );
	}

	@Test
	public void firefilterandblendfollowtheirmodes()
	{
		morphmenu mm = mmhost.make( "mmgalaxy", "000040", "808080" );
		mmgalaxy g = (mmgalaxy) mm.effect;
		int w = mm.width, row = 100 * w;

		Arrays.fill( mm.screen, 0 );
		Arrays.fill( mm.screen, row, row + w, 0xFFFFFF );
		// A single white row with decay 1 must be dimmed in the row above it, while two rows up
		// shows bgcolor 0x000040.
		g._DECAYR = g._DECAYG = g._DECAYB = 1;
		g.screen_fire();
		boolean decayed = false;
		for( int x = 0; x < w; x++ )
		{
			decayed |= mm.screen[row - w + x] != 0xFFFFFF;
			assertEquals( 0x000040, mm.screen[row - 2 * w + x] );
		}
		assertTrue( decayed );

		Arrays.fill( mm.screen, 0 );
		mm.screen[row + 100] = 0x808080;
		// With _BLUR at 0 the lit pixel does not spread. At 1 it reaches the pixel to its right
		// and the one below.
		g._BLUR = 0;
		g.s_filter();
		assertEquals( 0, mm.screen[row + 101] );
		g._BLUR = 1;
		g.s_filter();
		assertNotEquals( 0, mm.screen[row + 101] );
		assertNotEquals( 0, mm.screen[row + w + 100] );

		Arrays.fill( mm.screen, 0x102030 );
		mm.screen[0] = 0x0000F0;
		g.animate2();
		assertEquals( 0x102030, mm.screen[1] );
		g._BLEND = 1;
		g.animate2();
		// Blend off leaves pixel 1 at 0x102030. Blend on makes it 0x102070, and pixel 0's low byte
		// reads 0xFF.
		assertEquals( 0x102070, mm.screen[1] );
		assertEquals( 0xFF, mm.screen[0] & 0xFF );
	}

	@Test
	public void discandimagemodes()
	{
		morphmenu mm = mmhost.make( "mmgalaxy", "000040", "808080" );
		mmgalaxy g = (mmgalaxy) mm.effect;
		mmhost h = new mmhost();
		// prep_back reads the empty name repeatedly, so these nine values arrive one per call, in
		// order.
		h.q.addAll( Arrays.asList( "808080", "", "0", "", "1", "1", "1", "0", "0" ) );
		mm.setStub( h );
		g.prep_back( mm );
		float[] s = g.starpoints;
		for( int c = 0; c < 4500; c++ )
		{
			assertTrue( s[c * 3] != 0 || s[c * 3 + 1] != 0 || s[c * 3 + 2] != 0 );
			// Every star point is nonzero, and every third point has a zero second coordinate.
			if( c % 3 == 2 ) assertEquals( 0, s[c * 3 + 1], 0 );
		}
		Arrays.fill( mm.screen, 0x808080 );
		g.animate();
		// On a 0x808080 screen, pixel 0 ends as 0x404040, with each channel halved from 0x80 to
		// 0x40.
		assertEquals( 0x404040, mm.screen[0] );
	}
}
