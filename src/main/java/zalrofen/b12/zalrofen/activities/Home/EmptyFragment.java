/*
 * An Android Fragment subclass with no views or behaviour of its own.
 */
package zalrofen.b12.zalrofen.activities.Home;

import android.app.Fragment;

public class EmptyFragment extends Fragment {

}
