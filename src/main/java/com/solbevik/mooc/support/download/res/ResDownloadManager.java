/*
 * Downloads resources by URL in one background task, keeps each download's state in a database
 * record, and unzips the ones marked for it. Static calls map collections of URLs onto ResStoredDb
 * records and onto the single CourseDownloadAndUnzipTask, which holds a shared queue of records
 * and works through it one record at a time with a DownloadProcessor. The processor fetches the
 * size, picks a store path, streams the body with range resume, unzips when needed, and posts
 * ResDownloadEvent progress, or -1 on failure, on the EventBus. Stopping only dequeues records and
 * clears a running flag, while cleaning also deletes the records. When a task ends, a fresh
 * instance takes over any records still queued.
 */
package com.solbevik.mooc.support.download.res;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.solbevik.mooc.EasyRomVersionHelper;
import com.solbevik.mooc.FileFolder;
import com.solbevik.mooc.UnzipUtil;
import com.solbevik.mooc.support.util.SMLogger;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ResDownloadManager {

    public static final String TAG = "ResDownloadManager";
    //状态: 未下载
    public static final int NOT_DOWNLOAD = -1;
    //状态：暂停下载中
    public static final int PAUSED = -2;
    //状态：下载中
    public static final int DOWNLOADING = -4;
    //状态：下载完成
    public static final int DOWNLOADED = -8;


    /**
     * Number of size requests process makes for one record before it reports an error; each
     * IOException from fetchSize uses up one.
     */
    public static final int FETCH_SIZE_TIMES_MAX = 3;


    /**
     * 资源下载状态
     */
    public static class DownlodStatus {
        //状态: NOT_DOWNLOAD PAUSED DOWNLOADING DOWNLOADED
        int status;

        /**
         * Percent on the ResRecord.getProgress scale: 0 for a URL with no record, 100 once
         * completed.
         */
        int progress;

        public DownlodStatus(int status, int progress) {
            this.status = status;
            this.progress = progress;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getProgress() {
            return progress;
        }

        public void setProgress(int progress) {
            this.progress = progress;
        }
    }

    /**
     * 资源下载进度事件
     */
    public static class ResDownloadEvent {
        /**
         * Resource URL the event is about; listeners match it against their own URLs.
         */
        String url;
        /**
         * Value of ResRecord.getProgress when posted, or -1 for a failure posted by postError.
         */
        int progress;

        public ResDownloadEvent(String url, int progress) {
            this.url = url;
            this.progress = progress;
        }

        public String getUrl() {
            return url;
        }

        public int getProgress() {
            return progress;
        }
    }

    /**
     *
     * ------------------------  download  ----------------------------
     */

    /**
     * 是否有非下载完成的资源
     * @param urls
     * @return
     */
    public static boolean hasloading(Collection<String> urls){
        // True when any of the URLs is queued or is the one in work; URLs that are completed,
        // stopped or never started all count as false.
        return isDownloading(urls).containsValue(true);
    }

    /**
     * 获取资源本地路径
     * @param urls
     * @return
     */
    public static  Map<String,String> getPaths(Collection<String> urls){
        // Only completed records appear; for an unzipped resource the path is the folder it was
        // unzipped into, not the archive.
        Map<String,String> result = new HashMap<>();
        List<ResRecord> resRecords = ResStoredDb.getInstance().queryRes(urls);
        for (ResRecord r : resRecords) {
            if(r.completed()){
                result.put(r.getUrl(), r.getPath());
            }
        }
        return result;
    }

    /**
     * 获取下载状态
     * @param urls
     * @return
     */
    public static Map<String,DownlodStatus> getStatus(Collection<String> urls){
        // Every requested URL starts as NOT_DOWNLOAD with progress 0, so URLs without a record
        // still appear in the result.
        Map<String,DownlodStatus> result = new HashMap<>();
        for (String r : urls) {
            result.put(r,new DownlodStatus(NOT_DOWNLOAD,0));
        }
        // null is removed from the caller's collection before the query and queue lookup, so the
        // collection must be modifiable when it holds null; the null key added above stays in the
        // result as NOT_DOWNLOAD.
        if(urls.contains(null)){
            urls.remove(null);
        }
        List<ResRecord> resRecords = ResStoredDb.getInstance().queryRes(urls);
        // A record that exists but isn't completed is PAUSED with its stored progress, e.g. a zip
        // with half its bytes written gives 5 + 90 × 0.5 = 50.
        for (ResRecord r : resRecords) {
            if(r.completed()){
                result.put(r.getUrl(), new DownlodStatus(DOWNLOADED,100));
            }else{
                result.put(r.getUrl(), new DownlodStatus(PAUSED,r.getProgress()));
            }
        }

        // Queue state overrides the stored state: a queued or current URL becomes DOWNLOADING but
        // keeps the progress set above.
        Map<String, Boolean> loadings = isDownloading(urls);
        for (String r : urls) {
            if(loadings.get(r)){
                result.get(r).setStatus(DOWNLOADING);
            }
        }

        return result;
    }

    /**
     * Sums the stored sizes; URLs without a record add nothing, and an unknown size (0, or -1 when
     * the server gave none) is added as it is.
     */
    public static long getSize(Collection<String> urls){
        long result = 0;
        List<ResRecord> resRecords = ResStoredDb.getInstance().queryRes(urls);
        for (ResRecord r : resRecords) {
            result+=r.getWholeSize();
        }
        return result;
    }




    /**
     * 正在下载
     * @param urls
     * @return true 正在下载集合中中
     */
    public static Map<String,Boolean> isDownloading(Collection<String> urls){
        // Answers from the task's queue and current record, not from the database; each URL maps
        // to true or false.
        return CourseDownloadAndUnzipTask.getInstance().contains(urls);
    }



    /**
     * 异步开始下载
     */
    public static void asyncStartDownload(final Map<String,Boolean> urls){
        // The queries and record creation run on the calling thread; only the transfers run on the
        // task's background thread.
        startDownload(urls);
    }

    /**
     * 开始下载
     */
    private static void startDownload(Map<String,Boolean> urls){
        // Each key is a URL and its value says whether the resource must be unzipped; the value is
        // used only when a new record is created, so an existing record keeps its own flag.
        CourseDownloadAndUnzipTask task = CourseDownloadAndUnzipTask.getInstance();
        List<ResRecord> resRecords = ResStoredDb.getInstance().queryRes(urls.keySet());
        // URLs that already have a record, so that only the others get one created.
        Set<String> set = new HashSet<>();
        for (ResRecord r : resRecords) {
            set.add(r.getUrl());
        }
        for (String r : urls.keySet()) {
            if(!set.contains(r)){
                // createRecord throws instead of returning null when the insert fails, which ends
                // this method before anything is queued.
                ResRecord resRecord = ResStoredDb.getInstance().createRecord(r, urls.get(r));
                if(resRecord!=null){
                    resRecords.add(resRecord);
                }
            }
        }
        //排除已下完的
        for (int i = 0; i < resRecords.size(); i++) {
            if(resRecords.get(i).completed()){
                resRecords.remove(i);
                // Steps back so the element that moved into the removed slot is checked too.
                i--;
            }
        }
        for (ResRecord r : resRecords) {
            SMLogger.e("startDownload",r.getUrl()+" :"+r.getProgress());
        }

        // Records equal to a queued one (same URL and needCompress) are skipped there; the task is
        // started if this instance has not started yet.
        task.addRecordsAndStart(resRecords);
    }




    /**
     * 取消下载
     * @param urls
     */
    public static void asyncCleanDownload(Collection<String> urls){
        cleanDownload(urls);
    }

    /**
     * 取消下载删数据库
     */
    private static void cleanDownload(Collection<String> urls){
        // Stops first so the running transfer sees its flag cleared, then deletes the rows; files
        // already written stay on disk.
        CourseDownloadAndUnzipTask.getInstance().tryStop(urls);
        ResStoredDb.getInstance().deleteRecords(urls);
    }

    /**
     * 异步停止下载
     */
    public static void asyncStopDownload(final Collection<String> urls){
        stopDownload(urls);
    }

    /**
     * 停止下载
     */
    public static void stopDownload(Collection<String> urls){
        // The records stay in the database with their byte offset, so a later startDownload
        // resumes from nowSize.
        CourseDownloadAndUnzipTask.getInstance().tryStop(urls);
    }

    /**
     *
     * ------------------------  download task ----------------------------
     */

    public static class CourseDownloadAndUnzipTask extends AsyncTask {


        /**
         *单例
         */
        protected static volatile CourseDownloadAndUnzipTask instance;
        /**
         * 待下载队列，用来在单例销毁时暂存下载
         */
        private static LinkedList<ResRecord> records = new LinkedList<>();

        /**
         * One processor per task; it holds the record in work and the running flag that the stop
         * calls clear.
         */
        protected DownloadProcessor processor;

        /**
         * Guards every access to the static records queue.
         */
        protected Integer downloadRecordLock = 3;
        /**
         * Held while one record is processed and while startedExcute is changed.
         */
        protected Integer taskRunningLock = 4;
        /**
         * An AsyncTask can be executed only once, so once this is set further adds only enqueue
         * and the running loop picks them up.
         */
        protected volatile boolean startedExcute = false;

        /**
         * Double-checked creation on a volatile field; destory clears the field, so after a run
         * ends the next call builds a new task.
         */
        public static CourseDownloadAndUnzipTask getInstance() {
            if (instance == null) {
                synchronized (CourseDownloadAndUnzipTask.class) {
                    if (instance == null) {
                        instance = new CourseDownloadAndUnzipTask();
                    }
                }
            }
            return instance;
        }

        private CourseDownloadAndUnzipTask() {
            processor = new DownloadProcessor();
        }


        /**
         * add record to record queue
         * 失败后会被析构然后重新构建
         *
         * @param resRecords 待添加record
         */
        protected void addRecordsAndStart(List<ResRecord> resRecords) {
            // Duplicates are found by ResRecord.equals, that is URL plus needCompress.
            synchronized (downloadRecordLock) {
                if (resRecords != null) {
                    for (ResRecord record : resRecords) {
                        if(!records.contains(record)){
                            records.add(record);
                        }
                    }
                }
            }
            // Checked again under the lock so two callers cannot start the same instance twice.
            if(!startedExcute){
                synchronized (taskRunningLock) {
                    if(!startedExcute){
                        EasyRomVersionHelper.startAsyncTaskPoll(this);
                        startedExcute = true;
                    }
                }
            }
        }




        /**
         * A URL is true when it is queued or is the processor's current one; every other requested
         * URL is false, so get never returns null for them.
         */
        public Map<String,Boolean> contains(Collection<String> urls){
            Map<String,Boolean> result = new HashMap<>();
            synchronized (downloadRecordLock) {
                for (ResRecord r : records) {
                    if(urls.contains(r.getUrl())){
                        result.put(r.getUrl(),true);
                    }
                }
            }
            // Read outside the queue lock; getCurrentUrl gives null when the flag is off or no
            // record is set.
            String cur = processor.getCurrentUrl();
            if(urls.contains(cur)){
                result.put(cur,true);
            }
            for (String url : urls) {
                if(!result.containsKey(url)){
                    result.put(url, false);
                }
            }
            return result;
        }

        /**
         * try stop records，dont delete data
         */
        protected void tryStop(Collection<String> urls) {
            // A null collection does nothing.
            if(urls!=null){
                synchronized (downloadRecordLock) {
                    // Removed records are simply not processed; their database rows keep their
                    // progress.
                    for (int i = 0; i < records.size(); i++) {
                        if (urls.contains(records.get(i).getUrl())) {
                            records.remove(i);
                            i--;
                        }
                    }
                }
                // Clears the running flag only if the record in work matches one of the URLs; the
                // transfer loop stops after its current read.
                processor.stopProcess(urls);
            }
        }

        /**
         *  stop all hard，dont delete data
         */
        public void hardStopAll() {
            // Empties the queue and clears the flag whichever record is in work.
            synchronized (downloadRecordLock) {
                records.clear();
            }
            processor.stopHard();
        }


        @Override
        protected Object doInBackground(Object[] params) {
            // Runs on the background thread, taking records until the queue is empty; afterwards
            // onPostExecute retires this instance.
            ResRecord record;
            synchronized (downloadRecordLock) {
                record = records.poll();
            }
            while (record != null) {
                SMLogger.e(TAG, "processing:" + record.getUrl());
                synchronized (taskRunningLock) {
                    // The flag is turned on before each record, so a stop aimed at an earlier
                    // record does not carry over.
                    processor.resRecord = record;
                    processor.setTaskAlive(true);
                    try {
                        // process posts -1 itself and returns false for size, path, unzip or
                        // unfinished failures; only thrown exceptions, such as an IOException from
                        // download, reach the catch below.
                        if(processor.process()&&processor.isTaskAlive()){
                            SMLogger.e(TAG, record.getPath());
                        }
                    } catch (Exception e) {
                        // A failing record is logged and reported as an error event, no longer
                        // current, and the loop goes on with the next one.
                        SMLogger.e(TAG, "processing error:" + record.getUrl(), e);
                        processor.resRecord = null;
                        processor.postError(record);
                    }
                }
                synchronized (downloadRecordLock) {
                    record = records.poll();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // onPostExecute runs on the main thread, after the loop has found the queue empty.
            destory();
        }





        /**
         * Clears the singleton so the next getInstance builds a new task, since this one cannot
         * run again.
         */
        protected void destory() {
            instance = null;
            synchronized (taskRunningLock){
                startedExcute = false;
            }
            // Records queued after the last poll are handed to that new task.
            if (records.size()>0){
                // Passing null adds nothing; it only starts the new instance, which polls the
                // shared static queue.
                getInstance().addRecordsAndStart(null);
            }

        }
    }

    /**
     * Works on one ResRecord at a time, assigned by the task in resRecord, and saves each finished
     * step to ResStoredDb so an interrupted record can resume. oneTaskRunning is the stop flag,
     * read between steps and between reads of the transfer.
     */
    public static class DownloadProcessor {

        public DownloadProcessor() {
        }

        /**
         * Starts true; stop calls clear it from other threads and the task sets it back on before
         * each record.
         */
        protected boolean oneTaskRunning = true;
        protected OkHttpClient client = new OkHttpClient();


        /**
         * The record in work; process clears it before its final check, while its early error
         * returns leave it set until the task assigns the next one.
         */
        protected ResRecord resRecord;

        public void setClient(OkHttpClient client) {
            this.client = client;
        }

        public OkHttpClient getClient() {
            return client;
        }

        /**
         * 拉取资源大小
         * @return
         * @throws IOException
         */
        public long fetchSize(String url) throws IOException {
            // Returns the Content-Length of a GET answer; only the headers are read before the
            // connection is closed.
            long fileSize = 0;
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(5000);
                conn.setRequestMethod("GET");
                conn.setRequestProperty("Connetion", "Keep-Alive");
                // An error answer (a file the host does not have) is a failed request, not the size.
                if (conn.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST) {
                    throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
                }
                // getContentLength gives -1 both when no length is sent and when it exceeds the
                // int range; download then treats the size as unknown.
                fileSize = conn.getContentLength();
            } finally {
                if (conn != null) conn.disconnect();
            }
            return fileSize;
        }

        /**
         * Null while the flag is off, so a stopped record no longer counts as in work in contains.
         */
        public String getCurrentUrl(){
            if(isTaskAlive()&&resRecord!=null){
                return resRecord.getUrl();
            }
            return null;
        }


        /**
         * Uses the current record; the overload taking a record serves after resRecord has been
         * cleared.
         */
        public void postProgress() {
            SMLogger.e("courseware", "post Event"+resRecord.getUrl() + ":" + resRecord.getProgress());
            EventBus.getDefault().post(new ResDownloadEvent(resRecord.getUrl(), resRecord.getProgress()));
        }
        public void postProgress(ResRecord r) {
            SMLogger.e("courseware", "post Event"+r.getUrl() + ":" + r.getProgress());
            EventBus.getDefault().post(new ResDownloadEvent(r.getUrl(), r.getProgress()));
        }

        /**
         * -1 as progress tells listeners the record failed.
         */
        public void postError() {
            SMLogger.e("courseware", "post Event"+resRecord.getUrl() + ":" + -1);
            EventBus.getDefault().post(new ResDownloadEvent(resRecord.getUrl(), -1));
        }
        public void postError(ResRecord r) {
            SMLogger.e("courseware", "post Event"+r.getUrl() + ":" + -1);
            EventBus.getDefault().post(new ResDownloadEvent(r.getUrl(), -1));
        }



        /**
         * Returns whether the record in work matched; queued records are removed by the task, not
         * here.
         */
        public boolean stopProcess(Collection<String> urls) {
            boolean hasStoped = false;
            if (urls != null) {
                if (resRecord != null && urls.contains(resRecord.getUrl())) {
                    oneTaskRunning = false;
                    hasStoped = true;
                }
            }
            return hasStoped;
        }

        public boolean stopHard() {
            oneTaskRunning = false;
            return true;
        }

        /**
         * Saves the byte offset so a later run resumes from it and posts progress below 100; the
         * final 100 is posted by process through postProgress(r).
         */
        public void onFileTmplySaved(long total) {
            resRecord.setNowSize(total);
            ResStoredDb.getInstance().updateCourseDownloadStatus(resRecord);
            if (resRecord.getProgress() != 100) {
                this.postProgress();
            }
            SMLogger.e(TAG, "  onFileTmplySaved suc " + resRecord.getUrl() + " : " + resRecord.getNowSize() + " /" + resRecord.getWholeSize());
        }

        protected void setTaskAlive(boolean taskAlive) {
            oneTaskRunning = taskAlive;
        }

        protected boolean isTaskAlive() {
            return oneTaskRunning;
        }

        /**
         * The parent folder is created if missing; download creates the file itself.
         */
        protected String getStorePath() throws Exception{
            String path = FileFolder.getInstance().getValiablResUrlPath(resRecord.getUrl());
            File file = new File(path);

            if(!file.getParentFile().exists()){
                file.getParentFile().mkdirs();
            }
            return path;
        }



        /**
         *
         * @return true 资源已下载（并解压）完成
         */
        public boolean process() throws SQLException, IOException {
            // Posts the starting progress, e.g. 5 for a record whose size is still unknown.
            postProgress();

            // Each step below runs only while the flag is on and only when its result is not
            // already stored, so a resumed record skips finished steps.
            int fetchSizeTime = FETCH_SIZE_TIMES_MAX;
            // A size of -1 from fetchSize is stored too and ends the loop through the break.
            while (isTaskAlive() && resRecord.getWholeSize() <= 0) {
                try {
                    resRecord.setWholeSize(fetchSize(resRecord.getUrl()));
                    ResStoredDb.getInstance().updateCourseDownloadStatus(resRecord);
                    SMLogger.e(TAG, " fetch size suc " + resRecord.getUrl() + " / " + resRecord.getWholeSize());
                    break;
                } catch (IOException e) {
                    // Three failures in a row (3, 2, 1, 0) post -1 and end the record; its row is
                    // kept.
                    fetchSizeTime--;
                    if (fetchSizeTime <= 0) {
                        SMLogger.e(TAG, " fetch size failed " + resRecord.getUrl(), e);
                        postError();
                        return false;
                    }
                }
            }
            SMLogger.e(TAG, " fetch size failed  has wholeSize alive " + isTaskAlive());
            // An empty path means no store location has been chosen yet; a resumed record keeps
            // its earlier path.
            if (isTaskAlive() && TextUtils.isEmpty(resRecord.getPath())) {
                try {
                    resRecord.setPath(getStorePath());
                    ResStoredDb.getInstance().updateCourseDownloadStatus(resRecord);
                    SMLogger.e(TAG, " set path suc " + resRecord.getUrl() + " / " + resRecord.getPath());
                } catch (Exception e) {
                    SMLogger.e(TAG,  " set path error " + resRecord.getUrl(),e);
                    postError();
                    return false;
                }
            }
            SMLogger.e(TAG, " fetch size failed  has getPath alive " + isTaskAlive());
            if (isTaskAlive() && !resRecord.isDownloaded()) {
                download(resRecord);
                // For a resource that needs no unzip, reaching nowSize ≥ wholeSize gives 100 and
                // marks it downloaded.
                if (resRecord.getProgress() == 100) {
                    resRecord.setDownloaded(true);
                    ResStoredDb.getInstance().updateCourseDownloadStatus(resRecord);
                }
            }
            SMLogger.e(TAG, " fetch size failed  has isDownloaded alive " + isTaskAlive());
            if (isTaskAlive() && resRecord.isNeedCompress() && !resRecord.isCompressed()) {
                File file = new File(resRecord.getPath());
                try {
                    // Unzips into the folder holding the archive; the record's path then becomes
                    // that folder and the archive file is deleted.
                    UnzipUtil.unZipFolder(resRecord.getPath(), file.getParent());
                    resRecord.setCompressed(true);
                    resRecord.setPath(file.getParent());
                    ResStoredDb.getInstance().updateCourseDownloadStatus(resRecord);
                    SMLogger.e(TAG, "  unzip suc " + resRecord.getUrl() + " / " + resRecord.getPath());
                    FileFolder.getInstance().delete(file);
                } catch (Exception e) {
                    SMLogger.e(TAG, " unzip failed " + resRecord.getPath()+" ->> "+file.getParent(),e);
                    postError();
                    return false;
                }
            }
            // Cleared before the final post so getCurrentUrl and contains no longer report this
            // record.
            ResRecord r = resRecord;
            resRecord=null;
            SMLogger.e(TAG, " fetch size failed  has completed alive " + isTaskAlive());
            // A record that was stopped or left unfinished, e.g. by a stream that ended early, is
            // reported as -1 here even though its row keeps the offset.
            if (isTaskAlive() && r.completed()) {
                postProgress(r);
            } else {
                postError(r);
                return false;
            }

            return true;
        }


        /**
         * Streams the body into the record's file from nowSize on, saving the offset each time the
         * percent reaches a multiple of 3 and once more at the end.
         */
        public void download(ResRecord resRecord) throws IOException{
            File file = new File(resRecord.getPath());
            if(!file.exists()){
                file.createNewFile();
            }
            Request.Builder builder = new Request.Builder().url(resRecord.getUrl());
            // Resumes only when both a stored size and a stored offset exist; a fresh record, or one
            // whose size the server did not give (-1), fetches the whole body.
            if(resRecord.getNowSize()!=0&&resRecord.getWholeSize()>0){
                //设置断点续传，即在下载一半时，下次下载就从下载了一半的位置继续下载以节约流量
                builder.addHeader("RANGE", "bytes=" + resRecord.getNowSize() + "-" + resRecord.getWholeSize());
                SMLogger.e(TAG, "bytes="+resRecord.getNowSize() + "-" +resRecord.getWholeSize());
            }
            Request request = builder.build();
            Response response = getClient().newCall(request).execute();
            // A server that ignores the range sends the whole body, which is then written from the
            // start.
            if (response.code() == 200) {
                resRecord.setNowSize(0);
            }
            InputStream ins = response.body().byteStream();
            BufferedInputStream bis = new BufferedInputStream(ins);
            //使用randomAccessFile 断点续传
            RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");
            FileChannel fileChannel = randomAccessFile.getChannel();
            // Writes from nowSize on; this needs no known size, unlike mapping the rest of the file.
            randomAccessFile.seek(resRecord.getNowSize());
            // 1 KB reads; the flag is checked before each read, so a stop takes effect after at
            // most one more read.
            byte[] buffer = new byte[1024 * 1];
            int length;
            long total = resRecord.getNowSize();
            int tmpProgress = 0;
            int lastProgress = 0;
            while (isTaskAlive()) {

                length = bis.read(buffer);
                if (length == -1) {
                    break;
                }
                total = total + length;
                randomAccessFile.write(buffer, 0, length);
                // Raw byte percent, unlike ResRecord.getProgress; e.g. 30,000 of 1,000,000 bytes
                // gives 3. It stays 0 while the size is unknown, so nothing is saved before the end.
                tmpProgress = resRecord.getWholeSize() > 0 ? (int) (100 * total / resRecord.getWholeSize()) : 0;
                // Percents are compared only when they change: going from 2 to 3 saves, 3 to 4
                // does not, and a jump from 2 to 4 skips the save at 3.
                if (tmpProgress != lastProgress) {
                    lastProgress = tmpProgress;
                    if (lastProgress % 3 == 0) {
                        // Forced to storage before the offset goes to the database, so the stored
                        // nowSize never counts bytes that are not on disk.
                        fileChannel.force(true);
                        onFileTmplySaved(total);
                    }
                }
            }
            // A size the server did not give is the length of the whole body once the stream ended.
            if (resRecord.getWholeSize() < 0 && isTaskAlive()) {
                resRecord.setWholeSize(total);
            }
            // Saves the final offset even after a stop, so the next start resumes from it.
            onFileTmplySaved(total);
            try {
                // Closing bis closes the response stream; closing the channel also closes its
                // RandomAccessFile.
                bis.close();
                fileChannel.close();
            } catch (IOException e) {
                SMLogger.e(TAG,"while stop downloading parral with delete downloadfile cause file close error",e);
            }
        }


    }
}
