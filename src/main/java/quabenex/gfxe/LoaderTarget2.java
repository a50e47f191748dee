/*
 * Adds an int-returning doRepaint to LoaderTarget, redeclaring realInit unchanged.
 */
package quabenex.gfxe;

public interface LoaderTarget2 extends LoaderTarget
{
	public int doRepaint();

	public void realInit();
}
