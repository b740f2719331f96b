/*
 * Resolves every file path the app uses under a "Sys" directory on external storage, and fills
 * that directory from the app's "Sys" assets folder when it is missing. getRootPath or
 * InitRootPath must set the shared context before any asset copy, since both copy helpers read
 * assets through it. Every path getter goes through getRootPath, so the first lookup may trigger
 * the full recursive copy. WriterLog appends timestamped entries to Error.txt in the logs folder,
 * and getSettingFilePathString restores a single setting file from assets when it is missing or
 * empty.
 */
package com.selronex.common;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ApplicationResources {
    /// <summary>
    /// 系统文件Sys路径
    /// </summary>
    private static final String APP_DIR_PATH = "Sys";
    /**
     * Used only to reach the assets; getRootPath sets it from ApplicationCache.Context and
     * InitRootPath sets it from the given Activity.
     */
    private static Context context;

    /// <summary>
    /// db文件路径
    /// </summary>
    private static final String APP_DATA_PATH = "db/AutoDriver.db";
    /**
     * The leading dot matches the name CopyAssets gives the asset AutoDriverHttp.db, so the two
     * names must change together.
     */
    private static final String APP_HttpDATA_PATH = "db/.AutoDriverHttp.db";

    /// <summary>
    /// 设置文件Setting路径
    /// </summary>
    private static final String APP_SETTINGDIR_PATH = "cfg";

    /// <summary>
    /// 科目规则lua路径
    /// </summary>
    private static final String App_SCRIPT_PATH = "script";

    private static final String App_LINES_PATH = "line";

    /// <summary>
    /// 错误日志存储路径
    /// </summary>
    private static final String APP_LOGDIR_PATH = "logs";

    //车型学校记录位置
    private static final String APP_CAR_TYPE_PATH = "logs/CarTypeSchoolLog.cfg";

    /// <summary>
    /// 车型学校对照文件Template路径
    /// </summary>
    private static final String APP_TEMPLATES_PATH = "temp";

    /// <summary>
    /// 写异常到error.txt
    /// </summary>
    /// <param name="strLog">异常信息</param>
    public static void WriterLog(String strLog) {
        try {
            // getLogsBasePath creates the logs directory when it is missing, so createNewFile
            // below always has a parent directory.
            String path = String.format("%s/Error.txt", getLogsBasePath().getPath());// 日志目录下的Error.txt
            File file = new File(path);
            if (!file.exists()) {
                file.createNewFile();
            }
            // Append mode, so each call adds an entry to the end of Error.txt instead of replacing
            // it.
            FileWriter w = new FileWriter(file, true); // 获取写文件实例

            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date curDate = new Date();
            // Each entry is a timestamp line, the message, then a blank line, all with CRLF line
            // endings.
            w.write(formatter.format(curDate) + "\r\n");
            w.write(strLog);
            w.write("\r\n"); // 换行
            w.write("\r\n"); // 换行
            w.flush(); // 刷新写文件实例
            w.close();
        } catch (Exception e) // 捕捉异常
        {
            // Failures are only printed, so logging never throws to the caller.
            e.printStackTrace();
        }
    }

    /**
     * 获取系统文件Sys根路径，不存在时从assets复制
     *
     * @return 返回：系统文件Sys根路径
     */
    public static File getRootPath() {
        // The context is refreshed on every call, so the asset copy works even if InitRootPath
        // never ran.
        context = ApplicationCache.Context;
        String sdPath = Environment.getExternalStorageDirectory()
                .getAbsolutePath();
        File appDir = new File(sdPath, APP_DIR_PATH);
        // Only the existence of the directory itself is checked, so a partly filled Sys directory
        // is not copied again.
        if (!appDir.exists()) {
            CopyAssets(APP_DIR_PATH, appDir);
        }
        return appDir;
    }

    public static void InitRootPath(Activity _context) {
        context = _context;
        String sdPath = Environment.getExternalStorageDirectory()
                .getAbsolutePath();
        File appDir = new File(sdPath, APP_DIR_PATH);
        if (!appDir.exists()) {
            appDir.mkdir();
            CopyAssets(APP_DIR_PATH, appDir);
        }
    }

    /**
     * 递归复制assets中的目录及文件
     *
     * @param assetDir    assets中的文件路径
     * @param mWorkingPath 复制到sd卡的位置
     */
    private static void CopyAssets(String assetDir, File mWorkingPath) {
        String[] files;
        try {
            // Lists the asset names directly under assetDir; if listing fails, nothing at this
            // level is copied.
            files = context.getResources().getAssets().list(assetDir);
        } catch (IOException e1) {
            return;
        }
        // Creates the whole target directory chain; if that fails, this level is skipped and only
        // a log line is written.
        if (!mWorkingPath.exists() && !mWorkingPath.mkdirs()) {
            Log.e("--CopyAssets--", "cannot create directory.");
        } else {
            for (int i = 0; i < files.length; i++) {
                try {
                    String fileName = files[i];
                    // A name with a dot is copied as a file, and any other name is taken as a
                    // directory and recursed into, so a file without a dot would be handled as a
                    // directory.
                    if (fileName.contains(".")) { // 包含.号的为文件
                        File outFile;
                        // Written as ".AutoDriverHttp.db" so it lands at APP_HttpDATA_PATH.
                        if ("AutoDriverHttp.db".equals(fileName)) {
                            outFile = new File(mWorkingPath, "." + fileName);
                        } else
                            outFile = new File(mWorkingPath, fileName);
                        // Deleting first makes the copy replace whatever file is already on disk.
                        if (outFile != null && outFile.exists()) {
                            outFile.delete();
                        }
                        InputStream in;
                        // An empty assetDir means the assets root, which keeps a leading slash out
                        // of the asset name.
                        if (assetDir.length() != 0) {
                            in = context.getAssets().open(
                                    assetDir + "/" + fileName);
                        } else {
                            in = context.getAssets().open(fileName);
                        }

                        OutputStream out = new FileOutputStream(outFile);

                        // Copies in 1 KB chunks until read reports end of stream.
                        byte[] buf = new byte[1024];
                        int len;
                        while ((len = in.read(buf)) > 0) {
                            out.write(buf, 0, len);
                        }
                        in.close();
                        out.close();
                    } else {
                        // The asset path and the target File grow together, for example "Sys"
                        // becomes "Sys/cfg" while the target becomes <root>/cfg.
                        if (assetDir.length() == 0) {
                            CopyAssets(fileName, new File(mWorkingPath,
                                    fileName));
                        } else {
                            CopyAssets(assetDir + "/" + fileName, new File(
                                    mWorkingPath, fileName));
                        }
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * 从assets的Sys目录中复制单个文件
     *
     * @param filename  String Sys目录下的文件名
     * @param newPath String 复制后路径
     */
    private static void copyFile(String filename, String newPath) {
        try {
            int bytesum = 0;
            int byteread;
            // Reads the asset "Sys/<filename>" from the top level of the Sys asset folder,
            // whatever folder newPath points into.
            InputStream inStream = context.getResources().getAssets()
                    .open(APP_DIR_PATH + "/" + filename);
            FileOutputStream fs = new FileOutputStream(newPath);
            byte[] buffer = new byte[1444];
            while ((byteread = inStream.read(buffer)) != -1) {
                // Running byte total, printed after each chunk.
                bytesum += byteread; // 字节数 文件大小
                System.out.println(bytesum);
                fs.write(buffer, 0, byteread);
            }
            inStream.close();
            fs.close();
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * 获取db文件路径
     *
     * @return 返回：db文件路径
     */
    public static File getDataBasePath() {
        // Only builds the path; the database file is not created here.
        return new File(getRootPath(), APP_DATA_PATH);
    }

    /**
     * 获取Http数据db文件路径
     *
     * @return 返回：Http数据db文件路径
     */
    public static File getHttpDataPath() {
        return new File(getRootPath(), APP_HttpDATA_PATH);
    }

    /**
     * 获取设置文件路径
     *
     * @return 返回：设置文件路径
     */
    public static File getSettingBasePath() {
        return new File(getRootPath(), APP_SETTINGDIR_PATH);
    }

    /**
     * 获取规则文件路径
     *
     * @return 返回：规则文件路径
     */
    public static File getRuleBasePath() {
        return new File(getRootPath(), App_SCRIPT_PATH);
    }

    /**
     * 获取log文件路径
     *
     * @return 返回：log文件路径
     */
    public static File getLogsBasePath() {
        // Of all the path getters, only this one creates its directory on demand.
        File logsDir = new File(getRootPath(), APP_LOGDIR_PATH);
        if (!logsDir.exists()) {
            logsDir.mkdir();
        }
        return logsDir;
    }

    /**
     * 获取车型学校文件路径
     *
     * @return 返回：车型学校文件路径
     */
    public static File getCarTypeBasePath() {
        return new File(getRootPath(), APP_CAR_TYPE_PATH);
    }

    ///// <summary>
    ///// 获取指定路径指定文件的完整路径
    ///// </summary>
    ///// <param name="dirPath">路径</param>
    ///// <param name="name">文件名称</param>
    ///// <returns>返回：文件完整路径</returns>
    private static String getFilePathString(String dirPath, String name) {
        return new File(dirPath, name).toString();
    }

    ///// <summary>
    ///// 获取系统设置文件完整路径
    ///// </summary>
    ///// <param name="settingFileName">设置文件名称</param>
    ///// <returns>返回：设置文件完整路径</returns>
    public static String getSettingFilePathString(String settingFileName) {
        File settingFile = new File(getSettingBasePath(), settingFileName);
        // Restores from assets when the file is missing or is an empty regular file; for example,
        // a zero-length cfg file is copied over again.
        if (!settingFile.exists() || (settingFile.isFile() && settingFile.length() == 0)) {
            copyFile(settingFileName, settingFile.toString());
        }
        return settingFile.toString();
    }

    ///// <summary>
    ///// 获取日志文件完整路径
    ///// </summary>
    ///// <param name="logFileName">日志文件名称</param>
    ///// <returns>返回：日志文件完整路径</returns>
    public static String getLogsFilePathString(String logFileName) {
        return new File(getLogsBasePath(), logFileName).toString();
    }

    /**
     * 获取学校科目的 车型项目对应关系文件目录位置
     *
     * @return 返回：车型项目对应关系文件路径
     */
    public static File getTemplateBasePath() {
        return new File(getRootPath(), APP_TEMPLATES_PATH);
    }

    /**
     * 获取场地线线型文件目录位置
     *
     * @return 返回：场地线线型文件路径
     */
    public static File getLinesBasePath() {
        return new File(getRootPath(), App_LINES_PATH);
    }

    public static String getScriptPath(String filename, String pro) {
        // Builds "<root>/script/<pro>/<filename>.lua"; for example, filename "k2" and pro "c1"
        // give ".../Sys/script/c1/k2.lua".
        return new File(String.format("%1$s/%2$s/%3$s", getRootPath(), App_SCRIPT_PATH, pro), filename).toString() + ".lua";
    }
}
