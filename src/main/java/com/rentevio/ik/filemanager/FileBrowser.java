/*
 * Lets the user browse local storage on page 0 and an FTP server on page 1, and move files between
 * them. The two lists sit in a ViewPager. The floating button works in two taps. The first tap
 * puts the visible list into multi-select. The second tap passes the sorted selection to
 * TransferManager, as an upload from the local page or a download from the network page, and shows
 * a task dialog. A non-null FAB tag is the shared multi-select flag, set and cleared through the
 * fragments' multi-select callbacks. Transfer results arrive through the TaskListener callbacks,
 * which reload the target list and show a Snackbar. A session callback is registered with the
 * remote CastService on create and resume, and cleared on pause.
 */
package com.rentevio.ik.filemanager;

import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.rentevio.whiteboard.App;
import com.rentevio.whiteboard.BaseActivity;
import com.rentevio.whiteboard.CastService;
import com.rentevio.whiteboard.R;
import com.rentevio.ik.startup.AppInitializer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FileBrowser extends BaseActivity implements ViewPager.OnPageChangeListener,
        View.OnClickListener, TaskListener, OnMultiSelectListener {
    /**
     * Page 0 list; cast to FileListFragment wherever multi-select is switched.
     */
    MediaBrowser localFragment;
    private FtpFileListFragment networkFragment;
    private FloatingActionButton fab;
    ViewPager viewPager;
    /**
     * Built in onCreate with the storage directory first, then the secondary and tertiary roots
     * when they are non-null. It feeds the root spinner, and its first entry becomes the local
     * list's "root_path".
     */
    String[] rootPaths;
    /**
     * Shown only while page 0 is selected, since the roots apply to the local list.
     */
    private Spinner rootSpinner;

    /**
     * 连接到网络
     * @param ftpUrl 类似ftp://admin:admin@ip:port格式的FTP地址
     */
    void connectNetwork(String ftpUrl) {
        // A null or empty address clears the network list's setup: null host, port 0 and null
        // credentials.
        if (!TextUtils.isEmpty(ftpUrl)) {
            Uri uri = Uri.parse(ftpUrl);
            String username = "anonymous";
            String password = "anonymous";
            String ui = uri.getUserInfo();
            if (!TextUtils.isEmpty(ui)) {
                // Splits "user:pass" from the URI at the first colon, so the password may hold
                // colons; without a password part only the username is replaced and the password
                // stays "anonymous", e.g. "admin" gives admin/anonymous.
                String[] parts = ui.split("\\:", 2);
                username = parts[0];
                if (parts.length > 1) password = parts[1];
            }
            // uri.getPort() is -1 when the address names no port, and it is passed on unchanged.
            networkFragment.configure(uri.getHost(), uri.getPort(), username, password);
        } else {
            networkFragment.configure(null, 0, null, null);
        }
    }

    @Override
    public void onPageScrollStateChanged(int position) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // 关闭ActionMode
        if (localFragment.isMultiSelectMode()) {
            ((FileListFragment) localFragment).setMultiSelectMode(false);
        }
        if (networkFragment.isMultiSelectMode()) {
            networkFragment.setMultiSelectMode(false);
        }
        // 更新ActionBar布局
        if (position == 0) {
            rootSpinner.setVisibility(View.VISIBLE);
        } else {
            rootSpinner.setVisibility(View.GONE);
        }
    }

    @Override
    public void onMultiSelectEntered(FileListFragment fragment) {
        enterMultiSelect();
    }

    @Override
    public void onMultiSelectExited(FileListFragment fragment) {
        exitMultiSelect();
    }

    @Override
    public void onDownloadDone(Task task) {
        // Reloads the local list so the downloaded files show up. The Open action is offered only
        // when the file returned by the task exists.
        localFragment.reload();
        final FtpDownloadTask downloadTask = (FtpDownloadTask) task;
        File file = downloadTask.acquireWakeLock();
        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), R.string.download_successful, Snackbar.LENGTH_LONG);
        if (file.exists()) {
            snackbar.setAction(R.string.action_open, new FileClickListener(this, file));
        }
        snackbar.show();
    }

    @Override
    public void onUploadDone(Task task) {
        // Reloads the remote listing so the uploaded files appear there.
        networkFragment.reload();
        Snackbar.make(findViewById(android.R.id.content), R.string.upload_successful,
                Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void onDownloadCancelled(Task task) {
        Snackbar.make(findViewById(android.R.id.content), R.string.download_canceled,
                Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void onUploadCancelled(Task task) {
        Snackbar.make(findViewById(android.R.id.content), R.string.upload_canceled,
                Snackbar.LENGTH_SHORT).show();
    }

    /**
     * 通过tag是否为null判断是否处于多选状态
     */
    private boolean isMultiSelect() {
        // A null FAB, as before onCreate has run, counts as not multi-selecting.
        return fab != null && fab.getTag() != null;
    }

    /**
     * 进入多选状态
     */
    private void enterMultiSelect() {
        // Re-runs onPrepareOptionsMenu, which hides Refresh. The icon shows which transfer the
        // next tap starts: upload from page 0, download from page 1.
        invalidateOptionsMenu();
        fab.setTag(Boolean.TRUE);
        if (viewPager.getCurrentItem() == 0) {
            fab.setImageResource(R.mipmap.ic_upload);
        } else {
            fab.setImageResource(R.mipmap.ic_download);
        }
    }

    /**
     * 退出多选状态
     */
    private void exitMultiSelect() {
        invalidateOptionsMenu();
        // Restores the single-select icon and clears the flag; the menu refresh brings Refresh
        // back.
        fab.setImageResource(R.mipmap.ic_multi_select);
        fab.setTag(null);
    }

    @Override
    public void onClick(View v) {
        // The first tap only starts selection; the fragment then calls onMultiSelectEntered, which
        // sets the FAB tag.
        if (!isMultiSelect()) {
            if (viewPager.getCurrentItem() == 0) {
                ((FileListFragment) localFragment).setMultiSelectMode(true);
            } else {
                networkFragment.setMultiSelectMode(true);
            }
        } else {
            if (viewPager.getCurrentItem() == 0) {
                // 上传文件
                final List<FileEntry> fileEntries = localFragment.getSelectedItems();
                if (fileEntries != null && fileEntries.size() > 0) {
                    // Sorts the selection with FileEntryComparator before queuing it. The remote
                    // target is the "Upload" folder under the server root, e.g. "/Upload" where
                    // File.separator is "/".
                    Collections.sort(fileEntries, new FileEntryComparator());
                    // 生成上传目标
                    final FileEntry destDir = new FileEntry(networkFragment.toUri(
                            File.separator + "Upload"), true);
                    final long taskId = TransferManager.getInstance().upload(fileEntries, destDir);
                    // The dialog appears only for a positive task id. Multi-select is left below
                    // whether or not a task was queued or anything was selected.
                    if (taskId > 0) {
                        TaskDialogFragment.newBuilder(FileBrowser.this, getSupportFragmentManager()
                        ).setTaskId(taskId).setRequestCode(1).setTag("task").show();
                    }
                }
                // 退出多选
                ((FileListFragment) localFragment).setMultiSelectMode(false);
            } else {
                // 下载文件
                final List<FileEntry> fileEntries = networkFragment.getSelectedItems();
                if (fileEntries != null && fileEntries.size() > 0) {
                    Collections.sort(fileEntries, new FileEntryComparator());
                    // Downloads go to "Download" under the app storage directory, which is created
                    // first if it does not exist.
                    final File localDir = new File(App.getStorageDir(), "Download");
                    if (!localDir.exists()) localDir.mkdirs();
                    final FileEntry destDir = new FileEntry(localFragment.toUri(localDir.getAbsolutePath()), true);
                    final long taskId = TransferManager.getInstance().download(fileEntries, destDir);
                    if (taskId > 0) {
                        TaskDialogFragment.newBuilder(FileBrowser.this, getSupportFragmentManager()
                        ).setTaskId(taskId).setRequestCode(1).setTag("task").show();
                    }
                }
                // 退出多选
                networkFragment.setMultiSelectMode(false);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final AppInitializer pref = AppInitializer.getInstance();
        // 初始化根路径
        final List<String> paths = new ArrayList<>(4);
        paths.add(App.getStorageDir().getAbsolutePath());
        paths.add(pref.getSecondaryRootPath());
        paths.remove(null);
        paths.add(pref.getTertiaryRootPath());
        paths.remove(null);
        rootPaths = new String[paths.size()];
        paths.toArray(rootPaths);

        // 初始化界面
        networkFragment = new FtpFileListFragment();
        localFragment = new MediaBrowser();

        // The root path argument is set only when external storage is mounted; otherwise the local
        // list gets no arguments.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Bundle args = new Bundle();
            args.putString("root_path", rootPaths[0]);
            localFragment.setArguments(args);
        }
        String[] tabs = new String[]{
                getString(R.string.local),
                getString(R.string.network)};
        // Order matches the tabs. Index 0 is local and 1 is network, and every getCurrentItem()
        // check in this class relies on that.
        Fragment[] fragments = new Fragment[]{localFragment, networkFragment};

        setContentView(R.layout.activity_file_browser);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Get a support ActionBar corresponding to this toolbar and enable the Up button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        int actionBarDisplayOptions = getSupportActionBar().getDisplayOptions();
        // OR-ing in DISPLAY_SHOW_CUSTOM keeps the existing options, such as Up, while also showing
        // the toolbar's custom view that holds the spinner.
        actionBarDisplayOptions |= android.support.v7.app.ActionBar.DISPLAY_SHOW_CUSTOM;
        getSupportActionBar().setDisplayOptions(actionBarDisplayOptions);

        rootSpinner = (Spinner) toolbar.findViewById(R.id.spinner);
        ArrayAdapter<CharSequence> spinnerAdapter = new ArrayAdapter(this, R.layout.spinner_toolbar, rootPaths);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        rootSpinner.setAdapter(spinnerAdapter);
        rootSpinner.setOnItemSelectedListener(new FolderSpinnerListener(this));

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(), tabs, fragments);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);
        final TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // The FAB starts out of multi-select: single-select icon and a null tag.
        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(this);
        fab.setImageResource(R.mipmap.ic_multi_select);
        fab.setTag(null);
        // Navigation callbacks are registered only when the remote service is available, here and
        // again on each resume.
        CastService castService = App.getRemoteService();
        if (castService != null) {
            castService.setLifecycleListener(new FtpSessionCallback(this, castService));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_file_browser, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the listener registration made in onCreate.
        viewPager.removeOnPageChangeListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        final int id = item.getItemId();

        if (id == android.R.id.home) {
            // Up closes the browser, and Refresh reloads only the list on the current page.
            finish();
        } else if (id == R.id.action_refresh) {
            if (viewPager.getCurrentItem() == 0) {
                localFragment.reload();
            } else {
                networkFragment.reload();
            }
        } else {
            return super.onOptionsItemSelected(item);
        }
        // Returns true only for Up and Refresh; other items go to the superclass.
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The service holds one such callback: it is let go while the browser is in the
        // background, so the service keeps no closed browser and the screen below can take it.
        CastService castService = App.getRemoteService();
        if (castService != null) {
            castService.setLifecycleListener(null);
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        CastService castService = App.getRemoteService();
        if (castService != null) {
            // Registers a fresh callback for this activity each time it resumes, replacing the
            // null set in onPause.
            castService.setLifecycleListener(new FtpSessionCallback(this, castService));
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem refresh = menu.findItem(R.id.action_refresh);
        if (refresh != null) {
            // Refresh is hidden during multi-select. The enter and exit methods call
            // invalidateOptionsMenu to keep this current.
            refresh.setVisible(!isMultiSelect());
        }
        return super.onPrepareOptionsMenu(menu);
    }
}
