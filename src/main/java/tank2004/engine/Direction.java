/*
 * Clockwise direction numbers; Tank and Bullet move using the Codes numbering.
 */
package tank2004.engine;

public interface Direction {
	public final static int DIR_UP=0;
	public final static int DIR_RIGHT=1;
	public final static int DIR_DOWN=2;
	public final static int DIR_LEFT=3;
}
