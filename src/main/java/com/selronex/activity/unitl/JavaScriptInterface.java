/*
 * Keeps a context so a caller can show a short toast with it, and returns any JSON string it is
 * given unchanged.
 */
package com.selronex.activity.unitl;

import android.content.Context;
import android.widget.Toast;

public class JavaScriptInterface
{
    private Context mContext;

    /** Instantiate the interface and set the context */
    public JavaScriptInterface(Context c)
    {
        mContext = c;
    }

    public void showToast(String toast)
    {

        Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();

    }

    public String sendjsonToHtml(String jsontext)
    {
        return jsontext;
    }
}
