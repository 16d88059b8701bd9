/*
 * Lets the user pick a file from tabs for images, video, audio, documents and favorites, then
 * returns it. The result carries the file's URI and a numeric file type, and the activity
 * finishes. tabFileTypes maps each page index to its type code. The code of the last open tab is
 * saved in private preferences on pause and turned back into a page on create. Static helpers
 * classify a URI or File by extension against the FileListFragment extension lists, and FileViewer
 * uses the same codes.
 */
package com.rentevio.ik.filemanager;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.rentevio.whiteboard.App;
import com.rentevio.whiteboard.BaseActivity;
import com.rentevio.whiteboard.R;

import java.io.File;
import java.util.ArrayList;

/**
 * 文件选择器
 */
public final class FilePicker extends BaseActivity implements
        ViewPager.OnPageChangeListener, OnPathChangedListener, FileOpenListener {
    private ViewPager viewPager;
    private FilePagerAdapter pagerAdapter;
    private SharedPreferences preferences;
    /**
     * Type code for each page: image 4, video 2, audio 3, document 1, and 0 for the favorites
     * page. The classifiers below also return 0 when nothing matches.
     */
    private static final int[] tabFileTypes = new int[]{
            4,
            2,
            3,
            1,
            0};
    /**
     * Titles in the same page order as tabFileTypes.
     */
    final static int[] tabTitleIds = new int[]{
            R.string.image,
            R.string.video,
            R.string.audio,
            R.string.document,
            R.string.favorites,
    };
    final static String[] mimeTypes = new String[]{
            "image/*",
            "video/*",
            "audio/*",
            "document/*",
    };

    /**
     * 根据后缀名判断文件属类型
     *
     * @param fileUri 文件的uri地址
     * @return 判断失败时返回 0
     */
    public static int getFileTypeOfUri(Uri fileUri) {
        final String filename = fileUri.getLastPathSegment();
        final String extension = FileListFragment.getFileExtension(filename);
        // Checks the image, video, audio and document lists in that order. The first list holding
        // the extension decides, and no match gives 0.
        return FileListFragment.containsExtension(FileListFragment.imageExtensions, extension) ? 4 :
                FileListFragment.containsExtension(FileListFragment.videoExtensions, extension) ? 2 :
                        FileListFragment.containsExtension(FileListFragment.audioExtensions, extension) ? 3 :
                                FileListFragment.containsExtension(FileListFragment.documentExtensions, extension) ? 1 :
                                        0;
    }

    public static int getFileTypeOfFile(File file) {
        // Only regular files are classified, so a directory or a missing path returns 0.
        if (file.isFile()) {
            final String filename = file.getName();
            final String extension = FileListFragment.getFileExtension(filename);
            return FileListFragment.containsExtension(FileListFragment.imageExtensions, extension) ? 4 :
                    FileListFragment.containsExtension(FileListFragment.videoExtensions, extension) ? 2 :
                            FileListFragment.containsExtension(FileListFragment.audioExtensions, extension) ? 3 :
                                    FileListFragment.containsExtension(FileListFragment.documentExtensions, extension) ? 1 :
                                            0;
        }
        return 0;
    }

    /**
     * Maps a type code back to its page, e.g. 1 gives index 3. An unknown code falls back to page
     * 0.
     */
    private static int indexOfFileType(int fileType) {
        for (int i = 0; i < tabFileTypes.length; i++) {
            if (fileType == tabFileTypes[i]) return i;
        }
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Prepares ".temp.pdf" through FileOpener, only once the "Document" folder under storage
        // exists or could be created.
        prepareTempPdf();
        preferences = getPreferences(MODE_PRIVATE);

        setContentView(R.layout.activity_file_picker);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Get a support ActionBar corresponding to this toolbar and enable the Up button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        pagerAdapter = new FilePagerAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(pagerAdapter);
        // Restores the last saved type code. With nothing stored it defaults to 4, which is page
        // 0.
        viewPager.setCurrentItem(indexOfFileType(preferences.getInt("file_type", tabFileTypes[0])));

        viewPager.addOnPageChangeListener(this);
        final TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
    }

    private void prepareTempPdf() {
        final App context = App.getInstance();
        final File rootPath = App.getStorageDir();
        final File pdfDir = new File(rootPath, "Document");
        if (pdfDir.exists() || pdfDir.mkdirs()) {
            final String pdfPath = ".temp.pdf";
            FileOpener.prepareFile(context, rootPath, pdfPath);
        }
    }

    @Override
    public void onPageScrollStateChanged(int page) {

    }

    @Override
    public void onPageScrolled(int page, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int page) {
        // Each page is refreshed when selected: file lists by refresh() and the favorites page by
        // reloadFavorites().
        Fragment itemAt = pagerAdapter.getItem(page);
        if (itemAt instanceof FileListFragment) {
            ((FileListFragment) itemAt).refresh();
        } else if (itemAt instanceof FavoritesFragment) {
            ((FavoritesFragment) itemAt).reloadFavorites();
        }
    }

    @Override
    public void onPathChanged(FileListFragment fragment) {
        final ArrayList<FileEntry> selectedItems = fragment.getSelectedItems();
        // Returns only the first selected item, and nothing happens with an empty selection. The
        // file type comes from the current tab, not from the file's extension.
        if (selectedItems.size() > 0) {
            final Intent intent = new Intent();
            final FileEntry item = selectedItems.get(0);
            intent.putExtra("uri", Uri.parse(item.uri));
            intent.putExtra("file_type", tabFileTypes[viewPager.getCurrentItem()]);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onFileSelected(File file) {
        final Intent intent = new Intent();
        intent.putExtra("uri", Uri.fromFile(file));
        // Here the type is derived from the file's extension, unlike onPathChanged.
        intent.putExtra("file_type", getFileTypeOfFile(file));
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_file_browser, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem refresh = menu.findItem(R.id.action_refresh);
        if (refresh != null) {
            // Hides Refresh on the last page, favorites at index 4 (length 5 minus 1).
            refresh.setVisible(viewPager.getCurrentItem() != tabFileTypes.length - 1);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        viewPager.removeOnPageChangeListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.action_refresh) {
            Fragment itemAt = pagerAdapter.getItem(viewPager.getCurrentItem());
            // Only file-list pages reload. On favorites the item is still consumed.
            if (itemAt instanceof FileListFragment) {
                ((FileListFragment) itemAt).reload();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SharedPreferences.Editor editor = preferences.edit();
        // Stores the type code rather than the page index, and indexOfFileType turns it back into
        // a page. commit() writes synchronously during pause.
        editor.putInt("file_type", tabFileTypes[viewPager.getCurrentItem()]);
        editor.commit();
    }
}
