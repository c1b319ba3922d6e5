/*
 * Shows one branch from the string extras on the intent that starts it. The name becomes the
 * title. The photo URL is fetched into the image view, or the placeholder is shown instead. The
 * remaining fields are joined into one labelled block of text, with latitude and longitude written
 * as "lat, lng".
 */
package hk.obvotix.newpower;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One branch, from the extras that BranchList puts on the intent.
 */
public class BranchDetail extends ABActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.branchdetail);

        Bundle extras = getIntent().getExtras();
        setTitle(extras.getString("name"));

        ImageView imagePhoto = findViewById(R.id.imagePhoto);
        // An empty photo URL shows the bundled placeholder without any fetch; otherwise
        // ImageDownloader puts in the placeholder itself if fetching or decoding fails.
        if (extras.getString("photo").length() > 0) {
            new ImageDownloader().download(extras.getString("photo"), imagePhoto);
        } else {
            imagePhoto.setImageResource(R.drawable.placeholder);
        }

        ((TextView) findViewById(R.id.textDetail)).setText(extras.getString("caddress")
                + "\n" + extras.getString("eaddress")
                + "\n電話 : " + extras.getString("tel")
                + "\n傳真 : " + extras.getString("fax")
                + "\n電郵 : " + extras.getString("email")
                + "\n網址 : " + extras.getString("website")
                + "\n地圖 : " + extras.getString("map")
                + "\n座標 : " + extras.getString("lat") + ", " + extras.getString("lng")
                + "\n參考編號 : " + extras.getString("ref"));
    }
}
