package android.support.v4.b;

import android.app.Fragment;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the support library's Fragment under its minified name. Hands on to the platform
 * fragment: each platform callback calls the minified hook at the same moment, and the minified
 * calls are the platform members under their short names.
 */
public class t extends android.support.v4.app.Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The platform would make a fragment without container (headless, or a <fragment> whose
        // parent has no id) a dialog; only the dialog fragments turn it on again.
        setShowsDialog(false);
        a(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        v();
    }

    @Override
    public void onPause() {
        super.onPause();
        w();
    }

    @Override
    public void onStop() {
        super.onStop();
        x();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        g();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        f();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        e(outState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        a(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        a(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return a(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        a(requestCode, resultCode, data);
    }

    /** onCreate */
    public void a(Bundle savedInstanceState) {
    }

    /** onCreateView */
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /** onResume */
    public void v() {
    }

    /** onPause */
    public void w() {
    }

    /** onStop */
    public void x() {
    }

    /** onDestroyView */
    public void g() {
    }

    /** onDestroy */
    public void f() {
    }

    /** onSaveInstanceState */
    public void e(Bundle outState) {
    }

    /** onCreateOptionsMenu */
    public void a(Menu menu, MenuInflater inflater) {
    }

    /** onPrepareOptionsMenu */
    public void a(Menu menu) {
    }

    /** onOptionsItemSelected */
    public boolean a(MenuItem item) {
        return false;
    }

    /**
     * onActivityResult. Nested fragments send their requests from their top-most parent
     * (AppServiceFragment), so the result arrives there; it is passed down to the child fragments,
     * where the one that asked knows its request code.
     */
    public void a(int requestCode, int resultCode, Intent data) {
        for (Fragment child : getChildFragmentManager().getFragments()) {
            if (child instanceof t) {
                ((t) child).a(requestCode, resultCode, data);
            }
        }
    }

    /** getActivity */
    public FragmentActivity l() {
        return (FragmentActivity) getActivity();
    }

    /** getResources */
    public Resources m() {
        return getResources();
    }

    /** getParentFragment */
    public t p() {
        return (t) getParentFragment();
    }

    /** isResumed */
    public boolean q() {
        return isResumed();
    }

    /** isAdded */
    public boolean r() {
        return isAdded();
    }

    /** getArguments */
    public Bundle i() {
        return getArguments();
    }

    /** setArguments */
    public void g(Bundle args) {
        setArguments(args);
    }

    /** getView */
    public View u() {
        return getView();
    }

    /** startActivity */
    public void a(Intent intent) {
        startActivity(intent);
    }

    /** startActivityForResult */
    public void a(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    /** setHasOptionsMenu */
    public void d(boolean hasMenu) {
        setHasOptionsMenu(hasMenu);
    }
}
