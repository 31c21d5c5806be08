/*
 * Builds an iris code for each image that ImageFilter accepts under a directory tree, writes each
 * code's string form to its own file in a feature directory, and can list image and feature paths
 * in a silo file. readSilo later loads such a listing back into AnalysedIris objects. The two
 * system properties naming the feature directory and file suffix must be set before farmDirectory
 * is called, as main does.
 */
package uk.ac.calrolor.ecs.vision.iris.collections;

import gabor.IrisCode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.util.Stack;
import java.util.Vector;

import uk.ac.calrolor.ecs.vision.iris.IrisRecognition;

public class IrisFarmer {
	public IrisFarmer() {
		
	}



	
	public static Vector<AnalysedIris> farmDirectory(String directory, String silo, boolean reanalyse) throws IOException {
		
		File dir = new File(directory);
		
		Vector<AnalysedIris> ret = new Vector<AnalysedIris>();
		
		// These checks run before anything is written: the root must be a directory and both
		// properties must be non-empty, or an exception is thrown.
		if (!dir.isDirectory()) throw new FileNotFoundException("Couldn't find that directory");
		
		String fvDirectory = System.getProperty("irisrecognition.fv.directoryname");
		if (fvDirectory == null || fvDirectory.equals (""))
			throw new IOException ("Can't find FV directory name");
		
		String fvEnd = System.getProperty("irisrecognition.fv.end");
		if (fvEnd == null || fvEnd.equals(""))
			throw new IOException ("Can't find FV end");
		
		File fvDir = new File(dir.getAbsolutePath() + "/" + fvDirectory);
		
		// An existing feature directory is emptied and removed so that no code from an earlier run
		// remains; if anything is left inside, delete fails and the run stops.
		if (fvDir.exists()) 
		{
			nuke(fvDir);
			if (!fvDir.delete()) throw new IOException("Cannot create fv directory: ");
		}
		if (!fvDir.exists())
			if (!fvDir.mkdir())throw new IOException("Cannot create fv directory: " + fvDir.getAbsolutePath());
		
		
		PrintStream siloOut = null;
		if (silo != null && silo.length() != 0) {
			File siloFile = new File(silo);
			
			// If an old silo cannot be deleted, or a new one cannot be created, no listing is
			// written; after a successful delete, FileOutputStream creates the file.
			if (siloFile.exists() && !siloFile.delete()) siloFile = null;
			else if (!siloFile.createNewFile()) siloFile = null;
			
			if (siloFile != null) siloOut = new PrintStream(new FileOutputStream(siloFile));
		}
		
		
		Stack<File> directories = new Stack<File>();
		directories.push(dir);
		

		
		// Depth-first walk: each popped directory pushes its subdirectories, then its images are
		// coded; the root is pushed first, so the first pop has an entry.
		do {
			
			File current = directories.pop();
			File[] contains = current.listFiles(new DirectoryFilter());
			
			for (int i = 0; i < contains.length; i++) {
				directories.push(contains[i]);
			}
			
			File[] images = current.listFiles(new ImageFilter());
			
			for (int i = 0; i < images.length; i++) {
				

				IrisCode code = IrisRecognition.generateCode(images[i].getAbsolutePath());
				
										
				// Path of the image relative to the root, keeping its leading separator; root
				// C:\irispics and image C:\irispics\a\b.bmp give \a\b.bmp.
				String relativeImage = images[i].getAbsolutePath().substring(dir.getAbsolutePath().length());
				// With main's properties, \a\b.bmp becomes /wang\a\b.bmp.wang, the path that is
				// written to the silo.
				String relativeFV = "/" + fvDirectory + relativeImage + fvEnd;
				
				// Bung it in the directory
				
				File fvOutput = new File(fvDir.getAbsolutePath() + relativeImage + fvEnd);
				
				if (!fvOutput.getParentFile().exists())
					if (!fvOutput.getParentFile().mkdirs()) throw new IOException("Cant create directory: " + fvOutput.getParentFile().getAbsolutePath());
				
				if (!fvOutput.createNewFile()) throw new IOException("Cant create file: " + fvOutput.getAbsolutePath());
				
				PrintStream strm = new PrintStream(new FileOutputStream(fvOutput));
				strm.print(code.toString());
				strm.close();
				
				if (siloOut != null)
				{
					// Each entry is preceded by a newline, so the file starts with an empty line,
					// which readSilo skips because it does not split into two parts.
					siloOut.println();
					siloOut.print(relativeImage + "," + relativeFV);
					siloOut.flush();
				}
				
				AnalysedIris ai = new AnalysedIris();
				ai.code = code;
				ai.iris = images[i].toURL();
				ret.add(ai);
			}
			
		} while (directories.size() > 0);
		
		
		if (siloOut != null) siloOut.close();
		return ret;
	}
		
		/**
		 * Reads "image,feature" lines, prefixes both with the base URL, and parses the first line
		 * of each feature file as an IrisCode; lines without exactly two parts, and feature files
		 * with no line, are skipped.
		 */
		public static Vector<AnalysedIris> readSilo (URL siloFile, URL baseLocation) throws IOException
		{

			Vector<AnalysedIris> ret = new Vector<AnalysedIris>();
						
			InputStream siloStream = siloFile.openStream();
			
			BufferedReader br = new BufferedReader(new InputStreamReader(siloStream));
			
			String line = null;
			
			while ((line = br.readLine()) != null)
			{
				
				String[] toks = line.split(",");
				
				if (toks.length != 2) continue;
				
				// The base is joined by plain string concatenation, so base file:/C:/irispics and
				// token \a\b.bmp give file:/C:/irispics\a\b.bmp.
				String imageFile = baseLocation + toks[0];
				String fvFile = baseLocation + toks[1];
				URL fv = new URL(fvFile);
				URL image = new URL(imageFile);
				
				System.out.println("FV: " + fv);
				System.out.println("Image: " + image);
				
				InputStream fvStream = fv.openStream();
				BufferedReader fvbr = new BufferedReader(new InputStreamReader(fvStream));
				String fvLine = fvbr.readLine();
				fvbr.close();
				if (fvLine != null)
				{
					IrisCode code = new IrisCode(fvLine);
					AnalysedIris i = new AnalysedIris();
					i.code = code;
					i.iris = image;
					ret.add(i);
				}
			}
			
			siloStream.close();
			return ret;
		}
		
		/**
		 * Recursively deletes everything inside path but not path itself; each subdirectory is
		 * emptied before its own delete, and failed deletes are ignored.
		 */
		private static void nuke(File path) throws IOException {
			File[] files = path.listFiles();
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					nuke(files[i]);
					
				}
				
				files[i].delete();
			}
		}
		
		/**
		 * Sets both required properties before farming a fixed directory and writing its silo.
		 */
		public static void main(String[] args) throws IOException {
		System.setProperty("irisrecognition.fv.directoryname", "wang");
		System.setProperty("irisrecognition.fv.end",".wang");
		
		farmDirectory("C:\\irispics", "C:\\irispics\\silo.out", true);
		
	}
}
