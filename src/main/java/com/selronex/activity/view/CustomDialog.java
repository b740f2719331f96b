/*
 * Dialog assembled in code by its Builder. The setters store a title, a message, custom content
 * and up to two labelled buttons, and create() builds a vertical white layout from whatever was
 * set. A button is added only when it has text, and clicking it passes the dialog and its BUTTON_
 * constant to the stored listener.
 */
package com.selronex.activity.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selronex.R;

/**
 * 确认对话框：标题、提示或自定义内容、取消和确认按钮。按钮只回调监听，由调用方关闭对话框。
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context, R.style.dialog);
	}

	/**
	 * Each setter returns the builder for chaining; calling a setter twice keeps the last value.
	 */
	public static class Builder {
		private final Context context;
		private String title;
		private String message;
		private View contentView;
		private String positiveText;
		private String negativeText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setContentView(View view) {
			this.contentView = view;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			this.positiveText = text;
			this.positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			this.negativeText = text;
			this.negativeListener = listener;
			return this;
		}

		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context);
			// 16dp converted to pixels (for example, 32 px at density 2), used for the outer
			// padding and for the message's top and bottom padding.
			int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
			LinearLayout root = new LinearLayout(context);
			root.setOrientation(LinearLayout.VERTICAL);
			root.setPadding(pad, pad, pad, pad);
			root.setBackgroundColor(context.getResources().getColor(R.color.white));
			if (title != null) {
				TextView titleView = new TextView(context);
				titleView.setText(title);
				titleView.setTextSize(18);
				titleView.setTextColor(context.getResources().getColor(R.color.black));
				titleView.setGravity(Gravity.CENTER);
				root.addView(titleView);
			}
			// A custom content view replaces the message; when both are set, the message is not
			// shown.
			if (contentView != null) {
				root.addView(contentView);
			} else if (message != null) {
				TextView messageView = new TextView(context);
				messageView.setText(message);
				messageView.setTextColor(context.getResources().getColor(R.color.black));
				messageView.setPadding(0, pad, 0, pad);
				root.addView(messageView);
			}
			LinearLayout buttons = new LinearLayout(context);
			// The negative button is added first, so it sits to the left of the positive one.
			addButton(buttons, dialog, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
			addButton(buttons, dialog, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
			root.addView(buttons);
			dialog.setContentView(root);
			return dialog;
		}

		private void addButton(LinearLayout buttons, final CustomDialog dialog, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			// A button with no text is left out, so with neither text set the button row is empty.
			if (text == null) return;
			Button button = new Button(context);
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With a null listener the button does nothing, and does not even close the
					// dialog.
					if (listener != null) listener.onClick(dialog, which);
				}
			});
			// Width 0 with weight 1 gives each button present an equal share of the row.
			buttons.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
	}
}
