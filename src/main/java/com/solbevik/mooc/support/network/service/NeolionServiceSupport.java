/*
 * Builds and holds the Retrofit clients for the app's API. getInstance creates everything on first
 * use through build, which picks the endpoint, makes one RestAdapter and derives the four action
 * interfaces from it; callers then take an interface from the instance and call it. Every request
 * passes through an interceptor that adds client headers, a converter that returns String results
 * as raw text and gives every other type to Gson, and SolbevikErrorHandler, which wraps failures
 * in NeolionServiceException, shows toasts, may open the unavailable screen or log out, and
 * rebuilds everything after I/O errors.
 */
package com.solbevik.mooc.support.network.service;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.solbevik.mooc.Config;
import com.solbevik.mooc.NeolionApplication;
import com.solbevik.mooc.R;
import com.solbevik.mooc.support.bean.ErrorResponse;
import com.solbevik.mooc.support.error.NeolionServiceException;
import com.solbevik.mooc.support.network.module.CourseAction;
import com.solbevik.mooc.support.network.module.DiscussAction;
import com.solbevik.mooc.support.network.module.OrderAction;
import com.solbevik.mooc.support.network.module.UserAction;
import com.solbevik.mooc.support.util.SMLogger;
import com.solbevik.mooc.support.util.Util;
import com.solbevik.mooc.ui.main.ServiceUnavailableActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.HashMap;

import retrofit.ErrorHandler;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.converter.ConversionException;
import retrofit.converter.GsonConverter;
import retrofit.mime.TypedInput;

public class NeolionServiceSupport {

    public static final String TAG = "NeolionServiceSupport";


    public static final String BASE_URL = "https://www.beta.learning-app.example";
    public static final String BASE_API_URL = "https://beta.learning-app.example";
    /**
     * The default base for every action path; build uses it only when the server property is
     * unset.
     */
    public static final String API_URL = BASE_API_URL + "/api/";

    /**
     * System property that points the app at another server, such as http://127.0.0.1:8080 (the
     * stub server of stubs/server): the API and the uploads go there. Without it the URLs above stand.
     */
    public static final String SERVER_PROPERTY = "solbevik.server";

    private static final String EVENT_ERROR_IO = "EVENT_ERROR_IO";//网络链接错误

    private static final String EVENT_ERROR_DATA = "EVENT_ERROR_DATA";//数据格式错误

    private static final String EVENT_ERROR_OTHER = "EVENT_ERROR_OTHER";//其他错误

    private static final String SERVER_STATUS = "beta.";

    /**
     * Header names that the interceptor in getRestAdapter adds to each request; FROM always
     * carries CLIENT_DEVICE.
     */
    private static final String HEADER_FROM = "FROM";

    private static final String CLIENT_DEVICE = "android";

    private static final String HEADER_APP_VERSION = "APPVERSION";

    private static final String HEADER_NETWORK = "APPNETWORK";

    private static final String HEADER_ACCESS_TOKEN = "ACCESSTOKEN";

    /**
     * Lazy caches for two header values. An empty string means not loaded yet, so the getters
     * repeat the lookup until they get a non-empty result.
     */
    private static String appVersionName = "";
    private static String netWorkType = "";

    private static NeolionServiceSupport instance;

    /**
     * These are static rather than per-instance fields, so after build runs again every holder of
     * an instance sees the new actions through the getters.
     */
    private static UserAction userAction;

    private static OrderAction orderAction;

    private static CourseAction courseAction;

    private static DiscussAction discussAction;

    /**
     * This field must stay above gsonConverter. Static initializers run in text order, and the
     * converter's initializer calls buildGson, which fills this field. If it were declared below,
     * this null would overwrite the built Gson and getGson would return null.
     */
    private static Gson gson = null;

    /**
     * Synchronized, so no caller gets the instance before build has set its actions.
     */
    public static synchronized NeolionServiceSupport getInstance() {

        // The first call builds the adapter and the actions. Later calls return the existing
        // instance, which the error handler may have replaced by then.
        if (instance == null) {
            build();
        }

        return instance;
    }

    private static Gson buildGson() {
        if (gson == null) {
            GsonBuilder builder = new GsonBuilder();
            builder.registerTypeAdapter(Date.class, new DateTypeAdapter());
            gson = builder.create();
        }
        return gson;
    }

    public static String getAppVersionName() {
        if (TextUtils.isEmpty(appVersionName)) {
            try {
                PackageInfo packageInfo = NeolionApplication.getAppContext().getPackageManager().getPackageInfo(NeolionApplication.getAppContext().getPackageName(), 0);
                appVersionName = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                // When the package lookup fails, the empty value is returned and nothing is
                // cached, so the next request retries the lookup.
                return appVersionName;
            }

        }

        return appVersionName;
    }

    /**
     * Once a non-empty type is cached it is sent on every later request. Only an empty result
     * leads to a fresh lookup.
     */
    public static String getNetWorkType() {
        if (TextUtils.isEmpty(netWorkType)) {
            netWorkType = NeolionApplication.getAppContext().getNetworkType();
        }

        return netWorkType;
    }

    protected static void build() {
        String server = System.getProperty(SERVER_PROPERTY);
        RestAdapter adapter = getRestAdapter(server == null ? API_URL : server + "/api/");

        // The instance is assigned before the actions exist. All four actions come from one
        // adapter and share its interceptor, client, converter and error handler.
        instance = new NeolionServiceSupport();
        userAction = adapter.create(UserAction.class);
        orderAction = adapter.create(OrderAction.class);
        courseAction = adapter.create(CourseAction.class);
        discussAction = adapter.create(DiscussAction.class);
    }

    private static RestAdapter getRestAdapter(String baseUrl) {
        // Each build takes whatever client ServiceClientSwitcher.getNext returns at that moment.
        RestAdapter.Builder builder = new RestAdapter.Builder()
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade requestFacade) {

                        requestFacade.addHeader(HEADER_FROM, CLIENT_DEVICE);
                        requestFacade.addHeader(HEADER_APP_VERSION, getAppVersionName());
                        requestFacade.addHeader(HEADER_NETWORK, getNetWorkType());

                        // The token header is added only when Config exists and holds a non-empty
                        // token; otherwise the request goes out without it.
                        if (Config.getInstance()!=null && !TextUtils.isEmpty(Config.getInstance().getAccessToken()))
                            requestFacade.addHeader(HEADER_ACCESS_TOKEN, Config.getInstance().getAccessToken());
                    }
                })
                .setErrorHandler(new SolbevikErrorHandler())
                .setClient(ServiceClientSwitcher.getNext())
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .setConverter(gsonConverter)
                .setEndpoint(baseUrl);

        return builder.build();
    }

    public UserAction getUserAction() {
        return userAction;
    }

    public OrderAction getOrderAction() {
        return orderAction;
    }

    public CourseAction getCourseAction() {
        return courseAction;
    }

    public DiscussAction getDiscussAction() {
        return discussAction;
    }

    public Gson getGson() {
        return gson;
    }

    // String responses are returned as raw text, everything else goes through Gson
    private static GsonConverter gsonConverter = new GsonConverter(buildGson()) {
        @Override
        public Object fromBody(TypedInput body, Type type) throws ConversionException {

            // Only a declared String result takes this path; every other type is parsed by Gson.
            if (String.class.equals(type)) {
                StringBuilder retSrc = new StringBuilder();

                BufferedReader reader = null;
                // The body is always decoded as UTF-8, whatever charset the response declares.
                String charsetName = "UTF-8";
                try {
                    reader = new BufferedReader(new InputStreamReader(body.in(), charsetName));
                    String line = "";
                    while ((line = reader.readLine()) != null) {
                        // Each line gets a trailing newline, so a body ok comes back as ok
                        // followed by a newline, CRLF line ends become LF, and an empty body gives
                        // an empty string.
                        retSrc.append(line + "\n");
                    }
                } catch (IOException e) {
                    throw new ConversionException(e);
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            throw new ConversionException(e);
                        }
                    }
                }

                return retSrc.toString();
            }


            return super.fromBody(body, type);
        }
    };

    public static class SolbevikErrorHandler implements ErrorHandler {
        @Override
        public Throwable handleError(RetrofitError retrofitError) {
            // A response means the server answered with a status code. Without one, the call
            // failed before any answer came, for example through an I/O or network problem.
            return retrofitError.getResponse() != null
                    ? processAsHttpError(retrofitError)
                    : processAsOtherError(retrofitError);
        }

        public Throwable processAsHttpError(RetrofitError error) {

            // The message stays empty for 410, 503, 422 and 401, and response stays null except
            // for 422 and 401, so callers must handle both an empty message and a null
            // ErrorResponse.
            String errorMsg = "";
            ErrorResponse response = null;
            Response httpResponse = error.getResponse();
            SMLogger.e(TAG, "failed to process request: " + error.getUrl(), error);

            switch (httpResponse.getStatus()) {
                case 404:
                    errorMsg = getContext().getResources().getString(R.string.not_found);
                    break;
                // Only 408, 500 and 403 show a toast here; 404, 429 and the default case only set
                // the message.
                case 408:
                    errorMsg = getContext().getResources().getString(R.string.request_timeout);
                    Util.startToast(errorMsg);
                    break;
                // 410 and 503 open the service-unavailable screen with the status and leave the
                // message empty.
                case 410:
                    startServiceUnavailableActivity(410);
                    break;
                case 503:
                    startServiceUnavailableActivity(503);
                    break;
                case 429: //Too many requests
                    errorMsg = getContext().getResources().getString(R.string.request_limit_exceeded);
                    break;
                case 500:
                    errorMsg = getContext().getResources().getString(R.string.server_error);
                    Util.startToast(errorMsg);
                    break;
                case 403:
                    errorMsg = getContext().getResources().getString(R.string.forbidden);
                    Util.startToast(errorMsg);
                    break;
                // The body is parsed into ErrorResponse and attached to the exception, with no
                // message.
                case 422:
                    response = (ErrorResponse) error.getBodyAs(ErrorResponse.class);
                    break;
                case 401:
                    response = (ErrorResponse) error.getBodyAs(ErrorResponse.class);
                    // Only the error id 401002 logs the user out; any other 401 just returns its
                    // parsed body.
                    if (response != null && 401002 == response.errid) {
                        Util.logout();
                    }
                    break;
                // Any status not listed, such as 400 or 502, gets the generic server message.
                default:
                    errorMsg = getContext().getResources().getString(R.string.server_crazy);
            }

            NeolionServiceException exception = new NeolionServiceException(errorMsg, error);
            exception.setErrorResponse(response);
            return exception;
        }

        public Throwable processAsOtherError(RetrofitError error) {

            Throwable cause = error.getCause();

            SMLogger.e(TAG, "failed to process request: " + error.getUrl(), error);
            // An I/O failure rebuilds the adapter and all the actions, so later calls use a new
            // client; the failing call itself is not retried here.
            if (cause instanceof IOException) {
                build();
            }


            String errorMsg = "";
            // The order matters. A missing network takes priority over any cause.
            // UnknownHostException is itself an IOException, so it must be tested before the
            // general IOException branch, or it would get the timeout message.
            if (!NeolionApplication.getAppContext().hasNetwork()) {
                errorMsg = getContext().getString(R.string.network_required);
            } else if (cause instanceof UnknownHostException) {
                errorMsg = getContext().getString(R.string.network_required);
            } else if(cause instanceof IOException){
                errorMsg = getContext().getResources().getString(R.string.request_timeout);
            } else if (cause instanceof JsonSyntaxException) {
                errorMsg = getContext().getResources().getString(R.string.json_syntax_error);
            } else {
                errorMsg = getContext().getResources().getString(R.string.unknown_error);
            }
            // Unlike the HTTP path, every failure that reaches here shows a toast.
            Util.startToast(errorMsg);

            return new NeolionServiceException(errorMsg, error);
       }

        private HashMap<String, String> collectUserInfo(String url, Throwable e) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("user_id", String.valueOf(Config.getInstance().getUserid()));
            hashMap.put("login", Config.getInstance().getLoginName());
            hashMap.put("network", getApp().getNetworkType());
            hashMap.put("url", url);

            return hashMap;
        }

        private NeolionApplication getApp() {
            return NeolionApplication.getAppContext();
        }

        public void startServiceUnavailableActivity(int error) {
            Intent intent = new Intent(getContext(), ServiceUnavailableActivity.class);
            // NEW_TASK is required because the application context, not an Activity, starts the
            // screen; the status goes in the error extra.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("error", error);
            getContext().startActivity(intent);
        }

        public Context getContext() {
            return NeolionApplication.getAppContext();
        }
    }
}
