/*
 * Keeps a local log of driving-school and vehicle-type selections as XML records in one file,
 * seeding that file from the app assets when it is missing. The factory stores the Activity in a
 * static field and then builds an instance. The constructor resolves the shared static path and
 * does the seed copy, so both must happen before any insert or read. doInsertLog appends one
 * record per call to the end of the file. The two readers each parse the whole file, keep only
 * their own record kind and return it newest first.
 */
package com.selronex.dao;

import android.app.Activity;
import android.content.Context;
import android.util.Xml;

import com.selronex.common.ApplicationResources;
import com.selronex.entity.SeleteSchoolLog;
import com.selronex.entity.SeleteSchoolLog.OperCarTypeLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class LogSeleteSchoolDAL {

    /**
     * assets中的日志文件目录
     */
    private static final String ASSETS_LOGS_DIR_PATH = "Sys/logs";
    /**
     * Used twice: as the asset name matched during the seed copy and as the file name the log path
     * is built from.
     */
    private static String FILENAME = "CarTypeSchoolLog.cfg";
    /**
     * Static, so every instance shares it, and each new instance overwrites it with the same
     * resolved path.
     */
    private static String PATH;

    private FileOutputStream stream;
    /**
     * Replaced on every getInstantiation call; the seed copy reads it, so it must be set before
     * the constructor runs.
     */
    private static Activity context;

    private XmlSerializer serializer;
    public static LogSeleteSchoolDAL getInstantiation(Context mContext) {
        // The cast throws ClassCastException for any Context that is not an Activity.
        context = (Activity) mContext;
        return new LogSeleteSchoolDAL();
    }

    private LogSeleteSchoolDAL() {
        PATH = ApplicationResources.getLogsFilePathString(FILENAME);
        chickeFileExists();
    }

    /**
     * 检测文件是否存在，不存在则从assets复制生成文件
     */
    private void chickeFileExists() {
        // The copy runs only when the file is absent, so an existing log is never overwritten or
        // truncated.
        File file = new File(PATH);
        boolean exists = file.exists();
        try {
            if (!exists) {
                String[] files = context.getResources().getAssets()
                        .list(ASSETS_LOGS_DIR_PATH);
                for (String fileName : files) {
                    // Only the asset whose name equals FILENAME is copied; every other entry in
                    // the directory is skipped.
                    if (!FILENAME.equals(fileName))
                        continue;
                    InputStream read = context.getResources().getAssets()
                            .open(ASSETS_LOGS_DIR_PATH + "/" + fileName);
                    // The buffer is sized to what available() reports, and the loop below writes
                    // chunks until read returns no more bytes.
                    byte[] buf = new byte[read.available()];
                    OutputStream out = new FileOutputStream(PATH, true);
                    int len;
                    while ((len = read.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                    read.close();
                    out.close();
                }
            }
        } catch (IOException e) {
            // 复制失败时忽略
        }
    }

    /**
     * 为xml文件新增log
     *
     * @throws Exception
     */
    public void doInsertLog(String Tag,Object obj) throws Exception {
        // When the seed copy failed silently, the file is still absent here, so this first insert
        // creates it and writes the XML declaration.
        try {
            File file = new File(PATH);
            if (file.exists()) {
                // Append mode makes records pile up after earlier content. The declaration is only
                // written when the file is new, so it appears once, at the head.
                stream = new FileOutputStream(PATH, true);
                serializer = Xml.newSerializer();
                serializer.setOutput(stream, "UTF-8");
            } else {
                stream = new FileOutputStream(PATH, true);
                serializer = Xml.newSerializer();
                serializer.setOutput(stream, "UTF-8");
                // 开始文档
                serializer.startDocument("UTF-8", true);
            }

        } catch (Exception e) {
            throw e;
        }
        // The tag string picks the record kind, and obj must have the matching type or the cast
        // throws ClassCastException. Any other tag writes no element but still closes the stream.
        if ("驾考车型".equals(Tag)) {
            OperCarTypeLog charType = (OperCarTypeLog) obj;
            serializer.startTag("", "SeleteCarType");
            setTagValue(serializer, "LicenseTypeCode",
                    charType.LicenseTypeCode);
            setTagValue(serializer, "drivingLicenseType",
                    charType.drivingLicenseType);
            setTagValue(serializer, "charCode", charType.charCode);
            setTagValue(serializer, "CarMode", charType.CarMode);
            // The timestamp is taken at write time, not from obj, so it records when the selection
            // was logged.
            setTagValue(serializer, "creatTime", getDataTime());
            serializer.endTag("", "SeleteCarType");
            // 结束文档并写出内容
            serializer.endDocument();
        } else if ("驾校".equals(Tag)) {
            SeleteSchoolLog mSchool = (SeleteSchoolLog) obj;
            serializer.startTag("", "SeleteSchool");
            setTagValue(serializer, "cityCode", mSchool.cityCode);
            setTagValue(serializer, "city", mSchool.city);
            setTagValue(serializer, "schoolCode", mSchool.schoolCode);
            setTagValue(serializer, "schoollName", mSchool.schoollName);
            // Appending an empty string turns a null examAddres into the text "null" instead of
            // letting setTagValue throw.
            setTagValue(serializer, "examAddres", mSchool.examAddres + "");
            setTagValue(serializer, "creatTime", getDataTime());
            serializer.endTag("", "SeleteSchool");
            // 结束文档并写出内容
            serializer.endDocument();
        }
        // Closed only after endDocument has flushed the serializer, so the record reaches the file
        // before the handle is released.
        stream.close();

    }

    /**
     * A null value throws NullPointerException at toString, and it propagates out of doInsertLog.
     */
    private void setTagValue(XmlSerializer serializer, String tag, Object value)
            throws Exception {
        serializer.startTag("", tag);
        serializer.text(value.toString());
        serializer.endTag("", tag);
    }


    /**
     * 获取选择学校log对象
     */
    public List<SeleteSchoolLog> doGetSchoolEnty() throws Exception {
        List<SeleteSchoolLog> list = new ArrayList<SeleteSchoolLog>();
        // Stays null outside a SeleteSchool element, so car-type children that share names, such
        // as creatTime, are ignored.
        SeleteSchoolLog mSchool = null;
        FileInputStream stream = new FileInputStream(PATH);
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(stream, "UTF-8");
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if ("SeleteSchool".equals(parser.getName())) {
                            mSchool = new SeleteSchoolLog();
                        }
                        if (mSchool != null) {
                            if ("cityCode".equals(parser.getName())) {
                                mSchool.cityCode = parser.nextText();
                            } else if ("city".equals(parser.getName())) {
                                mSchool.city = parser.nextText();
                            } else if ("schoolCode".equals(parser.getName())) {
                                mSchool.schoolCode = parser.nextText();
                            } else if ("schoollName".equals(parser.getName())) {
                                mSchool.schoollName = parser.nextText();
                            } else if ("examAddres".equals(parser.getName())) {
                                mSchool.examAddres = parser.nextText();
                            } else if ("creatTime".equals(parser.getName())) {
                                mSchool.creatTime = parser.nextText();
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if ("SeleteSchool".equals(parser.getName())) {
                            // A record is added only when its closing tag is reached. The field is
                            // then cleared so stray children before the next record are not
                            // applied.
                            list.add(mSchool);
                            mSchool = null;
                        }
                        break;
                }
                event = parser.next();
            }
        } finally {
            stream.close();
        }
        // Records are appended oldest first, so reversing puts the newest first; file order A, B,
        // C comes back as C, B, A.
        Collections.reverse(list);
        return list;
    }

    /**
     * 获取选择车型log对象
     */
    public List<OperCarTypeLog> doGetCarTypeEnty() throws Exception {
        List<OperCarTypeLog> list = new ArrayList<OperCarTypeLog>();
        // The same pattern keyed on SeleteCarType; school records sharing the file are skipped
        // because CarType is null inside them.
        OperCarTypeLog CarType = null;
        FileInputStream stream = new FileInputStream(PATH);
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(stream, "UTF-8");
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if ("SeleteCarType".equals(parser.getName())) {
                            CarType = new OperCarTypeLog();
                        }
                        if (CarType != null) {
                            if ("LicenseTypeCode".equals(parser.getName())) {
                                CarType.LicenseTypeCode = parser.nextText();
                            } else if ("drivingLicenseType".equals(parser.getName())) {
                                CarType.drivingLicenseType = parser.nextText();
                            } else if ("charCode".equals(parser.getName())) {
                                CarType.charCode = parser.nextText();
                            } else if ("CarMode".equals(parser.getName())) {
                                CarType.CarMode = parser.nextText();
                            } else if ("creatTime".equals(parser.getName())) {
                                CarType.creatTime = parser.nextText();
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if ("SeleteCarType".equals(parser.getName())) {
                            list.add(CarType);
                            CarType = null;
                        }
                        break;
                }
                event = parser.next();
            }
        } finally {
            stream.close();
        }
        Collections.reverse(list);
        return list;
    }

    // 获取当前系统时间
    public String getDataTime() {
        // hh is a 12-hour clock with no AM/PM marker, so 14:05:09 is written as "02:05:09" and
        // cannot be told apart from 2:05 in the morning.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        // java.sql.Date extends java.util.Date and keeps the full millisecond value, so the
        // formatter still prints the time of day.
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        return formatter.format(curDate);
    }
}
