/*
 * Drives courseware downloads on top of ResDownloadManager and the three local tables (course
 * snapshots, courseware rows, per-URL rows). Start methods write the course snapshot and the
 * courseware and URL rows, then queue the URLs. Progress events come back on the default EventBus
 * into onEvent, which stores the URL's progress, recomputes the courseware status with
 * loadProgress, marks completion and updates the course notification. onEvent then re-posts a
 * CoursewaeDownloadEvent for the UI. Status is one int: 0–100 as a percentage, or STATUS_CAN_LOAD,
 * STATUS_PAUSE or STATUS_DOWNLOADED. CoursewareDownloadRecoder holds the per-course counts shown
 * in the notification.
 */
package com.solbevik.mooc.ui.main.course.course;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;

import com.avos.avoscloud.AVAnalytics;
import com.solbevik.mooc.EasyRomVersionHelper;
import com.solbevik.mooc.NeolionApplication;
import com.solbevik.mooc.R;
import com.solbevik.mooc.support.bean.Chapter;
import com.solbevik.mooc.support.bean.Course;
import com.solbevik.mooc.support.bean.Courseware;
import com.solbevik.mooc.support.bean.Section;
import com.solbevik.mooc.support.download.data.CoursewareCourseData;
import com.solbevik.mooc.support.download.data.CoursewareCourseDataDb;
import com.solbevik.mooc.support.download.data.RemoteData;
import com.solbevik.mooc.support.download.data.RemoteDataDb;
import com.solbevik.mooc.support.download.data.UriCoursewareData;
import com.solbevik.mooc.support.download.data.UriCoursewareDataDb;
import com.solbevik.mooc.support.download.res.ResDownloadManager;
import com.solbevik.mooc.support.download.res.ResRecord;
import com.solbevik.mooc.support.download.res.ResStoredDb;
import com.solbevik.mooc.support.util.SMLogger;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CourseDownloadManager {
	public static final String TAG = "CourseDownloadManager";

	/**
	 * 101 sits just above the 0–100 percentage range, so the finished state can never be mistaken
	 * for a progress value.
	 */
	public static final int STATUS_DOWNLOADED = 101;// 全部下载
	/**
	 * The negative sentinels are likewise outside 0–100, so callers can test them against a
	 * percentage without ambiguity.
	 */
	public static final int STATUS_CAN_LOAD = -1;// 全部等待

	public static final int STATUS_PAUSE = -4;// 全部暂停
	public static final int STATUS_DIABLE = -3;
	/**
	 * volatile makes the double-checked locking in getInstance publish a fully constructed object
	 * to other threads.
	 */
	public volatile static CourseDownloadManager instance = null;

	/**
	 * The outer check skips locking once the instance exists. The inner check stops two racing
	 * threads from both constructing, which would register two subscribers on the EventBus and
	 * process every progress event twice.
	 */
	public static CourseDownloadManager getInstance() {
		if (instance == null) {
			synchronized (CourseDownloadManager.class) {
				if (instance == null) {
					instance = new CourseDownloadManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Construction registers with the EventBus, so onEvent receives resource events for as long as
	 * the singleton lives.
	 */
	private CourseDownloadManager() {
		create();
	}

	protected void create() {
		EventBus.getDefault().register(this);
	}

	/**
	 * After this, onEvent stops receiving events, but instance stays set, so getInstance will not
	 * register a new subscriber.
	 */
	protected void destory() {
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Returns the stored path only when exactly one record comes back and it is completed. A
	 * record that exists but is still downloading gives null, the same as an unknown URL.
	 */
	public String getUrlPath(String url) {
		Collection<String> urls = new ArrayList<String>();
		urls.add(url);
		List<ResRecord> resRecords = ResStoredDb.getInstance().queryRes(urls);
		if (resRecords != null && resRecords.size() == 1
				&& resRecords.get(0).completed()) {
			return resRecords.get(0).getPath();
		}
		return null;
	}

	/**
	 * Unlike getUrlPath, this does not check completion, and URLs with no record are simply
	 * absent, so the result can be shorter than the input.
	 */
	public ArrayList<String> getUrlsPaths(final List<String> urls) {
		List<ResRecord> resRecords = ResStoredDb.getInstance().queryRes(urls);
		Collections.sort(resRecords, new Comparator<ResRecord>() {
			@Override
			public int compare(ResRecord lhs, ResRecord rhs) {
				// Sorts by each URL's position in the caller's list, so the paths follow the input
				// order. For urls [a, b, c] and records returned as (c, a), the indexes 2 and 0
				// put a first, then c.
				return urls.indexOf(lhs.getUrl()) - urls.indexOf(rhs.getUrl());
			}
		});

		ArrayList<String> result = new ArrayList<>();
		for (ResRecord record : resRecords) {
			result.add(record.getPath());
		}
		return result;
	}

	/**
	 * 下载单元(可能已经在下载）
	 * 
	 * @param courseware
	 */
	protected void downloadCourseware(final Course course,
			final Courseware courseware) {

		// Works in the background through startAsyncTaskPoll. It starts the download only when the
		// courseware is startable, then reports the start on the UI thread.
		EasyRomVersionHelper.startAsyncTaskPoll(
				new AsyncTask<Object, Object, Object>() {
					// The flag stays false only on the startable branch, so onPostExecute
					// announces and counts a fresh start, never one already running or finished.
					boolean isDownloadingOrEd = false;

					@Override
					protected Object doInBackground(Object... params) {
						SMLogger.e(
								"courseware",
								"try downloadCourseware" + courseware.getTitle()
										+ ":" + isDownloadingOrEd);
						long progress = loadProgress(courseware.getId());
						switch ((int) progress) {
						// Only "never started" and "paused" restart the download. Any 0–100 value
						// means the URLs are loading and falls to default.
						case STATUS_CAN_LOAD:
						case STATUS_PAUSE:
							// The course snapshot is stored before the rows, so notified can later
							// map the course id to a Course and read its name.
							RemoteDataDb.getInstance().updateRemoteData(
									course.getCourseId(), course);
							// The create-if-absent calls keep an existing row and its stored URL
							// progress, so resuming a paused courseware does not reset it to 0.
							CoursewareCourseDataDb.getInstance()
									.createIfNotExistCoursewareCourseData(
											courseware.getId(),
											course.getCourseId(), false, 0,
											courseware.getTitle());
							Map<String, Boolean> startDownload = new HashMap<String, Boolean>();
							// Every URL of a game courseware is queued with true, and every other
							// URL with false.
							boolean shouldCompressd = courseware.isGame();
							UriCoursewareDataDb.getInstance()
									.createIfNotExiestUriCoursewareData(
											courseware.getId(),
											courseware.getCanDownloadUrls(), 0);
							for (String url : courseware.getCanDownloadUrls()) {
								startDownload.put(url, shouldCompressd);
							}
							ResDownloadManager.asyncStartDownload(startDownload);
							break;
						case STATUS_DOWNLOADED:
							isDownloadingOrEd = true;
							SMLogger.e(
									"courseware",
									"downloaded Courseware"
											+ courseware.getTitle() + ":"
											+ isDownloadingOrEd);
							break;
						default:
							isDownloadingOrEd = true;
							SMLogger.e(
									"courseware",
									"downloading Courseware"
											+ courseware.getTitle() + ":"
											+ isDownloadingOrEd);
							break;
						}
						return null;
					}

					@Override
					protected void onPostExecute(Object o) {
						// The posted event uses 0, and the recorder count rises by one for the
						// course, which feeds the notification's n/m total.
						if (!isDownloadingOrEd) {
							SMLogger.e("AVAnalytics", "   onCoursewareDownloaded "
									+ courseware.getId());
							AVAnalytics.onEvent(
									NeolionApplication.getAppContext(),
									NeolionApplication.getAppContext()
											.getString(
													R.string.download_report_format,
													courseware.getId()));
							EventBus.getDefault()
									.post(new CoursewaeDownloadEvent(
											0,
											courseware.getId()));
							addDownloadingByCourseid(course.getCourseId(),
									courseware.getId());

						}
						super.onPostExecute(o);

					}
				});
	}

	/**
	 * 下载多个
	 * 
	 * @param course
	 */

	public void downloadCourses(final Course course) {

		// Flattens every courseware of every chapter and section, keeps only the startable ones,
		// and queues all their URLs in one batch.
		EasyRomVersionHelper.startAsyncTaskPoll(
				new AsyncTask<Object, Object, Object>() {
					// Filled and filtered in doInBackground, then read in onPostExecute. At that
					// point it holds exactly the coursewares started by this call.
					List<Courseware> downloadCoursewares = new ArrayList<Courseware>();

					@Override
					protected Object doInBackground(Object... params) {
						// The snapshot is refreshed even when every courseware is already
						// downloading or done.
						RemoteDataDb.getInstance().updateRemoteData(
								course.getCourseId(), course);
						// LinkedHashMap queues URLs in chapter, section, courseware order. A URL
						// shared by two coursewares keeps its first position but takes the flag of
						// the later put.
						Map<String, Boolean> startDownload = new LinkedHashMap<String, Boolean>();
						for (Chapter chapter : course.getChapters()) {
							for (Section section : chapter.getSections()) {
								for (Courseware courseware : section
										.getCoursewares()) {
									downloadCoursewares.add(courseware);
								}
							}
						}
						// Removing through the iterator avoids ConcurrentModificationException.
						// For example, statuses (-1, 101, 40, -4) keep the first and the last
						// courseware.
						Iterator<Courseware> iterator = downloadCoursewares
								.iterator();
						while (iterator.hasNext()) {
							Courseware tmp = iterator.next();
							long status = loadProgress(tmp.getId());

							if (status == STATUS_PAUSE
									|| status == STATUS_CAN_LOAD) {

							} else {
								SMLogger.e("filter downloaded", " remove  "
										+ tmp.getTitle());

								iterator.remove();

							}
						}
						for (Courseware courseware : downloadCoursewares) {
							SMLogger.e("filter downloaded", " add "
									+ courseware.getTitle());
							CoursewareCourseDataDb.getInstance()
									.createIfNotExistCoursewareCourseData(
											courseware.getId(),
											course.getCourseId(), false, 0,
											courseware.getTitle());
							boolean shouldCompressd = courseware.isGame();
							UriCoursewareDataDb.getInstance()
									.createIfNotExiestUriCoursewareData(
											courseware.getId(),
											courseware.getCanDownloadUrls(), 0);
							for (String url : courseware.getCanDownloadUrls()) {
								startDownload.put(url, shouldCompressd);
							}
						}
						// Runs even with an empty map when nothing was startable.
						ResDownloadManager.asyncStartDownload(startDownload);
						return null;
					}

					@Override
					protected void onPostExecute(Object o) {
						// Each started courseware gets its own 0-progress event, recorder
						// increment and analytics event. Skipped coursewares get none.
						for (Courseware courseware : downloadCoursewares) {
							EventBus.getDefault()
									.post(new CoursewaeDownloadEvent(
											0,
											courseware.getId()));
							addDownloadingByCourseid(course.getCourseId(),
									courseware.getId());

							SMLogger.e("AVAnalytics", "   onCoursewareDownloaded "
									+ courseware.getId());
							AVAnalytics.onEvent(
									NeolionApplication.getAppContext(),
									NeolionApplication.getAppContext()
											.getString(
													R.string.download_report_format,
													courseware.getId()));

						}
						super.onPostExecute(o);

					}
				});

	}

	/**
	 * The URL list is copied on the calling thread before the task starts. Clearing the completion
	 * flag and deleting the URL rows makes loadProgress return STATUS_CAN_LOAD afterwards, which
	 * is the value posted to the UI.
	 */
	public void delete(final Courseware courseware) {

		final Collection<String> startDownload = new ArrayList<String>();
		for (String url : courseware.getCanDownloadUrls()) {
			startDownload.add(url);
		}

		EasyRomVersionHelper.startAsyncTaskPoll(
				new AsyncTask<Object, Object, Object>() {
					@Override
					protected Object doInBackground(Object... params) {

						valdateCoursewareDelete(courseware.getId());
						UriCoursewareDataDb.getInstance().deleteUriCourseware(
								courseware.getId());
						ResDownloadManager.asyncCleanDownload(startDownload);
						return null;
					}

					@Override
					protected void onPostExecute(Object o) {

						super.onPostExecute(o);
						EventBus.getDefault().post(
								new CoursewaeDownloadEvent(
										STATUS_CAN_LOAD,
										courseware.getId()));
					}
				});
	}

	/**
	 * Does the same as delete for a batch, but entirely on the calling thread. The stored flag is
	 * recomputed only for the course of the last row returned, so the coursewares are expected to
	 * share one course.
	 */
	public void deleteSync(List<Courseware> coursewares) {
		final Collection<String> startDownload = new ArrayList<String>();
		final Collection<Long> ids = new ArrayList<Long>();
		for (Courseware courseware : coursewares) {
			ids.add(courseware.getId());
			for (String url : courseware.getCanDownloadUrls()) {
				startDownload.add(url);
			}
		}
		valdateCoursewaresDelete(ids);

		UriCoursewareDataDb.getInstance().deleteUriCoursewares(ids);
		ResDownloadManager.asyncCleanDownload(startDownload);
		for (Courseware courseware : coursewares) {
			EventBus.getDefault().post(
					new CoursewaeDownloadEvent(
							STATUS_CAN_LOAD,
							courseware.getId()));
		}

	}

	/**
	 * Same steps as delete, in the same order, but blocking on the calling thread.
	 */
	public void deleteSync(final Courseware courseware) {

		final Collection<String> startDownload = new ArrayList<String>();
		for (String url : courseware.getCanDownloadUrls()) {
			startDownload.add(url);
		}
		valdateCoursewareDelete(courseware.getId());

		UriCoursewareDataDb.getInstance().deleteUriCourseware(
				courseware.getId());
		ResDownloadManager.asyncCleanDownload(startDownload);
		EventBus.getDefault().post(
				new CoursewaeDownloadEvent(
						STATUS_CAN_LOAD,
						courseware.getId()));
	}

	/**
	 * Uses the recorded URL rows rather than getCanDownloadUrls, so a courseware that was never
	 * started sums an empty collection.
	 */
	public long getCoursewareSize(Courseware courseware) {
		final Collection<String> startDownload = new ArrayList<String>();
		List<UriCoursewareData> uriCoursewares = UriCoursewareDataDb
				.getInstance().queryByCoursewareId(courseware.getId());
		for (UriCoursewareData data : uriCoursewares) {
			startDownload.add(data.getUrl());
		}
		return ResDownloadManager.getSize(startDownload);
	}

	/**
	 * Only the resource downloads are stopped. The rows stay, so loadProgress later finds rows
	 * below 100 with no URL loading and returns STATUS_PAUSE, which lets downloadCourseware resume
	 * it.
	 */
	protected void stop(final Courseware courseware) {

		final Collection<String> startDownload = new ArrayList<String>();
		for (String url : courseware.getCanDownloadUrls()) {
			startDownload.add(url);
		}
		EasyRomVersionHelper.startAsyncTaskPoll(
				new AsyncTask<Object, Object, Object>() {
					@Override
					protected Object doInBackground(Object... params) {
						ResDownloadManager.stopDownload(startDownload);
						return null;
					}

					@Override
					protected void onPostExecute(Object o) {

						super.onPostExecute(o);
						EventBus.getDefault().post(
								new CoursewaeDownloadEvent(
										STATUS_PAUSE,
										courseware.getId()));
						// A paused courseware stays in its course's count, so the notification reads
						// "n/m 已暂停" rather than finished.
					}
				});
	}

	public Course getDownloadedCourse(long courseId) {
		return RemoteDataDb.getInstance().queryDownloadedCourse(courseId);
	}

	public List<Course> getDownloadedCourses() {
		return RemoteDataDb.getInstance()
				.queryDownloadedCourses();
	}

	/**
	 * Every input maps to false first, then the ids with a completed row flip to true through the
	 * id lookup. With duplicate ids, only the last Courseware object for an id is flipped.
	 */
	protected Map<Courseware, Boolean> isCoursewaresDownload(
			Collection<Courseware> coursewares) {
		Map<Long, Courseware> quick = new HashMap<Long, Courseware>();
		Map<Courseware, Boolean> result = new HashMap<Courseware, Boolean>();
		List<Long> coursewareids = new ArrayList<Long>();
		for (Courseware courseware : coursewares) {
			coursewareids.add(courseware.getId());
		}
		List<CoursewareCourseData> datas = CoursewareCourseDataDb.getInstance()
				.queryCoursewareCourseDatasCompleted(coursewareids);

		for (Courseware courseware : coursewares) {
			result.put(courseware, false);
			quick.put(courseware.getId(), courseware);
		}
		for (CoursewareCourseData data : datas) {
			result.put(quick.get(data.getCoursewareid()), true);
		}

		return result;
	}

	public boolean isCoursewareDonwloaded(final Courseware courseware) {
		return isCoursewareDonwloaded(courseware.getId());
	}

	/**
	 * A missing row counts as not downloaded.
	 */
	public boolean isCoursewareDonwloaded(long coursewareid) {
		CoursewareCourseData coursewareCourseData = CoursewareCourseDataDb
				.getInstance().queryCoursewareCourseData(coursewareid);
		return coursewareCourseData == null ? false
				: coursewareCourseData.isCoursewareCompleted();
	}

	/**
	 * The stored completion flag wins. Otherwise the value is the average of the stored per-URL
	 * progress. For example, rows at 50 and 100 give 150 * 100 / 200 = 75. The result stays 75
	 * while any URL is loading, becomes STATUS_PAUSE if none is, and becomes STATUS_DOWNLOADED at
	 * 100. No rows means STATUS_CAN_LOAD.
	 */
	public int loadProgress(long coursewareId) {
		int progress = 0;
		boolean isCompleted = isCoursewareDonwloaded(coursewareId);
		if (isCompleted) {
			progress = STATUS_DOWNLOADED;
		} else {
			List<UriCoursewareData> datas = UriCoursewareDataDb.getInstance()
					.queryUriCoursewares(coursewareId);
			if (datas != null && datas.size() > 0) {
				List<String> urls = new ArrayList<String>();
				int wholeProgress = 0;
				int nowProgres = 0;
				for (UriCoursewareData data : datas) {
					urls.add(data.getUrl());
					SMLogger.e("loadProgress", "url :" + data.getUrl()
							+ " progress:" + data.getProgress());
					nowProgres += data.getProgress();
					wholeProgress += 100;
				}
				// wholeProgress is at least 100 here because the list is non-empty, so the
				// division cannot be by zero. Integer division floors, so 199/200 gives 99.
				progress = nowProgres * 100 / wholeProgress;
				boolean hasLoding = ResDownloadManager.hasloading(urls);
				if (hasLoding) {
					if (progress == 100) {
						progress = STATUS_DOWNLOADED;
					}
				} else {
					if (progress == 100) {
						progress = STATUS_DOWNLOADED;
					} else {
						progress = STATUS_PAUSE;
					}
				}
			} else {
				progress = STATUS_CAN_LOAD;
			}
		}

		return progress;
	}

	/***
	 * 根据资源状态计算进度
	 * 
	 * @param urls
	 * @return 0~100：进度 -1：可以下载 -4：暂停 101：下载完成
	 */
	protected int loadProgressDepred(List<String> urls) {
		ResDownloadManager.DownlodStatus downlodStatus = null;
		int result = STATUS_PAUSE;
		Map<String, ResDownloadManager.DownlodStatus> map = ResDownloadManager.getStatus(urls);
		int nowProgres = 0;
		int wholeProgress = 0;
		boolean isloading = false;
		boolean canStartLoad = false;
		for (String url : urls) {
			if (map.get(url).getStatus() == ResDownloadManager.DOWNLOADED
					|| map.get(url).getStatus() == ResDownloadManager.PAUSED
					|| map.get(url).getStatus() == ResDownloadManager.DOWNLOADING) {

			} else {
				canStartLoad = true;
			}
		}
		if (canStartLoad) {
			result = STATUS_CAN_LOAD;
			SMLogger.e("ResDownloadManager.getStatus", "   STATUS_CAN_LOAD");
		} else {
			for (int i = 0; i < urls.size(); i++) {
				downlodStatus = map.get(urls.get(i));
				switch (downlodStatus.getStatus()) {
				case ResDownloadManager.NOT_DOWNLOAD:
					nowProgres += 0;
					break;
				case ResDownloadManager.DOWNLOADED:
					nowProgres += 100;
					break;
				case ResDownloadManager.DOWNLOADING:
					isloading = true;
					nowProgres += downlodStatus.getProgress();
					break;
				case ResDownloadManager.PAUSED:
					nowProgres += downlodStatus.getProgress();
					break;
				default:
					break;
				}
				wholeProgress += 100;
			}

			// For an empty URL list both sums are 0, so the result is STATUS_DOWNLOADED. For
			// example, DOWNLOADED, DOWNLOADING at 50 and PAUSED at 20 give 170 of 300, and 170 *
			// 100.0 / 300 truncates to 56.
			if (nowProgres == wholeProgress) {
				result = STATUS_DOWNLOADED;
				SMLogger.e("ResDownloadManager.getStatus",
						"   STATUS_DOWNLOADED");
			} else if (isloading) {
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
	 * Completion is persisted before the recorder moves the courseware from downloading to
	 * downloaded.
	 */
	public void onCoursewareDownloaded(long coursewareid) {
		valdateCoursewareComplete(coursewareid);
		notificationDownloaded(coursewareid);
	}

	/**
	 * greenrobot EventBus delivers by the onEvent method name. The event's progress is stored on
	 * the URL's row, and the courseware status is then recomputed from all of its rows.
	 */
	public void onEvent(ResDownloadManager.ResDownloadEvent event) {

		SMLogger.e("courseware",
				"CourseDownloadManager onEvent" + event.getUrl());
		UriCoursewareData data = UriCoursewareDataDb.getInstance()
				.updateUriCoursewareData(event.getUrl(), event.getProgress());
		if (data != null) {

			UriCoursewareDataDb.getInstance()
					.queryByCoursewareId(data.getCoursewareid());
			// Read before any completion update. Only its title is used, for the notification.
			CoursewareCourseData record = CoursewareCourseDataDb
					.getInstance()
					.queryCoursewareCourseData(data.getCoursewareid());

			int progress = loadProgress(data.getCoursewareid());
			SMLogger.e(
					"courseware",
					"CourseDownloadManager progress == STATUS_DOWNLOADED is"
							+ (progress == STATUS_DOWNLOADED));
			// Once this has persisted the flag, later loadProgress calls return 101 from the flag
			// without summing rows.
			if (progress == STATUS_DOWNLOADED) {
				SMLogger.e(
						"valdateCoursewareComplete",
						"CourseDownloadManager progress  valdateCoursewareComplete"
								+ data.getCoursewareid());
				onCoursewareDownloaded(data.getCoursewareid());
			}
			notified(record.getCoursewareTitle(),
					NeolionApplication.getAppContext(),
					(int) data.getCoursewareid(), progress);
			SMLogger.e("courseware",
					"CourseDownloadManager post" + data.getCoursewareid() + ":"
							+ progress);
			EventBus.getDefault().post(
					new CoursewaeDownloadEvent(progress,
							data.getCoursewareid()));
		} else {
			SMLogger.e("courseware",
					"CourseDownloadManager onEvent error noUriCoursewareData finded"
							+ event.getUrl());
		}
	}

	/**
	 * A course id of 0 is treated as no mapping, and the recorder is left untouched.
	 */
	private void notificationDownloaded(long coursewareId) {
		long courseid = CoursewareCourseDataDb.getInstance()
				.queryCourseIdByCourseware(coursewareId);
		if (courseid != 0l) {
			CoursewareDownloadRecoder.getInstance().decressDownloading(
					courseid, coursewareId);
			CoursewareDownloadRecoder.getInstance().incressDownloaded(courseid,
					coursewareId);

		}
	}

	/**
	 * The course id comes from the caller, so no database lookup is needed.
	 */
	private void addDownloadingByCourseid(long courseId, long coursewareId) {

		CoursewareDownloadRecoder.getInstance().incressDownloading(courseId,
				coursewareId);

	}

	/**
	 * Same as addDownloadingByCourseid, but the course id comes from the courseware row, and 0 is
	 * skipped.
	 */
	private void addDownloading(long coursewareId) {
		long courseid = CoursewareCourseDataDb.getInstance()
				.queryCourseIdByCourseware(coursewareId);
		if (courseid != 0l) {
			CoursewareDownloadRecoder.getInstance().incressDownloading(
					courseid, coursewareId);

		}
	}

	private void stopDownloading(long coursewareId) {
		long courseid = CoursewareCourseDataDb.getInstance()
				.queryCourseIdByCourseware(coursewareId);
		if (courseid != 0l) {
			CoursewareDownloadRecoder.getInstance().decressDownloading(
					courseid, coursewareId);

		}
	}

	/**
	 * Keeps one notification per course, because the id passed to notify is the course id, so
	 * updates from its coursewares replace each other. The shown count is the recorder's
	 * downloaded count plus one.
	 */
	public void notified(String lastCoursewareTitle, Context context,
			int coursewareId, int status) {
		CoursewareCourseData data = CoursewareCourseDataDb.getInstance()
				.queryCoursewareCourseData(coursewareId);
		RemoteData remoteCourse = RemoteDataDb.getInstance().queryRemoteData(
				data.getCourseid());
		Course course = RemoteDataDb.getInstance().mapCourse(remoteCourse);
		int downloadedCount = CoursewareDownloadRecoder.getInstance()
				.getCoursewareDownloadedCount(data.getCourseid());
		downloadedCount++;
		int wholeCount = CoursewareDownloadRecoder.getInstance()
				.getCoursewareWholeCount(data.getCourseid());
		SMLogger.e("CoursewareDownloadRecoder", course.getCourseName() + " "
				+ downloadedCount + "/" + wholeCount);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		builder.setLargeIcon(
				BitmapFactory.decodeResource(context.getResources(),
						R.drawable.ic_launcher)).setSmallIcon(
				R.drawable.icon_download)
				.setWhen(System.currentTimeMillis()).setAutoCancel(false)
				.setContentTitle(context.getString(R.string.app_name));
		// For example, with 5 recorded as downloaded out of 5, the count becomes 6, which exceeds
		// 5, so the text shows 5/5 finished and a tap broadcasts the course's clear intent.
		// setAutoCancel(false) keeps the notification after the tap.
		if (downloadedCount > wholeCount) {

			builder.setTicker(
					course.getCourseName() + "  " + wholeCount + "/"
							+ wholeCount + " 下载完成").setContentText(
					course.getCourseName() + "  " + wholeCount + "/"
							+ wholeCount + " 下载完成");
			PendingIntent contentItent = PendingIntent
					.getBroadcast(
							context,
							1,
							CoursewareDownloadRecoder.getInstance()
									.buildClearIntent(course.getCourseId()),
							PendingIntent.FLAG_UPDATE_CURRENT);
			builder.setContentIntent(contentItent);
			CoursewareDownloadRecoder.getInstance().openIntentReceiver(
					course.getCourseId());

		} else {
			// 101 here means one courseware finished while the course has not, so it shows the
			// downloading text without a bar. 0–100 adds a progress bar. Any other value, such as
			// STATUS_CAN_LOAD, leaves only the title.
			switch (status) {
			case STATUS_DOWNLOADED:
				builder.setTicker(
						course.getCourseName() + "  " + downloadedCount + "/"
								+ wholeCount + " 正在下载").setContentText(
						course.getCourseName() + "  " + downloadedCount + "/"
								+ wholeCount + " 正在下载");
				break;
			case STATUS_PAUSE:
				builder.setTicker(
						course.getCourseName() + "  " + downloadedCount + "/"
								+ wholeCount + "      已暂停").setContentText(
						course.getCourseName() + "  " + downloadedCount + "/"
								+ wholeCount + " 已暂停");
				break;

			default:
				if (status <= 100 && status >= 0) {
					builder.setProgress(100, status, false)
							.setTicker(
									course.getCourseName() + "  "
											+ downloadedCount + "/"
											+ wholeCount + "      正在下载")
							.setContentText(
									course.getCourseName() + "  "
											+ downloadedCount + "/"
											+ wholeCount + " 正在下载");
				}
				break;
			}
		}
		notificationManager.notify((int) course.getCourseId(), builder.build());

	}

	/**
	 * Checks the live status of every URL belonging to this URL's courseware. The first URL not
	 * downloaded clears completion and returns. With all done, or with no URLs at all, it records
	 * the size and marks the course as stored.
	 */
	private void valdateUrlComplete(String url) {
		UriCoursewareData data = UriCoursewareDataDb.getInstance()
				.queryUriCoursewareData(url);
		if (data != null) {
			CoursewareCourseData coursewareCourse = CoursewareCourseDataDb
					.getInstance().queryCoursewareCourseData(
							data.getCoursewareid());
			RemoteData remoteData = RemoteDataDb.getInstance()
					.queryRemoteData(coursewareCourse.getCourseid());
			List<UriCoursewareData> datas = UriCoursewareDataDb.getInstance()
					.queryByCoursewareId(data.getCoursewareid());
			List<String> urls = new ArrayList<String>();
			for (UriCoursewareData uri : datas) {
				urls.add(uri.getUrl());
			}
			Map<String, ResDownloadManager.DownlodStatus> uriStatus = ResDownloadManager
					.getStatus(urls);
			for (ResDownloadManager.DownlodStatus downlodStatus : uriStatus.values()) {
				// any url not completed marks the courseware as incomplete
				if (downlodStatus.getStatus() != ResDownloadManager.DOWNLOADED) {
					coursewareCourse.setCoursewareCompleted(false);
					CoursewareCourseDataDb.getInstance().updateCoursewareCourseData(
							coursewareCourse);
					return;
				}
			}
			long size = ResDownloadManager.getSize(urls);
			coursewareCourse.setCoursewareSize(size);
			coursewareCourse.setCoursewareCompleted(true);
			CoursewareCourseDataDb.getInstance().updateCoursewareCourseData(
					coursewareCourse);
			remoteData.setHasCoursewareStored(true);
			RemoteDataDb.getInstance().updateRemoteData(remoteData);
			SMLogger.e("valdateUrlComplete",
					"set courseware" + coursewareCourse.getCoursewareid()
							+ " completed size:" + size + "remogete hastoren"
							+ remoteData.getId());
		}

	}

	/**
	 * Marks completion without checking the URLs, so callers must verify first, as onEvent does
	 * with loadProgress == STATUS_DOWNLOADED.
	 */
	private void valdateCoursewareComplete(long coursewareid) {
		CoursewareCourseData coursewareCourse = CoursewareCourseDataDb
				.getInstance().queryCoursewareCourseData(coursewareid);
		RemoteData remoteData = RemoteDataDb.getInstance().queryRemoteData(
				coursewareCourse.getCourseid());
		List<UriCoursewareData> datas = UriCoursewareDataDb.getInstance()
				.queryByCoursewareId(coursewareid);
		List<String> urls = new ArrayList<String>();
		for (UriCoursewareData uri : datas) {
			urls.add(uri.getUrl());
		}
		long size = ResDownloadManager.getSize(urls);
		coursewareCourse.setCoursewareSize(size);
		coursewareCourse.setCoursewareCompleted(true);
		CoursewareCourseDataDb.getInstance().updateCoursewareCourseData(
				coursewareCourse);
		remoteData.setHasCoursewareStored(true);
		RemoteDataDb.getInstance().updateRemoteData(remoteData);
		SMLogger.e("valdateUrlComplete",
				"set courseware" + coursewareCourse.getCoursewareid()
						+ "title" + coursewareCourse.getCoursewareTitle()
						+ " completed size:" + size + "remogete hastoren"
						+ remoteData.getId());

	}

	// Serialized: delete() runs one task per courseware in parallel, and a stale read of the other
	// coursewares' flags must not mark a course whose coursewares are all deleted as still stored.
	private synchronized void valdateCoursewareDelete(long coursewareid) {
		CoursewareCourseData coursewareCourse = CoursewareCourseDataDb
				.getInstance().queryCoursewareCourseData(coursewareid);
		coursewareCourse.setCoursewareCompleted(false);
		CoursewareCourseDataDb.getInstance().updateCoursewareCourseData(
				coursewareCourse);
		List<CoursewareCourseData> coursewareCourseDatas = CoursewareCourseDataDb
				.getInstance().queryByCourseId(coursewareCourse.getCourseid());
		RemoteData remoteData = RemoteDataDb.getInstance().queryRemoteData(
				coursewareCourse.getCourseid());
		remoteData.setHasCoursewareStored(false);
		for (CoursewareCourseData data : coursewareCourseDatas) {
			if (data.isCoursewareCompleted()) {
				remoteData.setHasCoursewareStored(true);
				break;
			}
		}
		RemoteDataDb.getInstance().updateRemoteData(remoteData);

	}

	/**
	 * Each row is cleared, and the course id is taken from the last row processed. The course
	 * stays stored if any of that course's rows is still completed.
	 */
	private void valdateCoursewaresDelete(Collection<Long> coursewareids) {

		List<CoursewareCourseData> coursewareCourses = CoursewareCourseDataDb
				.getInstance().queryCoursewareCourseDatas(coursewareids);
		long courseId = 0;
		for (CoursewareCourseData coursewareCourse : coursewareCourses) {
			coursewareCourse.setCoursewareCompleted(false);
			CoursewareCourseDataDb.getInstance().updateCoursewareCourseData(
					coursewareCourse);
			courseId = coursewareCourse.getCourseid();
		}

		List<CoursewareCourseData> coursewareCourseDatas = CoursewareCourseDataDb
				.getInstance().queryByCourseId(courseId);
		RemoteData remoteData = RemoteDataDb.getInstance().queryRemoteData(
				courseId);
		remoteData.setHasCoursewareStored(false);
		for (CoursewareCourseData data : coursewareCourseDatas) {
			if (data.isCoursewareCompleted()) {
				remoteData.setHasCoursewareStored(true);
				break;
			}
		}
		RemoteDataDb.getInstance().updateRemoteData(remoteData);

	}

	/**
	 * Clears the course flag and every courseware row of the course unconditionally, without
	 * checking resource status.
	 */
	private void valdateCourseDelete(long courseid) {

		List<CoursewareCourseData> coursewareCourseDatas = CoursewareCourseDataDb
				.getInstance().queryByCourseId(courseid);
		RemoteData remoteData = RemoteDataDb.getInstance().queryRemoteData(
				courseid);
		remoteData.setHasCoursewareStored(false);
		RemoteDataDb.getInstance().updateRemoteData(remoteData);
		for (CoursewareCourseData data : coursewareCourseDatas) {
			data.setCoursewareCompleted(false);
			CoursewareCourseDataDb.getInstance().updateCoursewareCourseData(
					data);

		}
	}

	/**
	 * progress uses the loadProgress encoding. It is 0 on start, STATUS_CAN_LOAD after a delete,
	 * STATUS_PAUSE after a stop, and the recomputed value from onEvent.
	 */
	public static class CoursewaeDownloadEvent {
		/**
		 * The only constructor always overwrites this default.
		 */
		protected long coursewareId = -3;
		protected int progress;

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

}
