/*
 * Tests the download layer without any screen. A DownloadThread resumes from a partial .dat file,
 * once with and once without server range support. DownloadTaskManager's queueing and duplicate
 * handling run on a DownloadTaskService pool. The resume tests run the thread synchronously on the
 * test thread; the manager tests use the service's pool and wait with latches or by polling the
 * downloading map.
 */
package com.prinerex.plugin.sdk.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.prinerex.plugin.sdk.ChooseFontActivityTest;
import com.prinerex.plugin.sdk.download.database.TaskInfo;

import fontserver.FontServer;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadTaskManagerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		ChooseFontActivityTest.resetSingletons();
	}

	@Test
	public void threadResumesFromPartialDatWithRange() throws Exception {
		byte[][] servedAndSaved = resumeDownload(true);
		// 1000 bytes already on disk, zeros here: only a ranged request keeps them in place
		byte[] expected = servedAndSaved[0].clone();
		Arrays.fill(expected, 0, 1000, (byte) 0);
		assertArrayEquals(expected, servedAndSaved[1]);
	}

	@Test
	public void threadStartsOverWhenTheServerIgnoresTheRange() throws Exception {
		byte[][] servedAndSaved = resumeDownload(false);
		// Without range support the thread writes from byte 0, so the 1000 zero bytes are
		// overwritten and the saved file matches the served one exactly.
		assertArrayEquals(servedAndSaved[0], servedAndSaved[1]);
	}

	/** Runs a download over 1000 zero bytes already on disk; returns the served file and the saved one, left closed. */
	private byte[][] resumeDownload(boolean acceptRanges) throws Exception {
		FontServer server = new FontServer();
		// Chooses whether the server honours Range headers.
		server.acceptRanges = acceptRanges;
		server.start(0);
		String url = server.url() + "/files/wfs/font/kt.apk";
		byte[] full;
		try (InputStream in = new URL(url).openStream()) {
			full = in.readAllBytes();
		}
		File save = new File(tmp.getRoot(), "kt.apk");
		// The partial download sits next to the target as save + ".dat": 1000 zero bytes, so a
		// resume starts at offset 1000.
		Files.write(new File(save + ".dat").toPath(), new byte[1000]);
		TaskInfo info = new TaskInfo();
		info.setUrl(url);
		info.setSaveFile(save.getPath());
		// The task starts with its total size set to -1.
		info.setTotalSize(-1);

		// Calling run() rather than start() keeps the download on the test thread, so it is over
		// when the call returns.
		new DownloadThread(new DownloadTask(new DownloadTaskManager(context), context, info)).run();
		server.stop();

		// Lists this process's open descriptors under /proc/self/fd (Linux only) and fails if any
		// still points at the saved file.
		try (DirectoryStream<Path> fds = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
			for (Path fd : fds)
				assertNotEquals(save.getCanonicalPath(), fd.toFile().getCanonicalPath());
		}
		return new byte[][] { full, Files.readAllBytes(save.toPath()) };
	}

	@Test
	public void removingARunningTaskStartsTheWaitingOne() throws Exception {
		DownloadTaskService service = Robolectric.buildService(DownloadTaskService.class).create().get();
		// A one-thread pool whose thread is first taken by a job blocked on busy, so no task
		// thread can run yet.
		service.initThreadPool(1);
		CountDownLatch busy = new CountDownLatch(1);
		service.executeDownloadThread(new Thread(() -> {
			try {
				busy.await();
			} catch (InterruptedException e) {
			}
		}));
		DownloadTaskManager manager = new DownloadTaskManager(context);
		manager.setDownloadTaskService(service);
		// With a limit of one, the first task counts as running and the second has to wait.
		manager.setMaxThreadCount(1);
		long running = manager.addTask("http://127.0.0.1:1/a.apk", tmp.getRoot() + "/a.apk");
		long waiting = manager.addTask("http://127.0.0.1:1/b.apk", tmp.getRoot() + "/b.apk");

		// Removal has to promote the waiting task into the downloading map at once, while the pool
		// is still blocked.
		manager.removeTask(running);
		// Snapshot of the running ids, taken before busy is released.
		Object[] runningNow = manager.getDownloadingMap().keySet().stream().map(TaskInfo::getTaskId).toArray();
		// the pool's one thread runs both tasks after the busy job, then the last job
		busy.countDown();
		CountDownLatch done = new CountDownLatch(1);
		// Waiting on this last job keeps the test from ending while the task threads queued before
		// it still run.
		service.executeDownloadThread(new Thread(done::countDown));
		done.await();

		assertArrayEquals(new Object[] { waiting }, runningNow);
	}

	@Test
	public void addTaskAgainReusesTheTaskOfTheSameUrl() throws Exception {
		DownloadTaskService service = Robolectric.buildService(DownloadTaskService.class).create().get();
		service.initThreadPool(2);
		DownloadTaskManager manager = new DownloadTaskManager(context);
		manager.setDownloadTaskService(service);
		// a finished file: the thread reports it done without a request
		File save = tmp.newFile("done.apk");
		Files.write(save.toPath(), new byte[] { 1 });
		// Threads alive before the tasks, so any new timer thread can be told apart.
		Set<Thread> before = Thread.getAllStackTraces().keySet();

		long first = manager.addTask("http://127.0.0.1:1/done.apk", save.getPath());
		waitTillDone(manager);
		long second = manager.addTask("http://127.0.0.1:1/done.apk", save.getPath());
		waitTillDone(manager);

		// Adding the same url and path again returns the existing id instead of creating a second
		// task.
		assertEquals(first, second);
		assertEquals(1, manager.getAllTask().size());
		// and no progress timer is left running
		for (Thread thread : Thread.getAllStackTraces().keySet())
			assertTrue(before.contains(thread) || !thread.getName().startsWith("Timer-"));
	}

	private static void waitTillDone(DownloadTaskManager manager) throws InterruptedException {
		// Polls up to 200 × 20 ms = 4 s. On timeout it returns without failing, leaving the
		// asserts after it to fail.
		for (int i = 0; i < 200 && !manager.getDownloadingMap().isEmpty(); i++)
			Thread.sleep(20);
	}
}
