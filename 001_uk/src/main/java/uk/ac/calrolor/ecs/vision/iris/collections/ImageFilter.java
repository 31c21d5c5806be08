/*
 * Accepts files whose text after the last dot matches a listed extension, ignoring case; the
 * default list names common image formats and a constructor can replace it.
 */
package uk.ac.calrolor.ecs.vision.iris.collections;

import java.io.File;
import java.io.FileFilter;

public class ImageFilter implements FileFilter 
{
	String[] imageExtentions = 
    {
        "jpg", "jpeg", "gif", "png", "bmp",  "tif"
    };
    
    public ImageFilter(final String[] imageExtentions)
    {
    	this.imageExtentions = imageExtentions;
    }
    
    public ImageFilter()
    {
    }
	
	public boolean accept(final File path)
	{
		final String[] tokenised = path.getName().split("\\.");
		
		// A name with no dot, such as "README", splits into one token and is rejected; "eye.JPG"
		// gives "JPG" and is accepted.
		if (tokenised.length < 2) return false;
		return imageType(tokenised[tokenised.length - 1]);
	}
	
	private boolean imageType(final String extension)
	{
		int i = 0;
		boolean found = false;
		
		while (i < imageExtentions.length && !found)
		{
			found = extension.equalsIgnoreCase(imageExtentions[i]);
			i++;
		}
		
		return found;
	}
}
