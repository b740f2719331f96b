/*
 * Maintains two XML version histories, one for application settings and one for rules, each in a
 * versions.cfg file under its own base directory. The constructor fills both paths and seeds each
 * missing file from its assets folder, using the Activity that getInstantiation stores in a static
 * field beforehand. doInsertVersion appends a Version record to the file matching the record's
 * type code. doGetVersionEnty parses any given path back into records in file order.
 */
package com.selronex.dao;

import android.app.Activity;
import android.content.Context;
import android.util.Xml;

import com.selronex.common.ApplicationResources;
import com.selronex.entity.VersionInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class VersionDAL {


    /**
     * Both paths are set once in the constructor; doInsertVersion picks between them by type code.
     */
    private String VersionSettingPatch = "";
    private String VersionRulePatch = "";
    /**
     * assets中的设置文件目录
     */
    private static final String ASSETS_SETTING_DIR_PATH = "Sys/cfg";
    /**
     * assets中的规则文件目录
     */
    private static final String ASSETS_RULE_DIR_PATH = "Sys/script";
    private String DIR_PATH;

    //应用设置
    private static final String SETTING_TYPE = "001001";
    //应用规则
    private static final String RULE_TYPE = "001002";

    /**
     * Public and static, so it is shared by all instances and replaced on each getInstantiation
     * call before the constructor reads it.
     */
    public static Activity context;

    private FileOutputStream stream;

    private XmlSerializer serializer;

    public static VersionDAL getInstantiation(Context mContext) {
        context = (Activity) mContext;
        return new VersionDAL();
    }

    private VersionDAL() {
        VersionSettingPatch = ApplicationResources.getSettingBasePath().getPath() + "/versions.cfg";
        VersionRulePatch = ApplicationResources.getRuleBasePath().getPath() + "/versions.cfg";

        chickeFileExists(VersionSettingPatch, ASSETS_SETTING_DIR_PATH);
        chickeFileExists(VersionRulePatch, ASSETS_RULE_DIR_PATH);
    }

    /**
     * 检测文件是否存在，不存在则从assets复制生成文件
     */
    private void chickeFileExists(String VersionPatch, String DIR_PATH) {
        // The copy runs only when the file is absent, and only the asset named versions.cfg in the
        // given directory is copied. An IOException is swallowed and leaves the file absent, so
        // the first insert then creates it and writes a declaration.
        File file = new File(VersionPatch);
        boolean exists = file.exists();
        try {
            if (!exists) {
                String[] files = context.getResources().getAssets()
                        .list(DIR_PATH);
                for (String fileName : files) {
                    if (!"versions.cfg".equals(fileName))
                        continue;
                    InputStream read = context.getResources().getAssets()
                            .open(DIR_PATH + "/" + fileName);
                    // The buffer is sized to what available() reports, and the loop writes chunks
                    // until read returns no more bytes.
                    byte[] buf = new byte[read.available()];
                    OutputStream out = new FileOutputStream(VersionPatch,
                            true);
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
     * 为xml文件新增版本记录
     * @throws Exception
     */
    public void doInsertVersion(VersionInfo version) throws Exception {
        // A null Type throws NullPointerException before any file is opened.
        String VersionPatch = "";
        try {
            // Only the two type codes choose a file. Any other type leaves no file to open, and
            // that error, like any other open failure, goes to the caller.
            if (version.Type.equals(SETTING_TYPE))
                VersionPatch = VersionSettingPatch;
            else if (version.Type.equals(RULE_TYPE))
                VersionPatch = VersionRulePatch;
            File file = new File(VersionPatch);
            // The declaration is only written when the file is created here. An existing file gets
            // records appended after its current content.
            if (file.exists()) {
                stream = new FileOutputStream(VersionPatch, true);
                serializer = Xml.newSerializer();
                serializer.setOutput(stream, "UTF-8");
            } else {
                stream = new FileOutputStream(VersionPatch, true);
                serializer = Xml.newSerializer();
                serializer.setOutput(stream, "UTF-8");
                //开始文档
                serializer.startDocument("UTF-8", true);
            }

        } catch (Exception e) {
            throw e;
        }
        // The record element and one of its children are both named Version, which is why the
        // reader tests whether a record is open before treating a Version start tag as a new
        // record.
        serializer.startTag("", "Version");
        setTagValue(serializer, "Type", version.Type);
        setTagValue(serializer, "Version", version.Version);
        setTagValue(serializer, "Content", version.Content);
        setTagValue(serializer, "Date", version.Date);
        serializer.endTag("", "Version");
        //结束文档并写出内容
        serializer.endDocument();
        stream.close();
    }

    /**
     * A null value throws NullPointerException at toString, and it propagates out of
     * doInsertVersion.
     */
    private void setTagValue(XmlSerializer serializer, String tag, Object value) throws Exception {
        serializer.startTag("", tag);
        serializer.text(value.toString());
        serializer.endTag("", tag);
    }

    /**
     * 获取Version对象列表
     * @return
     * @throws Exception
     */
    public List<VersionInfo> doGetVersionEnty(String path) throws Exception {
        // The list is created on START_DOCUMENT, the parser's first event, so a readable file
        // yields a non-null list, which may be empty.
        List<VersionInfo> list = null;
        VersionInfo mVersionEnty = null;
        FileInputStream stream = new FileInputStream(path);
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(stream, "UTF-8");
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        list = new ArrayList<VersionInfo>();
                        break;
                    case XmlPullParser.START_TAG:
                        // A Version tag starts a record, and inside a record it is the child that
                        // holds the version number.
                        if (mVersionEnty == null && "Version".equals(parser.getName())) {
                            mVersionEnty = new VersionInfo();
                        } else if (mVersionEnty != null) {
                            // The children doInsertVersion writes; nextText consumes each end tag.
                            if ("Type".equals(parser.getName())) {
                                mVersionEnty.Type = parser.nextText();
                            } else if ("Version".equals(parser.getName())) {
                                mVersionEnty.Version = parser.nextText();
                            } else if ("Content".equals(parser.getName())) {
                                mVersionEnty.Content = parser.nextText();
                            } else if ("Date".equals(parser.getName())) {
                                mVersionEnty.Date = parser.nextText();
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // Adds the finished record and clears it so the next Version start tag
                        // opens a fresh one.
                        if ("Version".equals(parser.getName())) {
                            list.add(mVersionEnty);
                            mVersionEnty = null;
                        }
                        break;
                }
                event = parser.next();
            }
        } finally {
            stream.close();
        }
        // Unlike the log readers, the list is not reversed, so records come back oldest first, in
        // the order they were appended.
        return list;
    }
}
