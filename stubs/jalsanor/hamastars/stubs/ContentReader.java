package jalsanor.hamastars.stubs;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Stand-in for the outside content-protection library behind Config.lcde (used when
 * Config.isLeadconnCipher is on): that library, which decrypts protected book files, can't be
 * had, so this reads the files under mycp_data_dir as they are.
 */
public class ContentReader {
	/** The protected content folder ("…/mycp-data"). */
	public String mycp_data_dir = "";

	/** The content of path (relative to mycp_data_dir), or null when there is no such file. */
	public InputStream get_path_content_inputstream(String path) {
		try {
			return new BufferedInputStream(new FileInputStream(new File(mycp_data_dir, path)));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The path a player can open for the content of path (relative to mycp_data_dir): the files
	 * are not protected here, so it is the file's own path.
	 */
	public String get_path_content_text(String path) {
		return new File(mycp_data_dir, path).getPath();
	}

	/** The URI a player can open for the content of path (relative to mycp_data_dir): the file's. */
	public String get_uri(String path) {
		return "file://" + get_path_content_text(path);
	}
}
