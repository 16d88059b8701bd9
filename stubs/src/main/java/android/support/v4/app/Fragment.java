package android.support.v4.app;

import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the support library's Fragment type (android.support.v4.app.Fragment), on the
 * platform's fragments. It is carried by android.app.DialogFragment so that the dialog fragments
 * of this family (SimpleDialogFragment of android-styled-dialogs) can show a Dialog; every other
 * fragment turns that off in {@link #onCreate}.
 */
public class Fragment extends android.app.DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The platform would make a fragment without container (headless, or a <fragment> whose
        // parent has no id) a dialog; only the dialog fragments turn it on again.
        setShowsDialog(false);
    }

    /**
     * Nested fragments send their requests from their top-most parent (AppServiceFragment), so
     * the result arrives there; it is passed down to the child fragments, where the one that
     * asked knows its request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The library's Fragment.onActivityResult does nothing; here the result goes to every
        // child support fragment, whatever its request code.
        for (android.app.Fragment child : getChildFragmentManager().getFragments()) {
            if (child instanceof Fragment) {
                child.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
