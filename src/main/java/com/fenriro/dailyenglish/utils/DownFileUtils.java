/*
 * Downloads, unpacks and imports lesson resource packs. Write2SDFromInputStream streams a download
 * into a file under the restmp folder of GlobalVariable.ShareDir, and upZipFile extracts a zip
 * into that same folder. readXML then needs restmp/unit/meta.xml, which the extraction supplies
 * when the pack contains it. readXML stores unit, scene and sentence rows through the
 * DatabaseHelper DAOs inside one transaction, and copies each cover and mp3 it names from
 * restmp/unit into bookid/unitid/sceneid folders under a target folder. The isCancel flag is
 * shared between Cancel(), which may be called from another thread, and the download loop.
 */
package com.fenriro.dailyenglish.utils;

import android.util.Log;
import android.util.Xml;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.fenriro.dailyenglish.GlobalVariable;
import com.fenriro.dailyenglish.MyApp;
import com.fenriro.dailyenglish.entity.MetaScene;
import com.fenriro.dailyenglish.entity.MetaSentence;
import com.fenriro.dailyenglish.entity.MetaUnit;
import com.fenriro.dailyenglish.events.OnDownloadListener;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.xmlpull.v1.XmlPullParser;

public class DownFileUtils {
	/**
	 * Obtained lazily from OpenHelperManager in getHelper; this class never releases it.
	 */
	private DatabaseHelper databaseHelper = null;
	/**
	 * Paths are built as SDPATH + SUBDIR with nothing between them, so ShareDir must already end
	 * with a separator.
	 */
	private String SDPATH = GlobalVariable.ShareDir;
	/**
	 * Declared volatile so a Cancel() from another thread is seen by the read loop in
	 * Write2SDFromInputStream, which sets it back to false when the loop ends normally.
	 */
	private volatile boolean isCancel=false;
	private String SUBDIR="restmp";

	public DownFileUtils() {
		// mkdir creates only the last level, so restmp is made only when ShareDir already exists.
		File fileDir = new File(SDPATH+SUBDIR);
		if (!fileDir.exists()) {
			fileDir.mkdir();
		}
	}
	public void Cancel(){
		isCancel=true;
	}
	private DatabaseHelper getHelper() {
		if (databaseHelper == null) {
			databaseHelper = OpenHelperManager.getHelper(MyApp.getContext(),
					DatabaseHelper.class);
		}
		return databaseHelper;
	}

	/**
	 * Copies in 1 KB chunks. A missing source is skipped without error and no destination file is
	 * created. Any read or write error is printed and rethrown after the finally block closes both
	 * streams.
	 */
	private void copyFile(String oldPath, String newPath) throws IOException {
		InputStream inStream = null;
		FileOutputStream fs = null;
		try {
			int bytesum = 0;
			int byteread = 0;
			File oldfile = new File(oldPath);
			if (oldfile.exists()) { // 文件存在时
				inStream = new FileInputStream(oldPath); // 读入原文件
				fs = new FileOutputStream(newPath);
				byte[] buffer = new byte[1024];
				while ((byteread = inStream.read(buffer)) != -1) {
					bytesum += byteread; // 字节数 文件大小
					System.out.println(bytesum);
					fs.write(buffer, 0, byteread);
				}
				inStream.close();
			}
		} catch (Exception e) {
			System.out.println("复制单个文件操作出错");
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (inStream != null) {
					inStream.close();
				}
				if (fs != null) {
					fs.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}
	/***
	 * 在SD卡上创建文件
	 * 
	 * @throws IOException
	 */
	private File CreateSDFile(String fileName) throws IOException {
		// createNewFile leaves an existing file as it is; the FileOutputStream opened afterwards
		// truncates it.
		File file = new File(SDPATH + SUBDIR + File.separator + fileName);
		file.createNewFile();
		return file;
	}
	/***
	 * 在SD卡上创建目录
	 * 
	 * @throws IOException
	 */
	private File CreateSDDir(String fullDir) throws IOException {
		// mkdir creates only the last level, so parents must exist first; readXML creates the
		// bookid, unitid and sceneid folders in that order. The File is returned whether or not
		// creation worked, and it is never null.
		File file = new File(fullDir);
		if (!file.exists()) {
			file.mkdir();
		}
		return file;
	}

	/***
	 * 判断SD卡上的文件是否存在
	 */
	public boolean IsFileExist(String filename) {
		File file = new File(SDPATH + SUBDIR + File.separator + filename);
		return file.exists();
	}
	public File getFile(String filename) {
		File file = new File(SDPATH + SUBDIR + File.separator + filename);
		return file;
	}

	/***
	 * 删除SD卡上的文件
	 */
	public void delFile(String filename) {
		File file = new File(SDPATH + SUBDIR + File.separator + filename);
		if(file.exists()){
		 file.delete();
		}
	}

	/**
	 * Copies stream into restmp/fileName in reads of up to 10 KB and calls
	 * listen.onProgress(fileLen, bytesSoFar) after each write; fileLen is passed through
	 * unchanged. For example, full reads of a 25000-byte stream report 10240, 20480 and then
	 * 25000. Returns the file, or null on cancel or error. The input stream is not closed here.
	 */
	public File Write2SDFromInputStream(String fileName,InputStream stream,OnDownloadListener listen,int fileLen) {
		File file = null;
		OutputStream output = null;
		try {
			int length=1024*10;
			int nowLen=0;
			int progressLen=0;
			file = CreateSDFile(fileName);
			output = new FileOutputStream(file);
			// 读取大文件
			byte[] buffer = new byte[length];
			while (true) {
				nowLen = stream.read(buffer);
				// A read of 0 bytes is treated like end of stream and ends the copy.
				if (nowLen <= 0) {
					break;
				}
				// The check comes after the read but before the write, so the bytes just read are
				// dropped. Setting file to null makes the method return null, and the partly
				// written file stays on disk.
				if(isCancel){
					file=null;
					break;
				}
				output.write(buffer, 0, nowLen);
				progressLen+=nowLen;
				if(listen!=null)
				listen.onProgress(fileLen, progressLen);
			}
			// Resetting the flag lets the same instance download again after a cancel. This line
			// is skipped when an exception leaves the loop.
			isCancel=false;
			output.flush();
		} catch (Exception e) {
			e.printStackTrace();
			// The partial file is deleted. If CreateSDFile itself failed, file is still null and
			// nothing is deleted.
			if (file != null) {
				file.delete();
			}
			return null;
		} finally {
			try {
				output.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Log.d("d", "download "+fileName+".zip File finish=====================");

		return file;
	}

	@SuppressWarnings("rawtypes")
	public int upZipFile(File zipFile) throws ZipException, IOException {
			ZipFile zfile = new ZipFile(zipFile);
			Enumeration zList = zfile.entries();
			ZipEntry ze = null;
			byte[] buf = new byte[1024];
			File baseDir = new File(SDPATH + SUBDIR);
			while (zList.hasMoreElements()) {
				ze = (ZipEntry) zList.nextElement();
				if (ze.isDirectory()) {
					// A directory entry gets only its last level created with mkdir. Missing
					// parents are created later by the mkdirs in getRealFileName when a file
					// inside them is written.
					String dirstr = SDPATH +SUBDIR+ File.separator + ze.getName();
					dirstr = new String(dirstr.getBytes("8859_1"), "GB2312");
					File f = new File(dirstr);
					if (!isInsideDir(baseDir, f)) {
						zfile.close();
						throw new ZipException("Entry outside target directory: "
								+ ze.getName());
					}
					f.mkdir();
					continue;
				}
				File target = new File(SDPATH + SUBDIR + File.separator
						+ new String(ze.getName().getBytes("8859_1"), "GB2312"));
				if (!isInsideDir(baseDir, target)) {
					zfile.close();
					throw new ZipException("Entry outside target directory: "
							+ ze.getName());
				}
				OutputStream os = null;
				InputStream is = null;
				try {
					// The output path is rebuilt by getRealFileName, which splits the raw name on
					// / and decodes each part the same way as target, creating parent folders as
					// needed.
					os = new BufferedOutputStream(
							new FileOutputStream(getRealFileName(SDPATH+SUBDIR,
									ze.getName())));
					is = new BufferedInputStream(
							zfile.getInputStream(ze));
					int readLen = 0;
					while ((readLen = is.read(buf, 0, 1024)) != -1) {
						os.write(buf, 0, readLen);
					}
				} catch (IOException e) {
					// The zip is closed before the rethrow; the finally block still closes the
					// entry streams.
					zfile.close();
					throw e;
				} finally {
					if (is != null)
						is.close();
					if (os != null)
						os.close();
				}
			}
			zfile.close();
		Log.d("_sli", "upZipFile finish=====================");
		return 0;
	}

	/**
	 * Compares canonical paths, so .. segments and symbolic links are resolved before the test. A
	 * separator is added to the base so that a sibling sharing a prefix fails. With base
	 * /a/restmp, the path /a/restmp2/x does not start with /a/restmp/ and returns false, while
	 * /a/restmp itself returns true.
	 */
	private boolean isInsideDir(File dir, File f) throws IOException {
		String base = dir.getCanonicalPath();
		String path = f.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base
				+ File.separator;
		return path.equals(base) || path.startsWith(prefix);
	}

	/**
	 * 资源名须留在其源目录 unit 和目标目录中
	 */
	private void checkInsideDir(File dir, String name) throws IOException {
		// The name must resolve inside both the destination folder dir and restmp/unit, the folder
		// readXML copies from. For example, ../x stays in neither, so an IOException is thrown,
		// readXML aborts and the transaction rolls back.
		File unitDir = new File(SDPATH + SUBDIR + File.separator + "unit");
		if (!isInsideDir(dir, new File(dir + File.separator + name))
				|| !isInsideDir(unitDir, new File(unitDir + File.separator + name))) {
			throw new IOException("Resource outside its directory: " + name);
		}
	}

	/**
	 * 给定根目录，返回一个相对路径所对应的实际文件名.
	 * 
	 * @param baseDir
	 *            指定根目录
	 * @param absFileName
	 *            相对路径名，来自于ZipEntry中的name
	 * @return java.io.File 实际的文件
	 */
	private File getRealFileName(String baseDir, String absFileName) {
		// Every part except the last becomes a nested folder under baseDir, created with mkdirs;
		// the last part is the file name. For a/b/c.mp3 this creates baseDir/a/b and returns
		// baseDir/a/b/c.mp3. If decoding fails, the raw part is kept.
		String[] dirs = absFileName.split("/");
		File ret = new File(baseDir);
		String substr = null;
		if (dirs.length > 0) {
			for (int i = 0; i < dirs.length - 1; i++) {
				substr = dirs[i];
				try {
					substr = new String(substr.getBytes("8859_1"), "GB2312");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				ret = new File(ret, substr);

			}
			if (!ret.exists())
				ret.mkdirs();
			substr = dirs[dirs.length - 1];
			try {
				substr = new String(substr.getBytes("8859_1"), "GB2312");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			ret = new File(ret, substr);
			return ret;
		} else {
			return ret;
		}
	}
	/**
	 * Parses restmp/unit/meta.xml inside one database transaction. Returns 0 on success, or -1
	 * when anything throws, after the rows are rolled back. Parsing starts in UNIT mode and fills
	 * one MetaUnit from the bookid, unitid, title and page tags. The closing meta tag stores the
	 * unit and switches to SCENE mode. From then on, each scene tag starts a MetaScene and each
	 * item tag a MetaSentence, and each is stored at its closing tag. Files already copied are not
	 * removed on rollback.
	 */
	public int readXML(final String toSubDir) {
		int ret = -1;
		try {

			TransactionManager.callInTransaction(this.getHelper()
					.getConnectionSource(), new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					// --------------------------------------------
					// 将数据转移到toSubDir
					File tofileDir = new File(SDPATH+toSubDir);
					if (!tofileDir.exists()) {
						tofileDir.mkdir();
					}

					// -----------------------------------------------------------------------
					// 写入数据表并复制unit目录中的资源到 {bookid}/{unitid}/{sceneid}子目录中
					Dao<MetaUnit, Integer> metaUnitDao = getHelper()
							.getMetaUnitDao();
					Dao<MetaScene, Integer> metaSceneDao = getHelper()
							.getMetaSceneDao();
					Dao<MetaSentence, Integer> metaSentenceDao = getHelper()
							.getMetaSentenceDao();

					File fileXml = new File(SDPATH + SUBDIR
							+ File.separator + "unit/meta.xml");

					InputStream inStream = new FileInputStream(fileXml);

					XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
					parser.setInput(inStream, "UTF-8"); // 设置输入流 并指明编码方式

					MetaUnit metaUnit = null;
					MetaScene metaScene = null;
					MetaSentence metaSentence = null;
					int eventType = parser.getEventType();
					String name = "";
					String curWhich = "UNIT";
					String res_cover,res_mp3;
					String full_res_cover,full_res_mp3;
					File file;
					while (eventType != XmlPullParser.END_DOCUMENT) {
						switch (eventType) {
						case XmlPullParser.START_TAG:
							name = parser.getName();
							if (curWhich.equals("UNIT")) {
								if (name.equalsIgnoreCase("meta")) {
									metaUnit = new MetaUnit();
								} else if (name.equalsIgnoreCase("bookid")) {
									// bookid must come before unitid, because the unitid folder is
									// created inside the bookid folder made here. A value that is
									// not a number throws NumberFormatException and aborts the
									// import.
									metaUnit.setBookid(new Integer(parser
											.nextText()));
									
									CreateSDDir(tofileDir.getCanonicalFile()
											+ File.separator
											+ metaUnit.getBookid());
								} else if (name.equalsIgnoreCase("unitid")) {
									metaUnit.setUnitid(new Integer(parser
											.nextText()));
									CreateSDDir(tofileDir.getCanonicalFile()
											+ File.separator
											+ metaUnit.getBookid()
											+ File.separator
											+ metaUnit.getUnitid());
								} else if (name.equalsIgnoreCase("title")) {
									metaUnit.setTitle(parser.nextText());
								} else if (name.equalsIgnoreCase("page")) {
									metaUnit.setPage(parser.nextText());
								}
							} else {
								// Scene and item tags seen before the meta element closes are
								// ignored. After it closes, they use the single unit kept from it.
								if (name.equalsIgnoreCase("scene")) {
									metaScene = new MetaScene();
									metaScene.setUnitid(metaUnit.getUnitid());
									metaScene
											.setSceneid(new Integer(parser
													.getAttributeValue(null,
															"id")));
									metaScene.setPage(parser.getAttributeValue(
											null, "page"));
									res_cover = parser.getAttributeValue(null,
											"cover");
									// The stored path is relative: bookid/unitid/sceneid/cover,
									// e.g. 3/12/5/a.png for bookid 3, unitid 12 and scene 5. The
									// file is copied to the same relative path under the target
									// folder.
									full_res_cover = metaUnit.getBookid() + "/"
											+ metaUnit.getUnitid() + "/"
											+ metaScene.getSceneid() + "/"
											+ res_cover;
									metaScene
											.setResource_cover(full_res_cover);
									file = CreateSDDir(tofileDir.getCanonicalFile()
												+ File.separator
												+ metaUnit.getBookid()
												+ File.separator
												+ metaUnit.getUnitid()
												+ File.separator
												+ metaScene.getSceneid());

									if(file != null){
									// Checked before copying, so a cover name containing .. can
									// neither read outside restmp/unit nor write outside the scene
									// folder.
									checkInsideDir(file, res_cover);
									copyFile(SDPATH+SUBDIR+"/unit/"+ res_cover,file
											.getCanonicalPath()+ "/"
											+res_cover);
									}
								} else if (name.equalsIgnoreCase("item")) {
									metaSentence = new MetaSentence();
									metaSentence
											.setSentenceid(new Integer(parser
													.getAttributeValue(null,
															"id")));
								} else if (name.equalsIgnoreCase("display")) {
									// These tags fill the current metaSentence, so they are
									// expected only inside an item element.
									metaSentence.setDisplay(parser.nextText());
								} else if (name.equalsIgnoreCase("record")) {
									metaSentence.setRecord(parser.nextText());
								} else if (name.equalsIgnoreCase("mp3")) {
									// The mp3 path uses the scene that is currently open, so mp3
									// tags must sit inside a scene element.
									res_mp3 = parser.nextText();
									full_res_mp3 = metaUnit.getBookid() + "/"
											+ metaUnit.getUnitid() + "/"
											+ metaScene.getSceneid() + "/"
											+ res_mp3;
									metaSentence
											.setResource_mp3(full_res_mp3);
									file = CreateSDDir(tofileDir.getCanonicalFile()
											+ File.separator
											+ metaUnit.getBookid()
											+ File.separator
											+ metaUnit.getUnitid()
											+ File.separator
											+ metaScene.getSceneid());

									if(file != null){
									checkInsideDir(file, res_mp3);
									copyFile(SDPATH+SUBDIR+"/unit/"+ res_mp3,file
											.getCanonicalPath()+ "/"
											+res_mp3);
									}
								}
							}

							break;
						case XmlPullParser.END_TAG:
							if (parser.getName().equalsIgnoreCase("meta")
									&& metaUnit != null) {
								curWhich = "SCENE";
								// A row is inserted only when none with the same id exists.
								// Importing the same pack again leaves existing rows unchanged
								// rather than updating them.
								if(metaUnitDao.queryBuilder().where()
										.eq("unitid", metaUnit.getUnitid()).countOf() < 1){
								metaUnitDao.create(metaUnit);
								}
							}
							if (parser.getName().equalsIgnoreCase("scene")
									&& metaScene != null) {
								if(metaSceneDao.queryBuilder().where()
										.eq("sceneid", metaScene.getSceneid()).countOf() < 1){
								metaSceneDao.create(metaScene);
								}
								// Clearing the reference means a stray closing tag cannot store
								// the same object again.
								metaScene = null;
							}
							if (parser.getName().equalsIgnoreCase("item")
									&& metaSentence != null) {
								if(metaSentenceDao.queryBuilder().where()
										.eq("sentenceid", metaSentence.getSentenceid()).countOf() < 1){
								metaSentenceDao.create(metaSentence);
								}
								metaSentence = null;
							}
							break;
						}
						eventType = parser.next();
					}
					Log.d("_sli","reorganize xml finish=====================");

					inStream.close();

					return null;
				}
			});
			// Reached only when the transaction has committed.
			ret = 0;
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
}
