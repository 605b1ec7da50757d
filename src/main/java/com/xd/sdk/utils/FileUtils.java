/*
 * Stateless static helpers for Android file work: choosing storage directories, creating, copying
 * and deleting files and directory trees, reading files into byte arrays, serializing objects into
 * app-private files, extracting assets, and building install and uninstall intents. Several
 * methods build on others: copy opens its source through getInputStream, readInputStream(String)
 * delegates to the stream overload, copyDir recurses and calls copy for each file, and clearDir
 * and deleteDir(String, boolean) delegate to deleteDir(File, boolean).
 */
package com.xd.sdk.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.StreamCorruptedException;

public class FileUtils {

	public static boolean fileExist(String filepath) {
		File file = new File(filepath);
		return file.exists();
	}

	//是否存在sdcard
	public static boolean hasExternalStorage() {
		// Only the read-write MEDIA_MOUNTED state counts; read-only or removed storage returns
		// false.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * 获取存储的路径 ，优先sdcard
	 * @return
	 */
	public static String getDataDir(Context context){
		String path;
		// With mounted storage the path is under /sdcard/Android/data and is created on first use;
		// otherwise the app cache directory is returned instead.
		if (hasExternalStorage()) {
			//android/data/包名/
			File file = new File("/sdcard/Android/data/"+ context.getPackageName() + "/");
			if (!file.exists()) {
				file.mkdirs();
			}
			path = file.getPath();
		} else {
			File file = context.getCacheDir();
			path = file.getPath();
		}
		return path;
	}
	/**
	 * 获取SD卡上的完整路径，SD卡不可写时使用 /sdcard 前缀
	 * 
	 * @return 完整路径
	 */
	public static String getSdCardPath(String path) {
		File sdcardDir = Environment.getExternalStorageDirectory();
		if (!sdcardDir.canWrite()) {
			path = "/sdcard" + path;
		} else {
			// A separator is added only when missing, so "logs" and "/logs" both map to <external
			// dir>/logs.
			path = sdcardDir.getPath()
					+ (path.startsWith("/") == true ? path : "/" + path);

		}
		return path;
	}

	/**
	 * 在SD卡上创建目录
	 * 
	 * @return 完整路径，SD卡不可写时返回null
	 */
	public static String createSDCardDir(String path) {
		File sdcardDir = Environment.getExternalStorageDirectory();
		// Returns null before touching anything when external storage is not writable; otherwise
		// the path is returned whether or not the directory already existed.
		if (!sdcardDir.canWrite()) {
			return null;
		}
		path = sdcardDir.getPath()
				+ (path.startsWith("/") == true ? path : "/" + path);
		createDir(path);

		return path;
	}

	public static boolean createDir(String path) {
		// Returns true only when this call created the directory; an existing directory or a
		// failed mkdirs both yield false.
		boolean isSuccess = false;
		try {
			File f = new File(path);
			if (!f.exists()) {
				isSuccess = f.mkdirs();// 创建文件夹

			}
		} catch (Exception e) {
			L.e(e.toString());

		}
		return isSuccess;
	}

	/**
	 * @param dir
	 *            不删除自身
	 */
	public static void clearDir(File dir) {
		deleteDir(dir, false);
	}

	/**
	 * Depth-first: children are removed before their parent because File.delete cannot remove a
	 * non-empty directory. Individual delete failures are ignored, a missing path or plain file is
	 * left untouched, and self decides whether the emptied root goes too.
	 */
	public static void deleteDir(File f, boolean self) {
		if (f.exists() && f.isDirectory()) {
			String file_list[] = f.list();
			if (file_list != null) {
				for (int i = 0; i < file_list.length; i++) {
					File file = new File(f, file_list[i]);
					if (file.isDirectory()) {
						deleteDir(file, true);
					} else {
						L.i("del " + file);
						file.delete();
					}
				}
			}

			if (self)
				f.delete();
		}
	}

	public static void deleteDir(String path, boolean self) {
		deleteDir(new File(path), self);
	}

	/**
	 * Creates or truncates the destination, then streams the source in 1024-byte chunks until read
	 * reports end of stream.
	 */
	public static void copy(String fromFileName, String toFileName)
			throws IOException {
		FileOutputStream fosto = new FileOutputStream(toFileName);
		InputStream is = getInputStream(fromFileName);

		byte bt[] = new byte[1024];
		int c;
		while ((c = is.read(bt)) > 0) {
			fosto.write(bt, 0, c);
		}
		fosto.close();
		is.close();
	}

	/**
	 * 拷贝文件夹
	 * 
	 * @param formDirPath
	 * @param toDirPath
	 */
	public static void copyDir(String formDirPath, String toDirPath)
			throws IOException {
		L.i("formDirPath="+formDirPath);
		L.i("toDirPath="+toDirPath);
		// mkdir makes only one level, so the parent of toDirPath must already exist; nested target
		// folders are made one level per recursive call.
		File f = new File(toDirPath);
		if (!f.exists())
			f.mkdir();
		File dirs = new File(formDirPath);
		File[] files = dirs.listFiles();
		if (files != null && files.length > 0) {

			for (File file : files) {
				if (file.isDirectory()) {
					String fileFrom = formDirPath + File.separator
							+ file.getName();
					String fileTo = toDirPath + File.separator + file.getName();
					copyDir(fileFrom, fileTo);
				} else {
					copy(file.getAbsolutePath(), toDirPath + File.separator
							+ file.getName());
				}
			}
		}
	}

	/**
	 * Returns null instead of throwing when the file is missing or cannot be opened.
	 */
	public static FileInputStream getInputStream(String fileName) {
		FileInputStream inputStream = null;
		try {
			inputStream = new FileInputStream(fileName);
		} catch (FileNotFoundException e) {
		}
		return inputStream;
	}

	public static byte[] readInputStream(String fileName) {
		InputStream inputStream = getInputStream(fileName);
		return readInputStream(inputStream);
	}

	/**
	 * Takes ownership of the stream and closes it. A null stream yields null; an IOException
	 * mid-read is logged and the bytes read before it are returned.
	 */
	public static byte[] readInputStream(InputStream inputStream) {
		byte[] buffer = null;
		if (inputStream == null)
			return buffer;
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		buffer = new byte[2048];
		int len = 0;
		try {
			while ((len = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, len);
			}
			outputStream.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}

		buffer = outputStream.toByteArray();
		try {
			inputStream.close();
			outputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return buffer;
	}

	/**
	 * 打开apk文件需要的intent
	 * 
	 * @param fileName
	 * @return
	 */
	public static Intent appInstallIntent(String fileName) {
		Intent intent = new Intent();
		intent.setAction(android.content.Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.parse("file://" + fileName),
				"application/vnd.android.package-archive");
		return intent;
	}

	/**
	 * 删除apk的intent
	 * 
	 * @param packageName
	 * @return
	 */
	public static Intent appUnInstallIntent(String packageName) {
		// 删除应用程序
		Uri uninstallUri = Uri.parse("package:" + packageName);
		Intent intent = new Intent(Intent.ACTION_DELETE, uninstallUri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	public static String getMIMEType(String filename) {
		String type = "*";
		String end = filename
				.substring(filename.lastIndexOf(".") + 1, filename.length())
				.toLowerCase();
		if (end.equals("m4a") || end.equals("mp3") || end.equals("mid")
				|| end.equals("xmf") || end.equals("ogg") || end.equals("wav")) {
			type = "audio";
		} else if (end.equals("3gp") || end.equals("mp4")) {
			type = "video";
		} else if (end.equals("jpg") || end.equals("gif") || end.equals("png")
				|| end.equals("jpeg") || end.equals("bmp")) {
			type = "image";
		} else if (end.equals("apk")) {
			type = "application/vnd.android.package-archive";
		} else {
			type = "*";
		}
		if (end.equals("apk")) {
			// do nothing
		} else {
			type += "/*";
		}
		return type;
	}

	public static void writeObj2File(Context contex, String fileName,
			Object object) throws IOException {
		// MODE_PRIVATE writes to app-internal storage and replaces any existing file of that name;
		// the object graph must be Serializable or writeObject throws.
		FileOutputStream out = contex.openFileOutput(fileName,
				Context.MODE_PRIVATE);
		ObjectOutputStream oos = new ObjectOutputStream(out);
		oos.writeObject(object);
		oos.close();
	}

	public static Object readObjFromFile(Context contex, String fileName)
			throws StreamCorruptedException, IOException,
			ClassNotFoundException {
		// A missing file raises FileNotFoundException, a subclass of the declared IOException.
		FileInputStream in = contex.openFileInput(fileName);
		ObjectInputStream ois = new ObjectInputStream(in);
		Object object = ois.readObject();
		ois.close();
		return object;
	}

	// 从assets 文件夹中读取文件并复制到目标路径
	public static void copyAssets(Context context, boolean force,
			String fileName, String distFile) throws IOException {
		File distDire = new File(distFile);
		// An existing destination is kept unless force is set, in which case it is deleted and
		// rewritten from the asset.
		if (distDire.exists()) {
			if (!force) {
				return;
			} else {
				distDire.delete();
			}
		}
		OutputStream myOutput = new FileOutputStream(distFile);
		InputStream myInput = context.getAssets().open(fileName);
		byte[] buffer = new byte[1024];
		int length = myInput.read(buffer);
		while (length > 0) {
			myOutput.write(buffer, 0, length);
			length = myInput.read(buffer);
		}
		// Close the streams
		myOutput.flush();
		myInput.close();
		myOutput.close();
	}
	
	
	/**
	 * Bytes available to apps on the file system holding the path: available blocks times block
	 * size, e.g. 1000 blocks of 4096 bytes give 4,096,000, computed in long.
	 */
	public static long getAvailableSize(String sdcard) throws Exception {  
	    StatFs fs = new StatFs(sdcard);  
	    long size = fs.getBlockSize();  
	    long availCount = fs.getAvailableBlocks();  
	    return availCount*size;  
	}  

}
