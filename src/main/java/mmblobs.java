class mmblobs implements morphmenub
{
  morphmenu host;			// riferimento all'applet java

	double phaseX, phaseY;	// per le animazioni sinusoidali
	
	int[] palette;			// lista dei colori
	int width, height;		// dimensioni dello schermo
	boolean reversepal, absdistance;		// rovescia i colori?, usa abs invece di quadrato?
	String spareStr1, spareStr2, spareStr3;
	String ballsStr, spheresizeStr, quadradikStr, distpowerStr, distbiasStr, distscaleStr, flagStr, paletteStr, sineStr;
	byte[] reds, greens, blues;
	byte[] gpixels;			// pixel indicizzati nella palette
	int spheresize, pixels;	// velocita' base delle sfere, numero di pixel
	short sdata[];
	int nballs=3;			// numero di sfere
	static final int threshold=4;
	int spare, j, k, col, i;
	static final int marginX=6;
	static final int marginY=6;
	int x,y;				// limiti di posizione delle sfere
	mmblob balls[];			// tutte le metaballs
	int bpos[];			// posizione della tabella di ricerca.
	boolean sineanims;		// usa i sini?
	int paltype;		// tipo di palette
	String tempString;		// buffer temporaneo
	int[] xat, yat;		// centri delle traiettorie sinusoidali
	int[] xbt, ybt;		// posizioni calcolate per le traiettorie sinusoidali
	double distpowerd, distbiasd, distscaled;
	int maxlevel;		// valore massimo nella tabella di ricerca

  public void prep_back(morphmenu father) {
    host = father;
	ballsStr = host.getParameter(decodeString("")); 
	if (ballsStr==null) ballsStr=""; // se non trova il parametro, stringa vuota
	spheresizeStr=host.getParameter(decodeString("")); if (spheresizeStr==null) spheresizeStr=decodeString("");
	flagStr = host.getParameter(decodeString(""));
	if ((flagStr).equalsIgnoreCase(decodeString(""))) reversepal=true;
	else reversepal=false;
	flagStr=host.getParameter(decodeString(""));
	if ((flagStr).equalsIgnoreCase(decodeString(""))) absdistance=true;
	else absdistance=false;
	sineStr=host.getParameter(decodeString(""));
	if ((sineStr).equalsIgnoreCase(decodeString(""))) sineanims=true;	// dice se usa una routine sinusoidale.
	else sineanims=false;
	paletteStr=host.getParameter(decodeString("")); if (paletteStr==null) paletteStr="";
	paltype=Integer.valueOf(paletteStr).intValue();
	distpowerStr=host.getParameter(decodeString("")); if (distpowerStr==null) distpowerStr=decodeString(""); 
	distbiasStr=host.getParameter(decodeString("")); if (distbiasStr==null) distbiasStr=decodeString(""); 
	distscaleStr=host.getParameter(decodeString("")); if (distscaleStr==null) distscaleStr=decodeString(""); 
	distpowerd=Double.valueOf(distpowerStr).doubleValue() ;	// leggi i parametri
	distscaled=Double.valueOf(distscaleStr).doubleValue() ;	// leggi i parametri
	distbiasd=Double.valueOf(distbiasStr).doubleValue() ;	// leggi i parametri
	// Qua sotto, carica i parametri string in value
	nballs=Integer.valueOf(ballsStr).intValue();	// string value
	spheresize=Integer.valueOf(spheresizeStr).intValue();	// string value
	// Controllo validità parametri
	if (nballs > 8) nballs=8;
	else if (nballs <2) nballs=2;
	if (spheresize>15) spheresize=15; else if (spheresize<1) spheresize=1;
	width=host.width; // dimensioni dello schermo
	height=host.height;
	x=width -marginX;
	y=height-marginY;
	// costruisce la palette
	reds   = new byte[128];
	greens = new byte[128];
	blues  = new byte[128];
	switch(paltype)
	{
	case 1: dopalette1(); break;
	case 2: dopalette2(); break;
	case 3: dopalette3(); break;
	case 4: dopalette4(); break;
	case 5: dopalette5(); break;
	case 6: dopalette6(); break;
	}
	if (reversepal)
	{
		int c=128;
		byte[] Rtemp=new byte[128];	byte[] Gtemp=new byte[128];	byte[] Btemp=new byte[128];
		for (int m=0;m<128;m++) {
			--c;
			Rtemp[m]=reds[c];Gtemp[m]=greens[c];Btemp[m]=blues[c];
		}
		for (int m=0;m<128;m++) {
			reds[m]=Rtemp[m];greens[m]=Gtemp[m];blues[m]=Btemp[m];
		}
	}

	pixels=width*height;	// numero totale di pixel
	palette = new int[128];
	for(i=0;i<128;++i)	// crea la palette ARGB
	{
		palette[i] = (255 << 24) | ((reds[i]&255)<<16) | ((greens[i]&255)<<8) |  (blues[i]&255 );
	}
	balls=new mmblob[nballs];
	for(int i=0;i<nballs;i++)
      balls[i]=new mmblob();		// inizializza il campo metaballs
	bpos = new int[nballs];		// inizializza bpos al numero di sfere
	gpixels = new byte[width*height];
	// inizializza le metaballs
	for(int i=0;i<nballs;i++)
	{
		balls[i].x = ((int)(Math.random()*512)%(x+1)) <<4;
		balls[i].y = ((int)(Math.random()*512)%(y+1)) <<4;
		balls[i].sx = ((int)(Math.random()*512)%4)*2 + spheresize;
		balls[i].sy = ((int)(Math.random()*512)%4)*2 + spheresize;
	}
	sdata = new short[width*2*(height*2)]; // tabella di ricerca
	if (absdistance) buildfieldabs();
	else buildfieldsquared();
	// ora prepara la matrice di posizione per un'animazione sinusoidale
	xat=new int[8];yat=new int[8];xbt=new int[8];ybt=new int[8];
	xat[0]=(int)(width/2.2); xat[1]=(int)(width/3.5); xat[2]=(int)(width/2.1); xat[3]=(int)(width/2.2); xat[4]=(width/2);
	xat[5]=(int)(width/1.9); xat[6]=(width/2); xat[7]= (int)(width/1.3);
	yat[0]=height/3; yat[1]=(int)(height/3.4); yat[2]=(int)(height/2.5); yat[3]=(int)(height/2.2); yat[4]=height/3;
	yat[5]=(int)(height/1.6); yat[6]=height/2; yat[7]= (int)(height/2.3);
	for (int i=0;i<8;i++) {xat[i]*=22; yat[i]*=22;}
  }

  public final void animate2() {}

  public final void animate() {
    for(i=0;i<balls.length;++i)	// offset di ogni sfera nella tabella di ricerca
	  {
		  bpos[i]=(balls[i].x >>4) + width*2 * (balls[i].y >>4);
	  }
	  switch(balls.length)
	  {
	  case 2: blob2(); break;
	  case 3: blob3(); break;
    case 4: blob4(); break;
	  case 5: blob5(); break;
    case 6: blob6(); break;
	  case 7: blob7(); break;
    case 8: blob8(); break;
	  }
	  int pixels=this.pixels;
	  int[] msg=host.screen;
	  int[] pal=palette;
	  byte[] pic=gpixels;
	  for(i=0;i<pixels;++i)
		{
			msg[i] = pal[pic[i]];
		}
   
	  // muove le palle: routine sinusoidale o rimbalzo
	if(sineanims) sinemuovix();
	else rimbalza();
  }
	
	
  public final void rimbalza()
  {
  	
	  for(i=0;i<balls.length;++i)
	  {
		  // sposta la sfera
		  balls[i].x += balls[i].sx;
		  balls[i].y += balls[i].sy;

		  // check se ha toccato i bordi
		  if(balls[i].x < marginX<<4){
        balls[i].x = marginX<<4;
        balls[i].sx = -balls[i].sx;
      } 
		  else if(balls[i].x > x<<4){
        balls[i].x = x<<4;
        balls[i].sx = -balls[i].sx;
      }
		  if(balls[i].y < marginY<<4){
        balls[i].y = marginY<<4;
        balls[i].sy = -balls[i].sy;
      }
		  else if(balls[i].y > y<<4) {
        balls[i].y = y<<4;
        balls[i].sy = -balls[i].sy;
      }
	  }

  }



  public final void sinemuovix()		// routine di animazione ciclica
  {
    phaseX++;	phaseY++;
    // muove le palle sinusoidalmente attorno ai centri in xat/yat
    xbt[0]=(int)(xat[0]+xat[1]/3*Math.sin(phaseX*0.01)*Math.cos(phaseY*0.1));
    ybt[0]=(int)(yat[0]+yat[6]/3*Math.cos(phaseX*0.09));
    xbt[1]=(int)(xat[1]+xat[2]/3*Math.sin(phaseY*0.09));
    ybt[1]=(int)(yat[1]+yat[5]/3*Math.cos(phaseX*0.1));
    xbt[2]=(int)(xat[2]+xat[3]/4*Math.sin(phaseY*0.09));
    ybt[2]=(int)(yat[2]+yat[4]/4*Math.cos(phaseX*0.1)*Math.sin(phaseX*0.1));
    xbt[3]=(int)(xat[3]+xat[4]/4*Math.sin(phaseX*0.1));
    ybt[3]=(int)(yat[3]+yat[3]/4*Math.cos(phaseY*0.1));
    xbt[4]=(int)(xat[4]+xat[5]/4*Math.cos(phaseX*0.09)*Math.sin(phaseX*0.09));
    ybt[4]=(int)(yat[4]+yat[2]/4*Math.cos(phaseX*0.1)*Math.cos(phaseX*0.1));
    xbt[5]=(int)(xat[5]+xat[6]/4*Math.sin(phaseX*0.1)*Math.sin(phaseY*0.1));
    ybt[5]=(int)(yat[5]+yat[1]/4*Math.cos(phaseX*0.09));
    xbt[6]=(int)(xat[6]+xat[7]/4*Math.sin(phaseX*0.09)*Math.cos(phaseX*0.09));
    ybt[6]=(int)(yat[6]+yat[0]/4*Math.sin(phaseX*0.1)*Math.sin(phaseX*0.1));
    xbt[7]=(int)(xat[7]+xat[0]/4*Math.cos(phaseX*0.1)*Math.cos(phaseX*0.1));
    ybt[7]=(int)(yat[7]+yat[7]/4*Math.sin(phaseX*0.09));
	  for(i=0;i<balls.length;++i)
	  {
		  balls[i].x = xbt[i];
		  balls[i].y = ybt[i];
    }
  }


  // numero di palle:2
  public final void blob2()
  {
	// ---- inizializza i registri con i parametri della routine
	  int i=0;
	  int x=height;
	  int y=width;
	  byte[] msg=gpixels;
	  short[] a=sdata;
	  int[] col=bpos;		// offset di ogni sfera nella tabella
	  int m=col.length;
	  for(int j=0;j<x;++j)
	  {
		  for(int k=0;k<y;++k)
		  {
		  	msg[i++]=(byte)(a[col[0]]+a[col[1]]>>1);  col[0]++;col[1]++; 
		  }
          for(int k=0;k<m;k++)
          	col[k]+=y;	// prossima riga
	  }
  }

  // numero sfere:3
  public final void blob3()
  {
	int i=0;
	int x=height;
	int y=width;
	byte[] msg=gpixels;
	short[] a=sdata;
	int[] col=bpos;		// offset di ogni sfera nella tabella
	int m=col.length;
	  for(int j=0;j<x;++j)
	  {
		  for(int k=0;k<y;++k)
		  {
			  msg[i++]=(byte)(a[col[0]]+a[col[1]]+a[col[2]]>>2);	col[0]++;	col[1]++;	col[2]++;
		  }
		  for(int k=0;k<m;k++)	col[k] += y;		// prossima riga
	  }
  }


  // numero sfere:4
  public final void blob4()
  {
	int i=0;
	int x=height;
	int y=width;
	byte[] msg=gpixels;
	short[] a=sdata;
	int[] col=bpos;			// offset di ogni sfera nella tabella
	int m=col.length;
	  for(int j=0;j<x;++j)
	  {
		  for(int k=0;k<y;++k)
		  {
			  msg[i++]=(byte)(a[col[0]]+a[col[1]]+a[col[2]]+a[col[3]]>>2);
			  col[0]++;col[1]++;col[2]++;col[3]++;
		  }
        for(int k=0;k<m;k++)	col[k] += y;		// prossima riga
	  }

  }


  // numero sfere:5
  public final void blob5()
  {
	int i=0;
	int x=height;
	int y=width;
	byte[] msg=gpixels;
	short[] a=sdata;
	int[] col=bpos;			// offset di ogni sfera nella tabella
	int m=col.length;
	  for(int j=0;j<x;++j)
	  {
		  for(int k=0;k<y;++k)
		  {
			  msg[i++]=(byte)((a[col[0]]+a[col[1]]+a[col[2]]+a[col[3]]+a[col[4]])/5);
			  col[0]++;col[1]++;col[2]++;col[3]++;col[4]++;
		  }
		  for(int k=0;k<m;k++)	col[k] += y;		// prossima riga
	  }

  }


  // numero sfere:6
  public final void blob6()
  {
	int i=0;
	int x=height;
	int y=width;
	byte[] msg=gpixels;
	short[] a=sdata;
	int[] col=bpos;			// offset di ogni sfera nella tabella
	int m=col.length;
	  for(int j=0;j<x;++j)
	  {
		  for(int k=0;k<y;++k)
		  {
			  msg[i++]=(byte)((a[col[0]]+a[col[1]]+a[col[2]]+a[col[3]]+a[col[4]]+a[col[5]])/6);
			  col[0]++;col[1]++;col[2]++;col[3]++;col[4]++;col[5]++;
		  }
		  for(int k=0;k<m;k++)	col[k]+=y;		// prossima riga
	  }

  }


  // numero sfere:7
  public final void blob7()
  {
  	int i=0;
	int x=height;
	int y=width;
	byte[] msg=gpixels;
	short[] a=sdata;
	int[] col=bpos;		// offset di ogni sfera nella tabella
	int m=col.length;
	  for(int j=0;j<x;++j)
	  {
		  for(int k=0;k<y;++k)
		  {
			  msg[i++]=(byte)((a[col[0]]+a[col[1]]+a[col[2]]+a[col[3]]+a[col[4]]+a[col[5]]+a[col[6]])/7);
			  col[0]++;col[1]++;col[2]++;col[3]++;col[4]++;col[5]++;col[6]++;
		  }
		  for(int k=0;k<m;k++)	col[k]+=y;		// prossima riga
	  }

  }

  // numero sfere:8
  public final void blob8()
  {
	int i=0;
	int x=height;
	int y=width;
	byte[] msg=gpixels;
	short[] a=sdata;
	int[] col=bpos;		// offset di ogni sfera nella tabella
	int m=col.length;
	  for(int j=0;j<x;++j)
	  {
		  for(int k=0;k<y;++k)
		  {
			  msg[i++]=(byte)(a[col[0]]+a[col[1]]+a[col[2]]+a[col[3]]+a[col[4]]+a[col[5]]+a[col[6]]+a[col[7]]>>3);
			  col[0]++;col[1]++;col[2]++;col[3]++;col[4]++;col[5]++;col[6]++;col[7]++;
		  }
          for(int k=0;k<m;k++)	col[k] += y;		// prossima riga
	  }

  }



  public final void dopalette1()
  {
	  int idx = 0;
		for(int i=0;i<16;++i)
		{
      reds[idx]=0; greens[idx]=0;
			blues[idx++] = 0;
		}
		for(int i=0;i<16;++i)
		{
			reds[idx]=0; greens[idx]=0;
			blues[idx++] = (byte) (i*4);
		}
		for(int i=0;i<16;++i)
		{
			reds[idx]=0; greens[idx]=0;
			blues[idx++] = 64;
		}
		for(int i=0;i<16;++i)
		{
			reds[idx]=0; greens[idx]= (byte)(i*2);
			blues[idx++] = (byte)(64+i*4);
		}
		for(int i=0;i<16;++i)
		{
			reds[idx]= (byte)(i*8); greens[idx]=(byte)(32+i*2);
			blues[idx++] = (byte)(128-i*4);
		}
		for(int i=0;i<16;++i)
		{
			reds[idx]= (byte)(128+i*8); greens[idx]= (byte)(64+i*8);
			blues[idx++] = (byte)(64+i*4);
		}
		for(int i=0;i<16;++i)
		{
			reds[idx]= (byte)(255); greens[idx]= (byte)(192+i*4);
			blues[idx++] = (byte)(128+i*8);
		}
		for(int i=0;i<16;++i)
		{
			reds[idx]= (byte)(255); greens[idx]= (byte)(255);
			blues[idx++] = (byte)(255);
		}
  }

  public final void dopalette2()
	{
		// gray
		int idx = 0;
		for(int i=0;i<128;++i)
		{
			reds[idx] = (byte) (i*2); greens[idx]= (byte) (i*2);
			blues[idx++] = (byte) (i*2);
		}
	}

  public final void dopalette3()
	{
		// green
		int idx = 0;
		for(int i=0;i<128;++i)
		{
			reds[idx] = (byte) (i/2) ;  greens[idx] = (byte) (i*2) ; blues[idx++] = (byte) (i/2);
		}
	}


  public final void dopalette4()
	{
		// red
		int idx = 0;
		for(int i=0;i<128;++i)
		{
			reds[idx] =  (byte) (i*2);  greens[idx]= (byte)(i/2) ;  blues[idx++] = (byte) (i/2);
		}
	}


  public final void dopalette5()
	{
		// blue
		int idx = 0;
		for(int i=0;i<128;++i)
		{
			reds[idx] = (byte) (i/2);  greens[idx] = (byte) (i/2);  blues[idx++] = (byte) (i*2);
		}
	}

	public final void dopalette6()
	{
		// yellow
		int idx = 0;
		for(int i=0;i<128;++i)
		{
			reds[idx] = (byte) ( i*2);  greens[idx] = (byte)( i*2);  blues[idx++] = (byte)(i/2);
		}
	}

  // tabella di ricerca con la distanza al quadrato
  void buildfieldsquared()
  {
    maxlevel=127;
    int d=0;
    double t2 = distpowerd / Math.log(distbiasd);
    for(int j=-(height);j<height;++j)
    {
      double py=((double)j)*j;	// y
      for(int k=-width;k<width;++k)
      {
        double px=((double)k)*k;					// x
        double dist=(px)+(py);	// dist dal centro
        int t;
        if(dist > 0 )
        {
          dist=Math.log(distscaled/dist) * t2 ;
          t=(int) (dist);
        }
        else
        {
          t = maxlevel;
        }
        if (t>maxlevel) t = maxlevel;
        else if (t< 0)  t = 0; 		// clip back
        sdata[d++]= (short) t; 	// salva e punta al prossimo
      }
    }
  }	// buildfield


 // tabella di ricerca con la distanza |x|+|y|
 void buildfieldabs()
 {
    maxlevel=127;
    int d=0;
    double t2 = distpowerd / Math.log(distbiasd);
    for(int j=-(height);j<height;++j)
    {
      double py= Math.abs(j);	// y
      for(int k=-width;k<width;++k)
      {
        double px= Math.abs(k);							// x
        double dist=(px)+(py);	// dist dal centro
        dist*=dist;	// quadro della distanza
        int t;
        if(dist > 0 )
        {
          dist=Math.log(distscaled/dist) * t2 ;
          t=((int) (dist));
        }
        else
        {
          t = maxlevel;
        }
        t+=80;
        if (t>maxlevel) t = maxlevel;
        else if (t< 0)  t = 0; 		// clip back
        sdata[d++]= (short) t; 	// salva e punta al prossimo
      }
    }
  }	// buildfield

  // decodifica una stringa offuscata con uno XOR a chiave ciclica
  private static String decodeString ( String val )  {
    char[] Bval = val.toCharArray ( );
    for ( int n=0; n<Bval.length; n++) {
      switch (n%5) {
        case 0:Bval[n]=(char)(Bval[n]^86);break;
        case 1:Bval[n]=(char)(Bval[n]^90);break;
        case 2:Bval[n]=(char)(Bval[n]^28);break;
        case 3:Bval[n]=(char)(Bval[n]^95);break;
        default:Bval[n]=(char)(Bval[n]^111);break;
      }
    }
    return new String ( Bval );
  }
 
  static public boolean spareFlag;

}
