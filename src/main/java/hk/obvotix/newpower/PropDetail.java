package hk.obvotix.newpower;

import android.os.Bundle;
import android.widget.TextView;

/**
 * The property chosen in PropList, named by the ref and cestate extras.
 */
public class PropDetail extends ABActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.propdetail);

        Bundle extras = getIntent().getExtras();
        setTitle(extras.getString("cestate"));
        ((TextView) findViewById(R.id.textDetail)).setText(extras.getString("cestate")
                + "\n參考編號 : " + extras.getString("ref"));
    }
}
