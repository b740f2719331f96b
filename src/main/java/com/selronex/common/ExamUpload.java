/*
 * Sends exam results that have not been uploaded yet to the web API, then marks them uploaded. A
 * lazily created single instance holds a Gson with the date format "yyyy-MM-dd HH:mm:ss".
 * checkAndUpload reads the pending list from ExamDAL, posts it through HttpUnitl, and handles the
 * reply in a Handler.
 */
package com.selronex.common;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.selronex.dao.ExamDAL;
import com.selronex.entity.ExamResult;
import com.selronex.entity.ResultMSG;
import com.selronex.unitl.HttpUnitl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExamUpload {
    private Gson gson;
    private static ExamDAL dal;
    private ExamUpload() {
        gson = ApplicationData.initGson("yyyy-MM-dd HH:mm:ss");
        dal = ExamDAL.getSingleton(ApplicationCache.Context);
    }

    private static ExamUpload upload;

    public static ExamUpload getInstantiation() {
        if (upload == null) {
            upload = new ExamUpload();
        }
        return upload;
    }

    public void checkAndUpload() {
        // Fetched again on each call, so the DAL follows the current ApplicationCache.Context.
        dal = ExamDAL.getSingleton(ApplicationCache.Context);
        final List<ExamResult> list = dal.getUnUploadExam();
        // With nothing pending, no request is sent.
        if (list.size() > 0) {
            Map<String, Object> params = new HashMap<String, Object>();
            // The whole list goes as JSON in one "data" form field.
            params.put("data", gson.toJson(list));
            // A Handler built with no arguments binds to the calling thread's Looper, so this
            // method must run on a thread that has one.
            Handler post = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // An empty or missing reply leaves the results unmarked, so the next call
                    // sends them again.
                    String json = (String) msg.obj;
                    if (json != null && !json.isEmpty()) {
                        ResultMSG<String> result = gson.fromJson(json, ResultMSG.class);
                        if (result != null && result.IsSuccess) {
                            // Results are marked uploaded only when the server reports IsSuccess;
                            // GUIDs are joined with "','" as setUploadedByGuids quotes them, and the
                            // trailing separator cut, so "a','b','" becomes "a','b".
                            String guids = "";
                            for (ExamResult item : list) {
                                guids += item.GUID + "','";
                            }
                            dal.setUploadedByGuids(guids.substring(0, guids.length() - 3));
                        }
                    }
                }
            };
            HttpUnitl.getInstantiation().doPost(ApplicationData.getWebApiUrl("020/07/upload"), params, post);
        }
    }
}
