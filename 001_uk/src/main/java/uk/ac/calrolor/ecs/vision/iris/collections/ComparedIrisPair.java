package uk.ac.calrolor.ecs.vision.iris.collections;

import uk.ac.calrolor.ecs.vision.iris.IrisRecognition;
import uk.ac.calrolor.ecs.vision.util.GreyImage;

/**
 * Class that wraps a single comparison result. Used for sorting results.
 */
public class ComparedIrisPair
{
	public AnalysedIris oneOfMany;
	private AnalysedIris subject;
	public float score;
	
	/**
	 * The score is computed once here from subject against oneOfMany.
	 */
	public ComparedIrisPair(AnalysedIris subject, AnalysedIris oneOfMany, GreyImage mask)
	{
		this.oneOfMany = oneOfMany;
		this.subject = subject;
		score = IrisRecognition.compareCode(subject.code, oneOfMany.code, mask);
	}
}
