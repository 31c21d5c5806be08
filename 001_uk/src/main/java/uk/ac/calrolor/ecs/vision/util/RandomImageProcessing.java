package uk.ac.calrolor.ecs.vision.util;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import uk.ac.calrolor.ecs.vision.BinaryMorphology.BinaryMorphology;
import uk.ac.calrolor.ecs.vision.iris.Circle;

/** 
 * Random Image Processing routines.
 * Contains routines for loading, converting, smoothing, thresholding
 * and scaling images.
 */
public class RandomImageProcessing
{
	/**
	 * Smooths the image with a size x size Gaussian mask.
	 * Pixels too close to the border for the mask to fit are set to 0.
	 */
	public static void gaussianSmooth(GreyImage im,int size,double variance)
	{
		float[] mask=new float[size*size];
		int k=0;
		float sum=0;
		// For an odd size the mask is centred on the middle, e.g. size 5 gives so2 = 2, so offsets
		// run from -2 to 2.
		int so2=size/2;
		for(int i=0;i<size;i++)
			for(int j=0;j<size;j++)
			{
				// The mask is stored column by column, matching the k-outer, l-inner order in
				// which it is read back below.
				k=i+j*size;
				float xsqr=((i-so2)*(i-so2));
				float ysqr=((j-so2)*(j-so2));
				float vsqr=(float)(variance*variance);
				mask[k]=(float)Math.exp(-(xsqr+ysqr)/((2.0f)*vsqr));
				sum+=mask[k];
			}
		for(int i=0;i<size*size;i++)//Normalize mask
			mask[i]/=sum;
		int out[]=new int[im.getW()*im.getH()];
		for(int i=0;i<im.getW();i++)
			for(int j=0;j<im.getH();j++)
			{
				sum=0;
				// A border of size/2 pixels is zeroed, so no mask read goes outside the pixel
				// array.
				if(i-size/2<0||j-size/2<0||i+size/2>=im.getW()||j+size/2>=im.getH())
				{
					out[i+j*im.getW()]=0;
					continue;
				}
				int m=0;
				for(k=0-size/2;k<=size/2;k++)
					for(int l=0-size/2;l<=size/2;l++)
						sum+=(im.pixels[i+k+(j+l)*im.getW()]*mask[m++]);
				// The fractional part is truncated rather than rounded.
				out[i+j*im.getW()]=(int)(sum);
			}
		im.pixels=out;
	}
	/**
	 * Loads a BufferedImage from a file.
	 * @param file
	 * @return
	 * @throws IOException
	 */
	public static BufferedImage loadImage(String file) throws IOException
	{
		 return ImageIO.read(new File(file));
	}
	
	public static BufferedImage toBufferedImage(GreyImage im)
	{
		BufferedImage image=new BufferedImage(im.image.getWidth(),im.image.getHeight(),im.image.getType());
		for(int i=0;i<image.getWidth();i++)
			for(int j=0;j<image.getHeight();j++)
			{
				int value=im.pixels[i+j*image.getWidth()];
				// Every channel of value must be in 0 to 255, or the Color constructor throws.
				Graphics g=image.getGraphics();
				g.setColor(new Color(value,value,value));
				g.drawLine(i,j,i,j);
			}
		return image;
	}
	/**
	 * Converts a BufferedImage to Greyscale (sorta) and returns it
	 * @param image
	 * @return
	 */
	public static GreyImage greyscale(BufferedImage image)
	{
		int value=0;
		GreyImage ret=new GreyImage();
		ret.pixels=new int[image.getWidth()*image.getHeight()];
		ret.image=image;
		for(int i=0;i<image.getWidth();i++)
			for(int j=0;j<image.getHeight();j++)
			{
				Color color=new Color(image.getRGB(i, j));
				// Pixels whose channels are already equal keep their exact value instead of being
				// weighted.
				if(color.getRed()==color.getGreen()&&color.getGreen()==color.getBlue())
					value=color.getRed();
				else
					value=(int) (0.265*color.getRed()+0.670*color.getGreen()+0.065*color.getBlue());
				ret.pixels[i+j*image.getWidth()]=value;
			}
		return ret;
	}
	
	/**
	 * Changes all pixels below a threshold to 0 and all other pixels to 255,
	 * or the other way round if reverse is set
	 * @param input
	 * @param threshold
	 * @param reverse
	 */
	public static void threshold(GreyImage input,int threshold,boolean reverse)
	{
		for(int i=0;i<input.getW()*input.getH();i++)
			if(input.pixels[i]<threshold)
				input.pixels[i]=reverse?255:0;
			else
				input.pixels[i]=reverse?0:255;
	}
	
	
	public static void threshold(GreyImage input)
	{
		int[] range=new int[256];
		for(int i=0;i<256;i++)
		{
			range[i]=0;
		}
		for(int i=0;i<input.getW();i++)
		{
			for(int j=0;j<input.getH();j++)
			{
				// A band about six pixels wide at each edge is left out of the histogram, so the
				// zeroed border from smoothing does not skew it.
				if(j<=5||j>=(input.getH()-5)||i<=5||i>=(input.getW()-5))
					continue;
				// Pixel values must be in 0 to 255, or this index throws.
				range[input.pixels[i+j*input.getW()]]++;
			}
		}
		int lowerQuart=0;
		// Finds the grey level just past the darkest 1% of all pixels; the loop ends one level
		// beyond the level that crosses 1%.
		for(int i=0;i<(input.getW()*input.getH()*0.01);lowerQuart++)
		{
			i+=range[lowerQuart];
		}
		// With reverse set, the darkest pixels become 255 and the rest 0.
		threshold(input,lowerQuart+10,true);
	}
	
	public static void writeBinaryImage(boolean image[],int width,int height,int type,String file)
	{
		BufferedImage outImage=new BufferedImage(width,height,BufferedImage.TYPE_INT_RGB);
		BinaryMorphology.makeImageFromBM(image, outImage);
		try {
			// The type argument is not used; a false result means no JPEG writer was found.
			if(!ImageIO.write(outImage,"jpeg",new File(file)))
				throw new IOException("something went bad");
		} catch (IOException e) {
		e.printStackTrace();
		}

	}
	
	public static ScaledPair scale(BufferedImage image,int maxWidth,int maxHeight)
	{
		float scale=0;
		if(image.getWidth()==maxWidth&&image.getHeight()==maxHeight)
			scale=1.0f;
		else
			scale=Math.min((float)maxWidth/image.getWidth(),(float)maxHeight/image.getHeight());
		
		AffineTransform tx = AffineTransform.getScaleInstance(scale, scale);
		AffineTransformOp op = new AffineTransformOp(tx, AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
		ScaledPair ret=new ScaledPair();
		ret.image=op.filter(image,null);
		ret.scale=scale;
		return ret;
	}
	
	public static Circle scaleCircle(Circle c, ScaledPair pair)
	{
		Circle ret=new Circle();
		// Results are truncated toward zero.
		ret.radius=(int)(c.radius/pair.scale);
		ret.x0=(int)(c.x0/pair.scale);
		ret.y0=(int)(c.y0/pair.scale);
		return ret;
	}
}
