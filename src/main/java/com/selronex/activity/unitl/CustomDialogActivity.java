/*
 * Dialog whose content is the point-editing layout. It is set in the constructor, so callers can
 * bind its items as soon as they have created it.
 */
package com.selronex.activity.unitl;

import android.app.Dialog;
import android.content.Context;

import com.selronex.R;

/**
 * 点位编辑菜单对话框：标题为点位名，下面四项为删除点位、更换项目、移动位置、修改序号。
 * 各项的点击由调用方绑定（见 ListOfPointFragment.showMyDialog）。
 */
public class CustomDialogActivity extends Dialog {

	public CustomDialogActivity(Context context, int theme) {
		super(context, theme);
		// 在构造时设好内容，调用方 show() 之后即可 findViewById
		setContentView(R.layout.edit_line_item);
	}
}
