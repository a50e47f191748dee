/*
 * Declares one no-argument method, realInit, for implementing classes.
 */
package quabenex.gfxe;

public interface LoaderTarget
{
	public void realInit();
}
