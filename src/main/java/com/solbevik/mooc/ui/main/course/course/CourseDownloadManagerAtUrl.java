/*
 * Tracks offline downloads of courseware resources by URL: it expands each courseware into its
 * URLs (the first for game and video, all for comic) and hands them to ResDownloadManager to
 * start, stop, size or clean. It also reads per-URL status back to judge completion. Download
 * starts run on pooled AsyncTasks and add the courseware to loadingCoursewares. The singleton
 * registers with EventBus on construction, so onEvent receives per-URL ResDownloadEvents, matches
 * each to a loading courseware, folds that courseware's URL statuses into one progress code, and
 * posts a notification plus a CoursewaeDownloadEvent. Progress codes are 0–100 percentages or the
 * STATUS_ constants.
 */
package com.solbevik.mooc.ui.main.course.course;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.solbevik.mooc.EasyRomVersionHelper;
import com.solbevik.mooc.NeolionApplication;
import com.solbevik.mooc.R;
import com.solbevik.mooc.support.bean.Chapter;
import com.solbevik.mooc.support.bean.Course;
import com.solbevik.mooc.support.bean.Courseware;
import com.solbevik.mooc.support.bean.Section;
import com.solbevik.mooc.support.download.data.RemoteDataDb;
import com.solbevik.mooc.support.download.res.ResDownloadManager;
import com.solbevik.mooc.support.download.res.ResRecord;
import com.solbevik.mooc.support.download.res.ResStoredDb;
import com.solbevik.mooc.support.util.SMLogger;
import com.solbevik.mooc.ui.main.ActivityBridge;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 使用courseware 的url去存储课程的状态
 * 
 */
public class CourseDownloadManagerAtUrl {

	public static final String TAG = "CourseDownloadManager";
	/**
	 * Status codes for CoursewaeDownloadEvent and notifications; they lie outside 0–100 so one int
	 * can carry either a code or a percentage.
	 */
	public static final int STATUS_CAN_LOAD = -1;
	public static final int STATUS_DOWNLOADED = 101;
	public static final int STATUS_DIABLE = -3;
	public static final int STATUS_PAUSE = -4;
	public static volatile CourseDownloadManagerAtUrl instance = null;

	/**
	 * Double-checked locking: the volatile field lets callers skip the lock once the instance
	 * exists, and the second null check inside the lock stops two threads from each creating, and
	 * each registering, an instance.
	 */
	public static CourseDownloadManagerAtUrl getInstance() {
		if (instance == null) {
			synchronized (CourseDownloadManagerAtUrl.class) {
				if (instance == null) {
					instance = new CourseDownloadManagerAtUrl();
				}
			}
		}
		return instance;
	}

	/**
	 * Registration here is what routes ResDownloadEvent to onEvent.
	 */
	private CourseDownloadManagerAtUrl() {
		create();
	}

	protected void create() {
		// EventBus注册订阅
		EventBus.getDefault().register(this);
	}

	/**
	 * Reverses create(); after it onEvent no longer receives download events.
	 */
	protected void destory() {
		// EventBus撤销订阅
		EventBus.getDefault().unregister(this);
	}

	public String getUrlPath(String url) {
		Collection<String> urls = new ArrayList<String>();
		urls.add(url);
		List<ResRecord> resRecords = ResStoredDb.getInstance()
				.queryRes(urls);
		// A path is returned only when exactly one record comes back; none or several give null.
		if( resRecords!= null && resRecords.size()==1 )
		{
			return resRecords.get(0).getPath();
		}
		else
		{
			return null;
		}
	}
	public ArrayList<String> getUrlsPaths( Collection<String> urls ){
		List<ResRecord> resRecords = ResStoredDb.getInstance().queryRes(urls);
		ArrayList<String> result = new ArrayList<String>();
		// One path per record returned, in the store's order, not one per input URL.
		for( ResRecord record : resRecords )
		{
			result.add(record.getPath());
		}
		return  result;
	}

	/**
	 * Saves the course, then queues every courseware of it that is not already fully downloaded;
	 * all of this runs on a pooled background task.
	 */
	public void downloadCourses(final Course course) {
		EasyRomVersionHelper.startAsyncTaskPoll(new AsyncTask() {
			//需要下载的课程的课件
			List<Courseware> downloadCoursewares = new ArrayList<Courseware>();
			@Override
			protected Object doInBackground(Object[] params) {
				//保存视频课程信息
				RemoteDataDb.getInstance().updateRemoteData(course.getCourseId(), course);
				// 开始下载课程
				Map<String, Boolean> startDownload = new HashMap<String, Boolean>();
				
				//查询需要下载的课件
				for (Chapter chapter : course.getChapters()) {
					for (Section section : chapter.getSections()) {
						for (Courseware courseware : section.getCoursewares()) {
								downloadCoursewares.add(courseware);
						}
					}
				}
				
				// One batched status query covers all coursewares instead of one query per
				// courseware.
				Map<Courseware, Boolean> isDownloaded = isCoursewaresDownload(downloadCoursewares);
				//去掉已下载的课件
				for(int i = 0;i < downloadCoursewares.size(); i++)
				{
					// Removing at i shifts the next item into slot i, so i-- keeps it from being
					// skipped: with [A done, B done, C], A is removed, i returns to 0 and B is
					// checked next.
					if( isDownloaded.get(downloadCoursewares.get(i)) == true)
					{
						downloadCoursewares.remove(i);
						i--;
					}
				}
				for(Courseware courseware : downloadCoursewares)
				{
					// Recording it here is what lets onEvent map an incoming URL back to this
					// courseware.
					loadingCoursewares.add(courseware);
					// Games and videos download only their first URL, comics all of theirs; the
					// boolean (true only for games) is passed through to ResDownloadManager. A
					// courseware of none of these kinds adds no URLs but is still tracked and
					// announced.
					if (courseware.isGame()) {
						String url = courseware.getUrls().get(0);
						startDownload.put(url, true);
					} else if (courseware.isVideo()) {
						String url = courseware.getUrls().get(0);
						//TODO Video 是否使用webp
				
						 startDownload.put(url, false);
					} else if (courseware.isComic()) {
						for (String url : courseware.getUrls()) {
							//TODO comic 是否使用webp
							 startDownload.put(url, false);
						}
					}
				}
				// HashMap keys are unique, so a URL shared by two coursewares is requested once.
				ResDownloadManager.asyncStartDownload(startDownload);
				return null;
			}

			@Override
			protected void onPostExecute(Object o) {
				// 发布LoadProgressEvent
				for(Courseware courseware : downloadCoursewares )
				{
					// Progress 0 tells subscribers each queued courseware has started.
					EventBus.getDefault().post(new CoursewaeDownloadEvent(0, courseware.getId()));
				}
				super.onPostExecute(o);
			}
		});
	}

	/**
	 * Collects the same URL set a download would use, cleans it on a background task, then posts
	 * STATUS_CAN_LOAD so the courseware shows as downloadable again.
	 */
	public void delete(final Courseware courseware) {
		final Collection<String> startDownload = new ArrayList<String>();
		if (courseware.isGame()) {
			startDownload.add(courseware.getUrls().get(0));
		} else if (courseware.isVideo()) {
			startDownload.add(courseware.getUrls().get(0));
		} else if (courseware.isComic()) {
			for (String url : courseware.getUrls()) {
				startDownload.add(url);
			}
		}
		EasyRomVersionHelper.startAsyncTaskPoll(new AsyncTask() {

			@Override
			protected Object doInBackground(Object[] params) {
				ResDownloadManager.asyncCleanDownload(startDownload);
				return null;
			}

			@Override
			protected void onPostExecute(Object o) {
				// 发布LoadProgressEvent
				super.onPostExecute(o);
				EventBus.getDefault().post(
						new CoursewaeDownloadEvent(STATUS_CAN_LOAD, courseware.getId()));
			}
		});

	}
	/**
	 * Calls cleanup on the caller's thread for all given coursewares in one batch, then posts
	 * STATUS_CAN_LOAD once per courseware in list order.
	 */
	public void deleteSync(List<Courseware> coursewares) {
		Collection<String> startDownload = new ArrayList<String>();
		Collection<Long> ids = new ArrayList<Long>();
		for (Courseware courseware : coursewares) {

			ids.add(courseware.getId());
			
			if (courseware.isGame()) {
				startDownload.add(courseware.getUrls().get(0));
			} else if (courseware.isVideo()) {
				startDownload.add(courseware.getUrls().get(0));
			} else if (courseware.isComic()) {
				for (String url : courseware.getUrls()) {
					startDownload.add(url);
				}
			}
		}
		ResDownloadManager.asyncCleanDownload(startDownload);
		
		for (Courseware courseware : coursewares) {
			EventBus.getDefault().post(new CoursewaeDownloadEvent(STATUS_CAN_LOAD, courseware.getId()));
		}
	}
	/**
	 * Single-courseware form of the list variant: no background task, and the event is posted
	 * right after the cleanup call returns.
	 */
	public void deleteSync(final Courseware courseware) {
		final Collection<String> startDownload = new ArrayList<String>();
		if (courseware.isGame()) {
			startDownload.add(courseware.getUrls().get(0));
		} else if (courseware.isVideo()) {
			startDownload.add(courseware.getUrls().get(0));
		} else if (courseware.isComic()) {
			for (String url : courseware.getUrls()) {
				startDownload.add(url);
			}
		}

		ResDownloadManager.asyncCleanDownload(startDownload);
	
		EventBus.getDefault().post(
				new CoursewaeDownloadEvent(STATUS_CAN_LOAD, courseware.getId()));
	
	}
	
	/**
	 * Asks ResDownloadManager for the size of exactly the URLs this courseware would download.
	 */
	public long getCoursewareSize(final Courseware courseware) {

		final Collection<String> startDownload = new ArrayList<String>();
		if (courseware.isGame()) {
			startDownload.add(courseware.getUrls().get(0));
		} else if (courseware.isVideo()) {
			startDownload.add(courseware.getUrls().get(0));
		} else if (courseware.isComic()) {
			for (String url : courseware.getUrls()) {
				startDownload.add(url);
			}
		}

		return ResDownloadManager.getSize(startDownload);

	}
	/**
	 * Stops the courseware's transfers in the background, then posts STATUS_PAUSE for it.
	 */
	protected void stop(final Courseware courseware) {
		final Collection<String> startDownload = new ArrayList<String>();
		if (courseware.isGame()) {
			startDownload.add(courseware.getUrls().get(0));
		} else if (courseware.isVideo()) {
			startDownload.add(courseware.getUrls().get(0));
		} else if (courseware.isComic()) {
			for (String url : courseware.getUrls()) {
				startDownload.add(url);
			}
		}
		EasyRomVersionHelper.startAsyncTaskPoll(new AsyncTask() {

			@Override
			protected Object doInBackground(Object[] params) {
				ResDownloadManager.stopDownload(startDownload);
				return null;
			}

			@Override
			protected void onPostExecute(Object o) {
				// 发布LoadProgressEvent
				super.onPostExecute(o);
				EventBus.getDefault().post(
						new CoursewaeDownloadEvent(STATUS_PAUSE,
								courseware.getId()));
			}
		});

	}

	/**
	 * Downloads one courseware unless all its URLs already report DOWNLOADED; in that case nothing
	 * is tracked, saved, started or posted.
	 */
	protected void downloadCourseware(final Course course,
			final Courseware courseware) {
		EasyRomVersionHelper.startAsyncTaskPoll(new AsyncTask() {
			// Written in doInBackground and read in onPostExecute to decide whether to announce
			// the start.
			boolean isDownloaded = false;
			@Override
			protected Object doInBackground(Object[] params) {
				isDownloaded = isCoursewareDonwloaded(courseware);
				SMLogger.e("courseware", "downloadCourseware"+courseware.getTitle()+":"+isDownloaded);
				if (isDownloaded)
				{
					return null;
				}
				// Tracked before the download starts so the first ResDownloadEvents can already
				// find it.
				loadingCoursewares.add(courseware);
			
				
				// 保存视频课程信息
				RemoteDataDb.getInstance().updateRemoteData(course.getCourseId(),
						course);
				// 开始下载课程
				Map<String, Boolean> startDownload = new HashMap<String, Boolean>();
				if (courseware.isGame()) {

					startDownload.put(courseware.getUrls().get(0), true);
				} else if (courseware.isVideo()) {

					//TODO Video 是否下载English srt?
					 startDownload.put(courseware.getUrls().get(0), false);
				} else if (courseware.isComic()) {
					for (String url : courseware.getUrls()) {
						// TODO comic 是否下载English srt?
						 startDownload.put(url, false);
					}
				}

				ResDownloadManager.asyncStartDownload(startDownload);
				return null;
			}

			@Override
			protected void onPostExecute(Object o) {
				// 发布LoadProgressEvent
				if( !isDownloaded )
				{
					EventBus.getDefault().post(new CoursewaeDownloadEvent(0, courseware.getId()));
				}
				super.onPostExecute(o);
			}
		});
	}

	/**
	 * 获取至少有一个课件的所有资源已下载完成的课程
	 */
	public List<Course> getDownloadedCourses() {
		// 存储有已下载课件的课程
		List<Course> result = new ArrayList<Course>();
		// 从Db中拿课程列表
		List<Course> stored = RemoteDataDb.getInstance().queryCourses();
		// Every non-empty URL of every stored course goes into one status query.
		List<String> urls = new ArrayList<String>();
		// 获取所有的资源
		for (Course course : stored) {
			for (Chapter chapter : course.getChapters()) {
				for (Section section : chapter.getSections()) {
					for (Courseware courseware : section.getCoursewares()) {
						for (String url : courseware.getUrls()) {
							if (TextUtils.isEmpty(url) == false) {
								urls.add(url);
							} else {
								SMLogger.e(TAG, " courseware "
										+ courseware.getTitle() + " has url null");
							}
						}
					}
				}
			}
		}
		// 拿courseware的状态
		Map<String, ResDownloadManager.DownlodStatus> map = ResDownloadManager.getStatus(urls);

		// For each course, search for the first courseware whose URLs are all DOWNLOADED; break
		// label ends that course's search at the first hit.
		for (Course course : stored) {
			// Course下载状态的标志位
			boolean hashCoursewareStored = false;
			// 用标志位判断Course是否下载完成结束循环遍历，防止判断错误后计算资源状态等时间浪费
			label: for (Chapter chapter : course.getChapters()) {

				for (Section section : chapter.getSections()) {
					for (Courseware courseware : section.getCoursewares()) {
						// Set before the URL check, so a courseware with no URLs counts as
						// downloaded; a course with no coursewares keeps false and is left out.
						hashCoursewareStored = true;
						for (String url : courseware.getUrls()) {
							// An empty URL was left out of the status query and is never downloaded.
							if (TextUtils.isEmpty(url) || ResDownloadManager.DOWNLOADED != map.get(url).getStatus()) {
								hashCoursewareStored = false;
								break;
							}
						}
						if (hashCoursewareStored) {
							SMLogger.e("getDownloadedCourses", "has "+courseware.getTitle()+"  at"+course.getCourseName());
							break label;
						}
					}
				}
			}
			// Reflects the last courseware checked, so it is true only when the search stopped on
			// a fully downloaded one.
			if (hashCoursewareStored) {
				result.add(course);
			}
		}
		// Logs every stored course, not only those returned.
		for (Course course : stored) {
			SMLogger.e("getDownloadedCourses", "course "+course.getCourseName());
		}

		return result;
	}

	/**
	 * 是否下载了cousewares的所有资源
	 * @return courseware-isDownLoaded
	 */
	protected Map<Courseware, Boolean> isCoursewaresDownload(Collection<Courseware> coursewares) {
		// Keyed by Courseware, so equal coursewares share one entry.
		Map<Courseware, Boolean> result = new HashMap<Courseware, Boolean>();

		List<String> urls = new ArrayList<String>();

		// 拿courseware的状态
		for (Courseware courseware : coursewares) {
			for (String url : courseware.getUrls()) {
				urls.add(url);
			}
		}
		Map<String, ResDownloadManager.DownlodStatus> map = ResDownloadManager.getStatus(urls);

		// Courseware下载状态的标志位
		boolean hasStored = false;
		// Each courseware starts as stored and is cleared at its first URL not DOWNLOADED; one
		// with no URLs maps to true.
		for (Courseware courseware : coursewares) {
			hasStored = true;
			for (String url : courseware.getUrls()) {
				if (ResDownloadManager.DOWNLOADED != map.get(url).getStatus()) {
					hasStored = false;
					break;
				}
			}
			result.put(courseware, hasStored);
		}

		return result;
	}
	/**
	 * courseware的所有资源是否已下载完成
	 */
	public boolean isCoursewareDonwloaded(Courseware courseware) {
		List<String> urls = new ArrayList<String>();
		for (String url : courseware.getUrls()) {
			urls.add(url);
		}
		// Returns false at the first URL not DOWNLOADED; an empty URL list gives true.
		Map<String, ResDownloadManager.DownlodStatus> map = ResDownloadManager.getStatus(urls);
		for (String url : courseware.getUrls()) {
			if (ResDownloadManager.DOWNLOADED != map.get(url).getStatus()) {
				SMLogger.e("getDownloadedCourses", "courseware "+courseware.getTitle()+" url not download "+url);
				return false;
			}
		}
		SMLogger.e("getDownloadedCourses", "courseware "+courseware.getTitle()+" downloaded ");
		return true;
	}

	/**
	 * 获取资源的下载状态
	 * 
	 * @param urls
	 * @return 101 下载完成 -1 可以下载 -4 已暂停 0～100 之间为下载百分比
	 */
	protected int loadProgress(List<String> urls) {
		// Remains STATUS_PAUSE when every URL is DOWNLOADED, PAUSED or DOWNLOADING, none is
		// downloading, and the sum falls short of complete.
		int result = STATUS_PAUSE;
		Map<String, ResDownloadManager.DownlodStatus> map = ResDownloadManager.getStatus(urls);
		int nowProgres = 0;
		int wholeProgress = 0;
		boolean canStartLoad = false;
		// Any URL in a state other than DOWNLOADED, PAUSED or DOWNLOADING makes the whole set
		// STATUS_CAN_LOAD before any progress is summed.
		for (String url : urls) {

			if (map.get(url).getStatus() == ResDownloadManager.DOWNLOADED
					|| map.get(url).getStatus() == ResDownloadManager.PAUSED
					|| map.get(url).getStatus() == ResDownloadManager.DOWNLOADING) {
				// do nothing
			} else {
				canStartLoad = true;
			}
		}
		if (canStartLoad) {
			SMLogger.e("ResDownloadManager.getStatus", "   STATUS_CAN_LOAD");
			result = STATUS_CAN_LOAD;
		} else {
			boolean isloading = false;
			// Each URL adds 100 to the whole and its own progress to the total.
			for (int i = 0; i < urls.size(); i++) {
				ResDownloadManager.DownlodStatus status = map.get(urls.get(i));
				switch (status.getStatus()) {
				case ResDownloadManager.DOWNLOADED:
					nowProgres += 100;
					break;
				case ResDownloadManager.NOT_DOWNLOAD:
					nowProgres += 0;
					break;
				case ResDownloadManager.DOWNLOADING:
					isloading = true;
					nowProgres += status.getProgress();
					break;
				case ResDownloadManager.PAUSED:
					nowProgres += status.getProgress();
					break;
				default:
					break;
				}

				wholeProgress += 100;

			}
			// Equal sums mean every URL is complete; an empty list also lands here, since 0 equals
			// 0.
			if (nowProgres == wholeProgress) {
				SMLogger.e("ResDownloadManager.getStatus", "   STATUS_DOWNLOADED");
				result = STATUS_DOWNLOADED;
			} else if (isloading) {
				// Mean percentage, truncated: one DOWNLOADED URL and one DOWNLOADING at 40 give
				// 140 of 200, so 70.
				result = (int) (nowProgres * 100.0 / wholeProgress);
				SMLogger.e("ResDownloadManager.getStatus", "  LOADING  "
						+ result);
			} else {
				SMLogger.e("ResDownloadManager.getStatus", "   PAUSEING");
			}
		}
		return result;
	}

	/**
	 * Called by EventBus for each ResDownloadEvent. It takes the first loading courseware whose
	 * URLs contain the event URL, recomputes progress over all of that courseware's URLs, updates
	 * its notification and posts the result. Events for URLs of no tracked courseware are logged
	 * and dropped.
	 */
	public void onEvent(ResDownloadManager.ResDownloadEvent event) {
		SMLogger.e("courseware", "CourseDownloadManager onEvent"+ event.getUrl());
		Courseware current = null;
		for(Courseware courseware : loadingCoursewares )
		{
			if( courseware.getUrls().contains(event.getUrl()))
			{
				current = courseware;
				break;
			}
		}
		if(current == null)
		{
			SMLogger.e("courseware", "CourseDownloadManager onEvent error noUriCoursewareData finded"+ event.getUrl());
			return;
		}
		List<String> urls = new ArrayList<String>();
		int progress = loadProgress(current.getUrls());
		SMLogger.e("courseware", "CourseDownloadManager progress == STATUS_DOWNLOADED is"+ (progress == STATUS_DOWNLOADED));
		if( progress == STATUS_DOWNLOADED)
		{
		// The notification id is the courseware id cast to int, so later updates replace that
		// courseware's earlier notification; ids beyond int range keep only their low 32 bits.
		notified(current.getTitle(), NeolionApplication.getAppContext(),
				(int) current.getId(), progress);
		}
		else
		{
		notified(current.getTitle(), NeolionApplication.getAppContext(),
				(int) current.getId(), progress);
			}
		SMLogger.e("courseware", "CourseDownloadManager post"+ current.getId() + ":"+ progress);
		EventBus.getDefault()
				.post(new CoursewaeDownloadEvent(progress, current.getId()));
		
	}

	// Added to by the download tasks while onEvent walks it on the download thread.
	public List<Courseware> loadingCoursewares = new CopyOnWriteArrayList<>();
	/**
	 * Carries either a 0–100 percentage or one of the STATUS_ codes for one courseware.
	 */
	public static class CoursewaeDownloadEvent {
		protected int progress;

		/**
		 * The constructor always overwrites this default.
		 */
		protected long coursewareId = -3L;

		public CoursewaeDownloadEvent(int progress, long coursewareId) {
			this.progress = progress;

			this.coursewareId = coursewareId;
		}

		public int getProgress() {

			return progress;
		}

		public void setProgress(int progress) {

			this.progress = progress;
		}

		public long getCoursewareId() {
			return coursewareId;
		}

		public void setCoursewareId(long coursewareId) {
			this.coursewareId = coursewareId;
		}

	}

	/**
	 * Builds and posts one notification whose text depends on status; posting again with the same
	 * id replaces the earlier one.
	 */
	public void notified(String content, Context context, int id, int status) {
		// 1、创建一个NotificationCompat.Builder对象
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				context);
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// 2、对builder进行相关设置
		builder.setSmallIcon(R.drawable.ic_launcher)
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(content);

		// 101 adds completion text and a tap target, -4 adds paused text, and 0–100 adds a
		// determinate progress bar. Any other value, such as STATUS_CAN_LOAD, keeps only the title
		// and plain content.
		switch (status) {
		case STATUS_DOWNLOADED:
			builder.setTicker(content + " 下载完成").setContentText(
					content + " 下载完成");

			Intent intent = ActivityBridge.getIntent(
					NeolionApplication.getAppContext(),
					"DownloadCoursesManageFragment");
		
			// Every completion notification uses request code 1 with FLAG_UPDATE_CURRENT, so they
			// share one PendingIntent whose extras are replaced by the latest intent.
			PendingIntent contentItent = PendingIntent.getActivity(context, 1,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);
			builder.setContentIntent(contentItent);
			break;
		case STATUS_PAUSE:
			builder.setTicker(content + " 已暂停").setContentText(content + " 已暂停");
			break;
		default:
			if (status <= 100 && status >= 0) {
				builder.setProgress(100, status, false)
						.setTicker(content + "正在下载")
						.setContentText(content + "正在下载");
			}

			break;
		}

		// 3、通过builder.build()方法生成Notification对象,并发送通知
		Notification notifyPro = builder.build();
		manager.notify(id, notifyPro);
	}
}
