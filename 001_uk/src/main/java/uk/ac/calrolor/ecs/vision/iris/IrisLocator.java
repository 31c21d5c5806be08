/*
 * Finds the pupil and the limbus of an eye image as two circles. findIris scales the input, runs
 * findPupil, and then passes that pupil to findLimbus, so the two searches must run in that order.
 * It then maps both circles back with scaleCircle. Each search tries candidate centres and radii,
 * sums grey levels on arcs around the horizontal with sumCircle, and keeps the circle just inside
 * the largest jump between neighbouring radii. sumCircle caches trigonometry in the instance
 * fields across calls.
 */
package uk.ac.calrolor.ecs.vision.iris;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import uk.ac.calrolor.ecs.vision.BinaryMorphology.BinaryMorphology;
import uk.ac.calrolor.ecs.vision.BinaryMorphology.ConnectedRegions;
import uk.ac.calrolor.ecs.vision.BinaryMorphology.SElement;
import uk.ac.calrolor.ecs.vision.util.GreyImage;
import uk.ac.calrolor.ecs.vision.util.RandomImageProcessing;
import uk.ac.calrolor.ecs.vision.util.ScaledPair;

public class IrisLocator
{
   /**
    * Cosine and sine for each accepted sample index in sumCircle, filled lazily and reallocated
    * only when the cone's slot count changes, e.g. 54 for PI/3 and 41 for PI/4, so switching cones
    * rebuilds them.
    */
   private Double[] storedCos;
   private Double[] storedSin;
   /**
    * Base file name set by findIris and used by main to name the written images.
    */
   String output;

   /** Find the iris within the given file */
   public IrisLocation findIris(String file)
   {
      BufferedImage im = null;
      try
      {
         im = RandomImageProcessing.loadImage(file);
      }
      catch (IOException e)
      {
         // A load failure ends the process with status 1 instead of returning.
         System.err.println("Could not load image: "+e.getMessage());
         System.exit(1);
      }
      return findIris(im);
   }
   
   /** Find the iris within the given image */
   public IrisLocation findIris(BufferedImage input)
   {
      this.output = "output.png";
      //scale the image
      ScaledPair scaled = RandomImageProcessing.scale(input, input.getWidth(),input.getHeight());
      // The searches run on the scaled image; the same ScaledPair later converts the found circles
      // back.
      BufferedImage im = scaled.image;

      long start=System.currentTimeMillis();
      Circle p = findPupil(im,1,1.0);
      long end = System.currentTimeMillis();
      System.out.println("Finding pupil took: " + (end-start));

      // Look for a larger change in intensity around the
      // pupil's boundary to find the limbus
      start=System.currentTimeMillis();
      // Needs the pupil from the line above to bound its centres and radii.
      Circle l = findLimbus(im,p,7,10.0f);
      end = System.currentTimeMillis();
      System.out.println("Finding limbus took: " + (end-start));

      IrisLocation i = new IrisLocation();
      i.limbus = RandomImageProcessing.scaleCircle(l,scaled);
      i.pupil = RandomImageProcessing.scaleCircle(p,scaled);

      return i;
   }

   /** Sum the values on a circumference of a given circle, within the given cone
    *  around the horizontal. Points outside the image are skipped. */
   int sumCircle (GreyImage image, Circle c, double cone)
   {
      double inc = Math.PI/40.0;

      // Slot count comes from the cone width, e.g. cone PI/4 gives PI/(PI/40)+1 = 41; fewer angles
      // pass the filter below, so the trailing slots stay null.
      final int len = (int) (((cone*4)/inc)+1);

      if(storedCos == null || storedCos.length != len)
      {
         storedCos = new Double[len];
         storedSin = new Double[len];
      }

      int radSum = 0;
      int i=0;
      for (double angle=Math.PI; angle>0; angle -= inc)
      {          
         // Keeps angles within cone of 0 or PI; each accepted angle also samples the mirrored
         // point, so the arcs lie left and right of the centre, symmetric about the horizontal.
         if(!(angle <= cone || (angle >= (Math.PI-cone) && angle <= (Math.PI+cone)) || (angle >= (Math.PI*2) - cone))) continue;

         Double cosAngle, sinAngle;

         // Cache slots are keyed by the count of accepted angles, which maps to the same angle on
         // every call with the same cone.
         if((cosAngle = storedCos[i]) == null) storedCos[i] = cosAngle = Math.cos(angle);
         if((sinAngle = storedSin[i]) == null) storedSin[i] = sinAngle = Math.sin(angle);

         // Incremented before the bounds checks, so skipped samples still use up a slot and the
         // slot-to-angle pairing stays fixed.
         i++;

         double floatX =  c.radius * cosAngle;
         double floatY = c.radius * sinAngle;
         int circX = (int) Math.round(floatX);

         // A pair counts only if both the point and its mirror lie inside the image, so circles
         // near an edge sum fewer pixels.
         if(!(c.x0+circX >= 0 && c.x0+circX < image.getW() && c.x0-circX >=0 && c.x0-circX < image.getW())) continue;

         int circY = (int) Math.round(floatY);
         if(!(c.y0+circY >= 0 && c.y0+circY < image.getH() && c.y0-circY >=0 && c.y0-circY < image.getH())) continue;

         radSum += image.pixels[(c.x0+(circX))+((c.y0+(circY))*image.getW())];
         radSum += image.pixels[(c.x0-(circX))+((c.y0-(circY))*image.getW())];
      }
      return radSum;
   }

   //absolute difference between the sums of the circle and the circle one pixel larger
   int getDeltaCircle(GreyImage image, Circle c)
   {
      // Works on a copy so the caller's radius is not incremented.
      Circle temp = new Circle();
      temp.x0 = c.x0;
      temp.y0 = c.y0;
      temp.radius = c.radius;

      int ret; 

      ret = sumCircle(image,temp, Math.PI / 4.0);
      temp.radius++;
      ret -= sumCircle(image,temp, Math.PI / 4.0);

      // Absolute difference between the sums at radius r and r+1 over the PI/4 cone.
      return Math.abs(ret);
   }

   Circle findPupil(BufferedImage image, int size, double sigma)
   {
      long start=System.currentTimeMillis();
      GreyImage im = RandomImageProcessing.greyscale(image);
      RandomImageProcessing.gaussianSmooth(im, size, sigma);
      RandomImageProcessing.threshold(im);
      im.image = RandomImageProcessing.toBufferedImage(im);

      long end = System.currentTimeMillis()-start;
      System.out.println("Gaussian + Threshold took: " + end);


      boolean[] bImage = BinaryMorphology.makeBMArray(im);
      SElement sel = BinaryMorphology.setupsel(5);

      start=System.currentTimeMillis();
      // Opening with a 5x5 square removes foreground blobs too small to contain that square.
      boolean[] opened = BinaryMorphology.opening(bImage,im.getW(),im.getH(),sel);
      end=System.currentTimeMillis()-start;
      System.out.println("Opening took: " + end);
      // Region growing clears the pixels it visits, so a copy is passed and opened stays intact;
      // this timing also includes the opening.
      ConnectedRegions regions = BinaryMorphology.getConnectedRegions(opened.clone(),im.getW(),im.getH());
      end=System.currentTimeMillis()-start;
      System.out.println("Morphology took: " + end);


      Circle c = new Circle();

      start=System.currentTimeMillis();
      // Radius range comes from the largest region's bounding width, e.g. width 100 gives radii 25
      // to 59.
      int maxRadius = (int)(regions.maxRect.width*1.2/2);
      int maxDif=-1;
      int minRadius = (int)(regions.maxRect.width*0.5/2);
      // These are returned unchanged, as centre (0,0) with radius 5, if no jump is ever recorded.
      int maxX=0, maxY=0, maxR=5;
      int prevX=0, prevY=0, prevR=5;
      // With size 1, floor(0.5) is 0, so halfSize equals minRadius and centres stay at least that
      // far from the border.
      int halfSize = (int)(Math.floor((float)size/2) > minRadius ? Math.floor((float)size/2) : minRadius);
      int validCount = 0;
      int invalidCount = 0;
      long validTotal = 0, invalidTotal = 0;
      for(int x = halfSize; x < im.getW()-halfSize; x++)
         for(int y = halfSize; y < im.getH()-halfSize; y++){
            long loopStart=System.currentTimeMillis();
            // Only centres in the mask built by region growing are tried: the middle fifth of each
            // region's box, e.g. columns minX+40 to minX+60 for width 100.
            if(regions.connected[x+y*im.getW()]){

               int prevSum=-1;
               for(int radius=minRadius; radius<maxRadius; radius++){
                  // Stops growing the radius once the circle would leave the halfSize margin.
                  if(!(x-radius>=halfSize && x+radius<=im.getW()-halfSize && y-radius>=halfSize && y+radius<=im.getH()-halfSize)) break;

                  c.x0=x;c.y0=y;
                  c.radius=radius;
                  int radSum = sumCircle(im,c,Math.PI / 3.0);
                  // prevSum is reset for each centre, so jumps are compared only between radii of
                  // one centre; the smaller radius of the pair is stored, and strict > keeps the
                  // first of equal jumps.
                  if((prevSum!=-1) && Math.abs(prevSum-radSum) > maxDif) {
                     maxDif = Math.abs(prevSum-radSum);
                     maxX=prevX;maxY=prevY;maxR=prevR;
                  }
                  prevSum=radSum;
                  prevX=x;prevY=y;prevR=radius;
               }
               validCount++;
               validTotal += (System.currentTimeMillis()-loopStart);
            } else {
               invalidCount++;
               invalidTotal += (System.currentTimeMillis()-loopStart);
            }
         }

      c.radius=maxR;
      c.x0=maxX;c.y0=maxY;
      end = System.currentTimeMillis();
      System.out.println("We have an iris!");
      System.out.println("Took us: " + (end-start));
      System.out.println("Average valid: " + ((float)validTotal / validCount));
      System.out.println("Average invalid: " + ((float)invalidTotal / invalidCount));

      return c;
   }

   Circle findLimbus(BufferedImage image, Circle pupil, int size, double sigma)
   {
      GreyImage im = RandomImageProcessing.greyscale(image);
      // Heavier smoothing (size 7, sigma 10 from findIris) and no threshold, so the sums use grey
      // levels.
      RandomImageProcessing.gaussianSmooth(im, size, sigma);

      int maxRadius = (im.getW()>im.getH() ? im.getH() : im.getW());
      int maxDif = -1;
      int minRadius = 30;
      int maxX=0, maxY=0, maxR=5;
      int prevX=0, prevY=0, prevR=5;
      // Centres lie in a square of half-width pupil.radius/5 around the pupil centre, e.g. radius
      // 40 gives offsets -8 to 7.
      int halfSize = pupil.radius/5;
      Circle c = new Circle();
      for(int x = pupil.x0-halfSize; x < pupil.x0+halfSize; x++)
         for(int y = pupil.y0-halfSize; y < pupil.y0+halfSize; y++){
            if(Math.sqrt((Math.pow(x-pupil.x0,2))+(Math.pow(y-pupil.y0,2))) >= pupil.radius) continue;

            double dist =  Math.sqrt((Math.pow(x-pupil.x0,2))+(Math.pow(y-pupil.y0,2)));

            int prevSum=-1;
            // The first radius is 1.5 pupil radii plus the centre's offset, e.g. radius 40 and
            // offset 5 give 65, so the circle clears the pupil by at least half its radius.
            for(int radius=(int)(pupil.radius+dist+(float)pupil.radius/2); radius<maxRadius; radius++){
               // Keeps a margin of size pixels horizontally, but the circle may reach the top or
               // bottom edge; the first radius that fails ends this centre.
               if(!(x-radius>=size && x+radius<=im.getW()-size && y-radius>=0 && y+radius<=im.getH())) break;

               c.x0=x;c.y0=y;
               c.radius=radius;
               int radSum = sumCircle(im,c, Math.PI / 4.0);
               if((prevSum!=-1) && Math.abs(prevSum-radSum) > maxDif) {
                  maxDif = Math.abs(prevSum-radSum);
                  maxX=prevX;maxY=prevY;maxR=prevR;
               }
               prevSum=radSum;
               prevX=x;prevY=y;prevR=radius;
            }
         }
      c.x0=maxX;c.y0=maxY;c.radius=maxR;
      return c;
   }


   /**
    * Runs the locator on a file in the working directory and draws the circles on the unscaled
    * original: the green pupil is written first, then the red limbus is added and written to a
    * second file.
    */
   public static void main(String a[]) throws IOException {
      IrisLocator l = new IrisLocator();
      String s = "iris3.bmp";
      IrisLocation iris = l.findIris(s);

      BufferedImage foundIris = ImageIO.read(new File(s));
      BufferedImage outImage = new BufferedImage(
            foundIris.getWidth(), foundIris.getHeight(), BufferedImage.TYPE_INT_RGB);
      Graphics out = outImage.getGraphics();
      out.drawImage(foundIris, 0, 0, null);
      out.setColor(Color.GREEN);
      out.drawOval(
            iris.pupil.x0-iris.pupil.radius, iris.pupil.y0-iris.pupil.radius,
            iris.pupil.radius*2, iris.pupil.radius*2);
      ImageIO.write(outImage, "png", new File("found-iris-" + l.output));

      out.setColor(Color.RED);
      out.drawOval(
            iris.limbus.x0-iris.limbus.radius, iris.limbus.y0-iris.limbus.radius,
            iris.limbus.radius*2, iris.limbus.radius*2);
      ImageIO.write(outImage, "png", new File("found-" + l.output));
   }
}
