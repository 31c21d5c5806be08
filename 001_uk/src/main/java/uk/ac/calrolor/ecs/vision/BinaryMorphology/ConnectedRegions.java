/*
 * Collects region-growing results: largest and smallest bounding rectangles and a mask of region
 * centres.
 */
package uk.ac.calrolor.ecs.vision.BinaryMorphology;

import uk.ac.calrolor.ecs.vision.iris.Rectangle;

public class ConnectedRegions
{
   public Rectangle maxRect;
   public Rectangle minRect;
   public Rectangle closestCenterRect;
   public boolean[] connected;
}
