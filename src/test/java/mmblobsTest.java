/*
 * Tests mmblobs by driving it through a morphmenu that mmhost builds, where the empty-named
 * parameter is the effect's setting. The tests check that drawn pixels come only from the palette
 * and that frames change over time. They also check that prep_back clamps the ball count and
 * sphere size, that rimbalza reflects balls at the edges, and that both field builders peak at the
 * centre and fall off evenly.
 */
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;

public class mmblobsTest
{
	@Test
	public void drawsmovingballsinitspalette()
	{
		morphmenu mm = mmhost.make( "mmblobs", null, "2" );
		mmblobs b = (mmblobs) mm.effect;
		mm.frame();
		Set<Integer> pal = new HashSet<>();
		for( int c : b.palette ) pal.add( c );
		boolean lit = false;
		for( int c : mm.screen )
		{
			assertTrue( pal.contains( c ) );
			// At least one pixel must differ from palette[0], so something other than the
			// background colour was drawn.
			lit |= c != b.palette[0];
		}
		assertTrue( lit );
		int[] before = mm.screen.clone();
		for( int f = 0; f < 20; f++ ) mm.frame();
		assertFalse( Arrays.equals( before, mm.screen ) );
	}

	@Test
	public void prepbackclipsandpickspalette()
	{
		mmblobs b = (mmblobs) mmhost.make( "mmblobs", null, "1" ).effect;
		// A setting of "1" gives 2 balls of size 1. "20" is cut down to 8 balls of size 15.
		assertEquals( 2, b.balls.length );
		assertEquals( 1, b.spheresize );
		b = (mmblobs) mmhost.make( "mmblobs", null, "20" ).effect;
		assertEquals( 8, b.balls.length );
		assertEquals( 15, b.spheresize );
		b = (mmblobs) mmhost.make( "mmblobs", null, "3" ).effect;
		assertEquals( 0xFF3FFE3F, b.palette[127] );
	}

	@Test
	public void ballsbounceandfollowsines()
	{
		mmblobs b = (mmblobs) mmhost.make( "mmblobs", null, "2" ).effect;
		mmblob r = b.balls[0], l = b.balls[1];
		// Positions are fixed point, shifted left by 4. r starts 5 past the limit b.x<<4 while
		// moving right, so rimbalza pins it at the limit, negates sx to -3 and still adds sy 2 to
		// y.
		r.x = ( b.x << 4 ) + 5; r.sx = 3; r.y = 100 << 4; r.sy = 2;
		l.x = 50 << 4; l.sx = 2; l.y = 0; l.sy = -3;
		b.rimbalza();
		assertEquals( b.x << 4, r.x );
		assertEquals( -3, r.sx );
		assertEquals( ( 100 << 4 ) + 2, r.y );
		// l moving up from 0 is pinned at marginY<<4 with sy flipped to 3, while x still advances
		// by sx 2.
		assertEquals( mmblobs.marginY << 4, l.y );
		assertEquals( 3, l.sy );
		assertEquals( ( 50 << 4 ) + 2, l.x );

		b.sinemuovix();
		int x0 = r.x;
		assertEquals( b.xbt[0], x0 );
		assertEquals( b.ybt[1], l.y );
		// After sinemuovix, positions come from xbt and ybt, and x stays within xat[1]/3 of
		// xat[0]. A second call must move it.
		assertTrue( Math.abs( x0 - b.xat[0] ) <= b.xat[1] / 3 );
		b.sinemuovix();
		assertNotEquals( x0, r.x );
	}

	@Test
	public void fieldspeakatcentreandfalloff()
	{
		mmblobs b = (mmblobs) mmhost.make( "mmblobs", null, "2" ).effect;
		b.distpowerd = 300; b.distbiasd = 2; b.distscaled = 2000;
		// On a 320 x 200 screen this is 200·640 + 320, which is row height, column width of a
		// field whose rows are 2·width long.
		int centre = b.height * b.width * 2 + b.width;
		b.buildfieldsquared();
		falls( b, centre );
		b.buildfieldabs();
		falls( b, centre );
	}

	static void falls( mmblobs b, int centre )
	{
		// The row from the centre must hold 127 at its peak, never rise toward the row's end, end
		// below 127, and match at ±7.
		assertEquals( 127, b.sdata[centre] );
		for( int k = 1; k < b.width; k++ )
			assertTrue( b.sdata[centre + k] <= b.sdata[centre + k - 1] );
		assertTrue( b.sdata[centre + b.width - 1] < 127 );
		assertEquals( b.sdata[centre + 7], b.sdata[centre - 7] );
	}
}
