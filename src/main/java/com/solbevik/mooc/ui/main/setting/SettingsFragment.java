/*
 * Settings screen that shows the app version and the size of the picture cache, ties a push switch
 * and a video clarity spinner to Config, and handles logout, update checks, store rating and cache
 * clearing. Views are injected in onCreateView, and onViewCreated then fills in the version and
 * the spinner's selection. The clarity choice is saved to Config on every selection, while the
 * push switch is saved only when the fragment stops. Cache size work runs in AsyncTasks, and the
 * size is computed again after a cache clear so the label stays current.
 */
package com.solbevik.mooc.ui.main.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solbevik.mooc.Config;
import com.solbevik.mooc.R;
import com.solbevik.mooc.support.util.CacheDirManager;
import com.solbevik.mooc.support.util.SMLogger;
import com.solbevik.mooc.support.util.Util;
import com.solbevik.mooc.ui.main.ActivityBridge;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateConfig;
import com.umeng.update.UpdateResponse;

import java.io.File;

public class SettingsFragment extends Fragment {

  private static final String TAG = "SettingsFragment";
  private static final String RATING_URI = "market://details?id={id}";

  public static Fragment newInstance() {
    return new SettingsFragment();
  }

  @InjectView(R.id.version_text)
  protected TextView versionText;

  @InjectView(R.id.cache_size)
  protected TextView cacheSize;

  @InjectView(R.id.push_switch)
  protected SwitchCompat pushSwitch;

  @InjectView(R.id.video_claritys_spinner)
  protected Spinner videoSpinner;

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // The title is set only when the host is an AppCompatActivity.
    if (activity instanceof AppCompatActivity) {
      ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
      actionBar.setTitle(activity.getString(R.string.action_settings));
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    setHasOptionsMenu(true);
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_settings, null);
    // Injection has to come before any use of the view fields below.
    ButterKnife.inject(this, view);

    // The switch starts from the stored setting; toggling it writes nothing until onStop.
    pushSwitch.setChecked(Config.getInstance().isPushEnable());

    view.findViewById(R.id.about).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ActivityBridge.start(getActivity(), "AboutSolbevikFragment");
      }
    });
    view.findViewById(R.id.feedback).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ActivityBridge.start(getActivity(), "FeedbackFragment");
      }
    });
    // This only starts the background size count, and the label is filled in when it finishes.
    initCacheSize();
    return view;
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    try {
      PackageInfo info = getActivity().getPackageManager()
          .getPackageInfo(getActivity().getPackageName(), 0);
      // String.valueOf prints "null" when the package has no version name.
      versionText.setText(String.valueOf(info.versionName));
    } catch (PackageManager.NameNotFoundException e) {
      SMLogger.e("DEBUG", "can not get version code", e);
    }

    // Stored clarity values 0 to 2 equal spinner positions; any other value is logged and leaves
    // the spinner on its default selection.
    switch (Config.getInstance().getClarity()) {
      case 0:
        videoSpinner.setSelection(0);
        break;
      case 1:
        videoSpinner.setSelection(1);
        break;
      case 2:
        videoSpinner.setSelection(2);
        break;
      default:
        SMLogger.e("DEBUG", "get media clarity error type" + Config.getInstance().getClarity());
        break;
    }

    videoSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Each position is saved as the clarity of the same number, so position 1 stores 1;
        // positions outside 0 to 2 are ignored.
        switch (position) {
          case 0:
            Config.getInstance().setClarity(0);
            break;
          case 1:
            Config.getInstance().setClarity(1);
            break;
          case 2:
            Config.getInstance().setClarity(2);
            break;
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {

      }
    });
  }

  @Override
  public void onResume() {
    super.onResume();
    // Page start and end use the same TAG so the analytics agent can pair them.
    MobclickAgent.onPageStart(TAG);
  }

  @Override
  public void onPause() {
    super.onPause();
    MobclickAgent.onPageEnd(TAG);
  }

  @Override
  public void onStop() {
    super.onStop();
    // The push setting is persisted here, so a change made on this screen takes effect once the
    // fragment stops.
    Config.getInstance().setPushEnable(pushSwitch.isChecked());
  }

  @OnClick({R.id.logout_button, R.id.check_version, R.id.rating_app, R.id.clear_cache})
  public void viewClick(View view) {
    switch (view.getId()) {
      case R.id.clear_cache:
        // Clearing runs off the UI thread behind a progress dialog that is dismissed in
        // onPostExecute.
        new AsyncTask<Void, Void, Void>() {

          private ProgressDialog dialog;

          @Override
          protected void onPreExecute() {
            dialog = Util.showProgressDialog(getActivity());
            dialog.setMessage(getString(R.string.cache_clean));
            dialog.show();
          }

          @Override
          protected Void doInBackground(Void... params) {
            // Both the memory and the disk caches of the image loader are emptied.
            ImageLoader.getInstance().clearMemoryCache();
            ImageLoader.getInstance().clearDiskCache();
            return null;
          }

          @Override
          protected void onPostExecute(Void aVoid) {
            if (dialog != null) {
              dialog.dismiss();
              dialog = null;

              // Refresh the displayed cache size
              initCacheSize();
            }
          }
        }.execute();
        break;
      case R.id.rating_app:
        try {
          Uri uri = Uri.parse(RATING_URI.replace("{id}", getActivity().getPackageName()));
          Intent intent = new Intent(Intent.ACTION_VIEW, uri);
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          startActivity(intent);
        } catch (Exception e) {
          SMLogger.e(TAG, "error of rating for this app.", e);
          Util.startToast(R.string.unsupported_error);
        }
        break;
      case R.id.check_version:
        // Debug output is turned on and an update check is forced; the answer arrives in the
        // listener below.
        UpdateConfig.setDebug(true);
        UmengUpdateAgent.forceUpdate(getActivity());
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
          @Override
          public void onUpdateReturned(int status, UpdateResponse updateResponse) {
            Log.d("DEBUG", "update response status is : " + status);
            // Status 0 opens the update dialog with the response, 1 means already up to date, 2
            // means no network and 3 a timeout; other codes show nothing.
            switch (status) {
              case 1:
                Util.startToast(R.string.update_already_latest_version);
                break;
              case 3:
                Util.startToast(R.string.request_timeout);
                break;
              case 2:
                Util.startToast(R.string.network_required);
                break;
              case 0:
                UmengUpdateAgent.showUpdateDialog(getActivity(), updateResponse);
                break;
              default:
                break;
            }
            // The listener removes itself after one answer so a later update check does not reuse
            // this fragment's handling.
            UmengUpdateAgent.setUpdateListener(null);
          }
        });
        break;
      case R.id.logout_button:
        // Logout needs confirmation; only OK logs the user out and finishes the hosting activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.are_you_sure_logout);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
          }
        });
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            Util.logout();
            getActivity().finish();
          }
        });
        builder.create().show();
        break;
      default:
        break;
    }
  }

  /**
   * Sums the size of the picture cache directory in the background, using 0 when the path is
   * missing or is not a directory.
   */
  private void initCacheSize() {
    new AsyncTask<Void, Void, Long>() {
      @Override
      protected Long doInBackground(Void... params) {
        String path = CacheDirManager.getInstance().picDir();
        File file = new File(path);
        return file.exists() && file.isDirectory() ? Util.folderSize(file) : 0;
      }

      @Override
      protected void onPostExecute(Long aLong) {
        // The label is updated only if the view field is still bound and a size came back.
        if (cacheSize != null && aLong != null) {
          cacheSize.setText(Util.byteToMB(aLong));
        }
      }
    }.execute();
  }

}
