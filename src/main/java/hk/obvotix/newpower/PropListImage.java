package hk.obvotix.newpower;

import android.content.Context;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * Holds one ImageView, shared across the whole process. The static field refers to it weakly, so
 * it does not keep the view and its activity alive.
 */
public class PropListImage {
	private static WeakReference<ImageView> imageview;
	
	public static ImageView getImageView(Context context) {
	      return imageview == null ? null : imageview.get();
	}

	public static void setImageView(Context context, ImageView view) {
	      imageview = new WeakReference<ImageView>(view);
	}
}
