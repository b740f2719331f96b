package com.selronex.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * 
 * @description 微信的回调类
 */
public class WXEntryActivity extends WXCallbackActivity {

}
