package uk.ac.calrolor.ecs.vision.BinaryMorphology;

/**
 * Square structuring element stored row-major as size*size cells.
 */
public class SElement
{
   //data stored as a single array -- boolean as to be in the SE or not
   public boolean[] data;
   public int size;
}
