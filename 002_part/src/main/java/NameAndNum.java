/** A training image's name and its distance from the image being matched. */
public class NameAndNum {
	public String name;
	/**
	 * Distance in face space; lower is closer, and classify sorts by it ascending.
	 */
	public double num;

	public NameAndNum(String name, double num) {
		this.name = name;
		this.num = num;
	}
}
