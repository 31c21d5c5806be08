/*
 * Orders compared pairs by ascending score, so the lowest score sorts first and equal scores
 * compare as zero.
 */
package uk.ac.calrolor.ecs.vision.iris.collections;

import java.util.Comparator;

public class AnalysedIrisComparator implements Comparator<ComparedIrisPair>
{
	public int compare(final ComparedIrisPair o1, final ComparedIrisPair o2)
	{
		final float v1 = o1.score;
		final float v2 = o2.score;
		
		if (v1 > v2) return 1;
		if (v1 < v2) return -1;
		return 0;
	}
}
