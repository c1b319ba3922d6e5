package hk.obvotix.newpower;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of the app's screens. The manifest's theme gives it the action bar on which setTitle shows.
 */
public class ABActivity extends FragmentActivity {
}
