/*
 * Shows the saved favorites in a grid whose column count follows the screen width, and lets the
 * user open, remove or clear them. A tap opens the file through the hosting context. A long press
 * enters selection mode, where taps remove entries instead and the clear menu item is hidden; back
 * leaves that mode. Clearing asks for confirmation first and runs in the dialog's positive-button
 * callback. Every change goes through FavoritesManager, which persists it, and then the adapter is
 * redrawn.
 */
package com.rentevio.ik.filemanager;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.avast.android.dialogs.fragment.SimpleDialogFragment;
import com.avast.android.dialogs.iface.IPositiveButtonDialogListener;
import com.rentevio.whiteboard.AppServiceFragment;
import com.rentevio.whiteboard.CastService;
import com.rentevio.whiteboard.R;

import java.io.File;

/**
 * 收藏
 */
public class FavoritesFragment extends AppServiceFragment implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, IPositiveButtonDialogListener {

    private GridView gridView;
    private FavoritesAdapter adapter;
    private android.support.v7.app.ActionBar actionBar;

    // 计算列数
    private int computeColumnCount() {
        // Integer division of screen width by the minimum cell width; for example, 1080 px / 320
        // px gives 3 columns. A screen narrower than one cell gives 0.
        Resources res = getResources();
        DisplayMetrics metrics = res.getDisplayMetrics();
        int minItemWidth = res.getDimensionPixelSize(R.dimen.favorites_item_min_width);
        return metrics.widthPixels / minItemWidth;
    }

    private void refreshMenu() {
        // The action bar is captured only in onCreateOptionsMenu, so this does nothing before that
        // method has run.
        if (actionBar != null) {
            actionBar.invalidateOptionsMenu();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back first leaves selection mode and consumes the press; only outside that mode does it
        // reach the default handling.
        if (adapter.isSelectionMode()) {
            adapter.setSelectionMode(false);
            refreshMenu();
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    public void reloadFavorites() {
        adapter.reload();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        adapter = new FavoritesAdapter();

        gridView = new GridView(getActivity());
        gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        gridView.setNumColumns(computeColumnCount());
        gridView.setOnItemClickListener(this);
        gridView.setOnItemLongClickListener(this);
        gridView.setAdapter(adapter);

        return gridView;
    }

    @Override
    public void onPositiveButtonClicked(int action) {
        // The request code set as the target in onOptionsItemSelected comes back as action, so
        // only the clear confirmation acts here. The adapter holds the manager's own list, so it
        // sees the emptied list without reloading.
        if (action == R.id.action_clear) {
            FavoritesManager.getInstance().clear();
            adapter.notifyDataSetChanged();
        }
    }

    // ==========================================================================
    // 覆盖 android.support.v4.app.Fragment
    //
    // ==========================================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required for onCreateOptionsMenu and onPrepareOptionsMenu to be called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem menuItem;
        menuItem = menu.findItem(R.id.action_clear);

        if (menuItem != null) {
            // Clearing is offered only outside selection mode; refreshMenu makes this run again
            // whenever the mode changes.
            menuItem.setVisible(!adapter.isSelectionMode());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_favorites, menu);
        Activity activity = getActivity();
        // Only an AppCompatActivity exposes the support action bar that refreshMenu uses; any
        // other host leaves the field null.
        if (activity != null && activity instanceof android.support.v7.app.AppCompatActivity) {
            actionBar = ((android.support.v7.app.AppCompatActivity) activity).getSupportActionBar();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Clearing is deferred to a confirmation dialog; the actual clear happens in the
        // onPositiveButtonClicked(int) callback with R.id.action_clear.
        if (item.getItemId() == R.id.action_clear) {
            SimpleDialogFragment.createBuilder(getActivity(), getChildFragmentManager())
                    .setTitle(android.R.string.dialog_alert_title)
                    .setMessage(R.string.message_clear_favorites)
                    .setPositiveButtonText(android.R.string.ok)
                    .setTargetFragment(this, R.id.action_clear)
                    .show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // ==========================================================================
    // 覆盖 AppServiceFragment
    //
    // ==========================================================================

    @Override
    protected void onServiceReady(CastService castService) {
        super.onServiceReady(castService);
        // Redraws the grid once the service becomes available.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes the columns when the configuration changes, because screen width feeds
        // computeColumnCount. It is skipped until isReady() returns true.
        if (isReady()) {
            gridView.setNumColumns(computeColumnCount());
        }
    }

    // ==========================================================================
    // 实现 OnItemClickListener, OnItemLongClickListener
    //
    // ==========================================================================

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (adapter.isSelectionMode()) {
            // In selection mode, a tap deletes the tapped favorite at once and persists the
            // change. The mode stays on, so further taps keep removing.
            adapter.removeAt(position);
        } else {
            FavoriteEntry entry = adapter.getEntry(position);
            File file = new File(entry.path);
            if (file.exists()) {
                Context context = view.getContext();
                // The file is handed to the hosting context only if that context implements
                // FileOpenListener; otherwise the tap does nothing.
                if (context instanceof FileOpenListener) {
                    ((FileOpenListener) context).onFileSelected(file);
                }
            } else {
                // A favorite whose file no longer exists stays in the list; the user only gets a
                // short notice.
                View content = getActivity().findViewById(android.R.id.content);
                if (content != null) {
                    Snackbar.make(content, R.string.file_not_found, Snackbar.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning true consumes the long press, so no item click follows it.
        adapter.setSelectionMode(true);
        refreshMenu();

        return true;
    }

}
