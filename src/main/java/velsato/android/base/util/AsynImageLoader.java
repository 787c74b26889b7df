/*
 * Puts bitmaps into ImageViews and caches decoded bitmaps as soft references keyed by URL or file
 * path. showImageAsyn serves a cache hit at once; otherwise it sets the placeholder resource and
 * queues a Task. A single worker thread, started in the constructor, takes tasks in order,
 * downloads and decodes them, and sends each to a Handler. There loadDone sets the bitmap or,
 * while the URL is still valid, queues the task again. The worker waits on the runnable's monitor
 * when the queue is empty, and addTask wakes it. showImageFromLocal decodes a file on the caller's
 * thread instead.
 */
package velsato.android.base.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import velsato.android.base.exception.HttpException;
import velsato.android.base.http.HttpClient;
import velsato.android.base.http.HttpResponse;

public class AsynImageLoader {
	private static final String tag="AsynImageLoader";
	
	/**
	 * The garbage collector can clear soft references, so every lookup checks that get() is
	 * non-null as well as containsKey.
	 */
	private Map<String, SoftReference<Bitmap>> caches = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
	/**
	 * Works first in, first out: addTask appends and the worker removes index 0.
	 */
	private List<Task> taskQueue = Collections.synchronizedList(new ArrayList<Task>());

	private HttpClient httpClient;

	public AsynImageLoader(HttpClient client) {
		this.httpClient = client;

		// The worker loops without end and belongs to this loader.
		new Thread(runnable).start();
	}

	public void showImageAsyn(final SoftReference<ImageView> imageView,
			final String url, final Integer resId) {
		if (caches.containsKey(url) && NullUtils.isNotNull(caches.get(url).get())) {
			Bitmap bitmap = caches.get(url).get();
			imageView.get().setImageBitmap(bitmap);
			Log.i(tag, "load from cach.");
		} else {
			imageView.get().setImageResource(resId);
			// The placeholder shows until loadDone sets the downloaded bitmap.
			addTask(imageView, url, resId);
		}
	}
	
	public void showImageFromLocal(final SoftReference<ImageView> imageView,
			final String url, final Integer resId) {
		if (caches.containsKey(url) && NullUtils.isNotNull(caches.get(url).get())) {
			Bitmap bitmap = caches.get(url).get();
			imageView.get().setImageBitmap(bitmap);
			Log.i(tag, "load from cach.");
		} else {
			imageView.get().setImageResource(resId);
			// Read and decode block the calling thread; a failure is only logged and the
			// placeholder stays.
			FileInputStream is=null;
			try {
					is = new FileInputStream(new File(url));
					Bitmap bitmap = BitmapFactory.decodeStream(is);
					if (NullUtils.isNotNull(bitmap))
						caches.put(url, new SoftReference<Bitmap>(bitmap));
					
					Log.i(tag, "load from localpath: " + url);
				
			} catch (Exception e) {
				Log.i(tag, "error occured while loading from: " + url);
			} finally {
				if (is != null)
					try {
						is.close();
					} catch (IOException e) {
					}
			}
			
			// keep the placeholder when the file could not be decoded
			if (caches.containsKey(url))
				imageView.get().setImageBitmap(caches.get(url).get());
		}
	}

	private void addTask(final SoftReference<ImageView> imageView,
			final String url, final Integer resId) {
		taskQueue.add(new Task(url, imageView, resId));
		// notify needs the same monitor the worker waits on, which is the runnable object.
		synchronized (runnable) {
			runnable.notify();
		}
	}

	private Runnable runnable = new Runnable() {
		public void run() {
			for (;;) {
				if (taskQueue.size() > 0) {
					Task currentTask = taskQueue.remove(0);

					// A URL can be queued more than once, so a later task skips the download when
					// an earlier one already cached the bitmap.
					if (caches.containsKey(currentTask.url)
							&& NullUtils.isNotNull(caches.get(currentTask.url).get())) {
						Log.i(tag, "already have.");
					} else {
						InputStream is = null;
						try {
							// Holds the client's monitor for the whole request and decode, so this
							// worker uses httpClient one request at a time.
							synchronized (httpClient) {
								HttpResponse rp = httpClient.get(currentTask.url);
								is = rp.asStream();
								Bitmap bitmap = BitmapFactory.decodeStream(is);
								if (NullUtils.isNotNull(bitmap)){
								caches.put(currentTask.url,
										new SoftReference<Bitmap>(bitmap));
								} else {
									currentTask.isValidUrl=false;
								}
								Log.i(tag, "load from url: " + currentTask.url);
							}
						} catch (HttpException e) {
							// HTTP, I/O and decode failures stop retries; other failures leave the task valid
							// and loadDone queues it again.
							currentTask.isValidUrl=false;
							Log.i(tag, "error occured while loading from: "
									+ currentTask.url);
						} catch (IOException e) {
							currentTask.isValidUrl=false;
							e.printStackTrace();
						} catch (Exception e) {
							Log.i(tag, "error occured while loading from2: "
									+ currentTask.url);
						} finally {
							if (is != null)
								try {
									is.close();
								} catch (IOException e) {
								}
						}
					}

					// Sent even after a failure, so loadDone decides between showing, retrying or
					// giving up.
					Message msg = handler.obtainMessage();
					msg.obj = currentTask;
					handler.sendMessage(msg);
				} else {
					synchronized (runnable) {
						try {
							// Inside the anonymous Runnable, an unqualified wait() refers to
							// runnable itself, the object locked just above.
							wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	};

	/**
	 * Created during field setup, so handleMessage and loadDone run on the looper of the thread
	 * that built the loader.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Task task = (Task) msg.obj;
			task.loadDone();
		}
	};

	private class Task {
		String url;
		SoftReference<ImageView> imageView;
		Integer resId;
		Boolean isValidUrl;

		private Task(String url, SoftReference<ImageView> imageView,
				Integer resId) {
			this.url = url;
			this.imageView = imageView;
			this.resId = resId;
			this.isValidUrl=true;
		}

		public void loadDone() {
			// If the view was already collected, the task is dropped.
			if (NullUtils.isNotNull(imageView.get())) {
				if (caches.containsKey(url) && NullUtils.isNotNull(caches.get(url).get())) {
					imageView.get().setImageBitmap(caches.get(url).get());
				} else {
					imageView.get().setImageResource(resId);
					
					// Requeues only while the worker has not marked the URL invalid, which bounds
					// retries for bad URLs.
					if (isValidUrl)
						addTask(imageView, url, resId);
				}
			}
		}
	}
}
