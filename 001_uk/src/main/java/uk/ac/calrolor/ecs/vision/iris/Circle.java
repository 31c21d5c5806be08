package uk.ac.calrolor.ecs.vision.iris;

public class Circle
{
    //x0, y0 is the centre of the circle
    public int x0;
    public int y0;
    public int radius;
}
