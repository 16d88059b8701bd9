/*
 * Shows the remote screen as a live video stream on a texture view and relays the user's touches,
 * taps, pinches and rotations to a remote cast service as messages. Pointer coordinates are
 * multiplied by scaleX and scaleY, the ratio of the remote screen size to the view size, before
 * they are sent. The toolbar and floating tool buttons mirror the service state: brush, spotlight,
 * drawing board, projection and recording. refreshToolbar re-runs itself every half second while a
 * service exists. The player starts only once both a surface texture and a screen start or session
 * exist, and a poster covers the view when no session is running.
 */
package com.rentevio.whiteboard;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.rentevio.ik.gesture.RotateGestureDetector;
import com.rentevio.ik.gesture.RotateGestureListener;
import com.rentevio.ik.msg.MsgBrush;
import com.rentevio.ik.msg.MsgKeyEvent;
import com.rentevio.ik.msg.MsgMotionEvent;
import com.rentevio.ik.msg.MsgMouseEvent;
import com.rentevio.ik.msg.MsgRotateEvent;
import com.rentevio.ik.media.LiveStreamPlayer;
import com.rentevio.ik.widget.BorderImageView;
import com.rentevio.ik.widget.FloatFrameLayout;
import com.rentevio.ik.widget.GestureListener;
import com.rentevio.ik.widget.GestureTextureView;
import com.rentevio.ik.widget.InterceptTouchEventRelativeLayout;
import com.rentevio.ik.widget.MotionPathView;
import com.rentevio.ik.widget.ViewWrapper;
import com.c.device.Logger;

import java.util.ArrayList;

/**
 * Serves as the service's listener for lifecycle, brush, spotlight, drawing board and screen
 * callbacks, and as the texture view's gesture listener, so most methods here are callbacks that
 * either forward input or call refreshToolbar.
 */
public final class WhiteboardFragment extends AppServiceFragment implements ScaleGestureDetector.OnScaleGestureListener, TextureView.SurfaceTextureListener, View.OnClickListener, View.OnLongClickListener, RotateGestureListener, BrushListener, LifecycleListener, DrawingBoardListener, ScreenListener, SpotListener, CloseListener, ControlListener, GestureListener {

	/**
	 * Static, so every instance shares it; it holds the texture view's saved transform while the
	 * drawing board has it reset, and after onPause.
	 */
	static Matrix matrix = new Matrix();

	private ImageView brushButton;
	private ImageView spotButton;
	private ImageView drawingBoardButton;
	private ImageView recordButton;

	private View paletteButton;
	private View clearButton;
	private View eraserButton;
	private View glassButton;
	private View shapeButton;
	private View keypadButton;

	PopupWindow palettePopup;
	FloatFrameLayout floatingTools;

	View contentView;

	private InterceptTouchEventRelativeLayout rootLayout;
	private ViewGroup contentLayout;
	View recorderView;
	View posterView;
	GestureTextureView textureView;

	/**
	 * Remote screen size divided by view size, set by computeScale; 1 when either size is unknown.
	 */
	private float scaleX;
	private float scaleY;
	/**
	 * zoomFactor is the pinch scale accumulated since onScaleBegin, kept within 0.1 to 10;
	 * zoomStep is its value in tenths as last reported.
	 */
	private int zoomStep;
	private float zoomFactor;

	/**
	 * Starts true, so the first applyGestureMode with the drawing board closed restores the shared
	 * matrix onto the view.
	 */
	private boolean transformed;

	private MotionPathView pathView;
	/**
	 * True only for a touch sequence that began while the brush was open, so moves and the release
	 * also draw the local stroke.
	 */
	private boolean isDrawing;
	/**
	 * Alternating x, y remote coordinates of the current eraser stroke, cleared on each touch
	 * down.
	 */
	private ArrayList strokePoints;
	/**
	 * Rotation accumulated since the last MsgRotateEvent was sent.
	 */
	private float rotateAccum;

	SharedPreferences prefs;

	/**
	 * Content size seen on the last frame, so onSurfaceTextureUpdated re-lays out only when it
	 * changes.
	 */
	private int lastWidth;
	private int lastHeight;

	private LiveStreamPlayer player;
	private Surface surface;
	private SurfaceTexture surfaceTexture;
	private Runnable refreshRunnable;

	private Runnable showPosterRunnable;

	public WhiteboardFragment() {
		transformed = true;
		strokePoints = new ArrayList();
		refreshRunnable = new RefreshRunnable(this);
		showPosterRunnable = new ShowPosterRunnable(this);
	}

	/**
	 * Adds the input fragment over rootLayout under a fixed tag; isKeypadShown and
	 * onCloseRequested look it up by that same tag.
	 */
	private void showKeypad() {
		Fragment keypadFragment = new InputMethodFragment();
		getChildFragmentManager().beginTransaction().add(rootLayout.getId(), keypadFragment, "inputmetod").commit();
	}

	private boolean isKeypadShown() {
		Fragment fragment = getChildFragmentManager().findFragmentByTag("inputmetod");
		return fragment != null;
	}

	private void showRecorderView() {
		if (recorderView.getVisibility() != View.VISIBLE) {
			recorderView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Syncs the record button with the service's recording state before hiding the recorder panel;
	 * with no service the button is deactivated.
	 */
	final void hideRecorderView() {
		CastService service = App.getRemoteService();
		if (service == null || !service.isRecording()) {
			recordButton.setActivated(false);
		} else {
			recordButton.setActivated(true);
		}
		recorderView.setVisibility(View.GONE);
	}

	/**
	 * Builds a fresh palette popup on each call, with one bordered swatch per preset color, and
	 * places it above the anchor.
	 */
	private void showPalette(View anchor) {
		Context context = anchor.getContext();
		Resources res = context.getResources();
		LayoutInflater inflater = LayoutInflater.from(context);
		View paletteView = inflater.inflate(R.layout.view_palette, null);
		GridLayout colorsGv = (GridLayout) paletteView.findViewById(R.id.presetColors);
		int[] presetColors = new int[] {
		res.getColor(R.color.md_red_500),
		res.getColor(R.color.md_pink_500),
		res.getColor(R.color.md_purple_500),
		res.getColor(R.color.md_deep_purple_500),
		res.getColor(R.color.md_blue_500),
		res.getColor(R.color.md_cyan_500),
		res.getColor(R.color.md_teal_500),
		res.getColor(R.color.md_green_500),
		res.getColor(R.color.md_light_green_500),
		res.getColor(R.color.md_yellow_500),
		res.getColor(R.color.md_orange_500),
		res.getColor(R.color.md_deep_orange_500),
		res.getColor(R.color.md_brown_500),
		Color.BLACK,
		Color.WHITE
		};
		CastService service = App.getRemoteService();
		// One shared listener serves every swatch; it is given the service as it is at build time,
		// which may be null.
		PaletteClickListener listener = new PaletteClickListener(this, service);
		int size = res.getDimensionPixelSize(R.dimen.circle_button_size);
		int transparent = res.getColor(android.R.color.transparent);
		float density = res.getDisplayMetrics().density;
		for (int color : presetColors) {
			BorderImageView colorView = new BorderImageView(context);
			colorView.setImageDrawable(new ColorDrawable(color));
			colorView.setBorderWidth(Math.round(density * 4));
			colorView.setBorderColor(transparent);
			// The swatch's color travels in its tag, so the listener can read the chosen color
			// back from the clicked view.
			colorView.setTag(color);
			colorView.setOnClickListener(listener);
			colorsGv.addView(colorView, new LayoutParams(size, size));
		}
		int width = res.getDimensionPixelSize(R.dimen.palette_width);
		int height = res.getDimensionPixelSize(R.dimen.palette_height);
		// The last argument makes the popup focusable, and outside touches dismiss it.
		palettePopup = new PopupWindow(paletteView, width, height, true);
		palettePopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.toolbar_expanded_bg));
		palettePopup.setOutsideTouchable(true);
		int[] xy = new int[2];
		anchor.getLocationOnScreen(xy);
		// Centers the popup over the anchor: for width 600 and anchor width 100 the popup starts
		// 250 px left of the anchor's x.
		int hOffset = (width - anchor.getWidth()) / 2;
		// A negative offset lifts the popup above rootLayout's bottom by its height plus the space
		// below the anchor: height 400, screen 1920, anchor y 1700 gives -400 - 220 = -620.
		int vOffset = -height - (res.getDisplayMetrics().heightPixels - xy[1]);
		// Clamps the lift to one screen height, so a tall popup or low anchor cannot push it
		// further than that.
		vOffset = Math.max(-res.getDisplayMetrics().heightPixels, vOffset);
		palettePopup.showAsDropDown(rootLayout, xy[0] - hOffset, vOffset);
	}

	private void initContent(ViewGroup contentView) {
		this.contentView = contentView;
		textureView = (GestureTextureView)contentView.findViewById(R.id.textureView);
		textureView.setSurfaceTextureListener(this);
		textureView.setOnGestureListener(this);
		pathView = (MotionPathView)contentView.findViewById(R.id.pathView);
		posterView = contentView.findViewById(R.id.poster);
		TextView tvTitle = (TextView)posterView.findViewById(R.id.title);
		tvTitle.setText(getActivity().getTitle());
	}

	private boolean isPaletteShowing() {
		return palettePopup != null && palettePopup.isShowing();
	}

	private void dismissPalette() {
		if (palettePopup != null && palettePopup.isShowing()) {
			palettePopup.dismiss();
		}
	}

	/**
	 * Rebuilds every toolbar and floating tool state from the service, then reschedules itself, so
	 * state changes the callbacks miss still show within about half a second.
	 */
	void refreshToolbar() {
		CastService service = App.getRemoteService();
		// With no service, the four toggle buttons are switched off and nothing is rescheduled, so
		// the periodic refresh stops until a callback calls this again.
		if (service == null) {
			brushButton.setActivated(false);
			spotButton.setActivated(false);
			drawingBoardButton.setActivated(false);
			recordButton.setActivated(false);
		} else {
			// The touch modes follow the state replies (brush, spotlight, drawing board) as the buttons do.
			if (service.isSessionStarted()) {
				applyGestureMode(service);
			}
			if (service.isBrushOpened()) {
				brushButton.setActivated(true);
				paletteButton.setVisibility(View.VISIBLE);
				clearButton.setVisibility(View.VISIBLE);
				eraserButton.setVisibility(View.VISIBLE);
			} else {
				brushButton.setActivated(false);
				paletteButton.setVisibility(View.GONE);
				clearButton.setVisibility(View.GONE);
				eraserButton.setVisibility(View.GONE);
				eraserButton.setActivated(false);
			}
			if (service.isSpotOpened()) {
				spotButton.setActivated(true);
				glassButton.setVisibility(View.VISIBLE);
				shapeButton.setVisibility(View.VISIBLE);
			} else {
				spotButton.setActivated(false);
				glassButton.setVisibility(View.GONE);
				shapeButton.setVisibility(View.GONE);
			}
			if (service.isDrawingBoardOpened()) {
				drawingBoardButton.setActivated(true);
			} else {
				drawingBoardButton.setActivated(false);
			}
			// INVISIBLE rather than GONE keeps the content area's size while projecting hides the
			// video.
			if (service.isProjecting()) {
				contentLayout.setVisibility(View.INVISIBLE);
			} else {
				contentLayout.setVisibility(View.VISIBLE);
			}
			if (service.isRecording()) {
				recordButton.setActivated(true);
			} else {
				recordButton.setActivated(false);
			}
			// The keypad tool is offered only in plain remote-control mode; in any other state an
			// open keypad fragment is closed too.
			if (service.isSessionStarted() && !service.isBrushOpened() && !service.isSpotOpened() && !service.isDrawingBoardOpened() && !service.isProjecting() && !service.isVideoPlaying()) {
				keypadButton.setVisibility(View.VISIBLE);
			} else {
				onCloseRequested();
				keypadButton.setVisibility(View.GONE);
			}
			// Removing before posting keeps at most one pending refresh, however often this runs.
			getHandler().removeCallbacks(refreshRunnable);
			getHandler().postDelayed(refreshRunnable, 500l);
		}
	}

	/**
	 * Clearing contentView also stops onSurfaceTextureUpdated from laying out views after the view
	 * hierarchy is gone.
	 */
	private void releaseGestureListeners() {
		contentView = null;
		textureView.setOnGestureListener(null);
		textureView.setOnScaleGestureListener(null);
		textureView.setOnRotateGestureListener(null);
		textureView.setOnTouchListener(null);
	}

	/**
	 * Saves the view's current pan or zoom transform into the shared matrix, skipped while the
	 * drawing board is open because the view then shows a reset transform.
	 */
	private void saveTransform() {
		CastService service = App.getRemoteService();
		if (service == null || !service.isSessionStarted() || service.isDrawingBoardOpened()) {
			return;
		}
		textureView.getTransform(matrix);
		transformed = true;
	}

	/**
	 * Needs a surface texture and no running player; calls without a texture wait for
	 * onSurfaceTextureAvailable, which calls this again.
	 */
	private void startPlayer() {
		if (player != null || surfaceTexture == null) {
			return;
		}
		surface = new Surface(surfaceTexture);
		player = new LiveStreamPlayer(surface);
		player.startSession();
		// When a service already has a session started, schedulePoster posts nothing.
		if (isReady()) {
			schedulePoster();
		}
		if (getActivity() != null) {
			getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	private boolean isPlaying() {
		return player != null;
	}

	/**
	 * Stops the stream before releasing the surface it renders to; a second call does nothing
	 * because player is null.
	 */
	private void stopPlayer() {
		if (player != null) {
			player.stopSession();
			player = null;
			surface.release();
			if (isReady()) {
				schedulePoster();
			}
			if (getActivity() != null) {
				// This pairs with the keep-screen-on flag added in startPlayer, so the screen
				// can sleep again once playback ends.
				getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		}
	}

	/**
	 * With no service the poster is shown at once; with a service but no session it is shown after
	 * one second; with a session running nothing is queued.
	 */
	private void schedulePoster() {
		CastService service = App.getRemoteService();
		if (service == null) {
			getHandler().removeCallbacks(showPosterRunnable);
			getHandler().post(showPosterRunnable);
		} else if (!service.isSessionStarted()) {
			getHandler().removeCallbacks(showPosterRunnable);
			getHandler().postDelayed(showPosterRunnable, 1000);
		}
	}

	/**
	 * For a 1920 wide remote screen on a 960 wide view, scaleX is 2, so a tap at x 100 is sent as
	 * 200.
	 */
	private void computeScale() {
		CastService service = App.getRemoteService();
		if (service != null) {
			float videoWidth = service.getScreenWidth();
			float videoHeight = service.getScreenHeight();
			if (videoWidth > 0 && videoHeight > 0) {
				float viewWidth = textureView.getWidth();
				float viewHeight = textureView.getHeight();
				if (viewWidth > 0 && viewHeight > 0) {
					scaleX = videoWidth / viewWidth;
					scaleY = videoHeight / viewHeight;
					return;
				}
			}
		}
		// Falls back to 1:1 when there is no service or either size is still zero.
		scaleX = scaleY = 1;
	}

	/**
	 * With keep-ratio on, animates the texture view to the largest size of the video's aspect that
	 * fits the content area; otherwise it simply fills the area.
	 */
	private void resizeTexture(float videoWidth, float videoHeight) {
		posterView.setVisibility(View.GONE);
		// A pending poster is cancelled because video has arrived and the poster is hidden.
		getHandler().removeCallbacks(showPosterRunnable);
		if (SettingsActivity.isKeepDisplayRatio()) {
			int cw = contentView.getWidth();
			int ch = contentView.getHeight();
			if (cw > 0 && ch > 0 && videoWidth > 0 && videoHeight > 0) {
				// Content 1000x800 (1.25) and video 1920x1080 (about 1.78): the content is not
				// wider than the video, so the size becomes 1000x562.
				float videoRatio = videoWidth / videoHeight;
				float contentRatio = (float)cw / ch;
				int width;
				int height;
				// fit the video inside the content area, keeping its aspect ratio
				if (contentRatio > videoRatio) {
					width = (int)(ch * videoRatio);
					height = ch;
				} else {
					width = cw;
					height = (int)(cw / videoRatio);
				}
				LayoutParams params = textureView.getLayoutParams();
				if (params.width != width || params.height != height) {
					Logger.info("窗口大小调整", String.format("%dx%d->%dx%d", cw, ch, width, height));
					ViewWrapper wrapper = new ViewWrapper(textureView);
					// A non-positive current size, such as MATCH_PARENT, is replaced by the
					// content size as the animation's start value.
					ObjectAnimator animWidth = ObjectAnimator.ofInt(wrapper, "width", params.width > 0 ? params.width : cw, width);
					ObjectAnimator animHeight = ObjectAnimator.ofInt(wrapper, "height", params.height > 0 ? params.height : ch, height);
					AnimatorSet animSet = new AnimatorSet();
					animSet.setDuration(150);
					animSet.playTogether(animWidth, animHeight);
					animSet.start();
				}
			}
		} else {
			LayoutParams params = textureView.getLayoutParams();
			params.width = LayoutParams.MATCH_PARENT;
			params.height = LayoutParams.MATCH_PARENT;
			textureView.setLayoutParams(params);
		}
	}

	/**
	 * Picks the touch behavior for the current mode: transform handling, mouse events, and whether
	 * pinch and rotate are listened for.
	 */
	private void applyGestureMode(CastService service) {
		boolean transform = service.isDrawingBoardOpened();
		// Opening the drawing board stores the view's transform in the shared matrix and resets
		// it; closing it puts the stored transform back.
		if (transformed != transform) {
			transformed = transform;
			if (transform) {
				textureView.getTransform(matrix);
				textureView.resetTransform();
			} else {
				textureView.setTransform(matrix);
			}
		}
		boolean motionMode = service.isDrawingBoardOpened() || service.isSpotOpened() || service.isBrushOpened();
		// Mouse events are turned off only in tablet mode with no brush, spotlight or drawing
		// board open.
		boolean enableMouseEvent = !SettingsActivity.isTabletMode() || motionMode;
		if (textureView.isMouseEventEnabled() != enableMouseEvent) {
			textureView.setMouseEventEnabled(enableMouseEvent);
		}
		// Pinch and rotate are on for spotlight or drawing board, and off when only the brush is
		// open, so a brush drag is not read as a pinch.
		boolean scale = motionMode && (!service.isBrushOpened() || service.isDrawingBoardOpened());
		textureView.setOnScaleGestureListener(scale ? this : null);
		textureView.setOnRotateGestureListener(scale ? this : null);
	}

	/**
	 * Registers for screen callbacks and shows the poster if no session is running yet.
	 */
	private void attachModel(CastService service) {
		service.setScreenListener(this);
		if (service.isSessionStarted()) {
			applyGestureMode(service);
		}
		schedulePoster();
	}

	@Override
	public boolean onBackPressed() {
		// A back press first closes the keypad; only when none was open does the parent handle it.
		return onCloseRequested() || super.onBackPressed();
	}

	@Override
	public boolean onCloseRequested() {
		Fragment fragment = getChildFragmentManager().findFragmentByTag("inputmetod");
		boolean removed;
		if (fragment != null) {
			getChildFragmentManager().beginTransaction().remove(fragment).commit();
			removed = true;
		} else {
			removed = false;
		}
		return removed;
	}

	@Override
	public void onEdgeScroll(float dx, float dy) {
		// A wheel scroll is sent only when the vertical part outweighs the horizontal one, so a
		// mostly sideways pan past the edge sends nothing.
		if (Math.abs(dy) > Math.abs(dx)) {
			MsgMouseEvent event = new MsgMouseEvent(MsgMouseEvent.ACTION_WHEEL, 0, dy * scaleY);
			reportEvent(event);
		}
	}

	/**
	 * Taps are sent as absolute clicks in remote coordinates, using surface positions scaled by
	 * scaleX and scaleY.
	 */
	@Override
	public void onSingleTap(float x, float y, float surfaceX, float surfaceY) {
		MsgMouseEvent event = new MsgMouseEvent(MsgMouseEvent.ACTION_CLICK, surfaceX * scaleX, surfaceY * scaleY);
		event.absolute = true;
		reportEvent(event);
	}

	@Override
	public void onDoubleTap(float x, float y, float surfaceX, float surfaceY) {
		MsgMouseEvent event = new MsgMouseEvent(MsgMouseEvent.ACTION_DOUBLE_CLICK, surfaceX * scaleX, surfaceY * scaleY);
		event.absolute = true;
		reportEvent(event);
	}

	@Override
	public void onScreenSizeChanged(int width, int height) {
		if (isReady()) {
			textureView.invalidate();
			resizeTexture(width, height);
			computeScale();
		}
	}

	@Override
	public boolean onRotateBegin(RotateGestureDetector detector) {
		rotateAccum = 0;
		return true;
	}

	@Override
	public boolean onRotate(RotateGestureDetector detector) {
		rotateAccum += detector.getRotationDelta();
		if (Math.abs(rotateAccum) >= 15) {
			MsgRotateEvent event = new MsgRotateEvent(rotateAccum);
			reportEvent(event);
			rotateAccum = 0.0f;
		}
		return true;
	}

	@Override
	public void onRotateEnd(RotateGestureDetector detector) {}

	@Override
	public void onLongPress(float x, float y, float surfaceX, float surfaceY) {
		MsgMouseEvent event = new MsgMouseEvent(MsgMouseEvent.ACTION_RIGHT_CLICK, surfaceX * scaleX, surfaceY * scaleY);
		event.absolute = true;
		reportEvent(event);
		Vibrator vibrator = (Vibrator)App.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(30);
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		if (viewId == R.id.action_find_server) {
			Intent i = new Intent(view.getContext(), FindServerActivity.class);
			startActivity(i);
		} else if (viewId == R.id.brush) {
			CastService service = App.getRemoteService();
			if (service != null) {
				service.toggleBrush();
			}
		} else if (viewId == R.id.spot) {
			CastService service = App.getRemoteService();
			if (service != null) {
				service.toggleSpot();
			}
		} else if (viewId == R.id.drawingBoard) {
			CastService service = App.getRemoteService();
			if (service != null) {
				service.toggleDrawingBoard();
			}
		} else if (viewId == R.id.recordMedia) {
			CastService service = App.getRemoteService();
			if (service != null && service.isSessionStarted()) {
				showRecorderView();
			}
		} else if (viewId == R.id.palette) {
			if (isPaletteShowing()) {
				dismissPalette();
			} else {
				showPalette(view);
			}
		} else if (viewId == R.id.clear) {
			CastService service = App.getRemoteService();
			if (service != null) {
				service.clearBrush();
			}
		} else if (viewId == R.id.eraser) {
			// The eraser only flips locally; it takes effect on the next brush touch and is
			// cleared when that stroke ends.
			eraserButton.setActivated(!eraserButton.isActivated());
		} else if (viewId == R.id.glass) {
			CastService service = App.getRemoteService();
			if (service != null) {
				service.setSpotGlassMode();
			}
		} else if (viewId == R.id.shape) {
			CastService service = App.getRemoteService();
			if (service != null) {
				service.setSpotShapeMode();
			}
		} else if (viewId == R.id.keypad) {
			if (isKeypadShown()) {
				onCloseRequested();
			} else {
				showKeypad();
			}
		} else if (viewId == R.id.action_settings) {
			Intent i = new Intent(view.getContext(), SettingsActivity.class);
			startActivity(i);
		}
	}

	@Override
	public boolean onLongClick(View view) {
		Toast toast = Toast.makeText(view.getContext(), view.getContentDescription(), Toast.LENGTH_SHORT);
		if (view.getId() == R.id.action_find_server) {
			CastService service = App.getRemoteService();
			if (service != null && service.isSessionStarted()) {
				toast = Toast.makeText(view.getContext(), service.getServerName(), Toast.LENGTH_SHORT);
			}
		}
		toast.setGravity(Gravity.END | Gravity.TOP, view.getWidth(), view.getTop());
		toast.show();
		return true;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		zoomFactor *= detector.getScaleFactor();
		zoomFactor = Math.max(0.1f, Math.min(zoomFactor, 10.0f));
		// one zoom key per 0.1 step of accumulated scale
		int step = (int)(zoomFactor / 0.1f);
		if (step != zoomStep) {
			if (step > zoomStep) {
				MsgKeyEvent event = new MsgKeyEvent(254);
				reportEvent(event);
			} else {
				MsgKeyEvent event = new MsgKeyEvent(255);
				reportEvent(event);
			}
			zoomStep = step;
		}
		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		// Opening a pinch on the drawing board first taps at the pinch focus point, then the zoom
		// starts from factor 1, step 10.
		CastService service = App.getRemoteService();
		if (service != null && service.isDrawingBoardOpened()) {
			textureView.performSingleTap(detector.getFocusX(), detector.getFocusY());
		}
		zoomFactor = 1.0f;
		zoomStep = 10;
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {}

	@Override
	public void onSessionStarted() {
		if (isReady()) {
			refreshToolbar();
		}
	}

	@Override
	public void onSessionStopped() {
		if (isReady()) {
			refreshToolbar();
		}
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		surfaceTexture = surface;
		CastService service = App.getRemoteService();
		if (service != null && service.isSessionStarted()) {
			startPlayer();
			resizeTexture(service.getScreenWidth(), service.getScreenHeight());
			computeScale();
		}
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		stopPlayer();
		surfaceTexture = null;
		return true;
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
		computeScale();
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
		if (contentView != null && isPlaying()) {
			int w = contentView.getWidth();
			int h = contentView.getHeight();
			if (lastWidth != w || lastHeight != h) {
				lastWidth = w;
				lastHeight = h;
				CastService service = App.getRemoteService();
				if (service != null) {
					resizeTexture(service.getScreenWidth(), service.getScreenHeight());
				}
				// The bounds rectangle lives in the floating tools' tag; its right and bottom
				// edges sit 84 dp inside the content size.
				Rect bounds = (Rect)floatingTools.getTag();
				float density = getDensity();
				int padding = Math.round(density * 84);
				bounds.right = lastWidth - padding;
				bounds.bottom = lastHeight - padding;
				// A saved position from preferences wins; otherwise the tools start centered
				// between the bounds' left and right at the bottom edge.
				floatingTools.setX(prefs.getInt("floating_tools_V_x", (bounds.left + bounds.right) / 2));
				floatingTools.setY(prefs.getInt("floating_tools_y1", bounds.bottom));
				// Adds the floating tools to rootLayout only on the first layout, returning early
				// once they are already a child.
				for (int i = 0, count = rootLayout.getChildCount(); i < count; i++) {
					View child = rootLayout.getChildAt(i);
					if (child == floatingTools) {
						return;
					}
				}
				rootLayout.addView(floatingTools);
			}
		}
	}

	@Override
	public void pageDown() {
		// Page keys are forwarded only in tablet mode.
		if (SettingsActivity.isTabletMode()) {
			MsgKeyEvent event = new MsgKeyEvent(KeyEvent.KEYCODE_PAGE_DOWN);
			reportEvent(event);
		}
	}

	@Override
	public void pageUp() {
		if (SettingsActivity.isTabletMode()) {
			MsgKeyEvent event = new MsgKeyEvent(KeyEvent.KEYCODE_PAGE_UP);
			reportEvent(event);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_tablet, container, false);
		prefs = getActivity().getPreferences(0);
		rootLayout = (InterceptTouchEventRelativeLayout)contentView.findViewById(R.id.rootLayout);
		contentLayout = (ViewGroup)contentView.findViewById(R.id.contentLayout);
		View findButton = contentView.findViewById(R.id.action_find_server);
		findButton.setOnClickListener(this);
		findButton.setOnLongClickListener(this);
		brushButton = (ImageView)contentView.findViewById(R.id.brush);
		brushButton.setOnClickListener(this);
		brushButton.setOnLongClickListener(this);
		spotButton = (ImageView)contentView.findViewById(R.id.spot);
		spotButton.setOnClickListener(this);
		spotButton.setOnLongClickListener(this);
		drawingBoardButton = (ImageView)contentView.findViewById(R.id.drawingBoard);
		drawingBoardButton.setOnClickListener(this);
		drawingBoardButton.setOnLongClickListener(this);
		recordButton = (ImageView)contentView.findViewById(R.id.recordMedia);
		recordButton.setOnClickListener(this);
		recordButton.setOnLongClickListener(this);
		View settingsBtn = contentView.findViewById(R.id.action_settings);
		settingsBtn.setOnClickListener(this);
		recorderView = contentView.findViewById(R.id.mediaRecorder);
		rootLayout.setOnInterceptTouchEvent(new TouchInterceptListener(this));
		initContent(contentLayout);
		floatingTools = (FloatFrameLayout)inflater.inflate(R.layout.floating_tools, contentLayout, false);
		paletteButton = floatingTools.findViewById(R.id.palette);
		paletteButton.setOnClickListener(this);
		clearButton = floatingTools.findViewById(R.id.clear);
		clearButton.setOnClickListener(this);
		eraserButton = floatingTools.findViewById(R.id.eraser);
		eraserButton.setOnClickListener(this);
		glassButton = floatingTools.findViewById(R.id.glass);
		glassButton.setOnClickListener(this);
		shapeButton = floatingTools.findViewById(R.id.shape);
		shapeButton.setOnClickListener(this);
		keypadButton = floatingTools.findViewById(R.id.keypad);
		keypadButton.setOnClickListener(this);
		// Starts the tools' movement bounds as an empty rectangle, filled in when the first frame
		// reports the content size.
		floatingTools.setTag(new Rect());
		floatingTools.setOnUpdateViewPositionListener(new ToolsPositionListener(this));
		return contentView;
	}

	@Override
	public void onScreenStopped() {
		stopPlayer();
	}

	@Override
	protected void onVisibilityChanged(boolean visible) {
		super.onVisibilityChanged(visible);
		if (visible) {
			refreshToolbar();
		}
	}

	@Override
	protected void onServiceReady(CastService service) {
		super.onServiceReady(service);
		service.setLifecycleListener(this);
		service.setBrushListener(this);
		service.setSpotListener(this);
		service.setDrawingBoardListener(this);
		refreshToolbar();
		attachModel(service);
	}

	@Override
	public void onScreenStarted() {
		startPlayer();
	}

	@Override
	public void onSpotOpened(CastService service) {
		if (isReady()) {
			refreshToolbar();
		}
	}

	@Override
	public void onControlsShown() {
		refreshToolbar();
	}

	@Override
	public void onControlsHidden() {
		refreshToolbar();
	}

	@Override
	public void onBrushOpened(CastService service) {
		if (isReady()) {
			refreshToolbar();
		}
	}

	@Override
	public void onDrawingBoardOpened(CastService service) {
		if (isReady()) {
			refreshToolbar();
		}
	}

	@Override
	public void onDrawingBoardClosed(CastService service) {
		if (isReady()) {
			refreshToolbar();
		}
	}

	@Override
	public void onBrushClosed(CastService service) {
		if (isReady()) {
			refreshToolbar();
		}
	}

	@Override
	public void onPinchStart() {
		pathView.clearPaths();
		pathView.invalidate();
	}

	@Override
	public void onSpotClosed(CastService service) {
		if (isReady()) {
			refreshToolbar();
		}
	}

	@Override
	public void onTouchDown(float x, float y, float surfaceX, float surfaceY) {
		CastService service = App.getRemoteService();
		if (service != null && service.isBrushOpened()) {
			isDrawing = true;
			pathView.setColor(service.getBrushColor());
			// Stroke width is 5 dp scaled by the surface's zoom: density 2 and scale 1.5 give 15
			// px.
			pathView.setStrokeWidth(5 * getDensity() * textureView.getSurfaceScale());
			pathView.setFingerModeEnabled(eraserButton.isActivated());
			pathView.startStroke(x, y);
		} else {
			isDrawing = false;
		}
		// In finger mode, points are collected instead of being sent as motion events, and the
		// first point goes into a fresh list.
		if (!pathView.isFingerModeEnabled()) {
			MsgMotionEvent event = new MsgMotionEvent(MotionEvent.ACTION_DOWN, surfaceX * scaleX, surfaceY * scaleY);
			event.absolute = true;
			reportEvent(event);
		} else {
			strokePoints.clear();
			strokePoints.add(surfaceX * scaleX);
			strokePoints.add(surfaceY * scaleY);
		}
	}

	@Override
	public void onTouchMove(float x, float y, float surfaceX, float surfaceY) {
		// Finger-mode moves extend the stroke list, and the local preview follows only when the
		// touch began with the brush open.
		if (!pathView.isFingerModeEnabled()) {
			MsgMotionEvent event = new MsgMotionEvent(MotionEvent.ACTION_MOVE, surfaceX * scaleX, surfaceY * scaleY);
			event.absolute = true;
			reportEvent(event);
		} else {
			strokePoints.add(surfaceX * scaleX);
			strokePoints.add(surfaceY * scaleY);
		}
		if (isDrawing) {
			pathView.addStrokePoint(x, y);
		}
	}

	@Override
	public void onTouchUp(float x, float y, float surfaceX, float surfaceY) {
		if (!pathView.isFingerModeEnabled()) {
			MsgMotionEvent event = new MsgMotionEvent(MotionEvent.ACTION_UP, surfaceX * scaleX, surfaceY * scaleY);
			event.absolute = true;
			reportEvent(event);
		} else {
			strokePoints.add(surfaceX * scaleX);
			strokePoints.add(surfaceY * scaleY);
			MsgBrush msgBrush = new MsgBrush(MsgBrush.ACTION_CLEAR_REGION);
			msgBrush.pointList = strokePoints;
			msgBrush.pointRadius = pathView.getStrokeWidth() * 0.5f;
			reportEvent(msgBrush);
		}
		// After a brush stroke ends, finger mode and the eraser button are reset, so the eraser
		// applies to one stroke only.
		if (isDrawing) {
			pathView.endStroke(x, y);
			pathView.setFingerModeEnabled(false);
			eraserButton.setActivated(false);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		saveTransform();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		releaseGestureListeners();
		dismissPalette();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopPlayer();
	}
}
