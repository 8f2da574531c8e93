/**
 * mmgalaxy implements this: prep_back stores the host menu and builds the state that animate and
 * animate2 use afterwards.
 */
interface morphmenub {
	
	public void prep_back( morphmenu mm );
	public void animate();
	public void animate2();
}
