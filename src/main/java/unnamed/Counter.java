/*
 * Mutable holder for one public int value, set by the constructor.
 */
package unnamed;

public class Counter {

	public int v;
	public Counter(int n) {
		this.v = n;
	}
	
}
