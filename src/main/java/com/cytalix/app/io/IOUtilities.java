package com.cytalix.app.io;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * File and image helpers. Downloaded images are kept under files/cache/images, which
 * GetVersionTask clears when the server's cache version rises.
 */
public class IOUtilities {

	/**
	 * Loads the image at url into imageView off the UI thread; a failed load leaves the view as
	 * it was.
	 */
	public static void setDrawableToImageView(final Context context, final ImageView imageView, final String url) {
		if (imageView == null || url == null) {
			return;
		}
		imageView.setTag(url);
		new AsyncTask<Void, Void, Drawable>() {
			@Override
			protected Drawable doInBackground(Void... params) {
				try {
					return drawableFromUrl(context, url);
				} catch (Exception e) {
					return null;
				}
			}

			@Override
			protected void onPostExecute(Drawable drawable) {
				// the view may have been reused for another url meanwhile
				if (drawable != null && url.equals(imageView.getTag())) {
					imageView.setImageDrawable(drawable);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/** The flag asset flags/<id>.png; its stream is closed once the drawable is decoded. */
	public static Drawable flagDrawable(Context context, int id) throws IOException {
		InputStream in = context.getAssets().open("flags/" + id + ".png");
		try {
			return Drawable.createFromStream(in, null);
		} finally {
			in.close();
		}
	}

	public static Drawable drawableFromUrl(Context context, String url) throws IOException {
		File file = new File(new File(context.getFilesDir(), "cache/images"), Integer.toHexString(url.hashCode()));
		if (!file.exists()) {
			file.getParentFile().mkdirs();
			HttpURLConnection connection = (HttpURLConnection) new URL(imageUrl(url)).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			try {
				copy(connection.getInputStream(), new FileOutputStream(file));
			} catch (IOException e) {
				file.delete();
				throw e;
			} finally {
				connection.disconnect();
			}
		}
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
		if (bitmap == null) {
			file.delete();
			throw new IOException("Not an image: " + url);
		}
		return new BitmapDrawable(context.getResources(), bitmap);
	}

	/**
	 * Where an image is fetched from: the system property cytalix.images.url, when set, takes the
	 * place of the scheme and host the address names.
	 */
	static String imageUrl(String url) {
		String server = System.getProperty("cytalix.images.url");
		return server == null ? url : url.replaceFirst("^[a-z]+://[^/]+/", server);
	}

	/**
	 * Returns null when the file does not exist.
	 */
	public static String getJSONTextFromFile(Context context, String fileName) throws IOException {
		InputStream in;
		try {
			in = context.openFileInput(fileName);
		} catch (FileNotFoundException e) {
			return null;
		}
		return readText(in);
	}

	public static void saveJSONTextToFile(Context context, String text, String fileName) throws IOException {
		FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
		try {
			out.write(text.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	static String readText(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copy(in, out);
		return out.toString("UTF-8");
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		} finally {
			in.close();
			out.close();
		}
	}
}
