package uk.ac.calrolor.ecs.vision.BinaryMorphology;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.Stack;

import uk.ac.calrolor.ecs.vision.iris.Rectangle;
import uk.ac.calrolor.ecs.vision.util.GreyImage;

public class BinaryMorphology
{
   //passed in square structuring elements with odd dimensions
   
   //generate the SE to use
   public static SElement setupsel(int size)
   {
      // Every cell is set true, so the element is a full size x size square; an odd size keeps a
      // single centre pixel.
      SElement sel = new SElement();
      sel.data = new boolean[size*size];
      sel.size = size;
      for(int ww = 0; ww < size; ww++)
         for(int wh = 0; wh < size; wh++)
            sel.data[ww+wh*size] = true;
      return sel;
   }
   
   //return true if all the elements in the array are true
   static boolean andSel(boolean[] arr, SElement sel)
   {
      for(int ww = 0; ww < sel.size; ww++)
         for(int wh = 0; wh < sel.size; wh++)
            if(!arr[ww+wh*sel.size]) return false;
      return true;
   }
   
   //return true if one of the elements in the array is true
   static boolean orSel(boolean[] arr, SElement sel)
   {
      for(int ww = 0; ww < sel.size; ww++)
         for(int wh = 0; wh < sel.size; wh++)
            if(arr[ww+wh*sel.size]) return true;
      return false;
   }
   
   //erode a boolean array with width w and height h using structuring element sel
   public static boolean[] erosion(boolean[] arr, int w, int h, SElement sel)
   {
      boolean[] eroded = new boolean[w*h];
      for(int i = 0; i < w*h; i++) eroded[i] = false;
      // Scratch buffer holding the per-cell result for the current window position; it is
      // overwritten at each pixel.
      boolean[] selcalc = new boolean[sel.size*sel.size];
      // For odd sizes this is (size-1)/2, e.g. size 5 gives 2, so the window spans centre-2 to
      // centre+2.
      int half = (int)Math.floor(sel.size/2.0); //the distance from the centre of the structuring element to the edge
      // Pixels closer than half to any border are never visited and stay false, so erosion always
      // clears a frame of width half.
      for(int ww = half; ww < w-half; ww++)
         for(int wh = half; wh < h-half; wh++)
         {
            eroded[ww+wh*w] = true;
            for(int sw = 0, ww2 = ww-half; ww2 <= ww+half; ww2++, sw++)
               for(int sh = 0, wh2 = wh-half; wh2 <= wh+half; wh2++, sh++)
               {
                  // A cell outside the element (false in sel.data) also makes this false, so such
                  // a cell fails the pixel as if it were background.
                  selcalc[sw+sh*sel.size] = sel.data[sw+sh*sel.size] && arr[ww2+wh2*w];
                  if(!selcalc[sw+sh*sel.size])
                  {
                     eroded[ww+wh*w] = false;
                     // Pushing both loop variables past their bounds ends both inner loops at the
                     // first failing cell.
                     ww2 = ww+half+1;
                     wh2 = wh+half+1;
                  }
               }
         }
      return eroded;
   } 
   
   //dilate a boolean array with width w and height h using structuring element sel
   public static boolean[] dilation(boolean[] arr, int w, int h, SElement sel)
   {
      boolean[] dilated = new boolean[w*h];
      for(int i = 0; i < w*h; i++) dilated[i] = false;
      boolean[] selcalc = new boolean[sel.size*sel.size];
      int half = (int)Math.floor(sel.size/2.0); //the distance from the centre of the structuring element to the edge
      // As in erosion, the border frame of width half is never visited and stays false even where
      // the input is true there.
      for(int ww = half; ww < w-half; ww++)
         for(int wh = half; wh < h-half; wh++)
         {
            dilated[ww+wh*w] = false;
            for(int sw = 0, ww2 = ww-half; ww2 <= ww+half; ww2++, sw++)
               for(int sh = 0, wh2 = wh-half; wh2 <= wh+half; wh2++, sh++)
               {
                  selcalc[sw+sh*sel.size] = sel.data[sw+sh*sel.size] && arr[ww2+wh2*w];
                  if(selcalc[sw+sh*sel.size])
                  {
                     dilated[ww+wh*w] = true;
                     // Stops scanning the window as soon as one covered cell is set.
                     ww2 = ww+half+1;
                     wh2 = wh+half+1;
                  }	
               }
         }
      return dilated;
   } 
   
   
   //create an array of boolean with true points where the image pixel is 255
   public static boolean[] makeBMArray(GreyImage pic)
   {
      // Only exactly 255 maps to true, so the grey image should already be thresholded to 0/255.
      boolean[] ret = new boolean[pic.getW()*pic.getH()];
   
      for(int ww = 0; ww < pic.getW(); ww++)
         for(int wh = 0; wh < pic.getH(); wh++)
            if(pic.pixels[ww+wh*pic.getW()] == 255) ret[ww+wh*pic.getW()] = true;
            else ret[ww+wh*pic.getW()] = false;
   
      return ret;
   }
   
   //draw a true/false array onto an image
   //red: true; blue: false
   public static void makeImageFromBM(boolean[] arr, BufferedImage pic)
   {
      // Drawing is one fillRect per pixel; arr must hold at least width*height entries in
      // row-major order.
      Graphics g = pic.getGraphics();
      for(int ww = 0; ww < pic.getWidth(); ww++)
         for(int wh = 0; wh < pic.getHeight(); wh++)
         {
            if(arr[ww+wh*pic.getWidth()])
            {
               g.setColor(Color.RED);
            }
            else g.setColor(Color.BLUE);
            g.fillRect(ww, wh, 1, 1);
         }
      g.dispose();
   }
   
   
/********************
 ** Opening.
	
	Opening is the result of eroding boolean data, and then dilating
	the image. It is useful for removing small pixels from images.
*/
   public static boolean[] opening(boolean[] arr, int w, int h, SElement sel)
   {
      // Erosion runs first, so regions smaller than the element vanish and are not restored by the
      // dilation.
      return dilation(erosion(arr, w, h, sel), w, h, sel);
   }
   
   /********************
   ** Closing.
   	
   	Closing is the result of dilating boolean data, and then eroding
   	the image. It is useful for filling holes in data.
   */
   public static boolean[] closing(boolean[] arr, int w, int h, SElement sel)
   {
      // Dilation runs first, so gaps narrower than the element are filled before erosion shrinks
      // the edges back.
      return erosion( dilation(arr, w, h, sel), w, h, sel );
   }
   
   //find all the connected points from (x,y) using a stack, clearing them in arr
   static void grow(boolean[] arr, ConnectedRegions regions, int x, int y, int w, int h)
   {
      int newIndex;
   
      // An explicit stack instead of recursion keeps large regions from overflowing the call
      // stack.
      Stack<Integer> indicies = new Stack<Integer>();
      // The seed pixel is not cleared here; it is cleared when a neighbour pass revisits it, since
      // the 3x3 loop includes offset 0,0.
      indicies.push(x+y*w);
   	  
      int minX = x,maxX = x,minY = y,maxY = y;
   
      while(indicies.size() > 0)
      {
         int index = indicies.pop();
         // Recovers the row and column from the row-major index, e.g. index 23 with w 10 gives y
         // 2, x 3.
         y =  (int)Math.floor(index/(float)w);
         x = index - (y*w);
      
         for(int i = -1; i <= 1; i++)
            for(int j = -1; j <= 1; j++)
               if(!(x+i < 0 || x+i >= w || y+j < 0 || y+j >= h))
               {
                  newIndex = (x+i) + ((y+j)*w);
                  if(arr[newIndex])
                  {
                     indicies.push(newIndex);
                     // Clearing before the next pop keeps each pixel from being pushed twice; the
                     // caller's array is consumed.
                     arr[newIndex] = false;
                     if(x + i > maxX) maxX = x+i;
                     if(x + i < minX) minX = x+i;
                     if(y + j > maxY) maxY = y+j;
                     if(y + j < minY) minY = y+j;
                  }
               }
      }
   
      Rectangle r = new Rectangle();
      r.x = minX;
      r.y = minY;
      // Width and height are max minus min, so a single-pixel region has width 0 and area 0.
      r.width = maxX - minX;
      r.height = maxY - minY;
      // On equal areas the first region found is kept for both maxRect and minRect.
      if(regions.maxRect == null || r.area() > regions.maxRect.area())
         regions.maxRect = r;
   
      if(regions.minRect == null || r.area() < regions.minRect.area())
         regions.minRect = r;
   	
   	/* Below is a quick and dirty way to get a large chunk of the center of the region. */
   	
      int midW = (r.width*40)/100;
      int midH = (r.height*40)/100;
      for(int i = minX+midW;i <= maxX-midW;i++) 
         for(int j = minY+midH;j <= maxY-midH;j++)
         {
            // Marks a rectangle inside the bounding box, not the region pixels themselves, so
            // background pixels inside the box can be marked too.
            regions.connected[i+j*w] = true;
         }
   	
   }
   
   //wrapper function to find the array indices which are connected
   public static ConnectedRegions getConnectedRegions(boolean[] arr, int w, int h)
   {
      // Gathers the middle-box mask and the largest and smallest bounding boxes of all 8-connected
      // true regions.
      ConnectedRegions regions = new ConnectedRegions();
      regions.connected = new boolean[w*h];
      regions.minRect = null;
      regions.maxRect = null;
      for(int i=0;i<w*h;i++) regions.connected[i] = false;
   	   	
      // grow clears each region it visits, so every region is grown exactly once; arr is left all
      // false.
      for(int x = 0; x < w; x++)
         for(int y = 0; y < h; y++)
            if(arr[x+y*w]) grow(arr,regions,x,y,w,h);
   	   	
      return regions;
   }
}
