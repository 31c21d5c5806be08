/*
 * File filter that accepts only paths that are directories.
 */
package uk.ac.calrolor.ecs.vision.iris.collections;

import java.io.File;
import java.io.FileFilter;

public class DirectoryFilter implements FileFilter
{
	public boolean accept(final File path)
	{
		return path.isDirectory();
	}
}
