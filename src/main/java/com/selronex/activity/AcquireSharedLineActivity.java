/*
 * Shows lines shared by others for this site and lets the user save one into the local line store.
 * On start, and on each search with a valid mobile number, GetLinesByPhone posts the site id and
 * phone to the web API. Its reply handler parses the JSON, swaps in the new list and signals
 * lineHandler, which refreshes ShareLineAdapter or clears it. Tapping a row's download button
 * stores that row in selectLine and opens a confirm dialog. Confirming checks local titles through
 * checkDownloadLine and sets lineInfo's title before insertLine fills the rest and writes it
 * through LineInfoDAL.
 */
package com.selronex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selronex.R;
import com.selronex.activity.unitl.StatusBarManager;
import com.selronex.activity.view.CustomDialog;
import com.selronex.common.AppApplication;
import com.selronex.common.ApplicationData;
import com.selronex.common.Parameter;
import com.selronex.dao.LineInfoDAL;
import com.selronex.entity.HttpLine;
import com.selronex.entity.LineInfo;
import com.selronex.entity.ResultMSG;
import com.selronex.unitl.DateUnitl;
import com.selronex.unitl.HttpUnitl;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描    述 : 获取共享路线
 */
public class AcquireSharedLineActivity extends Activity implements View.OnClickListener {

    private LinearLayout layout_back;
    private TextView tv_page_title;
    static final String PAGE_TITLE = "获取分享线路";
    private ListView shareLineLv;
    private Button searchBtn;
    private EditText PhoneEdit;
    private ProgressBar progressbar;
    /**
     * Built with the same date pattern that insertLine writes into lineInfo.Date.
     */
    private Gson gson = ApplicationData.initGson("yyyy-MM-dd HH:mm:ss");
    private ShareLineAdapter linesAdapter = new ShareLineAdapter();
    /**
     * The adapter reads this field on every call, so replacing the whole list is picked up on the
     * next notifyDataSetChanged.
     */
    private List<HttpLine> shareLineList = new ArrayList<HttpLine>();
    private String sharerTelPhoneNum = "";
    private TextView tv_share_phone_number;
    /**
     * One LineInfo is reused for every download: the dialog sets Title and insertLine fills the
     * other fields, overwriting the previous download's values.
     */
    private LineInfo lineInfo = new LineInfo();
    private LineInfoDAL dal;
    private String cityString;
    private String provinceString;
    /**
     * Row chosen by the last download-button tap; read by the dialog's confirm handler and by
     * insertLine.
     */
    private HttpLine selectLine;
    private StatusBarManager mStatusBarManager =new StatusBarManager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.acquire_shared_line);
        dal = new LineInfoDAL(this);
        // initView must run before initData, because the first request shows progressbar straight
        // away.
        initView();
        initData();
        AppApplication.getInstance().addActivity(this);
        mStatusBarManager.dedectBuildVersion(this);
    }

    private void initView() {

        layout_back = (LinearLayout) findViewById(R.id.layout_back);
        layout_back.setOnClickListener(this);

        tv_page_title = (TextView) findViewById(R.id.tv_page_title);
        tv_page_title.setOnClickListener(this);
        tv_page_title.setText(PAGE_TITLE);

        tv_share_phone_number = (TextView) findViewById(R.id.tv_share_phone_number);
        tv_share_phone_number.setFocusable(true);
        tv_share_phone_number.setFocusableInTouchMode(true);

        shareLineLv = (ListView) findViewById(R.id.look_share_lines_listview);
        progressbar = (ProgressBar) findViewById(R.id.progressBar1);
        searchBtn = (Button) findViewById(R.id.look_share_lines_btn);
        searchBtn.setOnClickListener(this);
        shareLineLv.setAdapter(linesAdapter);
        PhoneEdit = (EditText) findViewById(R.id.look_share_lines_phone_edit);

    }

    private void initData() {
        // A null phone is sent as an empty phone parameter.
        GetLinesByPhone(null);
    }

    /**
     * Keeps a row's child views in the row's tag so recycled rows skip the findViewById lookups.
     */
    static class ViewHolder {
        TextView tvNumber;
        TextView tvName;
        TextView tvDescription;
        Button mDownLoadLine;
    }

    public class ShareLineAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return shareLineList.size();
        }

        @Override
        public Object getItem(int position) {
            return shareLineList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so rows have no stable id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Only a row with no recycled view is inflated and gets a new holder; otherwise the
            // holder is read back from the tag.
            if (convertView == null) {

                convertView = LayoutInflater.from(AcquireSharedLineActivity.this).inflate(R.layout.look_share_lines_item, parent, false);

                holder = new ViewHolder();
                holder.tvNumber = (TextView) convertView.findViewById(R.id.look_share_number_tv);
                holder.tvName = (TextView) convertView.findViewById(R.id.look_share_linename_tv);
                holder.tvDescription = (TextView) convertView.findViewById(R.id.look_share_line_note_tv);
                holder.mDownLoadLine = (Button) convertView.findViewById(R.id.look_share_lines_download_btn);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Numbering is 1-based: position 0 shows "1". selectLine is set only by a tap on the
            // row's download button, so rows drawn while its dialog is open leave it alone.
            holder.tvNumber.setText("" + (position + 1));
            holder.tvName.setText(shareLineList.get(position).Title);
            holder.tvDescription.setText(shareLineList.get(position).Description);
            holder.mDownLoadLine.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectLine = shareLineList.get(position);
                    new CustomDialog(AcquireSharedLineActivity.this);
                    final CustomDialog.Builder customBuilder = new CustomDialog.Builder(AcquireSharedLineActivity.this);
                    customBuilder.setTitle("下载线路").setMessage("您确定要下载该线路吗？").setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            try {
                                // Name clash rule, by exact string match: a free Title is saved as
                                // is; otherwise Title+Description is tried, and if that is taken
                                // too nothing is saved. Example: Title "A", Description "B" and
                                // local names {"A"} save as "AB"; local names {"A","AB"} are
                                // refused.
                                if (checkDownloadLine(selectLine.Title)) {
                                    if (checkDownloadLine(selectLine.Title + selectLine.Description)) {
                                        Toast.makeText(AcquireSharedLineActivity.this, "线路已存在,请不要重复下载！", Toast.LENGTH_LONG).show();
                                    } else {
                                        Toast.makeText(AcquireSharedLineActivity.this, "线路已存在，将以“" + selectLine.Title + selectLine.Description + "”保存！",
                                                Toast.LENGTH_SHORT).show();
                                        lineInfo.Title = selectLine.Title + selectLine.Description;
                                        insertLine();
                                    }
                                } else {
                                    lineInfo.Title = selectLine.Title;
                                    insertLine();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    customBuilder.create().show();

                }

            });
            return convertView;
        }

    }

    @SuppressLint("HandlerLeak")
    private Handler lineHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj is null when the reply failed, had no Tag, or its Tag parsed to null; the
            // list is then emptied and a "no shared lines" toast is shown.
            if (msg.obj == null) {

                shareLineList.clear();
                linesAdapter.notifyDataSetChanged();
                Toast.makeText(AcquireSharedLineActivity.this, "暂时没有共享线路", Toast.LENGTH_LONG).show();

            } else {
                // On success shareLineList was already replaced before this message was sent, so
                // only a redraw is needed.
                linesAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.look_share_lines_btn:
            String phoneNum = PhoneEdit.getText().toString();
            // Invalid input only shows isMobileNum's toast; no request is made and the current
            // list stays.
            if (isMobileNum(phoneNum)) {
                GetLinesByPhone(phoneNum);
                sharerTelPhoneNum = phoneNum;
            }
            break;
        case R.id.layout_back:
            finish();
            break;
        }
    }

    @SuppressLint("HandlerLeak")
    private void GetLinesByPhone(String phonenum) {
        progressbar.setVisibility(ProgressBar.VISIBLE);
        Map<String, Object> params = new HashMap<String, Object>();
        // SiteId comes from the stored parameters, with an empty string as the fallback.
        String siteId = Parameter.GetInstance().getValue("SiteId", "");
        params.put("site", siteId);

        if (TextUtils.isEmpty(phonenum)) {
            params.put("phone", "");
        } else {
            params.put("phone", phonenum);
        }
        Handler post = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The reply is read as a JSON string from msg.obj. Gson gives null for a null or
                // empty string; then no message reaches lineHandler, but the progress bar is still
                // hidden.
                String json = (String) msg.obj;
                ResultMSG<String> result = gson.fromJson(json, ResultMSG.class);
                if (result != null) {
                    Message msgs = new Message();
                    if (result.IsSuccess && result.Tag != null) {
                        // Tag holds a second JSON document, the list of lines, so it is parsed
                        // again with a typed token.
                        List<HttpLine> lines = gson.fromJson(result.Tag, new TypeToken<List<HttpLine>>() {
                        }.getType());
                        // An empty Tag parses to null: the list is emptied as for no lines.
                        msgs.obj = lines;
                        if (lines != null) shareLineList = lines;
                    } else {
                        msgs.obj = null;
                    }
                    // The field is assigned before this send, so lineHandler redraws from the new
                    // list.
                    lineHandler.sendMessage(msgs);
                }
                progressbar.setVisibility(View.GONE);
            }
        };
        // The reply handler was created on the thread that calls this method (onCreate or
        // onClick), so its handleMessage runs on that thread and can touch views.
        HttpUnitl.getInstantiation().doPost(ApplicationData.getWebApiUrl("020/17/list"), params, post);

    }

    public boolean isMobileNum(String mobiles) {
        String telRegex = "[1][34578]\\d{9}";// "[1]"代表第1位为数字1，"[34578]"代表第二位可以为3/4/5/7/8中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。
        if (TextUtils.isEmpty(mobiles)) {
            Toast.makeText(AcquireSharedLineActivity.this, "请输入您的手机号码", Toast.LENGTH_SHORT).show();
            return false;
        } else if (mobiles.length() != 11) {
            Toast.makeText(AcquireSharedLineActivity.this, "您输入的手机号码位数不正确！", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            if (mobiles.matches(telRegex)) {

                return mobiles.matches(telRegex);
            } else
                Toast.makeText(AcquireSharedLineActivity.this, "您输入的手机号码不正确", Toast.LENGTH_SHORT).show();
            return mobiles.matches(telRegex);
        }
    }

    /**
     * 描述说明 ：将指定路线信息插入本地库
     */
    private void insertLine() {
        // The bar is shown and hidden within this same call on the UI thread.
        progressbar.setVisibility(ProgressBar.VISIBLE);
        // The caller has already set Title; these lines copy the remaining fields from selectLine
        // and stamp the current time.
        lineInfo.SGUID = selectLine.SGUID;
        lineInfo.From = selectLine.From;
        lineInfo.Content = selectLine.Content;
        lineInfo.Description = selectLine.Description;
        lineInfo.Date = DateUnitl.dateToString(new Date(), "yyyy-MM-dd HH:mm:ss");
        long flag = dal.doInsert(lineInfo);
        // A result of zero or less gets no toast, and the bar is still hidden.
        if (flag > 0) {
            Toast.makeText(AcquireSharedLineActivity.this, "下载线路“" + lineInfo.Title + "”成功！", Toast.LENGTH_LONG).show();
        }
        progressbar.setVisibility(ProgressBar.GONE);
    }

    /**
     * 描述说明 ：检查路线信息是否已在本地
     */
    private boolean checkDownloadLine(String LineName) throws Exception {
        // Every local line name is loaded on each call and compared with equals, so matching is
        // exact and case-sensitive.
        List<String> linesname = dal.queryAllLineName();
        for (String name : linesname) {
            if (LineName.equals(name)) {
                return true;
            }
        }
        return false;
    }
}
