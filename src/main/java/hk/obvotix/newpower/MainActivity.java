package hk.obvotix.newpower;

import android.os.Bundle;

/**
 * Launcher screen: hosts the branch list.
 */
public class MainActivity extends ABActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new BranchList()).commit();
        }
    }
}
