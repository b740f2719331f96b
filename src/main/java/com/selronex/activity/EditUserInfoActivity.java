/*
 * Fills the form from the "userInfo" preferences and listens to them, so fields the user has not
 * touched follow values written after the page opened. Saving chains two POSTs whose replies
 * arrive on main-thread Handlers. The user record goes first; only if it succeeds and the stored
 * TYPE is the student code is the student record sent. The nickname is written locally after the
 * first stage. Sex, email, head image and student GUID are written only when the last stage, or
 * the local-only path for non-students, completes, and then the page closes. A picked photo stays
 * in memory as Base64 text until a save succeeds.
 */
package com.selronex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.selronex.R;
import com.selronex.activity.unitl.StatusBarManager;
import com.selronex.activity.view.CircleImageView;
import com.selronex.common.AppApplication;
import com.selronex.common.ApplicationData;
import com.selronex.entity.ResultMSG;
import com.selronex.entity.StudentInfo;
import com.selronex.entity.User;
import com.selronex.unitl.Base64Unitl;
import com.selronex.unitl.HttpUnitl;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.UUID;

/**
 * 编辑个人资料：昵称、性别、邮箱、头像。
 * 资料取自登录时存入的 userInfo，保存时先提交用户信息（/020/02/update），学员再提交学员信息
 * （/020/13/insert），成功后写回 userInfo。也从这里进入修改密码。
 * 进入时带 jumpTAG："LOGIN"（登录后）或 "MINE"（我的页面）。
 */
public class EditUserInfoActivity extends Activity implements View.OnClickListener {

	/**
	 * Compared with the stored TYPE to decide whether the student record is submitted.
	 */
	static final String STUDENT_TYPE = "002001";// 学员
	/**
	 * Spinner positions 0 and 1; the student record sends true for SEX[0].
	 */
	static final String[] SEX = {"男", "女"};
	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_ALBUM = 2;
	/**
	 * Also the upper bound of the crop output; smaller pictures are not enlarged.
	 */
	private static final int HEAD_IMAGE_SIZE = 160;// 头像边长（像素）
	/** 头像 Base64 文本中的 + 存为此标记，读取处（MainActivity、MineActivity 等）再换回 + */
	public static final String PLUS_MARK = "10101010";

	private LinearLayout layout_back;
	private TextView tv_page_title, phoneText, userTypeText;
	private RelativeLayout faceLayout, changePasswordLayout;
	private CircleImageView headImage;
	private EditText nickNameEt, emailEt;
	private Spinner sexSp;
	private Button saveBtn;
	private ProgressBar progressBar;

	private SharedPreferences mySharedPreferences;
	private String jumpTAG;
	private String headImageByte = "";// 头像文本（+ 已换成 PLUS_MARK）
	/**
	 * Set once a new photo is picked, so the preference listener stops replacing it with the
	 * stored one.
	 */
	private boolean headImageChanged = false;
	// 界面上显示的存储值，用于判断用户是否改过
	private String shownName = "", shownEmail = "", shownSex = "";
	private Gson gson = new Gson();
	private StatusBarManager mStatusBarManager = new StatusBarManager();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_edit_user_info);
		AppApplication.getInstance().addActivity(this);
		mStatusBarManager.dedectBuildVersion(this);
		// Only the page title depends on it here.
		jumpTAG = getIntent().getStringExtra("jumpTAG");
		mySharedPreferences = getSharedPreferences("userInfo", MODE_PRIVATE);
		initView();
		initData();
		// Registered after initData so the shown values exist before any callback compares against
		// them. The listener is kept in a field because SharedPreferences does not hold a strong
		// reference to it.
		mySharedPreferences.registerOnSharedPreferenceChangeListener(mPrefsListener);
	}

	@Override
	protected void onDestroy() {
		// Unregistered so later preference writes do not reach the views of a finished page.
		mySharedPreferences.unregisterOnSharedPreferenceChangeListener(mPrefsListener);
		super.onDestroy();
	}

	private void initView() {
		layout_back = (LinearLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
		tv_page_title = (TextView) findViewById(R.id.tv_page_title);
		tv_page_title.setText("LOGIN".equals(jumpTAG) ? "完善个人资料" : "个人资料");
		faceLayout = (RelativeLayout) findViewById(R.id.face_layout);
		faceLayout.setOnClickListener(this);
		headImage = (CircleImageView) findViewById(R.id.head_image);
		headImage.setOnClickListener(this);
		nickNameEt = (EditText) findViewById(R.id.userNameTv);
		emailEt = (EditText) findViewById(R.id.email_et);
		phoneText = (TextView) findViewById(R.id.phone_nume_text);
		userTypeText = (TextView) findViewById(R.id.user_type_textview);
		sexSp = (Spinner) findViewById(R.id.sex_sp);
		ArrayAdapter<String> sexAdapter = new ArrayAdapter<String>(this, R.layout.sex_item, SEX);
		sexAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sexSp.setAdapter(sexAdapter);
		changePasswordLayout = (RelativeLayout) findViewById(R.id.change_passwroid_layout);
		changePasswordLayout.setOnClickListener(this);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		saveBtn = (Button) findViewById(R.id.btn_save_user);
		saveBtn.setOnClickListener(this);
	}

	/**
	 * 用本地存的资料填充界面
	 */
	private void initData() {
		showName();
		showEmail();
		showSex();
		showHeadImage();
		phoneText.setText(mySharedPreferences.getString("userPhoneNum", ""));
		// Phone and type are display only; the listener refreshes both whenever either key
		// changes.
		userTypeText.setText(mySharedPreferences.getString("userType", "学员"));
	}

	private void showName() {
		// Recorded so the listener can tell later whether the user has edited the field.
		shownName = mySharedPreferences.getString("userName", "");
		nickNameEt.setText(shownName);
	}

	private void showEmail() {
		shownEmail = mySharedPreferences.getString("Email", "");
		emailEt.setText(shownEmail);
	}

	private void showSex() {
		shownSex = mySharedPreferences.getString("sex", SEX[0]);
		// Any stored value other than SEX[1], including an unexpected one, selects position 0.
		sexSp.setSelection(SEX[1].equals(shownSex) ? 1 : 0);
	}

	private void showHeadImage() {
		headImageByte = mySharedPreferences.getString("headImageByte", "");
		Bitmap bitmap = null;
		// An empty stored value means there is no custom picture, so the default icon shows.
		if (headImageByte != null && !"".equals(headImageByte)) {
			try {
				// PLUS_MARK is turned back into + before decoding; bad Base64, or bytes that are
				// not an image, leave bitmap null so the default icon shows.
				byte[] b = Base64Unitl.decode(headImageByte.replace(PLUS_MARK, "+"));
				bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();// 不是 Base64 文本
			}
		}
		if (bitmap != null) {
			headImage.setImageBitmap(bitmap);
		} else {
			headImage.setImageResource(R.drawable.unlogin_user_icon);
		}
	}

	/**
	 * 登录后资料由 LoginActivity 另行向服务器取回，可能在本页打开后才存入；用户未改动的项随之刷新
	 */
	private final SharedPreferences.OnSharedPreferenceChangeListener mPrefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			// Each branch refreshes a field only if its current content still equals the last
			// value shown from preferences. For example, if "" was shown and the user has typed a
			// name, a later userName write is ignored.
			if ("userName".equals(key) && nickNameEt.getText().toString().equals(shownName)) {
				showName();
			} else if ("Email".equals(key) && emailEt.getText().toString().equals(shownEmail)) {
				showEmail();
			} else if ("sex".equals(key) && SEX[sexSp.getSelectedItemPosition()].equals(shownSex)) {
				showSex();
			} else if ("headImageByte".equals(key) && !headImageChanged) {
				showHeadImage();
			} else if ("userPhoneNum".equals(key) || "userType".equals(key)) {
				phoneText.setText(mySharedPreferences.getString("userPhoneNum", ""));
				userTypeText.setText(mySharedPreferences.getString("userType", "学员"));
			}
		}
	};

	@Override
	public void onClick(View v) {
		if (v == layout_back) {
			finish();
		} else if (v == faceLayout || v == headImage) {
			showPhotoChooseDialog();
		} else if (v == changePasswordLayout) {
			Intent intent = new Intent(this, ChangePassWordActivity.class);
			// The user object carries the stored password for the password page.
			intent.putExtra("userInfo", buildUser());
			startActivity(intent);
		} else if (v == saveBtn) {
			saveUserInfo();
		}
	}

	/**
	 * 由本地存的登录信息组成用户对象（修改密码、保存资料用）
	 */
	private User buildUser() {
		User user = new User();
		user.GUID = mySharedPreferences.getString("UGUID", "");
		user.NickName = mySharedPreferences.getString("userName", "");
		user.Password = mySharedPreferences.getString("Password", "");
		user.Phone = mySharedPreferences.getString("userPhoneNum", "");
		user.Type = mySharedPreferences.getString("TYPE", "");
		user.Enable = true;
		return user;
	}

	// 头像：拍照或从相册选择
	private void showPhotoChooseDialog() {
		new AlertDialog.Builder(this)
				.setTitle("设置头像")
				.setItems(new String[]{"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent;
						int requestCode;
						// Item 0 is the camera, item 1 the album.
						if (which == 0) {
							intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							requestCode = REQUEST_CAMERA;
						} else {
							intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							intent.setType("image/*");
							requestCode = REQUEST_ALBUM;
						}
						// resolveActivity returns null when no installed app handles the intent,
						// so a toast is shown instead of a failed launch.
						if (intent.resolveActivity(getPackageManager()) != null) {
							startActivityForResult(intent, requestCode);
						} else {
							Toast.makeText(EditUserInfoActivity.this,
									which == 0 ? "没有可用的相机" : "没有可用的相册", Toast.LENGTH_SHORT).show();
						}
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or empty result leaves the current head image untouched.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		Bitmap bitmap = null;
		if (requestCode == REQUEST_CAMERA && data.getExtras() != null) {
			bitmap = (Bitmap) data.getExtras().get("data");// 相机返回的缩略图
		} else if (requestCode == REQUEST_ALBUM && data.getData() != null) {
			bitmap = loadBitmap(data.getData());
		}
		if (bitmap == null) {
			Toast.makeText(this, "无法读取图片", Toast.LENGTH_SHORT).show();
			return;
		}
		Bitmap head = cropHeadImage(bitmap);
		// The cropped image is encoded as quality-85 JPEG, and NO_WRAP keeps the Base64 on one
		// line before + becomes PLUS_MARK. Nothing is stored until a save succeeds.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		head.compress(Bitmap.CompressFormat.JPEG, 85, out);
		headImageByte = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP).replace("+", PLUS_MARK);
		headImageChanged = true;
		headImage.setImageBitmap(head);
	}

	/**
	 * 读相册图片，按头像大小缩小采样
	 */
	private Bitmap loadBitmap(Uri uri) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the image size, not the pixels.
			options.inJustDecodeBounds = true;
			InputStream in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			int sample = 1;
			// Doubles the sample while both halved sides stay at least HEAD_IMAGE_SIZE. A
			// 4000x3000 photo goes through 2, 4, 8 and 16, then stops because 4000/32 is 125, so
			// it decodes at about 250x187.
			while (options.outWidth / (sample * 2) >= HEAD_IMAGE_SIZE
					&& options.outHeight / (sample * 2) >= HEAD_IMAGE_SIZE) {
				sample *= 2;
			}
			// The first decode consumed the stream, so a fresh one is opened for the real decode
			// with the chosen sample.
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			in = getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return bitmap;
		} catch (Exception e) {
			// Any failure returns null, which onActivityResult reports as an unreadable picture.
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 取中间的正方形并缩放到头像大小
	 */
	private Bitmap cropHeadImage(Bitmap bitmap) {
		// For 250x187, side is 187, the square starts at x 31 and y 0, and it is scaled to
		// 160x160. A 120x100 picture gives 100x100, with no upscaling.
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
				(bitmap.getHeight() - side) / 2, side, side);
		int size = Math.min(side, HEAD_IMAGE_SIZE);
		return Bitmap.createScaledBitmap(square, size, size, true);
	}

	/**
	 * 校验后提交用户信息
	 */
	@SuppressLint("HandlerLeak")
	private void saveUserInfo() {
		final String nickName = nickNameEt.getText().toString().trim();
		final String email = emailEt.getText().toString().trim();
		final String sex = SEX[sexSp.getSelectedItemPosition()];
		// Checks run in this order: logged in (UGUID present), nickname not blank, then email
		// blank or well formed.
		if ("".equals(mySharedPreferences.getString("UGUID", ""))) {
			Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
			return;
		}
		if ("".equals(nickName)) {
			Toast.makeText(this, "请输入昵称", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!"".equals(email) && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
			Toast.makeText(this, "邮箱格式不正确", Toast.LENGTH_SHORT).show();
			return;
		}
		// Disables the save button until a reply ends this save, preventing duplicate submissions.
		setSaving(true);
		User user = buildUser();
		user.NickName = nickName;
		// The password is not changed here: a reset since logging in must stay
		user.Password = null;
		HashMap<String, Object> field = new HashMap<String, Object>();
		// The server receives the user as a JSON string in the data field, with dates in the given
		// pattern.
		field.put("data", ApplicationData.initGson("yyyy-MM-dd HH:mm:ss").toJson(user));
		Handler post = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Gson yields null for a null or empty reply, which is treated as a network
				// failure.
				ResultMSG<String> result = gson.fromJson((String) msg.obj, ResultMSG.class);
				if (result == null) {
					Toast.makeText(EditUserInfoActivity.this, "保存失败，请检查网络连接是否正常！",
							Toast.LENGTH_LONG).show();
					setSaving(false);
				} else if (!result.IsSuccess) {
					Toast.makeText(EditUserInfoActivity.this, "保存失败:" + result.ErrorMsg,
							Toast.LENGTH_LONG).show();
					setSaving(false);
				} else {
					SharedPreferences.Editor editor = mySharedPreferences.edit();
					// The nickname is stored now, so it survives a later student-stage failure, as
					// the toast in that stage says.
					editor.putString("userName", nickName);
					editor.commit();
					shownName = nickName;
					if (STUDENT_TYPE.equals(mySharedPreferences.getString("TYPE", ""))) {
						saveStudentInfo(sex, email);
					} else {
						// 非学员没有学员信息，性别、邮箱、头像只存本地
						saveLocal(sex, email, mySharedPreferences.getString("GUID", ""));
					}
				}
			}
		};
		// The reply handler runs on the main thread, because the Handler was created there.
		HttpUnitl.getInstantiation().doPost(ApplicationData.getWebApiUrl("020/02/update"), field, post);
	}

	/**
	 * 提交学员信息（性别、邮箱、头像）
	 */
	@SuppressLint("HandlerLeak")
	private void saveStudentInfo(final String sex, final String email) {
		final StudentInfo info = new StudentInfo();
		info.GUID = mySharedPreferences.getString("GUID", "");
		if ("".equals(info.GUID)) {
			// With no stored student GUID, a random UUID without dashes (32 hex characters) is
			// sent; it is stored only if this insert succeeds.
			info.GUID = UUID.randomUUID().toString().trim().replaceAll("-", "");
		}
		info.UGUID = mySharedPreferences.getString("UGUID", "");
		info.Sex = SEX[0].equals(sex);
		info.Email = email;
		info.Headportrait = headImageByte;// 服务器存同样的文本，登录时原样存入 headImageByte
		HashMap<String, Object> field = new HashMap<String, Object>();
		field.put("data", gson.toJson(info));
		Handler post = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				ResultMSG<String> result = gson.fromJson((String) msg.obj, ResultMSG.class);
				// Success needs a parsed reply with IsSuccess; the nickname written earlier is not
				// rolled back on failure.
				if (result != null && result.IsSuccess) {
					saveLocal(sex, email, info.GUID);
				} else {
					Toast.makeText(EditUserInfoActivity.this, "昵称已保存，其他资料保存失败"
							+ (result == null ? "，请检查网络连接是否正常！" : ":" + result.ErrorMsg),
							Toast.LENGTH_LONG).show();
					setSaving(false);
				}
			}
		};
		HttpUnitl.getInstantiation().doPost(ApplicationData.getWebApiUrl("020/13/insert"), field, post);
	}

	/**
	 * 写回本地资料并关闭
	 */
	private void saveLocal(String sex, String email, String studentGUID) {
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString("sex", sex);
		editor.putString("Email", email);
		editor.putString("headImageByte", headImageByte);
		// An empty GUID is not written, so the non-student path without one leaves the key as it
		// was.
		if (!"".equals(studentGUID)) {
			editor.putString("GUID", studentGUID);
		}
		// commit writes synchronously before the page closes.
		editor.commit();
		Toast.makeText(this, "个人资料已保存", Toast.LENGTH_SHORT).show();
		setSaving(false);
		finish();
	}

	private void setSaving(boolean saving) {
		// The progress bar and the save button always change together.
		progressBar.setVisibility(saving ? View.VISIBLE : View.GONE);
		saveBtn.setEnabled(!saving);
	}
}
