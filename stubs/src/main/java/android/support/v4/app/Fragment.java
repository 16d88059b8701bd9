package android.support.v4.app;

/**
 * Stand-in for the support library's Fragment type (android.support.v4.app.Fragment), on the
 * platform's fragments. It is carried by android.app.DialogFragment so that the dialog fragments
 * of this family (com.avast.android.dialogs.b.a_2) can show a Dialog; every other fragment turns
 * that off in {@link android.support.v4.b.t#onCreate}. The minified members live in t.
 */
public class Fragment extends android.app.DialogFragment {
}
