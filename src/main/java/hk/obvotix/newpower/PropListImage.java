package hk.obvotix.newpower;

import android.content.Context;
import android.widget.ImageView;

/**
 * Holds one ImageView in a static field, shared across the whole process.
 */
public class PropListImage {
	private static ImageView imageview;
	
	public static ImageView getImageView(Context context) {
	      return imageview;
	}

	public static void setImageView(Context context, ImageView imageview1) {
	      imageview = imageview1;
	}
}
