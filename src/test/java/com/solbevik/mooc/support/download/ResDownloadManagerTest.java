/*
 * Runs the resource download queue against the stub server under Robolectric. Each test starts
 * downloads through ResDownloadManager.asyncStartDownload and waits for the task's static instance
 * to be cleared. It then checks the stored ResRecord rows, the file bytes on disk or the posted
 * events. The nested Downloads helper wipes the process-wide singletons before and after every
 * test. Network behaviour is changed by giving the task's DownloadProcessor a new OkHttpClient
 * with a test interceptor, reached through CourseDownloadAndUnzipTask.getInstance(). That swap
 * only affects transfers that run after it.
 */
package com.solbevik.mooc.support.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solbevik.mooc.FileFolder;
import com.solbevik.mooc.TestCallback;
import com.solbevik.mooc.TestServer;
import com.solbevik.mooc.support.bean.Chapter;
import com.solbevik.mooc.support.bean.Course;
import com.solbevik.mooc.support.bean.Courseware;
import com.solbevik.mooc.support.bean.Section;
import com.solbevik.mooc.support.download.data.CoursewareCourseDataDb;
import com.solbevik.mooc.support.download.data.RemoteDataDBHelper;
import com.solbevik.mooc.support.download.data.RemoteDataDb;
import com.solbevik.mooc.support.download.data.UriCoursewareDataDb;
import com.solbevik.mooc.support.download.res.ResDownloadManager;
import com.solbevik.mooc.support.download.res.ResRecord;
import com.solbevik.mooc.support.download.res.ResStoredDBHelper;
import com.solbevik.mooc.support.download.res.ResStoredDb;
import com.solbevik.mooc.support.network.service.NeolionServiceSupport;
import com.solbevik.mooc.support.util.CacheDirManager;
import com.solbevik.mooc.ui.main.course.course.CourseDownloadManager;
import com.solbevik.mooc.ui.main.course.course.CoursewareDownloadRecoder;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import com.sun.net.httpserver.HttpServer;

import de.greenrobot.event.EventBus;
import stubserver.StubServer;

/**
 * The download queue. The nested Downloads and Gate are the fixtures of this area's tests.
 */
@RunWith(RobolectricTestRunner.class)
public class ResDownloadManagerTest {
    /**
     * The shared stub server; its getUrl is the base of every download url in this class.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = TestServer.get();
        // Resetting before as well as after means a test starts as a fresh process would, whatever
        // ran earlier in the same JVM.
        Downloads.reset();
    }

    @After
    public void tearDown() {
        // Stops any transfer still running so it cannot write rows into the next test's databases.
        Downloads.reset();
    }

    @Test
    public void aUrlQueuedWhileTheTaskEndsIsDownloadedByTheNextTask() throws Exception {
        String first = server.getUrl() + "/media/comic2.png";
        String second = server.getUrl() + "/media/comic3.png";
        // Every call in this class maps its url to false.
        ResDownloadManager.asyncStartDownload(Collections.singletonMap(first, false));
        // Read through the static field so the test holds the exact instance running this
        // download.
        ResDownloadManager.CourseDownloadAndUnzipTask task = ReflectionHelpers.getStaticField(
                ResDownloadManager.CourseDownloadAndUnzipTask.class, "instance");
        // its queue is empty and its loop has returned; it ends on the main thread
        task.get(15, TimeUnit.SECONDS);
        assertTrue(Downloads.record(first).completed());

        // The first task has ended here, so a url left only in that ended task's queue would never
        // complete and the wait below would not succeed.
        ResDownloadManager.asyncStartDownload(Collections.singletonMap(second, false));
        TestServer.await(() -> Downloads.record(second).completed());
        // Comparing with the stub's own file proves the whole body was stored, not only that the
        // record was marked completed.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs", "server", "data", "media", "comic3.png")),
                Files.readAllBytes(Paths.get(Downloads.record(second).getPath())));
    }

    @Test
    public void aFailingConnectionEndsTheDownloadWithAnErrorEvent() {
        network(chain -> {
            throw new IOException("connection reset");
        });
        // The subscriber is unregistered in finally so a failure cannot leave it on the default
        // EventBus for later tests.
        Events events = new Events();
        EventBus.getDefault().register(events);
        try {
            ResDownloadManager.asyncStartDownload(Collections.singletonMap(server.getUrl() + "/media/comic2.png", false));
            Downloads.awaitQueueDone();
        } finally {
            EventBus.getDefault().unregister(events);
        }
        // Only the last progress value is checked, because the number of events before the failure
        // is not fixed.
        assertEquals(Integer.valueOf(-1), events.progress.get(events.progress.size() - 1));
        // loadingAtError was sampled inside the -1 handler, so false means the url had already
        // left the loading state when the event was delivered.
        assertFalse(events.loadingAtError);
    }

    @Test
    public void aResumeAnsweredWithTheWholeFileAndAFileServedWithoutItsLengthAreStoredWhole() throws Exception {
        // a server that ignores the range of a resumed download
        String url = server.getUrl() + "/media/comic2.png";
        // Leaves course 1, courseware 1002 with the first 100 bytes of comic2.png on disk and a
        // record saying so, so the next start is a resume.
        Downloads.seedPartial(1, 1002, url, 100);
        // OkHttp matches header names case-insensitively, so this drops the Range header and the
        // stub replies with the full file. Only the transfer client carries this interceptor.
        network(chain -> chain.proceed(chain.request().newBuilder().removeHeader("RANGE").build()));
        ResDownloadManager.asyncStartDownload(Collections.singletonMap(url, false));
        Downloads.awaitQueueDone();
        assertTrue(Downloads.record(url).completed());
        // Had the full reply been appended to the 100 seeded bytes, the file would be 100 bytes
        // too long and this comparison would fail.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs", "server", "data", "media", "comic2.png")),
                Files.readAllBytes(Paths.get(Downloads.record(url).getPath())));

        // a server that sends the file in chunks, with no length
        byte[] data = Files.readAllBytes(Paths.get("stubs", "server", "data", "media", "comic3.png"));
        // Port 0 lets the system choose a free port, read back later through getAddress.
        HttpServer chunked = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        chunked.createContext("/", exchange -> {
            // A length of 0 in sendResponseHeaders makes the JDK server use chunked encoding, so
            // the reply carries no Content-Length.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(data);
            // Closing the exchange ends the chunked body with its final chunk.
            exchange.close();
        });
        chunked.start();
        try {
            String unsized = "http://127.0.0.1:" + chunked.getAddress().getPort() + "/comic3.png";
            ResDownloadManager.asyncStartDownload(Collections.singletonMap(unsized, false));
            Downloads.awaitQueueDone();
            assertTrue(Downloads.record(unsized).completed());
            assertArrayEquals(data, Files.readAllBytes(Paths.get(Downloads.record(unsized).getPath())));
        } finally {
            // stop(0) shuts down without waiting, and sits in finally so a failed assertion does
            // not leave the server running.
            chunked.stop(0);
        }
    }

    @Test
    public void aFileTheHostDoesNotHaveIsNotStoredAsDownloaded() {
        String url = server.getUrl() + "/media/missing.png";
        ResDownloadManager.asyncStartDownload(Collections.singletonMap(url, false));
        Downloads.awaitQueueDone();
        assertFalse(Downloads.record(url).completed());
        // With a one-element set, an empty result means the url has no path to open.
        assertTrue(ResDownloadManager.getPaths(Collections.singleton(url)).isEmpty());
    }

    @Test
    public void theDownloadStoresKeepWhatTheyAreGiven() {
        String url = server.getUrl() + "/media/comic2.png";
        // Stores course 1 as the server sends it, then reads it back by id.
        RemoteDataDb.getInstance().updateRemoteData(1, Downloads.course(1), true);
        assertEquals(1, RemoteDataDb.getInstance().queryDownloadedCourse(1).getCourseId());

        // 1002 is the courseware, 1 its course and 340 the size read back below.
        CoursewareCourseDataDb.getInstance().updateCoursewareCourseData(1002, 1, true, 340, "漫画");
        assertEquals(340, CoursewareCourseDataDb.getInstance().queryCoursewareCourseData(1002).getCoursewareSize());

        // a url stored under one courseware, then listed by another
        UriCoursewareDataDb.getInstance().createIfNotExiestUriCoursewareData(1002, Collections.singletonList(url), 0);
        // The list holds the url twice. The assertion expects this second call to move the url to
        // courseware 2002 rather than keep 1002.
        UriCoursewareDataDb.getInstance().createIfNotExiestUriCoursewareData(2002, Arrays.asList(url, url), 0);
        assertEquals(2002, UriCoursewareDataDb.getInstance().queryUriCoursewareData(url).getCoursewareid());
    }

    /** Keeps the progress of each download event, as the screens that follow downloads get them. */
    public static final class Events {
        /**
         * Synchronized because the test thread reads it after the handler has added to it.
         */
        final List<Integer> progress = Collections.synchronizedList(new ArrayList<Integer>());
        /**
         * Written in the event handler and read by the test thread, hence volatile.
         */
        volatile boolean loadingAtError;

        /**
         * EventBus 2 finds subscriber methods by the name onEvent, so renaming this would stop
         * delivery.
         */
        public void onEvent(ResDownloadManager.ResDownloadEvent event) {
            progress.add(event.getProgress());
            // -1 is the progress the error test treats as failure; only then is the loading state
            // sampled.
            if (event.getProgress() == -1) {
                loadingAtError = ResDownloadManager.hasloading(Collections.singleton(event.getUrl()));
            }
        }
    }

    /** The network the download task's transfers (not its size requests) go through. */
    private static void network(Interceptor interceptor) {
        // processor is private, so it is read reflectively; setClient then replaces the client its
        // transfers use.
        ResDownloadManager.DownloadProcessor processor = ReflectionHelpers.getField(
                ResDownloadManager.CourseDownloadAndUnzipTask.getInstance(), "processor");
        // The new client's only application interceptor is the given one, so every transfer
        // request passes through it first.
        OkHttpClient client = new OkHttpClient();
        client.interceptors().add(interceptor);
        processor.setClient(client);
    }

    /**
     * The download area keeps its state in process-wide singletons (database helpers bound to the
     * application of the test that made them, the download queue, the per-course counters). A
     * test gets them fresh, as a newly started app process would.
     */
    public static final class Downloads {

        /**
         * Holds static helpers only.
         */
        private Downloads() {
        }

        /**
         * Order matters. The task is stopped before its instance is cleared and its record queue
         * emptied. Each database helper is closed before its instance is nulled. Otherwise nothing
         * would stop an old transfer or helper from touching data the next test reopens.
         */
        public static void reset() {
            ResDownloadManager.CourseDownloadAndUnzipTask task = ReflectionHelpers.getStaticField(
                    ResDownloadManager.CourseDownloadAndUnzipTask.class, "instance");
            if (task != null) {
                task.hardStopAll();
            }
            ReflectionHelpers.setStaticField(ResDownloadManager.CourseDownloadAndUnzipTask.class, "instance", null);
            ((LinkedList<?>) ReflectionHelpers.getStaticField(
                    ResDownloadManager.CourseDownloadAndUnzipTask.class, "records")).clear();
            // CourseDownloadManager is unregistered from the default EventBus before being
            // dropped, so the old instance does not receive the next test's events.
            if (CourseDownloadManager.instance != null) {
                EventBus.getDefault().unregister(CourseDownloadManager.instance);
                CourseDownloadManager.instance = null;
            }
            RemoteDataDBHelper remote = ReflectionHelpers.getStaticField(RemoteDataDBHelper.class, "instance");
            if (remote != null) {
                remote.close();
            }
            ReflectionHelpers.setStaticField(RemoteDataDBHelper.class, "instance", null);
            ResStoredDBHelper stored = ReflectionHelpers.getStaticField(ResStoredDBHelper.class, "instance");
            if (stored != null) {
                stored.close();
            }
            ReflectionHelpers.setStaticField(ResStoredDBHelper.class, "instance", null);
            // The Db wrappers are cleared after their helpers, so each is rebuilt over a helper
            // tied to the new test application.
            RemoteDataDb.instance = null;
            CoursewareCourseDataDb.instance = null;
            UriCoursewareDataDb.instance = null;
            ResStoredDb.instance = null;
            FileFolder.instance = null;
            // CacheDirManager's instance is not reachable directly, so it is cleared by
            // reflection.
            ReflectionHelpers.setStaticField(CacheDirManager.class, "instance", null);
            CoursewareDownloadRecoder.instance = null;
        }

        /** Waits until the download task has emptied its queue and ended. */
        public static void awaitQueueDone() {
            // Relies on the task clearing its own static instance when its queue is empty and it
            // has ended.
            TestServer.await(() -> ReflectionHelpers.getStaticField(
                    ResDownloadManager.CourseDownloadAndUnzipTask.class, "instance") == null);
        }

        /**
         * The state a download of one courseware's single url leaves when it stopped after
         * {@code nowSize} bytes: its rows and the first bytes of its file.
         */
        public static void seedPartial(long courseId, long coursewareId, String url, int nowSize) throws IOException {
            // Finds the courseware with the given id in the course from the server. If none
            // matches, courseware stays null and the title lookup below throws
            // NullPointerException.
            Course course = course(courseId);
            Courseware courseware = null;
            for (Chapter chapter : course.getChapters()) {
                for (Section section : chapter.getSections()) {
                    for (Courseware cw : section.getCoursewares()) {
                        if (cw.getId() == coursewareId) {
                            courseware = cw;
                        }
                    }
                }
            }
            // The stub file name is the url's last path segment, e.g. ".../media/comic2.png" gives
            // "comic2.png".
            byte[] data = Files.readAllBytes(Paths.get("stubs", "server", "data", "media", url.substring(url.lastIndexOf('/') + 1)));
            String path = FileFolder.getInstance().getValiablResUrlPath(url);
            // Creates the folders of the path the app chose for this url before writing into it.
            new File(path).getParentFile().mkdirs();
            // copyOf keeps the first nowSize bytes, e.g. 100. A nowSize above the file length
            // would pad with zero bytes.
            Files.write(Paths.get(path), Arrays.copyOf(data, nowSize));
            ResRecord record = ResStoredDb.getInstance().createRecord(url, false);
            // wholeSize is the full length and nowSize the bytes on disk, so the record reads as a
            // paused partial download.
            record.setWholeSize(data.length);
            record.setNowSize(nowSize);
            record.setPath(path);
            ResStoredDb.getInstance().updateCourseDownloadStatus(record);
            RemoteDataDb.getInstance().updateRemoteData(courseId, course);
            CoursewareCourseDataDb.getInstance().createIfNotExistCoursewareCourseData(coursewareId, courseId, false, 0,
                    courseware.getTitle());
            // The progress is read after the sizes were set, so it reflects the partial state.
            UriCoursewareDataDb.getInstance().createIfNotExiestUriCoursewareData(coursewareId,
                    Collections.singletonList(url), record.getProgress());
        }

        /** Downloads every courseware of the course, as its "download all" does, and waits for the end. */
        public static Course downloadAll(long courseId) {
            Course course = course(courseId);
            // Waits until every courseware reports downloaded, then until the task ends, so the
            // caller sees no transfer still running.
            CourseDownloadManager.getInstance().downloadCourses(course);
            TestServer.await(() -> {
                for (Chapter chapter : course.getChapters()) {
                    for (Section section : chapter.getSections()) {
                        for (Courseware cw : section.getCoursewares()) {
                            // One courseware not yet downloaded is enough to keep waiting.
                            if (!CourseDownloadManager.getInstance().isCoursewareDonwloaded(cw)) {
                                return false;
                            }
                        }
                    }
                }
                return true;
            });
            awaitQueueDone();
            return course;
        }

        /** The course as the server sends it to the signed-in user. */
        public static Course course(long courseId) {
            // A one-element array lets the anonymous callback store a value, since captured locals
            // must be effectively final.
            Course[] course = new Course[1];
            NeolionServiceSupport.getInstance().getCourseAction().getCourseById(String.valueOf(courseId),
                    new TestCallback<Course>() {
                        @Override
                        public void onSuccess(Course c, retrofit.client.Response response) {
                            course[0] = c;
                        }
                    });
            TestServer.await(() -> course[0] != null);
            return course[0];
        }

        /** The stored record of a url, or null. */
        public static ResRecord record(String url) {
            // queryRes takes a list; with one url only the first row, if any, is used.
            List<ResRecord> records = ResStoredDb.getInstance().queryRes(Collections.singletonList(url));
            return records.isEmpty() ? null : records.get(0);
        }
    }

    /**
     * A slow network: the download task's transfers (not its size requests) wait until the test
     * opens the gate. It also keeps the requests it saw.
     */
    public static final class Gate implements Interceptor {
        /**
         * Starts with no permits, so every transfer blocks in intercept until let or open releases
         * some.
         */
        private final Semaphore open = new Semaphore(0);
        public final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());

        /** Puts a gate in front of the download task that the next download will use. */
        public static Gate install() {
            // Like network, but with this gate as the client's only application interceptor.
            Gate gate = new Gate();
            ResDownloadManager.DownloadProcessor processor = ReflectionHelpers.getField(
                    ResDownloadManager.CourseDownloadAndUnzipTask.getInstance(), "processor");
            OkHttpClient client = new OkHttpClient();
            client.interceptors().add(gate);
            processor.setClient(client);
            return gate;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            // Recorded before blocking, so the test can see which transfers are already waiting.
            requests.add(chain.request());
            // Ignores interrupts, so a transfer waiting here is released only by permits.
            open.acquireUninterruptibly();
            return chain.proceed(chain.request());
        }

        /** Lets the next {@code count} transfers through. */
        public void let(int count) {
            // Each permit lets one waiting or future transfer through, e.g. let(2) frees two.
            open.release(count);
        }

        public void open() {
            // Releases 1000 permits, enough for up to 1000 further transfers without blocking.
            open.release(1000);
        }
    }
}
