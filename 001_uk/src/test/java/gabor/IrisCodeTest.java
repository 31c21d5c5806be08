/*
 * Round-trips a Gabor iris code through its text form, checking that width, height and every code
 * value survive parsing.
 */
package gabor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IrisCodeTest {
	@Test
	public void codeSurvivesItsStringForm() {
		// vertical stripes, eight columns wide
		int[] unrolled = new int[100 * 50];
		// Stripes eight columns wide alternate between grey levels 40 and 220. For example, i =
		// 109 is column 9, and 9 / 8 = 1 is odd, so it gets 220.
		for (int i = 0; i < unrolled.length; i++) unrolled[i] = (i % 100) / 8 % 2 == 0 ? 40 : 220;
		IrisCode code = new GaborFilter().generateCode(unrolled, 100, 50);
		String text = code.toString();
		assertTrue(text.startsWith("100,50,"));
		IrisCode back = new IrisCode(text);
		assertEquals(100, back.width);
		assertEquals(50, back.height);
		assertArrayEquals(code.code, back.code);
		assertTrue(text.contains("1"));
	}
}
