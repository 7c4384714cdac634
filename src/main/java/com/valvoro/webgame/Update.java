/*
 * Keeps a locally unpacked copy of web game content in step with a version list fetched from a
 * server. The constructor reads the local version number. compVersion fetches the server list into
 * versionInfo and sets serverVer and serverURL, so it must run before update or updateMD5, which
 * read those fields. update unpacks the bundled base from assets when the local version file is
 * missing or older, then downloads each later version's file list in turn and bumps the version
 * file after each one. updateMD5 instead stages files whose hashes differ in update_tmp and then
 * moves them into the build folder.
 */
package com.valvoro.webgame;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.util.EncodingUtils;

public class Update {

	/**
	 * Process-wide flag set to 1 by updateVersionFile, when the server version is newer, and by
	 * updateJsInfomation; nothing in this class sets it back to 0.
	 */
	public static int updated = 0;
	/**
	 * Keeps its last value when a read or parse fails, because getLocalVersion catches the
	 * exception.
	 */
	int localVer = 0;
	int serverVer = 0;
	/**
	 * Used as a prefix: getMD5FileList appends "md5.dat" and relative file names to it directly,
	 * so it is expected to end with a separator.
	 */
	String serverURL = "";
	/**
	 * Lines from every getServerVersion call on this instance accumulate here; nothing in the
	 * class clears it.
	 */
	private StringBuffer versionInfo = new StringBuffer(); // 服务器上ver.dat文件的内容，解析就用到这个变量
	private Context mContext = null;
	/**
	 * Empty string when external storage was not mounted at construction.
	 */
	private String sdPath = null;
	/**
	 * Holds URL paths, not local paths, so a URL listed by several versions in one update run is
	 * downloaded only once.
	 */
	private ArrayList<String> updateFiles = new ArrayList<String>(); // 已更新的文件路径，如果里面有相同的文件就不更新了

	public static final boolean DEBUG = false;
	public static final String LOG_TAG = "Update";
	
	/**
	 * localVer reflects ver.dat as it was at construction and stays 0 if the file is absent.
	 */
	public Update(Context ctx) {
		mContext = ctx;
		sdPath = getSDPath(); // 取到sd卡路径	
		getLocalVersion("/data/data/com.pridelia.chs/files/build/ver.dat"); // 取到本地版本
	}

	/* 取到服务器上的版本 */
	public void getServerVersion() {
		// Reads until end of stream or the first empty line and joins lines with no separator, so
		// entries must be split by ';' rather than by newlines. Any network or parse error is
		// printed and leaves the fields unchanged.
		BufferedReader br = null;
		try {
			URL url = new URL(Constance.PATH_SERVER_VER);
			URLConnection urlConn = url.openConnection();
			urlConn.setConnectTimeout(30000);
			urlConn.connect();
			InputStream in = urlConn.getInputStream();
			br = new BufferedReader(new InputStreamReader(in));
			String line = br.readLine();

			while (line != null && !line.equals("")) {
				versionInfo.append(line);
				line = br.readLine();
			}
			String[] ret = versionInfo.toString().split(";");
			if (ret != null && ret.length > 0) {
				// Only the first entry is used: "3,a;4,b" gives serverVer 3 and serverURL "a". An
				// entry without a comma sets serverVer and then throws on version[1], so serverURL
				// keeps its old value.
				String[] version = ret[0].split(",");
				serverVer = Integer.parseInt(version[0]);
				serverURL = version[1];
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return;
	}

	private int parseServerVersion(){
		// Returns the largest id in versionInfo, e.g. "3,a;5,b;4,c" gives 5. Entries without a
		// comma leave 0 in their slot, and a non-numeric id throws NumberFormatException to the
		// caller.
		if (versionInfo != null) {
			int verID = 0;
			int verIDs[] = null;
			String[] ret = versionInfo.toString().split(";");
			if (ret != null) {
				verIDs = new int[ret.length];
			}

			/**取出各版本号，再找出最大的*/
			for (int i = 0; i < ret.length; i++) {
				String verInfo = ret[i];
				if (verInfo != null) {
					String[] splits = verInfo.split(",");
					if (splits != null && splits.length > 1) {
						int id = Integer.parseInt(splits[0]);
						verIDs[i] = id;
					}
				}
			}
			for(int id : verIDs){
				if(id > verID){
					verID = id;
				}
			}
			return verID;
		}
		return 0;
	}
	/*
	 * 拷贝assets中的文件到指定的路劲下
	 */
	public void copyTo(String desPath, String srcPath) {
		// Copies one asset byte by byte to desPath and creates missing parent folders first.
		// Errors are printed and can leave a partial or missing file.
		InputStream is = null;
		OutputStream os = null;
		try {
			File file = new File(desPath);
			if (!file.exists()) {
				file.getParentFile().mkdirs();
			}
			AssetManager am = mContext.getResources().getAssets();
			is = am.open(srcPath);

			os = new FileOutputStream(file);
			int value = 0;

			while ((value = is.read()) != -1) {
				os.write(value);
				os.flush();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	public void getLocalVersion(String path) {
		InputStream is = null;
		// Reads the whole file and strips commas and semicolons before parsing, so "12;" gives 12.
		// A missing file or non-numeric text leaves localVer unchanged.
		try {
			File verFile = new File(path);
			is = new FileInputStream(verFile);
			int lenght = is.available();
			byte[] buffer = new byte[lenght];
			is.read(buffer);
			String result = EncodingUtils.getString(buffer, "UTF-8");
			if (result != null) {
				localVer = Integer
						.parseInt(result.replace(",", "").replace(";", ""));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return;
	}

	public void updateVersionFile(String path, int newVer) {
		// Writes only the bare number, e.g. "7", and only while serverVer is above the localVer
		// read earlier. It then re-reads the fixed ver.dat path into localVer, whatever path was
		// passed, which is what ends the loop in update once serverVer is reached.
		if (serverVer > localVer) {
			OutputStream os = null;
			try {
				File file = new File(path);
				os = new FileOutputStream(file);
				if (os != null) {
					os.write((newVer + "").getBytes());
					os.flush();
				}
				getLocalVersion("/data/data/com.pridelia.chs/files/build/ver.dat");
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (os != null) {
					try {
						os.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			updated = 1;
		}
	}

	public void updateJsInfomation() {

		// Overwrites boot.js with a script that sets two window globals from Constance values. No
		// folders are created here, so the data folder must already exist. updated is set even
		// when the write fails.
		OutputStream os = null;
		try {
			File file = new File("/data/data/com.pridelia.chs/files/build/data/boot.js");
			os = new FileOutputStream(file);
			if (os != null) {
				os.write(("window._l='" + Constance.LANGUAGE
						+ "';window._p='" + Constance.PRODUCT + "';")
						.getBytes());
				os.flush();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		updated = 1;
	}

	public boolean compVersion() {
		// This is the only shown caller of getServerVersion. It returns true only when the
		// server's first listed version is above localVer.
		getServerVersion();
		if (localVer < serverVer) {
			return true;
		}
		return false;
	}

	/* 这里是开始执行更新 */
	public boolean update() {
		// When ver.dat is missing or older than the bundled asset copy, the whole bundled build
		// folder is unpacked first, and that re-reads localVer.
		boolean needCopy = isClear("/data/data/com.pridelia.chs/files/build/ver.dat");
		boolean ret = false;
		if (needCopy) {
			copyBaseVersion("/data/data/com.pridelia.chs/files/build/", "build");
		}
		// 复制基础版本后本地版本可能已变化
		int ver = localVer + 1;

		// Reset before the loop so paths recorded by an earlier run do not cause files to be
		// skipped.
		clearUpdateFiles();
		// Example: localVer 3 and serverVer 5 try version 4, then version 5. ver.dat is bumped
		// after each success, so a failure at 5 leaves it at 4 and returns false. When localVer
		// already equals serverVer, the loop never runs and false is returned.
		while (ver <= serverVer) {
			ret = updateToNext(ver, mContext);
			if (!ret) {
				break;
			}
			updateVersionFile("/data/data/com.pridelia.chs/files/build/ver.dat", ver);
			ver++;
		}
		// boot.js is rewritten whether the loop succeeded or not.
		updateJsInfomation();
		clearUpdateFiles();

		return ret;
	}
	
	public boolean updateMD5() {
		// An empty difference list makes updateToNext() return false, so nothing is moved and
		// false is returned. After a failed download, update_tmp keeps whatever was already
		// fetched.
		boolean ret = updateToNext();
		if(ret){
			cutTempToBuild();
			updateVersionFile("/data/data/com.pridelia.chs/files/build/ver.dat", serverVer);
			updateJsInfomation();
		}
		return ret;
	}

	/*建立本地与assets中的ver.dat给比较，来确定本地的版本文件是否需要更新*/
	public boolean isClear(String ver) {
		// Returns true when the local ver.dat is absent, or when the first comma field of assets
		// build/ver.dat is higher, e.g. asset "5,…" against a local 3. If the asset cannot be
		// read, verT stays 0 and the result is false for any non-negative localVer. It also
		// reloads localVer from the given path.
		boolean isClear = false;
		File f = new File(ver);
		if (f.exists()) {
			getLocalVersion(ver);
			InputStream fis = null;
			int verT = 0;
			try {
				fis = mContext.getResources().getAssets().open("build/ver.dat");
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				int b = 0;
				while ((b = fis.read()) != -1) {
					bos.write(b);
				}

				byte[] buffer = bos.toByteArray();
				bos.close();
				fis.close();

				String local = new String(buffer, "UTF-8");

				String[] spl = local.split(",");
				verT = Integer.parseInt(spl[0]);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			if (verT > localVer) {
				isClear = true;
			}
			else {
				isClear = false;
			}
		}
		else {
			isClear = true;
		}
		return isClear;
	}

	/** 根据版本号来取到相应的服务器上ver文件的内容，然后构造URL和File组成的HashMap，调用downloadFile下载服务器上的文件*/
	public boolean updateToNext(int ver, Context ctx) {
		// A version with no matching entry in versionInfo gives a null URL and counts as success,
		// so update moves past it.
		boolean res = true;
		String[] result = getServerSpecialVersion(ver);
		String url = result[1];
		if(url == null) return true;
		String fileListStr = readServerFile(url);
		// An unreachable file list fails this version.
		if(fileListStr == null) return false;
		Map<URL, File> fileList = getFileList(fileListStr);
		// Stops at the first failed download. Files already written stay in place, and their URL
		// paths stay recorded until update clears the list. An empty list returns true.
		for (HashMap.Entry<URL, File> entry : fileList.entrySet()) {
			if(updateFiles.contains(entry.getKey().getPath())){
				continue;
			}
			res = downloadFile(entry.getKey(), entry.getValue(), false);
			if (res) {
				updateFiles.add(entry.getKey().getPath());
			} else {
				Log.e(LOG_TAG, "Fail to update to Version " + ver);
				break;
			}
		}
		return res;
	}
	
	/**计算MD5码升级版本*/
	public boolean updateToNext(){
		// Targets lie under update_tmp, so build is untouched until cutTempToBuild runs.
		boolean res = false;
		Map<URL, File> fileList = getMD5FileList();
		for (HashMap.Entry<URL, File> entry : fileList.entrySet()) {
			res = downloadFile(entry.getKey(), entry.getValue(), false);
			if (!res) {
				Log.e(LOG_TAG, "Fail to update to Version.");
				break;
			}
		}
		return res;
	}

	/* 给出服务器上文件的URL的地址，去构造文件的内容为字符串 */
	private String readServerFile(String path) {
		// Replaces the %@ placeholder with a fixed server base. Like getServerVersion, it stops at
		// the first empty line and joins lines with no separator. It returns null on any failure,
		// including a null or malformed path, and callers treat that as failure.
		if (path != null) {
			path = path.replace("%@", "http://update.game.example/");
		}
		BufferedReader br = null;
		StringBuffer result = new StringBuffer();
		try {
			URL url = new URL(path);
			if (url == null) {
				return null;
			}
			URLConnection urlConn = url.openConnection();
			urlConn.setConnectTimeout(30000);
			urlConn.connect();
			InputStream in = urlConn.getInputStream();
			br = new BufferedReader(new InputStreamReader(in));
			String line = br.readLine();
			while (line != null && !line.equals("")) {
				result.append(line);
				line = br.readLine();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result.toString();
	}

	/**从文件列表字符串里面解析需要更新的文件，构造一个HashMap*/ 
	public Map<URL, File> getFileList(String fileListStr) {
		// Parses ';'-separated "url,relativePath" entries. For example, "%@x/a.js,data/a.js" maps
		// the expanded URL to data/a.js under build. Entries without a comma are dropped. Targets
		// that resolve outside build, such as through "..", are logged and skipped. Because a
		// HashMap is used, a repeated URL keeps its last target and download order is unspecified.
		Map<URL, File> fileList = new HashMap<URL, File>();
		if (fileListStr == null) return fileList;

		String[] ret = fileListStr.split(";");
		for (String pathName : ret) {
			if (pathName != null) {
				pathName = pathName
						.replace("%@", "http://update.game.example/");
				if (pathName != null) {
					String[] splits = pathName.split(",");
					if (splits != null && splits.length > 1) {
						try {
							// url,file
							File target = new File(
									"/data/data/com.pridelia.chs/files/build/"
											+ splits[1]);
							if (isInsideDir("/data/data/com.pridelia.chs/files/build/", target)) {
								fileList.put(new URL(splits[0]), target);
							} else {
								Log.e(LOG_TAG, "Skip file outside build directory: " + splits[1]);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return fileList;
	}
	
	/**获取MD5码列表，先读服务器上，然后和本地的MD5码列表进行比较，分析出差异，进行更新*/
	public Map<URL, File> getMD5FileList(){
		Map<URL, File> fileList = new HashMap<URL, File>();
		// Server md5.dat entries are "hash,relativePath". The list is saved to update_tmp so that
		// cutTempToBuild can later install it as the local md5.dat.
		String fileListStr = readServerFile(serverURL
				+ "md5.dat");
		if(fileListStr == null) {return fileList;}
		// 先将服务器的文件写到本地来读取吧
		writeFileData("/data/data/com.pridelia.chs/files/build/update_tmp/md5.dat", fileListStr); 
		
		String localMD5Str = readFileData("/data/data/com.pridelia.chs/files/build/md5.dat");
		String[] ret = fileListStr.split(";");
		/**先将服务器的文件与本地的比较，有差异就放到Map里面，没有的话就跳过  */
		Map<String, String> diffFile = new HashMap<String, String>();
		
		/**服务器*/
		for (String pathName : ret) {
			if (pathName != null) {
				String[] splits = pathName.split(",");
				/** 如果分片比较小，或者是ver.dat、md5.dat,就根本不需要拷贝*/
				if (splits != null && splits.length > 1 && !splits[1].equals("ver.dat") && !splits[1].equals("md5.dat")) {
						diffFile.put(splits[1], splits[0]);
				}
			}
		}
		
		// Removes each path whose local hash equals the server hash. Paths missing locally, or
		// with a different hash, stay in the map. With no local md5.dat, every listed file is
		// fetched.
		if(localMD5Str != null){
			String[] localMD5Splits = localMD5Str.split(";");
			for(String md5Str : localMD5Splits){
				if(md5Str != null){
					String[] splits = md5Str.split(",");
					if (splits != null && splits.length > 1) {
						if(diffFile.containsKey(splits[1])){
							if(splits[0].equals(diffFile.get(splits[1]))){
								diffFile.remove(splits[1]);
							}
						}
					}
				}
			}
		}
			
		// Each remaining path is fetched from serverURL plus the path into the same relative place
		// under update_tmp. Any path that would resolve outside update_tmp is skipped.
		for(HashMap.Entry<String, String> entry : diffFile.entrySet()){
			String val = entry.getKey(); // 这就是文件
			String url = serverURL + val;
			String tmpfilename = "/data/data/com.pridelia.chs/files/build/update_tmp/" + val;
			File tmpFile = null;
			try {
				tmpFile = new File(tmpfilename);
				if (isInsideDir("/data/data/com.pridelia.chs/files/build/update_tmp/", tmpFile)) {
					fileList.put(new URL(url), tmpFile);
				} else {
					Log.e(LOG_TAG, "Skip file outside update directory: " + val);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return fileList;
	}

	/**判断文件是否位于指定目录之内*/
	private static boolean isInsideDir(String baseDir, File file) {
		// Compares canonical paths, so ".." segments and symbolic links are resolved first. The
		// trailing separator stops a sibling such as build2 from passing, and it makes the base
		// folder itself count as outside. A resolution error also counts as outside.
		try {
			String base = new File(baseDir).getCanonicalPath();
			String target = file.getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**在服务器的ver.dat里面去查找需要升级的版本信息*/
	private String[] getServerSpecialVersion(int ver) {
		// Slots stay null when no entry matches, and a later duplicate id overwrites an earlier
		// one. For example, ver 4 in "3,a;4,b" gives {"4","b"}. A non-numeric id throws
		// NumberFormatException out of the method.
		if (versionInfo == null) {
			return null;
		}
		String[] version = new String[2];
		String[] ret = versionInfo.toString().split(";");
		for (int i = 0; i < ret.length; i++) {
			String verInfo = ret[i];
			if (verInfo != null) {
				String[] splits = verInfo.split(",");
				if (splits != null && splits.length > 1) {
					int id = Integer.parseInt(splits[0]);
					if (id == ver) {
						version[0] = splits[0];
						version[1] = splits[1];
					}
				}
			}
		}
		return version;
	}
	
	/**下载*/
	public boolean downloadFile(URL ori, File dest, boolean isLogic) {
		// Creates the parent folder from the text before the last '/', or the destination itself
		// as a folder when isLogic is true. It then streams the response in 1 KB chunks. It
		// returns true only when the whole stream was copied. A connection failure returns false
		// before anything is created, while a failed write can leave a partial file.
		boolean ret = false;
		InputStream is = null;
		FileOutputStream os = null;
		try {
			is = getInputStream(ori);
			if (is == null) {
				return false;
			}

			String path = dest.getPath();
			String parent = "";
			
			if (path != null) {
				int idx = path.lastIndexOf("/");
				if (idx != -1) {
					parent = path.substring(0, idx);
				}
			}
			File destParent = new File(parent);
			if (isLogic) {
				destParent = dest;
			}
			if (!destParent.exists()) {
				destParent.mkdirs();
			}
			os = new FileOutputStream(path);
			byte[] buffer = new byte[1024];
			int len;
			while ((len = is.read(buffer)) > 0) {
				os.write(buffer, 0, len);
			}
			ret = true;
		} catch (FileNotFoundException fe) {
			fe.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (os != null) {
				try {
					os.flush();
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return ret;
	}

	/** InputStream输入流取出来 */
	public InputStream getInputStream(URL url) {
		// Returns null for a null URL or any connection error, which downloadFile turns into
		// false. The 30-second limit covers connecting only.
		InputStream is = null;

		if (url == null) {
			return null;
		}

		try {
			URLConnection urlConn = url.openConnection();
			urlConn.setConnectTimeout(30000);
			urlConn.connect();
			is = urlConn.getInputStream();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return is;
	}

	/**取到SD卡的路径*/
	public String getSDPath() {
		// Returns an empty string when external storage is not mounted.
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory(); // 获取跟目录
		} else {
			Log.e(LOG_TAG, "SDCard Not Found!!!");
		}
		return sdDir == null ? "" : sdDir.toString();
	}

	public String getSdPath() {
		return sdPath;
	}
	/**复制基础版本*/
	public void copyBaseVersion(String desPath, String src) {
		// After unpacking, localVer is re-read from the freshly copied ver.dat and boot.js is
		// regenerated, which is why update computes its start version only after this call.
		copyBaseVersionRecursive(desPath, src);
		getLocalVersion("/data/data/com.pridelia.chs/files/build/ver.dat");
		updateJsInfomation();
	}
	
	public void copyBaseVersionRecursive(String desPath, String src) {
		// Mirrors an assets folder into desPath. A folder that cannot be listed is skipped
		// silently, and a failed file is logged before the loop moves on.
		String[] files;
		try {
			files = mContext.getResources().getAssets().list(src);
		} catch (IOException e1) {
			return;
		}
		File mWorkingPath = new File(desPath);

		if (!mWorkingPath.exists()) {
			mWorkingPath.mkdirs();
		}
		for (int i = 0; i < files.length; i++) {
			InputStream in = null;
			OutputStream out = null;
			try {
				String fileName = files[i];
				// we make sure file name not contains '.' to be a folder.
				if (!fileName.contains(".")) {
					// At the assets root src is empty, so the child path is just the name.
					// Otherwise it is src plus "/" plus the name, e.g. "build" and "data" give
					// "build/data".
					if (0 == src.length()) {
						copyBaseVersionRecursive(desPath + fileName + "/",
								fileName);
					} else {
						copyBaseVersionRecursive(desPath + fileName + "/", src
								+ "/" + fileName);
					}
					continue;
				}
				File outFile = new File(mWorkingPath, fileName);
				if (outFile.exists()) {
					outFile.delete();
				}
				if (0 != src.length()) {
					in = mContext.getAssets().open(src + "/" + fileName);
				} else {
					in = mContext.getAssets().open(fileName);
				}
				out = new FileOutputStream(outFile);

				// Transfer bytes from in to out
				byte[] buf = new byte[1024];
				int len;
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
			} catch (FileNotFoundException fnfe1) {
				fnfe1.printStackTrace();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			} finally {
				try {
					if (in != null) {
						in.close();
					}
					if (out != null) {
						out.flush();
						out.close();
					}
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	public String currentVersionInfo() {
		// Reports localVer as held in memory, not a fresh read of ver.dat.
		return localVer + "";
	}
	/**清空已更新文件的列表*/
	public void clearUpdateFiles(){
		updateFiles.clear();
	}
	
	public static String getFileMD5(File file) {
		// Returns the lowercase hex MD5 of a regular file, 32 characters long because each of the
		// 16 digest bytes is printed with %02x. Returns null for directories, missing files or
		// read errors.
		if (!file.isFile()) {
			return null;
		}
		MessageDigest digest = null;
		FileInputStream in = null;
		byte buffer[] = new byte[1024];
		int len;
		try {
			digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			while ((len = in.read(buffer, 0, 1024)) != -1) {
				digest.update(buffer, 0, len);
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		Formatter f = new Formatter();
		for (byte b : digest.digest()) {
			f.format("%02x", b);
		}
		return f.toString();
	}
	
	/**保存文件*/
	public void writeFileData(String filename, String message) {
		// Creates missing parent folders, then overwrites the file with the message in the
		// platform default charset. Errors are printed and not reported to the caller.
		OutputStream os = null;
		try {
			File verFile = new File(filename);
			if (!verFile.exists()) {
				File dirFile = new File(verFile.getParent());
				if (!dirFile.exists()) {
					dirFile.mkdirs();
				}
			}
			os = new FileOutputStream(verFile);

			if (os != null) {
				os.write(message.getBytes());
				os.flush();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (os != null) {
				try {
					os.close();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**读取文件*/
	public String readFileData(String filename){
	    // Returns the contents decoded as UTF-8, or null when the file cannot be opened, which
	    // getMD5FileList treats as having no local hashes.
	    InputStream is = null;
	    try {
	      File verFile = new File(filename);
	      is = new FileInputStream(verFile);
	      int lenght = is.available();
	      byte[] buffer = new byte[lenght];
	      is.read(buffer);
	      String content = EncodingUtils.getString(buffer, "UTF-8");
	      return content;
	    }catch (Exception e) {
			e.printStackTrace();
		} finally{
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	    return null;
	}
	
	/**把update_tmp中的文件复制到build目录，然后清理缓存的文件*/
	private void cutTempToBuild(){
		/**先copy文件*/
		boolean ret = copyFiles("/data/data/com.pridelia.chs/files/build/update_tmp/", "/data/data/com.pridelia.chs/files/build/");
		// The new md5.dat is installed only when every staged file was copied. After a partial
		// copy the old hashes remain, so those files are compared again on the next run.
		if(ret){
			copyFile("/data/data/com.pridelia.chs/files/build/update_tmp/md5.dat", "/data/data/com.pridelia.chs/files/build/md5.dat");
		}
		// update_tmp is emptied whether the copy succeeded or not.
		deleteFiles("/data/data/com.pridelia.chs/files/build/update_tmp/");
		return;
	}
	
	private boolean copyFiles(String fromFile, String toFile){
		// Recursively copies a folder tree, skipping ver.dat, md5.dat and the file named by
		// Constance.PATH_LOCAL_SERVER_VER. It stops at the first failure and returns false. A
		// missing source returns false, and an empty existing one returns true.
		File file = new File(fromFile);
		boolean ret = false;
		if (file.exists()) {
			File[] currentFiles = file.listFiles();
			File desDir = new File(toFile);
			if (!desDir.exists()) {
				desDir.mkdirs();
			}
			ret = true;
			for (int i = 0; i < currentFiles.length; i++) {
				if (currentFiles[i].isDirectory()) {
					ret = copyFiles(currentFiles[i].getPath() + "/",
							toFile + currentFiles[i].getName() + "/");
				} else {
					String fileName = currentFiles[i].getName();
					if(fileName.equals("ver.dat") || fileName.equals(Constance.PATH_LOCAL_SERVER_VER) || fileName.equals("md5.dat")){
						continue;
					}else{
						ret = copyFile(currentFiles[i].getPath(), toFile + currentFiles[i].getName());	
					}
				}
				if (!ret) {
					break;
				}
			}
		}
		return ret;
	}
	
	private boolean copyFile(String fromFile, String toFile){
		// Overwrites toFile with the bytes of fromFile. The destination folder must already exist,
		// which copyFiles ensures. Returns false on any error.
		FileInputStream fosfrom = null;
		FileOutputStream fosto = null;
		boolean ret = false;
		try{
			fosfrom = new FileInputStream(fromFile);
			fosto = new FileOutputStream(toFile);
			byte[] bt = new byte[1024];
			int c;
			while((c = fosfrom.read(bt)) > 0){
				fosto.write(bt, 0, c);
			}
			ret = true;
		} catch(Exception ex){
			ret = false;
			ex.printStackTrace();
		} finally{
			try {
				if(fosfrom != null){
					fosfrom.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if(fosto != null){
					fosto.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}
		return ret;
	}
	
	private void deleteFiles(String fromFile){
		// Deletes files throughout the tree but no folders, so the empty folder structure under
		// update_tmp remains.
		File file = new File(fromFile);
		if (file.exists()) {
			File[] currentFiles = file.listFiles();
			for (int i = 0; i < currentFiles.length; i++) {
				if (currentFiles[i].isDirectory()) {
					deleteFiles(currentFiles[i].getPath());
				}
				else {
					currentFiles[i].delete();
				}
			}
		}
	}
}
