/*
 * Holds one float x,y point; only the constructor sets the two fields.
 */
package dalravex.cardrec;

class FloatPoint {
	private float x;
	private float y;

	public FloatPoint(float x, float y) {
		this.x = x;
		this.y = y;
	}
}
