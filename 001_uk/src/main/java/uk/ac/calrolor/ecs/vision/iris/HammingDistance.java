/*
 * Measures how far apart two codes are as the fraction of masked positions where they differ, for
 * plain int arrays and for IrisCode codes alike; main prints this for two images, using a third
 * image's pixels as the mask.
 */
package uk.ac.calrolor.ecs.vision.iris;

import gabor.IrisCode;

import java.io.IOException;

import uk.ac.calrolor.ecs.vision.util.GreyImage;
import uk.ac.calrolor.ecs.vision.util.RandomImageProcessing;

public class HammingDistance
{
   static RandomImageProcessing processor = new RandomImageProcessing();

	public static float calcHammingDistance(int[] query, int[] mb, int[] candidate){
		// Walks from the last index down, so mb and candidate must be at least as long as query; c
		// counts positions with a nonzero mask, d those among them where query and candidate
		// differ. E.g. mask 1,0,1,1, query 1,1,0,0, candidate 1,0,1,0 gives c=3, d=1, result
		// 0.333; index 1 differs but is masked out.
		int l = query.length, c=0, d=0;
		while(l!=0)
			if((mb[--l])!=0)
				if(((++c)>0)&&(query[l]!=candidate[l]))
					++d;
		// An all-zero mask leaves c at 0, so this is 0f/0, which is NaN.
		return (float)d/c;
	}

   public static float calcHammingDistanceICode(IrisCode query, int[] mb, IrisCode candidate){
		int l = query.code.length, c=0, d=0;
		while(l!=0)
			if((mb[--l])!=0)
				if(((++c)>0)&&(query.code[l]!=candidate.code[l]))
					++d;
		return (float)d/c;
	}

	/** Main for testing. */
	public static void main(String[] args) {
		final String f1 = "C:\\Documents and Settings\\user\\Desktop\\Advanced Vision\\iris recognition\\tcode1.bmp";
		final String f2 = "C:\\Documents and Settings\\user\\Desktop\\Advanced Vision\\iris recognition\\ctcode1.bmp";
		final String mb = "C:\\Documents and Settings\\user\\Desktop\\Advanced Vision\\iris recognition\\mb1.bmp";
		
		GreyImage g1 = null, g2 = null, gmb = null;
			try{ g1 = RandomImageProcessing.greyscale(RandomImageProcessing.loadImage(f1));}
			catch(IOException e)	{
				System.out.println("Error loading Query Image: "+e);
			}
			try{ g2 = RandomImageProcessing.greyscale(RandomImageProcessing.loadImage(f2));}
			catch(IOException e){
				System.out.println("Error loading Query Image: "+e);
			}
			try{ gmb = RandomImageProcessing.greyscale(RandomImageProcessing.loadImage(mb));}
			catch(IOException e){
				System.out.println("Error loading Query Image: "+e);
			}
			System.out.println(
			"Hamming distance between "+
			f1+" and "+f2+" = "+calcHammingDistance(g1.pixels,gmb.pixels,g2.pixels));
	}
}
