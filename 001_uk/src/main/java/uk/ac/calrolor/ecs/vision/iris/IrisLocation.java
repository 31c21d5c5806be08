/*
 * Pairs the limbus and pupil circles found for one image.
 */
package uk.ac.calrolor.ecs.vision.iris;

public class IrisLocation
{
   public Circle limbus;
   public Circle pupil;
}
