package xtom.frame;

import android.support.v4.app.Fragment;

/**
 * Base of the app's fragments; the adapters built for a fragment keep it (HemaAdapter) and reach
 * the activity through it.
 */
public class XtomFragment extends Fragment {
}
