import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.util.regex.Pattern;

public class LibManager {
	/**
	 * This holds the index into dllList of the loaded library, or -1 while none is loaded, and
	 * stops a second load.
	 */
	private static int dllLoaded = -1;

	/*
	 * Nested class to keep DLL information and maintain glorified tuple.
	 */
	private static class DLLInfo {
		public Pattern os;
		public String dllName;
		public String md5Sum;

		public DLLInfo(String os, String dllName, String md5Sum) {
			this.os = Pattern.compile(os);
			this.dllName = dllName;
			this.md5Sum = md5Sum;
		}
	}

	
	private static final DLLInfo[] dllList = { };

	/*
	 * Try and load a DLL specific to this system. This will only load the
	 * first DLL found.
	 */
	public synchronized static void loadDLL(URL codebase) throws RuntimeException {
		// With an empty dllList this returns without loading anything or raising an error.
		if (dllLoaded >= 0 || dllList.length == 0)
			return;

		// part together our current system
		String os = System.getProperty("os.name") + "-" + System.getProperty("os.arch");

		// scroll through O/S pairs looking for us
		int index;
		// The first pattern matching "os.name-os.arch" wins, so entries must be ordered from most
		// to least specific.
		for (index = 0; index < dllList.length; index++)
			if (dllList[index].os.matcher(os).matches())
				break;

		// if we didn't find ourselves on list, signal error
		if (index == dllList.length)
			throw new RuntimeException("Unsupported OS.");

		// local destination for DLL
		String destFile = System.getProperty("java.io.tmpdir") + File.separator + dllList[index].dllName;
		try {
			// fetchFile skips the download if the file already exists in the temp directory, and
			// such a file is still checked by the MD5 below.
			fetchFile(new URL(codebase, "lib/" + dllList[index].dllName), destFile);
		}
		catch (Exception e) {
			throw new RuntimeException("Failed fetching DLL." + e.toString());
		}

		// check file
		String md5 = calcmd5(destFile);

		// compare against given MD5
		if (md5.equals(dllList[index].md5Sum) == false) {
			// either DLL got corrupted, or hacked, remove file and complain
			File del = new File(destFile);
			// The mismatched file is deleted so the next call downloads it again rather than
			// reusing it.
			del.delete();
			throw new RuntimeException("MD5 sums do not match.");
		}

		// all good, load DLL
		System.load(destFile);
		// This is set only after System.load succeeds, so after a failure a later call can try
		// again.
		dllLoaded = index;
	}

	/*
	 * Deletes DLL on JVM exit.
	 */
	public static void cleanUp() {
		if (dllLoaded < 0)
			return;
		// This uses the same temp path as loadDLL, and deletion waits for JVM exit while the
		// library is still loaded.
		File del = new File(System.getProperty("java.io.tmpdir") + File.separator + dllList[dllLoaded].dllName);
		del.deleteOnExit();
	}

	/*
	 * Constructor hidden as these are all static functions
	 */
	private LibManager() {
	}

	/*
	 * Code to calculate an MD5 check-sum
	 */
	private static String calcmd5(String filename) throws RuntimeException {
		try {
			File file = new File(filename);
			FileInputStream fis = new FileInputStream(file);

			byte[] data = new byte[(int) file.length()];

			try {
				fis.read(data);
			}
			finally {
				fis.close();
			}

			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(data);

			// Signum 1 keeps the digest positive, and toString(16) gives lowercase hex without
			// leading zeros, so stored sums must be written in that form.
			BigInteger hash = new BigInteger(1, md.digest());
			return hash.toString(16);
		}
		catch (Exception e) {
			throw new RuntimeException(e.toString());
		}
	}

	/*
	 * Code for fetching file from a URL.
	 */
	private static void fetchFile(URL remote, String local) throws RuntimeException {
		try {
			File dest = new File(local);
			if (dest.exists())
				return;

			URLConnection conn = remote.openConnection();
			InputStream is = conn.getInputStream();
			FileOutputStream fos = new FileOutputStream(dest);
			byte[] buf = new byte[8192];

			BufferedInputStream in = new BufferedInputStream(is, buf.length);
			BufferedOutputStream out = new BufferedOutputStream(fos, buf.length);

			int i;
			while ((i = in.read(buf, 0, buf.length)) != -1) {
				out.write(buf, 0, i);
			}

			// Closing the buffered output writes its remaining bytes to the file.
			in.close();
			out.close();
		}
		catch (Exception e) {
			throw new RuntimeException(e.toString());
		}
	}

	/*
	 * Test stub to check functionality
	 */
	public static void main(String[] args) throws Exception {
		System.out.println(System.getProperty("os.name") + "-" + System.getProperty("os.arch"));

		loadDLL(new URL("file:///home/someuser/svnrepos/"));
	}
}
