/*
 * Tests FilePicker as MainActivity starts it for a result. openPicker taps the document button,
 * builds the picker from the recorded intent and shows a tab. pickAndReturn taps rows until the
 * picker finishes, then hands its result back to MainActivity as the system would. Media are
 * inserted through the media store so the picker's tabs list them. Favourites live in
 * FavoritesManager's singleton; restart clears it so the next use reloads, which proves each
 * change was stored. The static helpers that find views by type or text are shared with
 * FileBrowserTest.
 */
package com.rentevio.ik.filemanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rentevio.ik.msg.MsgFile;
import com.rentevio.ik.msg.MsgOpenURL;
import com.rentevio.whiteboard.MainActivity;
import com.rentevio.whiteboard.R;
import com.rentevio.whiteboard.ServerTestBase;
import com.rentevio.whiteboard.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;

/** The FilePicker that the document button starts, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class FilePickerTest extends ServerTestBase {
    private MainActivity main;
    private Intent request;

    @Before
    public void setUp() throws Exception {
        main = TestSupport.startAndConnect();
    }

    /** A picked document reaches the PC as MsgFile messages; a picked video as the WebServer's URL; images show thumbnails. */
    @Test
    public void pickedDocumentIsSentAndPickedVideoIsServed() throws Exception {
        // As used here, the tabs are 0 images, 1 video, 3 documents and 4 favourites.
        File doc = mediaFile(MediaStore.Files.getContentUri("external"), "notes.pdf", "application/pdf", 40000);
        File clip = mediaFile(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "clip.mp4", "video/mp4", 30000);

        // document tab: the file goes as MsgFile messages into the server's folder
        pickAndReturn(3, doc.getName());
        nextFileOpen();
        File sent = new File(server.dir, doc.getName());
        // Polls the length because the file arrives over several messages; the bytes are compared
        // only after that.
        TestSupport.waitFor("the sent file", () -> sent.length() == doc.length(), 5000);
        assertArrayEquals(Files.readAllBytes(doc.toPath()), Files.readAllBytes(sent.toPath()));

        // video tab: the PC is told the WebServer URL, which serves the file
        pickAndReturn(1, clip.getParentFile().getName(), clip.getName());
        // On the video tab the clip's folder is tapped, then the clip, and the PC receives a
        // MsgOpenURL instead of file messages.
        MsgOpenURL open = next(MsgOpenURL.class);
        assertEquals(MsgFile.RES_TYPE_MEDIA, open.type);
        // Opening the URL from the test JVM proves the WebServer serves the clip's exact bytes.
        try (InputStream in = new URL(open.url).openStream()) {
            assertArrayEquals(Files.readAllBytes(clip.toPath()), in.readAllBytes());
        }

        // image tab: a photo's row shows its decoded 40x30 thumbnail in place of the 48x48 icon_img placeholder
        File photo = mediaFile(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "photo.png", "image/png", 0);
        try (OutputStream out = Files.newOutputStream(photo.toPath())) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        View images = openPicker(0).getWindow().getDecorView();
        row(images, photo.getParentFile().getName()).performClick();
        ImageView icon = row(images, photo.getName()).findViewById(R.id.icon);
        // A height of 30 tells the decoded thumbnail apart from the 48-pixel placeholder.
        TestSupport.waitFor("the thumbnail", () -> icon.getDrawable().getIntrinsicHeight() == 30, 5000);
    }

    /**
     * The star on a file row adds it; the favourites tab opens it, a long press then a tap removes it,
     * the menu's clear (confirmed) empties the list; each change outlives a restart.
     */
    @Test
    public void favouritesAreAddedOpenedRemovedClearedAndKept() throws Exception {
        File doc = mediaFile(MediaStore.Files.getContentUri("external"), "slides.pdf", "application/pdf", 100);
        restart();
        Activity picker = openPicker(3);
        // The star sits in the row view the adapter built, and clicking it adds the file to
        // favourites.
        row(picker.getWindow().getDecorView(), doc.getName()).findViewById(R.id.favourite).performClick();
        // Dropping the singleton after the add means the favourites tab can show the file only if
        // it was stored.
        restart();

        picker = openPicker(4);
        GridView grid = shown(picker.getWindow().getDecorView(), GridView.class);
        assertEquals(1, grid.getAdapter().getCount());
        // A fresh view from the adapter passed to performItemClick stands in for a tap on the
        // first tile.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        assertTrue(picker.isFinishing());
        // The result carries the picked file's Uri under the "uri" extra.
        assertEquals(Uri.fromFile(doc), shadowOf(picker).getResultIntent().getParcelableExtra("uri"));

        picker = openPicker(4);
        grid = shown(picker.getWindow().getDecorView(), GridView.class);
        View item = grid.getAdapter().getView(0, null, grid);
        // A long press followed by a tap on the same item removes it instead of opening it.
        grid.getOnItemLongClickListener().onItemLongClick(grid, item, 0, 0);
        grid.performItemClick(item, 0, 0);
        assertEquals(0, grid.getAdapter().getCount());
        restart();
        // After the reload, storage holds the removal too.
        assertEquals(0, FavoritesManager.getInstance().getEntries().size());

        picker = openPicker(3);
        row(picker.getWindow().getDecorView(), doc.getName()).findViewById(R.id.favourite).performClick();
        ((ViewGroup) picker.findViewById(R.id.tabs)).getChildAt(4).performClick();
        grid = shown(picker.getWindow().getDecorView(), GridView.class);
        assertEquals(1, grid.getAdapter().getCount());
        // Clear asks first, and its confirmation dialog appears only once the main looper has run.
        shadowOf(picker).clickMenuItem(R.id.action_clear);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Confirming with the platform's OK text empties the grid at once.
        text(confirm.getWindow().getDecorView(), picker.getString(android.R.string.ok)).performClick();
        assertEquals(0, grid.getAdapter().getCount());
        restart();
        assertEquals(0, FavoritesManager.getInstance().getEntries().size());
    }

    /** A new process: the favourites are read again from their file. */
    private static void restart() throws Exception {
        // Sets the private static field instance to null through reflection, so the next
        // getInstance starts anew.
        Field instance = FavoritesManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Taps the document button, shows the tab of the picker it starts. */
    private Activity openPicker(int tab) {
        main.findViewById(R.id.document).performClick();
        // The intent passed to startActivityForResult, kept in request so the result can be routed
        // back to it.
        request = shadowOf(main).getNextStartedActivityForResult().intent;
        Activity picker = Robolectric.buildActivity(FilePicker.class, request).setup().get();
        ((ViewGroup) picker.findViewById(R.id.tabs)).getChildAt(tab).performClick();
        return picker;
    }

    /** Picks on the tab by tapping the named folder(s) and file, hands the result back to the app. */
    private void pickAndReturn(int tab, String... names) throws Exception {
        Activity picker = openPicker(tab);
        for (String name : names) {
            View row = row(picker.getWindow().getDecorView(), name);
            assertNotNull(name, row);
            row.performClick();
        }
        // The last tap must finish the picker; its result code and intent are then delivered to
        // main for request.
        assertTrue(picker.isFinishing());
        ShadowActivity shadow = shadowOf(picker);
        shadowOf(main).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
    }

    /** A file the media store makes for a new row (as an app saving media does), filled with size bytes. */
    static File mediaFile(Uri collection, String name, String mimeType, int size) throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        File file;
        // Inserting a row gives a new Uri, and querying its DATA column gives the file path the
        // media store assigned.
        try (Cursor cursor = resolver.query(resolver.insert(collection, values),
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            cursor.moveToFirst();
            file = new File(cursor.getString(0));
        }
        // The media store only names the path, so the folder and the content are created here.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), TestSupport.bytes(size));
        return file;
    }

    /** The first shown view of the type. */
    static <T extends View> T shown(View view, Class<T> type) {
        return TestSupport.find(view, type, View::isShown);
    }

    /** The text view or button under root that shows the text, or null. */
    static View text(View root, String text) {
        // contentEquals compares the text whatever CharSequence type the view holds.
        return TestSupport.find(root, TextView.class, view -> text.contentEquals(view.getText()));
    }

    /** The shown list's row named name, made by the list's adapter as the list shows it. */
    static View row(View root, String name) {
        ListView list = shown(root, ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Builds each row fresh from the adapter rather than reading the ListView's children,
            // so every position is checked.
            View row = list.getAdapter().getView(i, null, list);
            // Compares the row's R.id.name text exactly, and the first equal row wins.
            if (name.contentEquals(((TextView) row.findViewById(R.id.name)).getText())) {
                return row;
            }
        }
        // Returns null when no row has the name, which is what the callers that wait for a row
        // poll on.
        return null;
    }
}
