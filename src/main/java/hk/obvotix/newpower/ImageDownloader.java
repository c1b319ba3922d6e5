package hk.obvotix.newpower;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Fetches images off the main thread and shows each in its view, unless the view has meanwhile
 * been handed another URL, as recycled list rows are.
 */
public class ImageDownloader {
    public enum Mode { CORRECT }

    /**
     * CORRECT is the only mode: a view never shows an image fetched for an earlier URL.
     */
    public void setMode(Mode mode) {
    }

    public void download(final String url, final ImageView imageView) {
        imageView.setTag(url);
        imageView.setImageDrawable(null);
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                try (InputStream in = new URL(url).openStream()) {
                    return BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (!url.equals(imageView.getTag())) {
                    return;
                }
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                } else {
                    imageView.setImageResource(R.drawable.placeholder);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
