/*
 * Shows one web courseware page. startWeb puts the page URL and the course, section and courseware
 * into the intent. onCreate reads them back, builds a WebView in code, adds it to the content
 * frame and loads the URL. The web view runs JavaScript, logs console messages and hands page
 * loading to LevelWebClient. onDestroy destroys it. initTemplate compiles a Mustache template from
 * assets without HTML escaping.
 */
package com.solbevik.mooc.ui.main.level;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.samskivert.mustache.Mustache;
import com.samskivert.mustache.Template;
import com.solbevik.mooc.R;
import com.solbevik.mooc.support.bean.Course;
import com.solbevik.mooc.support.bean.Courseware;
import com.solbevik.mooc.support.bean.Level;
import com.solbevik.mooc.support.util.SMLogger;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.InputStreamReader;

public class ArticleLevelActivity extends LearningBaseActivity {
    private static final String TAG = "ArticleLevelActivity";

    private static final String URL_TAG = "URL_TAG";
    public static final String IS_FIRST_REVIEW = "firstTimeReview";

    /**
     * The URL travels under URL_TAG; the course, section id and courseware go through bindArgs,
     * with null as its last argument.
     */
    public static void startWeb(final Context context,  Course course, long sectionId, final Courseware courseware, String url) {
        final Intent intent = new Intent(context, ArticleLevelActivity.class);
        intent.putExtra(URL_TAG, url);
        bindArgs(intent, course, sectionId, courseware, null);
        context.startActivity(intent);
    }

    public static final int REQUEST_BREAK_BLOCK_CODE = 11;

    @InjectView(R.id.content)
    FrameLayout mMainLayout;

    WebView webView;

    String url;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(getString(R.string.course_detail_activity_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        setContentView(R.layout.article_level_activity);
        // Inject must follow setContentView, because it looks up mMainLayout in the inflated
        // layout.
        ButterKnife.inject(this);

        // getStringExtra returns null when the extra is absent, and that value is what loadUrl
        // receives.
        url = getIntent().getStringExtra(URL_TAG);

        readArgs();

        // renderWebView does not use its Level argument, so passing null does not change what
        // loads.
        renderWebView(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        webView.destroy();
    }

    private void renderWebView(Level info) {
        // The WebView is built in code against this activity and fills the frame through
        // MATCH_PARENT; onDestroy relies on this field being set here.
        webView = new WebView(this);
        mMainLayout.addView(webView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setupWebView(webView);
        webView.scrollTo(0,0);
        webView.loadUrl(url);
    }

    protected Template initTemplate(String templateLocation) throws IOException {
        InputStreamReader reader = null;
        try {
            reader = new InputStreamReader(getResources().getAssets().open(templateLocation));
            // With escaping off, values are inserted as they are, so HTML in the data renders as
            // markup. compile reads the whole stream before the finally block closes it.
            Mustache.Compiler compiler = Mustache.compiler().escapeHTML(false);
            return compiler.compile(reader);
        } finally {
            // A close failure is ignored: the template is already compiled, or an exception from
            // open or compile is already on its way out.
            if (reader != null)
                try {
                    reader.close();
                } catch (IOException e) {
                    // do Nothing
                }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = false;
        // Only the home (up) item is handled. Every other item returns false, so other handlers
        // can still take it.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                consumed = true;
                break;
        }
        return consumed;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @TargetApi(Build.VERSION_CODES.FROYO)
    protected void setupWebView(WebView webView) {
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                SMLogger.d("javascript", "line :[" + cm.lineNumber() + "] " +
                        "message:[" + cm.toString() + "] content:" +
                        " [" + cm.message() + "]");
                return super.onConsoleMessage(cm);
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // The plugin setting exists only from API level 8 (FROYO), so it is applied only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        // Replaces the whole user agent, so servers see only the string "Android".
        webView.getSettings().setUserAgentString("Android");
        webView.setWebViewClient(new LevelWebClient(new WebViewOverrideloading()));
    }

    protected CoursewareUI buildTemplateDatadeproted(Level info) {
        CoursewareUI data = new CoursewareUI();
        data.coverImage = "http://pic2.zhimg.com/4bae5257d_m.jpg";
        data.coverUri = "http://pic2.zhimg.com/80fa5764f6e566a1fdae0ee9623b3921_xld.jpg";

        data.articleTag = true;
        data.title = "title";
        data.summary = "summary";
        data.content = "content";
        data.answerUri = "answer?????";
        data.coinsString = "coins";
        return data;
    }

    /**
     * Holds template data as public fields, which Mustache reads by name. articleTag and videoTag
     * select which part of a template applies.
     */
    protected static class CoursewareUI {
        public String type;
        // common attribute
        public String coinsString;

        public String coverUri;
        public String coverImage;
        public String content;
        public String title;
        public String summary;
        public String answerUri;

        public String videoUri;
        public String videoImage;

        // article attribute
        public boolean articleTag = false;
        // video attribute
        public boolean videoTag = false;

        public boolean enableBreakBlock = true;
    }
}
