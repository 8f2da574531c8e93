/**
 * Animated star-field background for a morphmenu host. prep_back reads the host's settings and
 * fills starpoints with x,y,z triples, either as a sphere or as three rings. Each animate call
 * then prepares host.screen by copying host.back, halving its brightness or running screen_fire,
 * optionally blurs it, rotates and projects every star into screenpoints, splats a glow around
 * each one and advances the three angles. animate2 optionally adds host.bgcolor to every pixel
 * with per-channel saturation. prep_back must run before either animate method, because it sets
 * host and allocates both point arrays.
 */
class mmgalaxy implements morphmenub
{
	morphmenu host;
	int _GALAXYMODE = 1,_ANIMMODE, _DECAYR, _DECAYG, _DECAYB, _BLEND;
	/**
	 * Distance added to each rotated depth before the perspective divide.
	 */
	int _VIEWDIST = 400;
	int _STARS = 4800;
	/**
	 * Projected screen x,y pairs, two ints per star, refilled by projectStars and read by addGlow.
	 */
	int[] screenpoints;
	/**
	 * Star positions as x,y,z triples, three floats per star, built once in prep_back.
	 */
	float[] starpoints;
	/**
	 * Rotation angles in radians, advanced after every frame.
	 */
	float angleX, angleY, angleZ;
	int _STAR_COL;
	
	
	// XOR-decodes an obfuscated string with a repeating 5-value key
	private static String decode(String s) {
	    char[] chars = s.toCharArray();
	    for (int i = 0; i < chars.length; i++) {
	        chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 108 : i % 5 == 1 ? 14 : i % 5 == 2 ? 98 : i % 5 == 3 ? 92 : 24));
	    }
	    return new String(chars);
	}
	
	
	public void prep_back(morphmenu _master)
	{
		host           = _master;
		// Parses the star colour as hexadecimal, so a non-hex value makes Integer.valueOf throw
		// NumberFormatException.
		_STAR_COL      = Integer.valueOf(host.getParameter(mmgalaxy.decode("")), 16);
		_GALAXYMODE    = host.getParameter(mmgalaxy.decode("")).equals(mmgalaxy.decode("")) ? _GALAXYDISC : _GALAXY3D;
		_ANIMMODE      = host.getParameter(mmgalaxy.decode("")).equals(mmgalaxy.decode("")) ? _ANIMINVISIBLE : host.getParameter(mmgalaxy.decode("")).equals(mmgalaxy.decode("")) ? _ANIMIMAGE : _ANIM2D;
		// The three decay factors scale the random per-pixel fade in screen_fire, one factor per
		// colour channel.
		_DECAYR        = Integer.valueOf(host.getParameter(mmgalaxy.decode("")));
		_DECAYG        = Integer.valueOf(host.getParameter(mmgalaxy.decode("")));
		_DECAYB        = Integer.valueOf(host.getParameter(mmgalaxy.decode("")));
		_BLUR          = host.getParameter(mmgalaxy.decode("")).equals(mmgalaxy.decode("")) ? _BLURON : _BLUROFF;
		_BLEND         = host.getParameter(mmgalaxy.decode("")).equals(mmgalaxy.decode("")) ? _BLENDON : _BLENDOFF;
        screenpoints   = new int[_STARS * 2];
        starpoints     = new float[_STARS * 3];  

        int _locIndex = 0;
        
		if( _GALAXYMODE == _GALAXY3D )
		{
	        for (int c = 0; c < _STARS; c++)
	        {
	        	
	          // Uniform radius in [0,200), azimuth in [0,2π) and elevation in [-π/2,π/2),
	          // converted to Cartesian coordinates below.
	          double _galrnd  = 200 * Math.random();
	          double _rndTHETA = (2 * Math.PI) * Math.random();
	          double _rndPHI   = (Math.PI * Math.random()) - (Math.PI / 2);
	          
  
	          starpoints[_locIndex++] = (float) (_galrnd * Math.cos(_rndPHI) * Math.cos(_rndTHETA));
	          starpoints[_locIndex++] = (float) (_galrnd * Math.cos(_rndPHI) * Math.sin(_rndTHETA));
	          starpoints[_locIndex++] = (float) (_galrnd * Math.sin(_rndPHI));
	        }
		}
		else if( _GALAXYMODE == _GALAXYDISC )
		{

			// Each of the 1500 iterations writes three stars, so 4500 slots are filled; the
			// remaining 300 of the 4800 keep their zero default and project to the screen centre.
			int i=0;
			int _STARS2 = 1500;
            for (int c = 0; c < _STARS2; c++) 
            {
            	double _arange;
            	if (Math.random() > 0.5) 
            	{
            		// Half of the stars get a positive x scale near 100 and the other half a
            		// negative one near -220, which gives rings of two different sizes.
            		_arange = 100 + 10 * Math.random();
            	}
            	else
            	{
            		_arange = -(220 + 10 * Math.random());
            	}

            	double _rndef = 170 + 10 * Math.random();

            	double _rndheight = 200 + 10 * Math.random();
            	double _rndTHETA = (2 * Math.PI) * Math.random();
            	starpoints[i * 3] = (float) (_arange * Math.cos(_rndTHETA));
			    starpoints[i * 3 + 1] = (float) (_rndef * Math.cos(_rndTHETA));
			    starpoints[i * 3 + 2] = (float) (_rndheight * Math.cos(_rndTHETA));
			    i++;
			    starpoints[i * 3] = (float) (_arange * Math.sin(_rndTHETA));
			    starpoints[i * 3 + 1] = (float) (_rndef * Math.sin(_rndTHETA));
			    starpoints[i * 3 + 2] = (float) (_rndheight * Math.sin(_rndTHETA));
			    i++;
			   
			    // The third star of the group lies in the plane y = 0.
			    starpoints[i * 3] = (float) (_arange * Math.sin(_rndTHETA));
			    starpoints[i * 3 + 1] = 0;
			    starpoints[i * 3 + 2] = (float) (_rndheight * Math.cos(_rndTHETA));
			    i++;
            }
		}
		

	}
	
	public final void animate()
	{
		
        switch( _ANIMMODE)
        {
            case _ANIM2D:
            // Restores the frame from the host's back buffer, so nothing carries over from the
            // previous frame.
            System.arraycopy( host.back, 0, host.screen, 0, host.pixels );
            break;
            case _ANIMIMAGE:
            {
                // fade the whole screen to half brightness
                int[] pix = host.screen;
                for (int i = 0; i < host.pixels; i++)
                    pix[i] = (pix[i] & 0xFEFEFE) >>> 1;
            }
            break;
            case _ANIMINVISIBLE:
            // Keeps the previous frame and lets it rise and fade, which leaves trails behind
            // moving stars.
            screen_fire();
            break;
        }

		
        // Blur runs before the stars are drawn, so the new stars stay sharp during this frame.
        s_filter();
        projectStars();
        addGlow();
        // Each frame adds 0.08, 0.04 and 0.03 radians; the differing speeds keep the rotation from
        // repeating quickly.
        angleX += 0.08;
        angleY += 0.04;
        angleZ += 0.03;
		
	}
	
    public final void animate2() 
    {
        int r;
        if (_BLEND != _BLENDON)
            return;
        int[] pix = host.screen;
        int pixb = host.bgcolor;
        for (int yy = 0; yy < host.pixels; yy++)
        {
            // Masking with 0xFEFEFE caps each channel at 254, so the sum of two channels fits in
            // nine bits and the carry lands in bit 8.
            r = (pix[yy] & 0xFEFEFE);
            r += (pixb & 0xFEFEFE);
            // Keeps only the carry bits, one per channel.
            r = (r & 0x01010100);
            // Subtracting r >> 8 turns each carry into 0xFF for its channel, and OR-ing that with
            // the sum caps the overflowed channel. For example, blue 200 + 100 = 300 sets the
            // carry, so the blue byte becomes 0xFF.
            pix[yy] = r - (r >> 8) | (pix[yy] & 0xFEFEFE)
                    + (pixb & 0xFEFEFE);
        }

    }

	
    // rotates every star and projects it onto the screen
    final void projectStars() 
    {
        // The do-while runs exactly _STARS times and assumes at least one star.
        int c = _STARS;
        int count = 0, p2 = 0;
        float x = 0, y = 0, z = 0;
        float pointX, pointY;
        int pointZ;
        int vx,vy;
        float XSIN    = (float) Math.sin(angleX);
        float XCOS    = (float) Math.cos(angleX);
        float YSIN    = (float) Math.sin(angleY);
        float YCOS    = (float) Math.cos(angleY);
        float ZSIN    = (float) Math.sin(angleZ);
        float ZCOS    = (float) Math.cos(angleZ);       
        // A to K are the entries of the combined X, Y and Z rotation matrix, computed once per
        // frame, not per star.
        float A = +XSIN * ZSIN;
        float B = +XSIN * ZCOS;
        float C = +YCOS * ZCOS + A * YSIN;
        float D = +B * YSIN - ZSIN * YCOS;
        float E = +YSIN * XCOS;
        float F = +ZSIN * XCOS;
        float G = +XCOS * ZCOS;
        float H = -XSIN;
        float I = +A * YCOS - YSIN * ZCOS;
        float J = +YSIN * ZSIN + B * YCOS;
        float K = +XCOS * YCOS;
        // Scales a 320x200 reference field to the real screen in 8-bit fixed point; a width of 640
        // gives 512.
        float iscalex = (float) (host.width / 320.0 * 256.0);
        float iscaley = (float) (host.height / 200.0 * 256.0);
        float midx    = host.width/2;
        float midy    = host.height/2;
        
        do 
        {
            x = starpoints[count++];
            y = starpoints[count++];
            z = starpoints[count++];
            pointX = C*x + D*y + E*z;
            pointY = F*x + G*y + H*z;
            pointZ = (int)(I*x + J*y + K*z);
	        // Star radii stay below 400 (under 200 for the sphere, about 360 at most for the
	        // rings), and rotation keeps length, so the divisor stays positive.
	        pointZ += _VIEWDIST;
            vy = (int)(iscaley/pointZ*pointY+midy);
	        // Example: iscalex 512, pointX 100 and pointZ 400 give 128, plus midx 320 = 448.
	        vx = (int)(iscalex/pointZ*pointX+midx);
	        screenpoints[p2++] = vx;
	        screenpoints[p2++] = vy;
        } 
        while (--c > 0);
    }

	final void addGlow()
	{
		int sx, sy;
		// Staying two pixels inside every edge keeps all offsets of up to two pixels or two rows
		// inside the array.
		int maxx = host.width - 2;
		int maxy = host.height - 2;
        int pix[] = host.screen;
		int end = _STARS * 2;
		int colv1 = _STAR_COL;
		// Each glow ring halves the previous colour per channel; 0xFFFFFF gives 0x7F7F7F, 0x3F3F3F
		// and 0x1F1F1F.
		int colv2 = (colv1 & 0xFEFEFE) >>> 1;
		int colv3 = (colv2 & 0xFEFEFE) >>> 1;
		int colv4 = (colv3 & 0xFEFEFE) >>> 1;

		
		int p = 0;
		while( p != end )
		{
			sx = screenpoints[p++];
			sy = screenpoints[p++];
			int posit = sx + sy * host.width;

			
			
			//render a star
		      if (sx >= 2) { if (sx < maxx) { if (sy >= 2) { if (sy < maxy) {
	                // Each add runs only while the pixel's red channel is below a threshold, which
	                // limits how bright repeated overlaps can get.
	                if (((pix[posit] & 0x00FF0000) >> 16) < 130) pix[posit] += colv1;
	                if (((pix[posit + 1] & 0x00FF0000) >> 16) < 141) pix[posit + 1] += colv2;
	                if (((pix[posit - 1] & 0x00FF0000) >> 16) < 141) pix[posit - 1] += colv2;
	                if (((pix[posit + host.width] & 0x00FF0000) >> 16) < 141) pix[posit + host.width] += colv2;
	                if (((pix[posit - host.width] & 0x00FF0000) >> 16) < 141) pix[posit - host.width] += colv2;
	                if (((pix[posit - 2] & 0x00FF0000) >> 16) < 203) pix[posit - 2] += colv3;
	                if (((pix[posit + 2] & 0x00FF0000) >> 16) < 203) pix[posit + 2] += colv3;
	                if (((pix[posit - host.width - host.width] & 0x00FF0000) >> 16) < 203) pix[posit - host.width - host.width] += colv3;
	                if (((pix[posit + host.width + host.width] & 0x00FF0000) >> 16) < 203) pix[posit + host.width + host.width] += colv3;
	                if (((pix[posit + host.width + 1] & 0x00FF0000) >> 16) < 219) pix[posit + host.width + 1] += colv4;
	                if (((pix[posit + host.width - 1] & 0x00FF0000) >> 16) < 219) pix[posit + host.width - 1] += colv4;
	                if (((pix[posit - host.width + 1] & 0x00FF0000) >> 16) < 219) pix[posit - host.width + 1] += colv4;
	                if (((pix[posit - host.width - 1] & 0x00FF0000) >> 16) < 219) pix[posit - host.width - 1] += colv4;
	              }
	            }
	          }
	        }

		}
	}
	
      public void screen_fire() 
      {
          int cc, rb, gb, bb;
          int decay;
          int[] port = host.screen;
          int index;
          int width = host.width;
          int height = host.height;
          int v = (width * height);

          // Zeroes the bottom row so that no new colour enters from below.
          for (int x = 0; x < width; x++) {
            port[v - width + x] = 0;
          }

          // Going top-down moves each row up one place; every source row is read before the next
          // row overwrites it.
          for (int i = 1; i < height; i++) {
            for (int x = 0; x < width; x++) {
              index = (i * width + x);
              cc = port[index];
              rb = (cc >> 16) & 0xFF;
              gb = (cc >> 8) & 0xFF;
              bb = (cc) & 0xFF;
              // The decay is random per pixel, and each channel is reduced only when it would not
              // drop below zero, so a channel smaller than its decay keeps its value.
              decay = (int) (30.0f * host.rand());
              if (rb >= decay * _DECAYR) {
                rb -= decay * _DECAYR;
              }
              if (gb >= decay * _DECAYG) {
                gb -= decay * _DECAYG;
              }
              if (bb >= decay * _DECAYB) {
                bb -= decay * _DECAYB;
              }

              // A pixel that has faded to black becomes the background colour, but the zeroed
              // bottom row leaves the row above it unchanged.
              if (rb == 0 && gb == 0 && bb == 0) {
                if (i != height - 1)
                  port[((i - 1) * width + x)] = host.bgcolor;
              } else
                port[((i - 1) * width + x)] = (rb << 16) | (gb << 8) | (bb);

            }
          }

      
    }
      
      public void s_filter() 
      {
	        int[] buf = host.screen;
	        int width = host.width;
	        int height = host.height;
	        // Starts at (1,1) and skips the border pixels, because each one lacks a neighbour on
	        // some side.
	        int pos = width + 1;
	        int cc1, cc2, cc3;
	        if( _BLUR == _BLURON )
	        {
	        for (int y = 1; y < height - 1; y++) {
	          for (int x = 1; x < width - 1; x++) {
	            cc1 = buf[pos];
	            // Each pixel becomes half of itself plus an eighth of each of its four neighbours,
	            // so the weights add up to 1; 0x80 everywhere gives 0x40 + 4×0x10 = 0x80. The
	            // masks stop shifted bits from spilling into the next channel.
	            cc1 &= 0xFEFEFE;
	            cc2 = buf[pos + 1];
	            cc2 &= 0xF8F8F8;
	            cc2 = cc2 >> 3;
	            cc3 = buf[pos - 1];
	            cc3 &= 0xF8F8F8;
	            cc3 = cc3 >> 3;
	            cc1 = cc1 >> 1;
	            cc1 += cc2 + cc3;
	            cc2 = buf[(pos + width)];
	            cc2 &= 0xF8F8F8;
	            cc2 = cc2 >> 3;
	            cc1 += cc2;
	            cc3 = buf[(pos - width)];
	            cc3 &= 0xF8F8F8;
	            cc3 = cc3 >> 3;
	            cc1 += cc3;
	            // The filter works in place, so the left and upper neighbours were already blurred
	            // during this pass.
	            buf[pos++] = cc1;
	          }
	          // Skips the last pixel of this row and the first pixel of the next one.
	          pos += 2;
	        }
	        }

      }
	private final static int _BLENDON = 1;

	private final static int _BLENDOFF = 0;

	private final static int _BLUROFF = 0;

	private final static int _GALAXYDISC     = 1;
	private final static int _GALAXY3D     = 0;
	private  final static int _BLURON = 1;
	private  final static int _ANIMINVISIBLE = 2;

	private  final static int _ANIM2D        = 0;
	private  final static int _ANIMIMAGE     = 1;
	int _BLUR;
}
