class mmblob				// le sfere di metaball
{
	public int x,y;				// posizione dello sprite (in 28.4 bit).
	public int sx,sy;			// velocita' dello sprite (in 28.4 bit)

}
