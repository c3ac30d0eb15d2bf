/*
 * Shows and edits the User held by Config, writing every change into one shared user object and
 * redrawing all fields from it through initUserInfo. onItemClick picks an editor for each row: a
 * context menu, date picker, server-loaded industry list, text input or single-choice list. Each
 * editor's callback changes user and then calls initUserInfo again. The avatar path goes context
 * menu, tackPhoto, BasePhotoActivity, onActivityResult and then UploadToUpYunTask, which stores
 * the new URL and saves without closing. The save menu item sends every field to the server
 * through saveUserInfo(true) and finishes the activity once a User comes back.
 */
package com.solbevik.mooc.ui.main.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.solbevik.mooc.Config;
import com.solbevik.mooc.R;
import com.solbevik.mooc.support.bean.User;
import com.solbevik.mooc.support.network.service.NeolionServiceSupport;
import com.solbevik.mooc.support.network.service.WrapperCallback;
import com.solbevik.mooc.support.util.SMLogger;
import com.solbevik.mooc.support.util.UpYunPicUtil;
import com.solbevik.mooc.support.util.Util;
import com.solbevik.mooc.support.util.extra.UpYun;
import com.solbevik.mooc.ui.cropimage.BasePhotoActivity;
import com.solbevik.mooc.ui.dialog.InputDialogFragment;
import com.solbevik.mooc.ui.dialog.InputFinishEvent;
import com.solbevik.mooc.ui.main.ActivityBridge;
import com.umeng.analytics.MobclickAgent;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class ProfileFragment extends Fragment {

	private static final String TAG = "ProfileFragment";

    /**
     * Request codes passed to startActivityForResult; tackPhoto uses 13 for picking and 11 for the
     * camera, and onActivityResult handles both the same way.
     */
    public static final int REQUEST_CODE_PERSON_SIGN = 15;
    public static final int REQUEST_CODE_DETAIL = 17;
    public static final int REQUEST_CODE_PHTO = 11;
    public static final int REQUEST_CODE_SELECT = 13;

	/**
	 * Set in onAttach; used for the action bar, dialogs, the fragment manager and finishing the
	 * screen.
	 */
	private AppCompatActivity activity;

	@InjectView(R.id.avatar_bar) protected LinearLayout avatarBar;
	@InjectView(R.id.avatar) protected CircleImageView avatar;
	@InjectView(R.id.nickname) protected EditText nickname;
	@InjectView(R.id.gender) protected TextView gender;
	@InjectView(R.id.birthday) protected TextView birthday;
	@InjectView(R.id.industry) protected TextView industry;
	@InjectView(R.id.job) protected TextView job;
	@InjectView(R.id.education) protected TextView education;
	@InjectView(R.id.work_experience) protected TextView workExperience;

	/**
	 * Five labels whose list position `which` is turned into an education level with
	 * EducationLevel.valueOf(which + 1).
	 */
	protected String[] degrees = {"高中及以下", "大专", "本科", "硕士", "博士以上"};

	/**
	 * Read once when the fragment is created; every edit mutates this object. A successful save
	 * puts the server's User into Config, but this field keeps pointing at the earlier object.
	 */
	private User user = Config.getInstance().getUser();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast is checked here because later code needs getSupportActionBar and
		// getSupportFragmentManager from the host.
		if (!(activity instanceof AppCompatActivity)) {
			throw new ClassCastException("activity should be instance of AppCompatActivity.");
		}
		this.activity = (AppCompatActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Without this, onCreateOptionsMenu is never called and the save item does not appear.
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_profile, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Must run before initUserInfo, which reads every injected field.
		ButterKnife.inject(this, view);
		activity.getSupportActionBar().setTitle(R.string.profile);
		// Keeps the keyboard from opening for the nickname EditText on entry; initUserInfo also
		// hides its cursor until the field is tapped.
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		initUserInfo();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.profile, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Saving with true closes the activity only after the server answers with a user; the base
		// result is returned either way.
		if(item.getItemId() == R.id.save) {
			saveUserInfo(true);
		}
		return super.onOptionsItemSelected(item);
	}

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Only avatar_bar and gender get entries; both were registered in initUserInfo and are
        // opened through showContextMenu in onItemClick.
        switch (v.getId()) {
            case R.id.avatar_bar:
                menu.add(R.string.tack_a_picture);
                menu.add(R.string.choose_a_picture);
                break;
            case R.id.gender:
                menu.add(R.string.male);
                menu.add(R.string.female);
                break;
        }

        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Items are matched by title text against string resources rather than by id, so these
        // four titles must stay distinct from one another.
        if(getString(R.string.male).equals(item.getTitle())) {
            user.gender = true;
            gender.setText(item.getTitle());
        } else if(getString(R.string.female).equals(item.getTitle())) {
            user.gender = false;
            gender.setText(item.getTitle());
        } else if(getString(R.string.tack_a_picture).equals(item.getTitle())) {
            tackPhoto(false);
            SMLogger.d(TAG, "拍照");
        } else if(getString(R.string.choose_a_picture).equals(item.getTitle())) {
            tackPhoto(true);
            SMLogger.d(TAG, "选择照片");
        }
        return super.onContextItemSelected(item);
    }

    @Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ProfileFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ProfileFragment");
	}

    // 图片选择器回掉接口
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result except RESULT_CANCELED is taken as a returned image. Both request codes
        // upload the URI, and the avatar shows the local image at once, before the upload
        // finishes.
        if (resultCode != Activity.RESULT_CANCELED) {
            Uri uri = data.getData();
            switch (requestCode) {
                case REQUEST_CODE_PHTO:
                    upload(uri);
                    break;
                case REQUEST_CODE_SELECT:
                    upload(uri);
                    break;
            }
            avatar.setImageURI(uri);
        }
    }

    /**将URI对应的图片上传
     * @param uri
     */
    public void upload(Uri uri) {
        // Starts a new background upload each call, with the host activity as the dialog context.
        new UploadToUpYunTask(uri, activity).execute();
    }

    /**
     * Redraws every field from user, so it is safe to call after any single edit; the context menu
     * registrations are simply repeated.
     */
    private void initUserInfo() {
        gender.setText(user.gender ? getString(R.string.male) : getString(R.string.female));
        //注册上下文菜单
        this.registerForContextMenu(gender);
        this.registerForContextMenu(avatarBar);
		if (!TextUtils.isEmpty(user.nickname)) {
			nickname.setText(user.nickname);
		}
		if (user.birthday == null) {
			// The fallback text matches the date picker's default of 1 January 1990 below.
			birthday.setText("1990-01-01");
		} else {
			birthday.setText(user.getUserBirthday());
		}
		if (TextUtils.isEmpty(user.industry)) {
			industry.setText(R.string.fill_industry);
		} else {
			industry.setText(user.industry);
		}
		if (TextUtils.isEmpty(user.job)) {
			job.setText(R.string.fill_job);
		} else {
			job.setText(user.job);
		}
		if (TextUtils.isEmpty(user.education)) {
			education.setText(R.string.fill_education);
		} else {
			// Education is displayed through the User's name lookup, not as the raw stored string.
			education.setText(user.getEducationNameRes());
		}
		if (user.workExperience == null) {
			workExperience.setText(R.string.fill_work_experience);
		} else {
			workExperience.setText(user.getWorkExperience());
		}
		Util.setImageWithoutAnimation(activity, avatar, user.avatarUrl, Util.getDefaultAvatar());
		// Paired with onItemClick, which turns the cursor back on only when the nickname is
		// tapped.
		nickname.setCursorVisible(false);
	}

	@OnClick({R.id.nickname, R.id.gender, R.id.avatar_bar, R.id.birthday, R.id.industry,
			R.id.job, R.id.education, R.id.work_experience, R.id.account_info})
	public void onItemClick(View view) {
		// Keeps a typed nickname when a pick below redraws every field from user.
		user.nickname = nickname.getText().toString();
		// Each branch only opens an editor; the editor's callback writes into user and calls
		// initUserInfo.
		switch (view.getId()) {
			case R.id.nickname:
				nickname.setCursorVisible(true);
				break;
			case R.id.gender:
                view.showContextMenu();
				break;
			case R.id.avatar_bar:
                view.showContextMenu();
				break;
			case R.id.account_info:
				ActivityBridge.start(activity, "AccountInfoFragment");
				break;
			case R.id.birthday:
				// The picker starts at the stored birthday or at 1 January 1990. Calendar months
				// are zero-based, so JANUARY is 0 and monthOfYear from the picker can be passed
				// straight back.
				Calendar calender = Calendar.getInstance();
				if (user.birthday != null) {
					calender.setTime(user.birthday);
				} else {
					calender.set(1990, Calendar.JANUARY, 1);
				}
				DatePickerDialog dialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						// ca starts from the current time, so only the date fields change and the
						// time of day is whatever it was when the date was set.
						Calendar ca = Calendar.getInstance();
						ca.set(year, monthOfYear, dayOfMonth);
						user.birthday = ca.getTime();
						initUserInfo();
					}
				}, calender.get(Calendar.YEAR), calender.get(Calendar.MONTH), calender.get(Calendar.DATE));
				dialog.show();
				break;
			case R.id.industry:
                //显示一个Progress对话框
				final ProgressDialog progress = Util.showProgressDialog(activity, getString(R.string.loading));
				progress.show();
                //回调中直接更新产业
				NeolionServiceSupport.getInstance().getUserAction().industries(new WrapperCallback<List<String>>() {
					@Override
					public void onSuccess(List<String> strings, Response response) {
						// The list dialog opens before the progress dialog closes. On failure only
						// a non-empty message is toasted, but the error is always logged.
						showIndustriesDialog(strings);
						progress.dismiss();
					}

					@Override
					public void onFailed(RetrofitError error, String message) {
						progress.dismiss();
						if (!TextUtils.isEmpty(message)) {
							Util.startToast(message);
						}
						SMLogger.e(TAG, "error", error);
					}
				});
				break;
			case R.id.job:
				// The input dialog is prefilled with the current job. Only the String callback is
				// used; the trimmed text replaces user.job, so blank input becomes an empty
				// string.
				InputDialogFragment jobDialog = InputDialogFragment.newInstance(getString(R.string.label_job),
						getString(R.string.fill_job), InputDialogFragment.InputDialogType.TYPE_STRING, user.job);
				jobDialog.setInputFinishEvent(new InputFinishEvent() {
					@Override
					public void onFinish(String value) {
						user.job = value.trim();
						initUserInfo();
					}

					@Override
					public void onFinish(int value) {
					}
				});
				jobDialog.show(activity.getSupportFragmentManager(), "JOB");
				break;
			case R.id.education:
                //弹出学历列表框
				int selected = -1;
				if (user.getEducation() != User.EducationLevel.UNKNOWE) {
					selected = user.getEducation().ordinal();
				}
				new AlertDialog.Builder(activity)
						.setSingleChoiceItems(degrees, selected, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								user.setEducation(User.EducationLevel.valueOf(which + 1) );
								initUserInfo();
							}
						}).show();
				break;
			case R.id.work_experience:
                //显示工作经验列表框
				int selectWorkExperience = -1;
				new AlertDialog.Builder(activity)
						.setSingleChoiceItems(User.workExperiences, selectWorkExperience, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								user.workExperience = which;
								initUserInfo();
							}
						}).show();
				break;
		}
	}

    /**
     * 显示产业选择对话框
     * @param items
     */
	private void showIndustriesDialog(final List<String> items) {
		// indexOf returns -1 when the stored industry is not in the server list, and then nothing
		// is checked. The tapped entry's text, not its index, is stored.
		int selected = -1;
		if (!TextUtils.isEmpty(user.industry)) {
			selected = items.indexOf(user.industry);
		}
		String[] industries = items.toArray(new String[]{});
		new AlertDialog.Builder(activity)
				.setSingleChoiceItems(industries, selected, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						user.industry = items.get(which);
						initUserInfo();
					}
				}).show();
	}

	/**
	 * Uploads a picked or captured image as the avatar. onPreExecute shows a cancellable progress
	 * dialog. doInBackground names the file and uploads it. onPostExecute stores the URL and saves
	 * the profile. Backing out of the dialog calls cancel(true) through onCancel.
	 */
	private class UploadToUpYunTask extends AsyncTask<Void, Void, Boolean> implements DialogInterface.OnCancelListener {

		private Dialog dialog;
		private String path;//拍照文件的绝对路径

		private String fileName;
		private Uri mUri;
        private Context context;

		public UploadToUpYunTask(Uri uri, Context context) {
			super();
			this.path = uri.getPath();
			this.mUri = uri;
            this.context = context;
		}

		@Override
		protected void onPreExecute() {
            //显示一个进度条,使用户等待上传图片
			dialog = Util.showProgressDialog(context, context.getString(R.string.avatar_uploading));
			// Back cancels the upload through onCancel, but touches outside the dialog are
			// ignored.
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setOnCancelListener(this);
		}
        //进行数据的上传
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// The upload name is the MD5 of the file's content plus ".jpg", so the same image
				// gets the same name; if reading fails, the current millisecond time is used
				// instead.
				path = UpYun.md5(new File(path)) + ".jpg";
			} catch (IOException e) {
				path = System.currentTimeMillis() + ".jpg";
			}
			boolean success = false;
			try {
                //只取文件名
				fileName = new File(path).getName();
				// The source is read from mUri's path because path now holds only the generated
				// name.
				success =  UpYunPicUtil.writeFile(mUri.getPath(), fileName, UpYunPicUtil.TYPE_AVATAR);
			} catch (IOException e) {
				SMLogger.e("ProfileActivity", "upload upyun error.", e);
			}
			return success;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			// After cancel(true), AsyncTask calls onCancelled instead of this method, so a
			// cancelled upload never stores a URL.
			if (success) {
                //更新头像地址并保存用户信息
				user.avatarUrl = UpYunPicUtil.AVATART_URL + fileName;
				SMLogger.d("UploadToUpYunTask", "Avatar url : "+ user.avatarUrl);
				Config.getInstance().setUserAvatar(user.avatarUrl);
				// false keeps the screen open after the avatar-only save.
				saveUserInfo(false);
			}
			if (dialog != null) {
				dialog.dismiss();
			}
		}

		@Override
		public void onCancel(DialogInterface dialogInterface) {
			cancel(true);
		}
	}

    public void tackPhoto(boolean selecteSystemPic) {
        // aspectX and aspectY of 1 request a square image. chosePhoto tells BasePhotoActivity
        // whether to pick an image or take one, and the matching request code lets
        // onActivityResult know the result came from here.
        Bundle measurable = new Bundle();
        measurable.putInt("aspectX", 1);
        measurable.putInt("aspectY", 1);
        Intent intent = new Intent(activity, BasePhotoActivity.class);
        intent.putExtra("chosePhoto", selecteSystemPic);
        intent.putExtra("measurable", measurable);
        if (selecteSystemPic) {//选择图片
            startActivityForResult(intent, REQUEST_CODE_SELECT);
        } else {//拍照
            startActivityForResult(intent, REQUEST_CODE_PHTO);
        }
    }

	/**
	 * Sends every field in one request. The nickname is read from the EditText first. Education is
	 * sent lowercased, or as "" when the level is UNKNOWE. On success a non-null User replaces
	 * Config's copy, shows a toast and finishes the activity only when isFinish is true; a null
	 * User does nothing. On failure the error is logged and its message toasted.
	 */
	private void saveUserInfo(final boolean isFinish) {
		user.nickname = nickname.getText().toString();
		String s = user.getEducation() == User.EducationLevel.UNKNOWE ? "" : user.education.toLowerCase(Locale.CHINESE);
		NeolionServiceSupport.getInstance().getUserAction()
				.updateUserInfo(user.nickname, user.gender, user.getUserBirthday(), user.avatarUrl,
						user.industry, user.job, s, user.workExperience, new WrapperCallback<User>() {
					@Override
					public void onSuccess(User user, Response response) {
						// This parameter hides the fragment's user field, so only the server's
						// copy goes into Config.
						if (user != null) {
							Config.getInstance().setUser(user);
							Util.startToast(R.string.user_info_saved);
							if (isFinish) {
								activity.finish();
							}
						}
					}

					@Override
					public void onFailed(RetrofitError error, String message) {
						SMLogger.e(TAG, "error", error);
						Util.startToast(message);
					}
				});
	}
}
