/*
 * Shows one directory as a list in a RecyclerView, with static helpers that turn a file extension
 * into an icon resource or a MIME type. loadDirectory sets the current path, pushes the previous
 * path on pathStack and fills FileInfoAdapter, either directly from listFiles or through
 * LoadFilesTask; a list left in pendingList is applied in onResume. A click opens a folder or a
 * file, or changes the selection, depending on choiceMode and multiSelectMode; a long click in
 * free mode switches to multi-select; BACK either leaves multi-select or pops pathStack.
 * Subclasses change where entries come from by overriding listFiles, toUri, createFileFilter,
 * isAsyncLoad and isRemote; state survives recreation through the root_path, init_path and mode
 * keys.
 */
package com.rentevio.ik.filemanager;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.rentevio.whiteboard.R;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

abstract class FileListFragment extends Fragment implements View.OnKeyListener,
		OnItemLongClickListener, ItemClickListener {

	// 支持的文件类型
	public static final String[] imageExtensions = { "jpg", "png", "bmp", "gif" };
	/**
	 * All extension lists are lowercase and are matched exactly, so they only work with values
	 * from getFileExtension, which lowercases.
	 */
	public static final String[] audioExtensions = { "aac", "m4a", "mp3", "wav",
			"flac", "amr", "ogg", "wma", "ape" };
	public static final String[] videoExtensions = { "mp4", "avi", "mkv", "mov",
			"rmvb", "flv", "wmv", "mpg", "vob", "3gp" };
	public static final String[] documentExtensions = { "txt", "html", "pdf",
			"doc", "docx", "ppt", "pptx", "xls", "xlsx", "rtf", "xps" };

	/**
	 * 获取文件图标
	 */
	public static int getFileIcon(FolderItem item) {
		// Checks run in a fixed order: folder, apk, video, audio, image, zip, rar, document, then
		// default. For example "Photo.JPG" becomes "jpg" and gets icon_img, and a name with no dot
		// gets "" and falls through to icon_default.
		if (item.isFolder) {
			return R.mipmap.icon_folder;
		} else {
			String ext = getFileExtension(item.path);
			boolean containsExt;
			if (ext.equals("apk")) {
				return R.mipmap.icon_apk;
			}
			containsExt = containsExtension(videoExtensions, ext);
			if (containsExt) {
				return R.mipmap.icon_video;
			}
			containsExt = containsExtension(audioExtensions, ext);
			if (containsExt) {
				return R.mipmap.icon_audio;
			}
			containsExt = containsExtension(imageExtensions, ext);
			if (containsExt) {
				return R.mipmap.icon_img;
			}
			if (ext.equals("zip")) {
				return R.mipmap.icon_zip;
			}
			if (ext.equals("rar")) {
				return R.mipmap.icon_rar;
			}
			containsExt = containsExtension(documentExtensions, ext);
			if (containsExt) {
				return R.mipmap.icon_txt;
			}
			return R.mipmap.icon_default;
		}
	}

	/**
	 * 调用其他应用打开 URI
	 */
	private static void openUri(Context ctx, Uri uri, String mimeType) {
		// FLAG_ACTIVITY_NEW_TASK lets this start an activity from a Context that is not an
		// Activity; if no app handles the URI and type, a toast is shown instead of throwing.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(uri, mimeType);
		try {
			ctx.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(ctx, R.string.toast_cannot_open, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * 是否包含文件扩展名
	 */
	public static boolean containsExtension(String[] extensions, String extension) {
		// Linear search with a case-sensitive equals; an empty extension never matches, because no
		// list entry is empty.
		boolean flag = false;
		for (String ext : extensions) {
			if (ext.equals(extension)) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	/**
	 * 打开文件
	 */
	public static void openFile(Context ctx, String filePath) {
		File file = new File(filePath);
		Uri uri = Uri.fromFile(file);
		String mimeType = getMimeType(file.getName());
		openUri(ctx, uri, mimeType);
	}

	/**
	 * Same check order as getFileIcon but without the folder case, and the argument is not
	 * lowercased here, so "JPG" gets icon_default while "jpg" gets icon_img.
	 */
	public static int getIconForExtension(String extension) {
		boolean containsExt;
		if (extension.equals("apk")) {
			return R.mipmap.icon_apk;
		}
		containsExt = containsExtension(videoExtensions, extension);
		if (containsExt) {
			return R.mipmap.icon_video;
		}
		containsExt = containsExtension(audioExtensions, extension);
		if (containsExt) {
			return R.mipmap.icon_audio;
		}
		containsExt = containsExtension(imageExtensions, extension);
		if (containsExt) {
			return R.mipmap.icon_img;
		}
		if (extension.equals("zip")) {
			return R.mipmap.icon_zip;
		}
		if (extension.equals("rar")) {
			return R.mipmap.icon_rar;
		}
		containsExt = containsExtension(documentExtensions, extension);
		if (containsExt) {
			return R.mipmap.icon_txt;
		}
		return R.mipmap.icon_default;
	}

	/**
	 * 获取文件 MIME 类型
	 */
	public static String getMimeType(String fileName) {
		String ext = getFileExtension(fileName);
		if (ext.equals("apk")) {
			return "application/vnd.android.package-archive";
		}
		if (ext.equals("zip")) {
			return "application/zip";
		}
		if (ext.equals("rar")) {
			return "application/x-rar-compressed";
		}
		if (ext.equals("pdf")) {
			return "application/pdf";
		}
		if (ext.equals("xps")) {
			return "application/vnd.ms-xpsdocument";
		}
		if (ext.equals("doc") || ext.equals("docx")) {
			return "application/msword";
		}
		if (ext.equals("ppt") || ext.equals("pptx")) {
			return "application/mspowerpoint";
		}
		if (ext.equals("xls") || ext.equals("xlsx")) {
			return "application/vnd.ms-excel";
		}
		if (ext.equals("txt") || ext.equals("html")) {
			return "text/plain";
		}
		if (ext.equals("rtf")) {
			return "text/rtf";
		}
		boolean containsExt;
		containsExt = containsExtension(videoExtensions, ext);
		if (containsExt) {
			return "video/*";
		}
		containsExt = containsExtension(audioExtensions, ext);
		if (containsExt) {
			return "audio/*";
		}
		containsExt = containsExtension(imageExtensions, ext);
		if (containsExt) {
			return "image/*";
		}
		return "*/*";
	}

	/**
	 * 获取文件扩展名
	 */
	public static String getFileExtension(String fileName) {
		if (fileName != null) {
			// Takes the text after the last dot, so "a.tar.gz" gives "gz", ".nomedia" gives
			// "nomedia", and "a." gives ""; null or no dot also gives "", never null, so callers
			// can call equals on the result.
			int index = fileName.lastIndexOf('.');
			if (index != -1) {
				return fileName.substring(index + 1).toLowerCase();
			}
		}
		return "";
	}

	/**
	 * Created in initialize and reused by onCreateView when the view is rebuilt while this
	 * fragment instance is kept.
	 */
	FileInfoAdapter fileAdapter;
	ProgressBar progressBar;
	private RecyclerView recyclerView;
	/**
	 * While true, loadDirectory ignores new requests, and onResume uses it to show or hide the
	 * progress bar.
	 */
	boolean isLoading;
	// 当文件列表对话框不可见时，暂时暂存文件列表
	List pendingList;
	// 当前路径
	private String currentPath;
	// 已选中的项
	private List selectedItems = new ArrayList();
	// 多选模式
	private boolean multiSelectMode;
	// 选择模式，单选和多选都属于选择模式
	private boolean choiceMode;
	// 缩略图模式
	private boolean thumbnailMode;
	// 用于返回上一级目录
	private Stack pathStack = new Stack();
	// 文件过滤器
	private FileFilter fileFilter;

	/**
	 * 获取根目录路径
	 */
	private String getRootPath() {
		// The bottom of the stack is the first directory left, which is treated as the root; with
		// an empty stack the current directory is the root.
		return pathStack.empty() ? currentPath : (String)pathStack.get(0);
	}

	/**
	 * 设置多选模式
	 */
	public void setMultiSelectMode(boolean multiSelect) {
		// Does nothing before a directory has been loaded or when the mode is already the
		// requested one. Entering multi-select also turns choiceMode on, and leaving it turns
		// choiceMode off, so after leaving the fragment is in free mode even if it began in single
		// choice.
		if (getCurrentPath() == null) {
			return;
		}
		if (multiSelectMode == multiSelect) {
			return;
		}
		if (multiSelect) {
			choiceMode = true;
			multiSelectMode = true;
			fileAdapter.setSelectionMode(true);
			if (getActivity() instanceof OnMultiSelectListener) {
				((OnMultiSelectListener)getActivity()).onMultiSelectEntered(this);
			}
		} else {
			choiceMode = false;
			multiSelectMode = false;
			// The selection is cleared before the adapter leaves selection mode, so the listener
			// hears of the empty selection and every row is redrawn.
			clearSelection();// 清空已选中的项
			fileAdapter.setSelectionMode(false);
			if (getActivity() instanceof OnMultiSelectListener) {
				((OnMultiSelectListener)getActivity()).onMultiSelectExited(this);
			}
		}
	}

	/**
	 * 将文件路径转换为 uri，子类可以重写此方法转换为 ftp:// 等
	 */
	protected String toUri(String path) {
		return "file://" + path;
	}

	/**
	 * 是否为后台/异步加载目录，默认是。
	 */
	protected boolean isAsyncLoad() {
		return true;
	}

	/**
	 * 是否远程目录，默认不是
	 */
	protected boolean isRemote() {
		// Decides whether the adapter shows the favourite button on each row.
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The list takes focus so that onKey gets the BACK key.
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		FrameLayout layout = new FrameLayout(getActivity());
		recyclerView = (RecyclerView)inflater.inflate(R.layout.recyclerview, container, false);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setOnKeyListener(this);
		recyclerView.setFocusable(true);
		recyclerView.setFocusableInTouchMode(true);
		recyclerView.requestFocus();
		// The progress bar exists before initialize(), whose first load shows it.
		progressBar = new ProgressBar(getActivity());
		progressBar.setVisibility(View.INVISIBLE);
		// 初始化
		if (savedInstanceState != null) {
			String rootPath = savedInstanceState.getString("root_path");
			String initPath = savedInstanceState.getString("init_path");
			boolean choiceMode = savedInstanceState.getBoolean("choice_mode", false);
			boolean multiSelectMode = savedInstanceState.getBoolean("multi_select_mode", false);
			boolean thumbnailMode = savedInstanceState.getBoolean("enable_thumbnail", false);
			initialize(rootPath, initPath, choiceMode, multiSelectMode, thumbnailMode);
		} else if (currentPath != null && fileAdapter != null) {
			// 已经初始化过，重用原有的适配器并重新加载当前目录
			recyclerView.setAdapter(fileAdapter);
			// The path equals currentPath, so loadDirectory pushes nothing and the back stack
			// stays as it was.
			loadDirectory(currentPath);
		} else {
			Bundle arguments = getArguments();
			// With the default bundle root_path and init_path are null, so initialize falls back
			// to the file-system root.
			if (arguments == null) {// 尽量避免 NullPointerException exception
				arguments = new Bundle();
				arguments.putBoolean("choice_mode", false);
				arguments.putBoolean("multi_select_mode", false);
				arguments.putBoolean("enable_thumbnail", false);
			}
			String rootPath = arguments.getString("root_path");
			String initPath = arguments.getString("init_path");
			boolean choiceMode = arguments.getBoolean("choice_mode", false);
			boolean multiSelectMode = arguments.getBoolean("multi_select_mode", false);
			boolean thumbnailMode = arguments.getBoolean("enable_thumbnail", false);
			initialize(rootPath, initPath, choiceMode, multiSelectMode, thumbnailMode);
		}
		// The list fills the frame, and the progress bar is added after it, so it is drawn centred
		// on top of the list.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		layout.addView(recyclerView, params);
        params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
	    layout.addView(progressBar, params);
		return layout;
	}

	/**
	 * 创建文件过滤器
	 */
	protected FileFilter createFileFilter(String rootPath) {
		// Returning null makes listFiles list every entry without filtering.
		return null;
	}

	/**
	 * 获取当前路径
	 */
	public String getCurrentPath() {
		return currentPath;
	}

	/**
	 * 初始化:<br>
	 * 1. 设置初始路径；<br>
	 * 2. 根据模式设置选择模式（单选、多选）；<br>
	 * 3. 是否显示缩略图
	 */
	private void initialize(String rootPath, String initPath,
			boolean choiceMode, boolean multiSelectMode, boolean thumbnailMode) {
		// The filter is built for the root path, and the adapter is created and set up before the
		// first load, because loadDirectory writes into it. In the non-multi branch
		// setSelectionMode gets false, and long clicks are enabled only in free mode, where they
		// switch on multi-select.
		if (TextUtils.isEmpty(rootPath)) {// 不能缺少根目录路径
			rootPath = File.separator;
		}
		fileFilter = createFileFilter(rootPath);
		this.choiceMode = choiceMode;
		this.multiSelectMode = multiSelectMode;
		this.thumbnailMode = thumbnailMode;
		fileAdapter = new FileInfoAdapter();
		fileAdapter.setOnItemClickListener(this);
		fileAdapter.setOnItemLongClickListener(this);
		fileAdapter.setThumbnailEnabled(this.thumbnailMode);
		fileAdapter.setFavouriteVisible(isRemote());
		if (this.multiSelectMode) {// 多选模式
			fileAdapter.setLongClickable(true);
			fileAdapter.setSelectionMode(true);
			if (getActivity() instanceof OnMultiSelectListener) {
				((OnMultiSelectListener)getActivity()).onMultiSelectEntered(this);
			}
		} else {// 单选或自由选择（不选择）模式
			fileAdapter.setLongClickable(!this.choiceMode);
			fileAdapter.setSelectionMode(this.multiSelectMode);
		}
		recyclerView.setAdapter(fileAdapter);
		// If the start path is an existing directory, the root is pushed first so BACK returns to
		// it; for example root "/sdcard" and init "/sdcard/Music" leave pathStack as ["/sdcard"].
		// The existence check uses the local file system even in subclasses.
		if (TextUtils.isEmpty(initPath) || initPath.equals(rootPath)) {// 初始路径为空或等于根目录路径
			loadDirectory(rootPath);
		} else {
			File subPath = new File(initPath);
			if (subPath.exists() && subPath.isDirectory()) {
				pathStack.push(rootPath);
				loadDirectory(initPath);
			} else {
				loadDirectory(rootPath);
			}
		}
	}

	/**
	 * 刷新列表（不重新加载目录）
	 */
	public void refresh() {
		// Only redraws rows from the adapter's current items; nothing is read from disk again.
		if (isAdded() && isResumed() && fileAdapter != null) {
			fileAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 重新加载目录
	 */
	public void reload() {
		// Loads the current path again, so nothing is pushed on the back stack.
		String directory = getCurrentPath();
		if (directory != null) {
			loadDirectory(directory);
		}
	}

	/**
	 * 加载目录，并返回目录文件列表
	 *
	 * @param path 目录
	 * @return FolderItem 列表。
	 */
	protected List listFiles(String path) {
		// The filter is applied both to this directory and to each subfolder; a folder is kept
		// only when its filtered count is above zero, so a folder with three matching files shows
		// fileCount 3 and an empty one is dropped. Files get fileCount 1. The result is sorted by
		// FolderComparator and is never null, even when the directory cannot be read.
		java.io.File directory = new java.io.File(path);
		File[] files = (fileFilter != null ? directory.listFiles(fileFilter) : directory.listFiles());
		List<FolderItem> items;
		if ((files == null) || (files.length == 0)) {
			items = new ArrayList();
		} else {
			items = new ArrayList();
			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				FolderItem item = new FolderItem();
				item.name = file.getName();
				item.isFolder = file.isDirectory();
				item.path = file.getPath();
				item.size = file.length();
				item.selected = this.selectedItems.contains(item);
				if (item.isFolder) {
					File[] subFiles = (this.fileFilter != null ? file.listFiles(this.fileFilter) : file.listFiles());
					if (subFiles != null) {
						item.fileCount = subFiles.length;
					}
					if (item.fileCount > 0) {
						items.add(item);
					}
				} else {
					item.fileCount = 1;
					items.add(item);
				}
			}
			Collections.sort(items, new FolderComparator());
		}
		return items;
	}

	/**
	 * 取消当前已经选中的条目
	 */
	public void clearSelection() {
    	// The selected flag is reset on the item objects themselves, so rows that are still shown
    	// lose their check marks after the redraw.
    	Iterator it = this.selectedItems.iterator();
    	while (it.hasNext()) {
    		FolderItem item = (FolderItem)it.next();
    		item.selected = false;
    	}
    	this.selectedItems.clear();
		notifySelectionChanged();
    	this.fileAdapter.notifyDataSetChanged();
	}

	/**
	 * 获取已经选择的文件条目
	 */
	public ArrayList getSelectedItems() {
		// Returns new FileEntry objects rather than the stored items; the URI comes from toUri, so
		// a subclass can return ftp URIs, and type takes fileCount, which listFiles sets to 1 for
		// files.
		ArrayList files = new ArrayList(this.selectedItems.size());
		Iterator it = this.selectedItems.iterator();
		while (it.hasNext()) {
			FolderItem item = (FolderItem)it.next();
			FileEntry file = new FileEntry();
			file.name = item.name;
			file.uri = toUri(item.path);
			file.size = item.size;
			file.type = item.fileCount;
			file.isDirectory = item.isFolder;
			files.add(file);
		}
		return files;
	}

	//OnItemClickListener
	@Override
	public void onItemClick(View view, FolderItem item) {
		// Multi-select toggles the item and redraws only its row; free mode, or any folder,
		// navigates or opens; single choice selects a file only while nothing is selected yet, so
		// a second file click there changes nothing.
		if (this.multiSelectMode) {// 选择模式
			item.selected = !item.selected;
			if (item.selected)
				this.selectedItems.add(item);
			else {
				this.selectedItems.remove(item);
			}
			notifySelectionChanged();
			this.fileAdapter.refreshItemState(view);
		} else if (!this.choiceMode || item.isFolder) {
			if (item.isFolder) {
				loadDirectory(item.path);
			} else {
				// The MIME type is taken from the extension at the end of the URI string.
				String uri = toUri(item.path);
				openUri(view.getContext(), Uri.parse(uri), getMimeType(uri));
			}
		} else if ((this.selectedItems.size() == 0) && (!item.selected)) {
			item.selected = true;
			this.selectedItems.add(item);
			notifySelectionChanged();
		}
	}

	/**
	 * 导航到指定的目录
	 */
	public void navigateTo(String directory, boolean clearStack) {
		// Does nothing when the directory is already current. Otherwise the filter is rebuilt for
		// the target directory, and loadDirectory pushes the old path before clearStack empties
		// the stack, so with clearStack true BACK has nothing to go back to.
		String currentPath = getCurrentPath();
		if ((currentPath != null) && (currentPath.equals(directory)))
			;
		else {
			this.fileFilter = createFileFilter(directory);
			loadDirectory(directory);
			this.selectedItems.clear();
			notifySelectionChanged();
			if (clearStack) {
				this.pathStack.clear();
			}
		}
	}

	//OnItemLongClickListener
	@Override
	public boolean onItemLongClick(View view, FolderItem item) {
		// In free mode a long click switches on multi-select and makes this item the only
		// selection; in choice mode the event is consumed without any change.
		if (!this.choiceMode) {
			setMultiSelectMode(true);// update choiceMode
			item.selected = true;
			this.selectedItems.clear();
			this.selectedItems.add(item);
			notifySelectionChanged();
			return true;
		}
		return true;
	}

	/**
	 * 加载文件列表
	 */
	protected void loadDirectory(String directory) {
		// A request made while a load is running is dropped. The old path is pushed only when it
		// differs from the new one, so reloading the same directory does not grow the stack. The
		// async path empties the list at once and leaves filling it to LoadFilesTask, while the
		// sync path fills it here and drops any older pendingList.
		if (this.isLoading) {
			return;
		}
		String currentPath = getCurrentPath();
		if (currentPath != null && !currentPath.equals(directory)) {
			this.pathStack.push(currentPath);
		}
		this.setCurrentPath(directory);
		if (isAsyncLoad()) {
			fileAdapter.clearItems();// 加载过程中先清空列表
			new LoadFilesTask(this).execute(directory);
		} else {
			List items = listFiles(directory);
			if (items != null) {
				fileAdapter.setItems(items);
				pendingList = null;
			}
		}
	}

	@Override
    public void onSaveInstanceState(Bundle outState) {
        // root_path is the bottom of pathStack and init_path is the current directory;
        // onCreateView passes them back to initialize, which rebuilds a one-entry stack from them.
        super.onSaveInstanceState(outState);
        outState.putString("root_path", getRootPath());
        outState.putString("init_path", getCurrentPath());
        outState.putBoolean("choice_mode", isChoiceMode());
        outState.putBoolean("multi_select_mode", isMultiSelectMode());
        outState.putBoolean("enable_thumbnail", isThumbnailMode());
    }

	public void openPath(String path) {
		navigateTo(path, false);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A pending list belongs to the view that is being destroyed, so it is dropped here.
		pendingList = null;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Acts only on key up. For example with pathStack ["/a", "/a/b"] and current "/a/b/c",
		// "/a/b" is popped as the target and "/a" becomes current, and loadDirectory then pushes
		// "/a" again, leaving ["/a"] with current "/a/b". When only "/a" is on the stack, current
		// is set to null, so nothing is pushed and the stack ends empty. Returning false at the
		// root lets the host handle BACK.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			if (this.multiSelectMode) {// back 键取消多选模式
				setMultiSelectMode(false);
				return true;
			}
			if (!this.pathStack.isEmpty()) {
				String directory = (String)this.pathStack.pop();// 当前路径
				if (this.pathStack.isEmpty()) {// 初始目录也为此目录
					setCurrentPath(null);
				} else {
					setCurrentPath((String)this.pathStack.pop());// 父目录
				}
				loadDirectory(directory);// 返回上一级目录
				return true;
			}
		}
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 显示/隐藏文件列表加载进度条
		progressBar.setVisibility(isLoading? View.VISIBLE : View.INVISIBLE);
		// 暂存文件已经加载完成
		if (pendingList != null) {
			// Applies a list that was held back while the fragment was not resumed, then clears it
			// so it is used only once.
			fileAdapter.setItems(pendingList);
			pendingList = null;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (fileAdapter != null) {
			// The image cache is static, so this clears it for every FileInfoAdapter, not just
			// this fragment's.
			FileInfoAdapter.clearImageCache();
		}
	}

	/**
	 * The host is notified through onPathChanged both on selection changes and on navigateTo.
	 */
	private void notifySelectionChanged() {
		Activity activity = getActivity();
		if (activity != null && activity instanceof OnPathChangedListener) {
			((OnPathChangedListener)activity).onPathChanged(this);
		}
	}

	/**
	 * Changes only the field; pathStack is left alone, which onKey relies on.
	 */
	private void setCurrentPath(String path) {
		this.currentPath = path;
	}

	/**
	 * 是否多选模式<br>
	 * 多选模式也是选择模式。
	 */
	public boolean isMultiSelectMode() {
		return multiSelectMode;
	}

	/**
	 * 当前是否为选择模式（单选和多选）
	 */
	public boolean isChoiceMode() {
		return choiceMode;
	}

	/**
	 * 是否启用了缩略图模式
	 */
	public boolean isThumbnailMode() {
		return thumbnailMode;
	}
}
