/*
 * A Rectangle that also carries a per-pixel boolean mask.
 */
package uk.ac.calrolor.ecs.vision.iris;

public class ConnectedRectangle extends Rectangle
{
   public boolean[] connected;
}
