/*
 * Pairs an iris code with the URL of its source image.
 */
package uk.ac.calrolor.ecs.vision.iris.collections;

import gabor.IrisCode;

import java.net.URL;

public class AnalysedIris
{
	public IrisCode code;
	public URL iris;
}
