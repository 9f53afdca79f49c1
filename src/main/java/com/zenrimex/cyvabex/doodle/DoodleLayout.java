/*
 * Hosts a square doodle canvas and its tool menu. Three layers are stacked in this order: a
 * background, a freehand stroke layer and a layer of movable objects such as stickers, emoji, text
 * and shapes; export composites them in the same order. Touches on the stroke layer go through
 * DoodleTouchHandler into touchListener, which draws locally and reports each stroke to the
 * SequenceListener, while objects added or removed elsewhere arrive through EventBus and are
 * recorded as steps. Recorded steps come back through the apply*Action methods, either drawn at
 * once from a cache or animated through two main-thread handlers and a background stroke thread.
 * Undo, redo and clear rebuild only the affected layer from a snapshot of the visible steps, and
 * switchMode keeps the selected button, current Tool, touch state and open panel consistent.
 */
package com.zenrimex.cyvabex.doodle;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zenrimex.cyvabex.conf.view.SheetBehavior;
import com.zenrimex.cyvabex.doodle.sticker.DoodleObjectView;
import com.zenrimex.cyvabex.doodle.stickerlist.DoodleEmojiIndicatorEntity;
import com.zenrimex.cyvabex.doodle.stickerlist.DoodleIndicatorAdapter;
import com.zenrimex.cyvabex.doodle.stickerlist.StickerUtils;
import com.zenrimex.cyvabex.profile.JTProfileManager;
import com.trello.rxlifecycle4.components.support.RxAppCompatActivity;
import com.zenrimex.cyvabex.view.doodle.ColorSelectCustomLayout;
import com.zenrimex.cyvabex.view.doodle.ColorSelectRelativeLayout;
import com.zenrimex.cyvabex.view.doodle.ColorSelectViewPagerLayout;
import com.zenrimex.cyvabex.view.doodle.EraserWidthLayout;
import com.zenrimex.cyvabex.view.doodle.PaintWidthLayout;
import com.cyvabex.view.SquareImageView;

import account.EventBus;
import account.Pair;
import account.NetworkTransformers;

import app.dialog2.ConfirmDialog;

import doodle.DoodleItem;
import doodle.EmojiDoodle;
import doodle.DoodleHolder;
import doodle.ItemRemovedEvent;
import doodle.ItemStateEvent;
import doodle.ShapeDoodle;
import doodle.ImageDoodle;
import doodle.TextDoodle;

import app.dialog3.FragmentDialogs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import com.trello.rxlifecycle4.android.ActivityEvent;
import app.lifecycle.AutoDisposeHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import account.store.AppSettings;

import io.reactivex.rxjava3.core.Observable;

import app.res.DimenRes;
import app.res.IntegerIds;
import res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringIds;
import app.res.StyleableAttrs;
import app.res.ViewIds;

import app.call.ladder.ArrowGeometry;
import app.call.ladder.DoodleDelegateData;
import app.call.ladder.PaintFactory;
import app.call.ladder.SequenceListener;
import app.call.ladder.SequenceStep;

import sticker.StickerGroup;
import sticker.StickerPagerAdapter;

import app.system.AppUtils;
import app.system.BitmapUtil;

import app.util2.DensityUtils;
import app.util2.DrawableUtils;
import app.util2.LogUtil;
import util.Toasts;
import app.util2.ViewUtils;

public class DoodleLayout extends FrameLayout implements DoodleShapeMenuView.OnShapeSelectListener,
        TextColorDialog.OnTextConfirmListener, DialogInterface.OnDismissListener {
    /**
     * Shared by every DoodleLayout in the process. incrementAndGet hands out ids starting at 1,
     * which keeps them apart from id 0, the id applyAddObjectAction treats as an image stamped
     * into the stroke layer rather than an object.
     */
    public static final AtomicInteger objectIdGenerator = new AtomicInteger();
    /**
     * Kept as one final instance so that onDetachedFromWindow can remove exactly the runnable that
     * onDimensionsChanged posts to shapeButton.
     */
    public final Runnable updateMenuLayoutTask = this::updateMenuLayout;

    /* 色板相关 */
    public ColorSelectRelativeLayout colorSelectLayout;
    public EraserWidthLayout eraserWidthLayout;
    public PaintWidthLayout paintWidthLayout;
    public ColorSelectViewPagerLayout colorPagerLayout;
    public ColorSelectCustomLayout customColorLayout;
    public float density;
    /**
     * Widths are in the units the width panels pick through ArrowGeometry, and scaleToCanvas turns
     * them into pixel stroke widths; for example 12 at density 3 gives 18 px.
     */
    public int brushWidth = 12;
    public int eraserWidth = 12;
    public int shapeWidth = 12;
    /**
     * Keyboard state from setCanvasState. updateStickerSheetHeight moves the sticker header below
     * the keyboard only when it is showing and showMode is 1.
     */
    public boolean keyboardShowing;
    public int keyboardHeight;
    public int showMode;

    /* Shape */
    public DoodleShapeMenuView shapeMenu;
    /**
     * The selected shape type. "arrow" gets a different PaintFactory kind and is rotated to the
     * drag direction when the shape is added.
     */
    public String shapeType = "rectangle";

    /* 手绘、贴纸 */
    public DoodleView doodleView;
    public DoodleObjectView objectView;
    /**
     * Reused for every sticker animation: addStickerView inserts it into objectView and
     * removeStickerView takes it out again.
     */
    public LottieAnimationView stickerAnimationView;
    /**
     * Reused snapshot view that animateStickerIn slides from an object's old transform to its new
     * one.
     */
    public ImageView transformImageView;
    public AnimatorSet transformAnimator;
    /**
     * The object whose static bitmap is hidden while stickerAnimationView plays over it. It is put
     * back with refreshObject when the animation ends or is cancelled, and it is set to null
     * wherever that object is dropped, so a cancel does not restore it.
     */
    public DoodleItem animatingObject;

    /**
     * True only after the user has switched the face option off; see setFaceState.
     */
    public boolean doodleEnabled;
    /**
     * True while recorded moves are being played back. Every apply step checks it to decide
     * whether to ask movesHandler for the next action.
     */
    public boolean movesRecording;

    public SequenceListener doodleListener;
    public MovesPlayListener movesPlayListener;

    /* 画笔 */
    public Paint brushPaint;
    public Paint eraserPaint;
    public Paint shapePaint;
    /**
     * tool decides how touches are drawn, while mode decides which button and panel are active;
     * several modes share Tool.BRUSH, as switchMode shows.
     */
    public Tool tool = Tool.BRUSH;
    public Mode mode = Mode.BRUSH;
    public ObjectAnimator menuAlphaAnimator;
    /* 渐变动画 */
    public ObjectAnimator colorPagerAnimator;
    /* 渐变动画 */
    public ObjectAnimator customColorAnimator;
    /**
     * Stroke being rebuilt from recorded steps. applyStrokeStyleAction creates it and
     * setStrokeList fills it, so a style step has to come before the stroke's points.
     */
    public Stroke currentStroke;
    /**
     * Written on the background replay thread and read on the main thread by the stop and finish
     * methods, hence volatile.
     */
    public volatile Stroke playingStroke;
    /**
     * Live path of the stroke under the finger. It is reused for every stroke and reset on release
     * or tap.
     */
    public final Path touchPath = new Path();
    public final DoodleTouchHandler.DoodleTouchListener touchListener = new DoodleTouchHandler.DoodleTouchListener() {

        // Gesture start and latest end point. The shape tool uses them to preview a shape and then
        // add one that spans the drag.
        public float startX;
        public float startY;
        public float endX;
        public float endY;

        // A brush or eraser press starts the live path. Before the first point it commits any
        // pending listener steps and records a style step (1 with the eraser's width and color, 0
        // with the brush's), so each recorded stroke opens with its style. A shape press only
        // closes the shape menu. Both fade the menu out while drawing; other tools do nothing
        // here.
        @Override
        public void onPressed(float x, float y) {
            startX = x;
            startY = y;
            // Reset so that a press without a drag never reuses the previous gesture's end point.
            endX = 0f;
            endY = 0f;

            if (tool != Tool.BRUSH && tool != Tool.ERASE) {
                if (tool == Tool.SHAPE) {
                    removeShapeMenu();
                    animateMenuVisibility(false);
                }
            } else {
                touchPath.moveTo(x, y);
                if (doodleListener != null) {
                    doodleListener.commitPending();
                    if (tool == Tool.ERASE) {
                        doodleListener.moveStep(1, eraserPaint.getStrokeWidth(), eraserPaint.getColor());
                    } else {
                        doodleListener.moveStep(0, brushPaint.getStrokeWidth(), brushPaint.getColor());
                    }
                    doodleListener.applyTransform(x, y, null);
                }
                animateMenuVisibility(false);
            }
        }

        // A brush or eraser drag extends the path with a quadratic curve that uses the previous
        // point as control and ends halfway to the new one. From (10, 10) to (20, 30) the segment
        // ends at (15, 20). The whole path is redrawn with the current paint. A shape drag only
        // redraws the preview from the press point to the current point.
        @Override
        public void onDragged(float x1, float y1, float x2, float y2, boolean stickerMoved) {
            endX = x2;
            endY = y2;

            if (tool != Tool.BRUSH && tool != Tool.ERASE) {
                objectView.drawPreview(shapeType, startX, startY, endX, endY, shapePaint);
            } else {
                touchPath.quadTo(x1, y1, (x1 + x2) / 2f, (y1 + y2) / 2f);
                doodleView.drawPath(touchPath, tool == Tool.ERASE ? eraserPaint : brushPaint, null);
                if (doodleListener != null) {
                    doodleListener.applyTransform(x2, y2, null);
                }
            }
        }

        // A shape drag that produced a preview becomes a real shape object; a press without a drag
        // leaves no preview and adds nothing. A finished brush or eraser stroke closes the
        // listener's step batch, enables undo and disables redo. The menu fades back in for every
        // tool.
        @Override
        public void onReleased() {
            if (tool != Tool.BRUSH && tool != Tool.ERASE) {
                if (objectView.isPreviewing()) {
                    objectView.clearPreview();
                    addTextShape(shapeType, startX, startY, endX, endY, shapePaint);
                }
            } else {
                touchPath.reset();
                if (doodleListener != null) {
                    doodleListener.clearSteps();
                }
                undoButton.setEnabled(true);
                redoButton.setEnabled(false);
            }
            animateMenuVisibility(true);
        }

        // A brush or eraser tap records the point and draws a single dot, and touchPath is reset
        // so nothing is left over for the next stroke.
        @Override
        public void onTapped(float x, float y) {
            if (tool == Tool.BRUSH || tool == Tool.ERASE) {
                if (doodleListener != null) {
                    doodleListener.applyTransform(x, y, null);
                }
                doodleView.drawPoint(x, y, tool == Tool.ERASE ? eraserPaint : brushPaint, null);
                touchPath.reset();
            }
        }
    };

    public DoodleTouchHandler touchHandler;
    /**
     * Sticker picks from the sheet pages are handled by StickerClickListener, which is given this
     * layout.
     */
    public final StickerPagerAdapter.OnStickerSelectedListener stickerClickListener = new StickerClickListener(this);
    /**
     * Both handlers start detached; startHandlers attaches them when the view is attached to a
     * window, and messages arriving while detached are dropped.
     */
    public final MovesPlayHandler movesHandler = new MovesPlayHandler();
    public final StrokeReplayHandler replayHandler = new StrokeReplayHandler();
    /**
     * Points collected from incoming stroke steps until one flagged last arrives.
     * applyAddStrokeAction clears it on a first point, and setStrokeList copies it into
     * currentStroke.
     */
    public final List<StrokeAction> pendingActions = new ArrayList<>();

    public BackgroundView backgroundView;
    public ViewGroup menuContainer;
    public SquareImageView brushButton;
    public SquareImageView stickerButton;
    public SquareImageView eraseButton;
    public SquareImageView shapeButton;
    public SquareImageView textButton;
    public SquareImageView layerButton;
    public SquareImageView faceButton;
    public SquareImageView clearButton;
    public SquareImageView undoButton;
    public SquareImageView redoButton;

    public SquareImageView colorIndicator;
    public TextColorDialog colorDialog;
    /**
     * Side length in pixels of the square canvas layers. It comes from the constructor or from
     * XML, and initViews replaces MATCH_PARENT and WRAP_CONTENT with screen sizes.
     */
    public int canvasLength;
    /**
     * Layout variant chosen by the caller. The code branches on values 1 to 5; see setDoodleStyle,
     * onCanvasTouch and the sticker methods.
     */
    public int style = 0;
    public ViewGroup buttonContainer;
    public View stickerListView;
    public ViewGroup stickerSheet;
    public View stickerHeader;
    public SheetBehavior stickerSheetBehavior;

    public ViewGroup topButtonContainer;
    /**
     * Default sticker scale. It is multiplied into sticker and emoji objects and their animation
     * views; text and shapes do not use it.
     */
    public float stickerScale = 1f;
    public int backgroundColor;

    /**
     * Time of the first recorded move, or -1 before one. isJustStarted compares against it and
     * onDetachedFromWindow resets it.
     */
    public long lastTouchTime = -1L;

    public enum Mode {
        COLOR,
        BRUSH,
        ERASE,
        STICKER,
        SHAPE,
        TEXT
    }

    public enum Tool {
        BRUSH,
        ERASE,
        SHAPE
    }

    /**
     * A replayed stroke with its own paints, so drawing it leaves the local brush and eraser
     * paints unchanged. finished is set from the main thread to stop both the background replay
     * loop and drawStrokeAction. lastX and lastY hold the previous point for curve smoothing;
     * anchorX and anchorY hold the first point for the tap test.
     */
    public static class Stroke {
        public float lastX;
        public float lastY;
        public float anchorX;
        public float anchorY;
        public Tool tool;
        public volatile boolean finished;
        public final Paint brushPaint = PaintFactory.create(0);
        public final Paint eraserPaint = PaintFactory.create(1);
        public final Path path = new Path();
        public final List<StrokeAction> points = new ArrayList<>();

        @Override
        public String toString() {
            int size = points.size();
            String hash = super.toString();
            // Keeps the identity hash part of Object.toString and appends the point count, for
            // example Stroke@1a2b3c|12.
            return "Stroke" + hash.substring(hash.lastIndexOf("@")) + "|" + size;
        }
    }

    /**
     * One replayed stroke point. value is the delay in milliseconds that replayStroke sleeps
     * before drawing it. Bit 1 of flags marks the first point and bit 2 the last, so flags 3 is a
     * one-point stroke.
     */
    public static class StrokeAction {
        public int value;
        public float x;
        public float y;
        public int flags;

        public StrokeAction(int value, float x, float y, int flags) {
            this.value = value;
            this.x = x;
            this.y = y;
            this.flags = flags;
        }

        public boolean isFirst() {
            return (flags & 1) != 0;
        }

        public boolean isLast() {
            return (flags & 2) != 0;
        }

        @Override
        public String toString() {
            return "Action{" +
                "intval=" + value +
                ", x=" + x +
                ", y=" + y +
                ", first=" + isFirst() +
                ", last=" + isLast() +
                '}';
        }
    }

    /**
     * Told when playback starts (playMovesActions), runs to its end (finishMovesPlayback) or is
     * cut off (stopMovesPlayback).
     */
    public interface MovesPlayListener {
        void onPlayStart();

        void onPlayFinish();

        void onPlayStop();
    }

    /**
     * Message 0 starts the playback, 1 plays the next recorded action, 2 rewinds.
     */
    public static class MovesPlayHandler extends Handler {
        public DoodleLayout layout;
        /**
         * JSON action list taken from the listener's snapshot when playback starts; index is the
         * position of the next action to apply.
         */
        public List actions;
        public int index;

        public MovesPlayHandler() {
            // Bound to the main looper so each playback step touches views on the UI thread,
            // whichever thread sends the message.
            super(Looper.getMainLooper());
        }

        public void attach(DoodleLayout layout) {
            this.layout = layout;
        }

        @Override
        public void handleMessage(Message message) {
            DoodleLayout layout = this.layout;
            if (layout == null) {
                return;
            }
            int what = message.what;
            // Start: rewinds and takes the listener's JSON action list, then posts the first step.
            // Without a listener, actions keeps its earlier value; if it is still null, step 1
            // does nothing.
            if (what == 0) {
                index = 0;
                if (layout.doodleListener != null) {
                    actions = this.layout.doodleListener.takeSnapshot().getJsonList();
                }
                this.layout.movesHandler.sendEmptyMessage(1);
            } else if (what == 1) {
                List list = actions;
                if (list == null) {
                    return;
                }
                if (index >= list.size()) {
                    this.layout.finishMovesPlayback();
                    return;
                }
                JSONObject object = (JSONObject) actions.get(index);
                String moveAction = object.optString("action");
                String moveValue = object.optString("value");
                this.layout.applyMovesAction(moveAction, moveValue);
                index++;
            } else if (what == 2) {
                index = 0;
            }
        }
    }

    /**
     * Message 1 draws one point of a stroke, 2 resets the canvas.
     */
    public static class StrokeReplayHandler extends Handler {
        /**
         * Null after stopHandlers, in which case queued messages do nothing.
         */
        public DoodleLayout layout;

        public StrokeReplayHandler() {
            super(Looper.getMainLooper());
        }

        public void attach(DoodleLayout layout) {
            this.layout = layout;
        }

        @Override
        public void handleMessage(Message message) {
            DoodleLayout layout = this.layout;
            if (layout == null) {
                return;
            }
            int what = message.what;
            if (what != 1) {
                if (what == 2) {
                    layout.resetEditState();
                }
            } else {
                // arg1 carries the index of the point within the stroke that replayStroke posted.
                layout.drawStrokeAction((Stroke) message.obj, message.arg1, false);
            }
        }
    }

    /**
     * Programmatic construction with the canvas side length and style; the background color
     * defaults to 0.
     */
    public DoodleLayout(Context context, int length, int style) {
        this(context, length, style, 0);
    }

    public DoodleLayout(Context context, int length, int style, int backgroundColor) {
        super(context);
        this.canvasLength = length;
        this.style = style;
        this.backgroundColor = backgroundColor;

        initViews(context, null);
    }

    public DoodleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * From XML, the canvas length, style and background color come from the DoodleLayout
     * attributes. getLayoutDimension with a name throws when canvasLength is not given.
     */
    public DoodleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    /**
     * Inflates the menu, wires each button to its click handler, reads XML attributes when
     * present, then builds the three canvas layers. The attributes are read first because
     * canvasLength and style drive the layer sizes and button visibility further down.
     */
    public final void initViews(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(LayoutIds.doodle_layout, this, true);
        menuContainer = (ViewGroup) findViewById(ViewIds.menuContainer);
        buttonContainer = (ViewGroup) findViewById(ViewIds.buttonContainer);
        topButtonContainer = (ViewGroup) findViewById(ViewIds.topButtonContainer);

        brushButton = (SquareImageView) findViewById(ViewIds.doodleMenuBrushButton);
        brushButton.setOnClickListener(this::onBrushClick);
        stickerButton = (SquareImageView) findViewById(ViewIds.doodleMenuStickerButton);
        stickerButton.setOnClickListener(this::onStickerClick);
        eraseButton = (SquareImageView) findViewById(ViewIds.doodleMenuEraseButton);
        eraseButton.setOnClickListener(this::onEraseClick);
        shapeButton = (SquareImageView) findViewById(ViewIds.doodleMenuShapeButton);
        shapeButton.setOnClickListener(this::onShapeClick);
        textButton = (SquareImageView) findViewById(ViewIds.doodleMenuTextButton);
        textButton.setOnClickListener(this::onTextClick);
        layerButton = (SquareImageView) findViewById(ViewIds.doodleLayerButton);
        layerButton.setOnClickListener(this::onSecondaryClick);
        faceButton = (SquareImageView) findViewById(ViewIds.doodleMenuFaceCheckBox);
        faceButton.setOnClickListener(this::onFaceClick);
        clearButton = (SquareImageView) findViewById(ViewIds.doodleMenuClearButton);
        clearButton.setOnClickListener(this::onClearClick);
        undoButton = (SquareImageView) findViewById(ViewIds.doodleMenuUndoButton);
        undoButton.setOnClickListener(this::onUndoClick);
        redoButton = (SquareImageView) findViewById(ViewIds.doodleMenuRedoButton);
        redoButton.setOnClickListener(this::onRedoClick);
        colorIndicator = (SquareImageView) findViewById(ViewIds.colorIndicator);
        colorIndicator.setOnClickListener(this::onDoodleHelpClick);
        colorSelectLayout = (ColorSelectRelativeLayout) findViewById(ViewIds.colorSelectRelativeLayout);

        eraserWidthLayout = (EraserWidthLayout) findViewById(ViewIds.eraserWidthLayout);
        paintWidthLayout = (PaintWidthLayout) findViewById(ViewIds.paintWidthLayout);
        colorPagerLayout = (ColorSelectViewPagerLayout) findViewById(ViewIds.colorSelectViewPagerLayout);
        customColorLayout = (ColorSelectCustomLayout) findViewById(ViewIds.colorSelectCustomLayout);

        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, StyleableAttrs.DoodleLayout);
            canvasLength = ta.getLayoutDimension(StyleableAttrs.DoodleLayout_canvasLength, "canvasLength");
            style = ta.getInt(StyleableAttrs.DoodleLayout_doodleStyle, 0);
            backgroundColor = ta.getColor(StyleableAttrs.DoodleLayout_canvasBackgroundColor, 0);
            int brushIconRes = ta.getResourceId(StyleableAttrs.DoodleLayout_brushIcon, ResourceIds.ic_doodle_brush);
            brushButton.setImageResource(brushIconRes);
            int eraserIconRes = ta.getResourceId(StyleableAttrs.DoodleLayout_eraserIcon, ResourceIds.ic_doodle_eraser);
            eraseButton.setImageResource(eraserIconRes);
            int stickerIconRes = ta.getResourceId(StyleableAttrs.DoodleLayout_stickerIcon, ResourceIds.ic_doodle_sticker);
            stickerButton.setImageResource(stickerIconRes);
            int undoIconRes = ta.getResourceId(StyleableAttrs.DoodleLayout_undoIcon, ResourceIds.ic_doodle_undo);
            undoButton.setImageResource(undoIconRes);
            int redoIconRes = ta.getResourceId(StyleableAttrs.DoodleLayout_redoIcon, ResourceIds.ic_doodle_redo);
            redoButton.setImageResource(redoIconRes);
            int arrowIconRes = ta.getResourceId(StyleableAttrs.DoodleLayout_shapeIcon, ResourceIds.ic_doodle_shape);
            shapeButton.setImageResource(arrowIconRes);
            int textIconRes = ta.getResourceId(StyleableAttrs.DoodleLayout_textIcon, ResourceIds.ic_doodle_text);
            textButton.setImageResource(textIconRes);
            ta.recycle();
        }
        // Nothing can be undone or redone until the first step is recorded.
        undoButton.setEnabled(false);
        redoButton.setEnabled(false);

        /* 设置画布大小 */
        DisplayMetrics dm = AppUtils.getDisplayMetrics(context);
        // MATCH_PARENT becomes the shorter screen side and WRAP_CONTENT the longer one; on a 1080
        // x 2340 screen that is 1080 or 2340. Any other value is used as a size in pixels.
        if (canvasLength == LayoutParams.MATCH_PARENT) {
            canvasLength = Math.min(dm.widthPixels, dm.heightPixels);
        } else if (canvasLength == LayoutParams.WRAP_CONTENT) {
            canvasLength = Math.max(dm.widthPixels, dm.heightPixels);
        }

        touchHandler = new DoodleTouchHandler();
        touchHandler.setListener(touchListener);

        // density must be set before the paints are made, because their widths go through
        // scaleToCanvas.
        density = context.getResources().getDisplayMetrics().density;

        brushPaint = PaintFactory.create(0);
        brushPaint.setStrokeWidth(scaleToCanvas(brushWidth));
        eraserPaint = PaintFactory.create(1);
        eraserPaint.setStrokeWidth(scaleToCanvas(eraserWidth));
        // Arrows use paint kind 3 and other shapes kind 2; onShapeSelected rebuilds the paint when
        // the type changes.
        shapePaint = PaintFactory.create("arrow".equals(shapeType) ? 3 : 2);
        shapePaint.setStrokeWidth(scaleToCanvas(shapeWidth));

        LayoutParams canvasParams = new LayoutParams(canvasLength, canvasLength);
        canvasParams.gravity = Gravity.CENTER;
        backgroundView = new BackgroundView(context, canvasLength);
        // Fixed child indices stack the background, then strokes, then objects.
        // getDoodleCachedBitmap composites the layers in the same order.
        addView(backgroundView, 0, canvasParams);
        doodleView = new DoodleView(context, canvasLength);
        addView(doodleView, 1, canvasParams);
        objectView = new DoodleObjectView(context, canvasLength);
        addView(objectView, 2, canvasParams);

        backgroundView.setBackgroundColor(backgroundColor);
        // Only the stroke layer gets this listener, and onCanvasTouch forwards its events to
        // touchHandler.
        doodleView.setOnTouchListener(this::onCanvasTouch);
        stickerAnimationView = new LottieAnimationView(context);
        transformImageView = new ImageView(context);

        // Starts with the brush button selected, matching the initial mode and tool fields.
        setBrushSelected(true);
        updateColorPanelWidth();
        // Resets the face state at construction, which leaves doodleEnabled false.
        setFaceState(false, false);
        setDoodleStyle(style);
        // Runs before any SequenceListener can be set, so the white default only reaches the local
        // paints and the indicator.
        setDoodleColor(ContextCompat.getColor(context, android.R.color.white));
    }

    /**
     * Passes the style to the width and color panels and shows the matching buttons. Style 3 hides
     * the bottom button row and clear. Style 4 uses the alternate background and hides clear,
     * layer and face. Any other style shows the face button only for 1 and hides stickers for 2.
     * Styles 3 and 4 leave the remaining buttons as they were.
     */
    public void setDoodleStyle(int style) {
        this.style = style;
        eraserWidthLayout.setDoodleStyle(style);
        paintWidthLayout.setDoodleStyle(this.style);
        colorPagerLayout.setDoodleStyle(this.style);
        if (this.style == 3) {
            setButtonContainerVisibility(false);
            clearButton.setVisibility(View.GONE);
        } else if (this.style == 4) {
            buttonContainer.setBackgroundResource(ResourceIds.bg_doodle_button_container_alt);
            clearButton.setVisibility(View.GONE);
            layerButton.setVisibility(View.GONE);
            faceButton.setVisibility(View.GONE);
        } else {
            faceButton.setVisibility(this.style == 1 ? View.VISIBLE : View.GONE);
            colorIndicator.setVisibility(View.VISIBLE);
            brushButton.setVisibility(View.VISIBLE);
            eraseButton.setVisibility(View.VISIBLE);
            stickerButton.setVisibility(this.style != 2 ? View.VISIBLE : View.GONE);
            layerButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * undoStep, redoStep, applyPeerUndo, applyPeerRedo, replayAllActions and applyClearAction call
     * the listener without a null check, so it must be set before any of them runs.
     */
    public void setDoodleListener(SequenceListener listener) {
        doodleListener = listener;
    }

    public void setMovesPlayListener(MovesPlayListener listener) {
        movesPlayListener = listener;
    }

    public void setTextButtonVisible(boolean visible) {
        textButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setShapeButtonVisible(boolean visible) {
        shapeButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setRedoButtonVisible(boolean visible) {
        redoButton.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setUndoButtonVisible(boolean visible) {
        undoButton.setVisibility(visible ? VISIBLE : GONE);
    }

    // Getters for the button visibilities and the colour that DoodleSupportFragment sets as properties.
    public boolean isTextButtonVisible() {
        return textButton.getVisibility() == VISIBLE;
    }

    public boolean isShapeButtonVisible() {
        return shapeButton.getVisibility() == VISIBLE;
    }

    public boolean isRedoButtonVisible() {
        return redoButton.getVisibility() == VISIBLE;
    }

    public boolean isUndoButtonVisible() {
        return undoButton.getVisibility() == VISIBLE;
    }

    /**
     * The brush color; setDoodleColor keeps the brush and shape paints on the same color.
     */
    public int getDoodleColor() {
        return brushPaint.getColor();
    }

    public final void setBrushSelected(boolean selected) {
        brushButton.setSelected(selected);
    }

    public final void setStickerSelected(boolean selected) {
        stickerButton.setSelected(selected);
    }

    public final void setShapeSelected(boolean selected) {
        shapeButton.setSelected(selected);
    }

    public final void setEraseSelected(boolean selected) {
        eraseButton.setSelected(selected);
    }

    public final void setTextSelected(boolean selected) {
        textButton.setSelected(selected);
    }

    /* ShapeMenu.OnShapeSelectListener*/
    @Override
    public void onWidthSelected(int width) {
        // The shape width is kept unscaled so that onShapeSelected can rebuild the paint with it.
        shapeWidth = width;
        shapePaint.setStrokeWidth(scaleToCanvas(width));
    }

    @Override
    public void onShapeSelected(String shapeType) {
        // A new paint is needed because arrows and other shapes use different PaintFactory kinds;
        // the current color and width are carried over to it.
        int color = shapePaint.getColor();
        this.shapeType = shapeType;
        shapePaint = PaintFactory.create("arrow".equals(shapeType) ? 3 : 2);
        shapePaint.setStrokeWidth(scaleToCanvas(shapeWidth));
        shapePaint.setColor(color);
    }

    public final float scaleToCanvas(float value) {
        // Halves the menu width and multiplies by screen density, so 12 at density 2.75 gives 16.5
        // px.
        return value / 2f * density;
    }

    private boolean onCanvasTouch(View view, MotionEvent event) {
        // Style 3 canvases ignore all touches. Otherwise the handler is given canvasLength, the
        // side of the square layer the events land on.
        return style != 3 && touchHandler.onTouchEvent(event, canvasLength);
    }

    public final void hideColorPanel() {
        colorPagerLayout.setVisibility(GONE);
        customColorLayout.setVisibility(GONE);
    }

    public final void hideEraserPanel() {
        eraserWidthLayout.setVisibility(GONE);
    }

    public final void hideBrushPanel() {
        paintWidthLayout.setVisibility(GONE);
    }

    public void setDoodleColor(int color) {
        // The listener is told first so later strokes are recorded with the new color. The
        // indicator, brush and shape paints follow, and the eraser paint is left unchanged.
        if (doodleListener != null) {
            doodleListener.setColor(color);
        }
        updateColorIndicator(color);
        brushPaint.setColor(color);
        shapePaint.setColor(color);
    }

    public final void updateColorIndicator(int color) {
        // Tints the indicator icon with the current color.
        colorIndicator.setImageDrawable(DrawableUtils.tint(
            AppCompatResources.getDrawable(getContext(), ResourceIds.ic_doodle_color_indicator), color));
    }

    public boolean isDoodleEnabled() {
        return doodleEnabled;
    }

    public boolean isFaceSelected() {
        return faceButton.isSelected();
    }

    /**
     * Called after a size or orientation change. It recomputes the widths of the color panel and
     * sticker sheet, closes the custom color picker while keeping the color picked there, and
     * re-lays the shape menu with post, after shapeButton has been laid out again.
     */
    public void onDimensionsChanged() {
        updateColorPanelWidth();
        if (stickerListView != null) {
            updateStickerListWidth();
        }
        if (customColorLayout.getVisibility() == VISIBLE) {
            colorSelectLayout.setInterceptingTouch(false);
            animateColorPanel(false);
            setDoodleColor(customColorLayout.getCurrentColor());
        }
        if (shapeMenu != null && shapeMenu.getParent() != null) {
            shapeButton.post(updateMenuLayoutTask);
        }
    }

    /**
     * MATCH_PARENT is used for phones in portrait.
     */
    public final void updateColorPanelWidth() {
        int width;
        // Tablets use the fixed dialog width and landscape phones use the screen height.
        if (DensityUtils.isTablet(getContext())) {
            width = getContext().getResources().getDimensionPixelSize(DimenRes.dialog_width);
        } else if (DensityUtils.isLandscape(getContext())) {
            width = AppUtils.getScreenHeight(getContext());
        } else {
            width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        ViewGroup.LayoutParams lp = colorSelectLayout.getLayoutParams();
        lp.width = width;
        colorSelectLayout.setLayoutParams(lp);
    }

    /**
     * Shows or hides the editing controls and tells the listener whether editing is allowed; used
     * while the text color dialog is open.
     */
    private void setAllFunctionUIVisibility(boolean visible) {
        if (doodleListener != null) {
            doodleListener.setEditable(visible);
        }
        setTopButtonsVisibility(visible);
        setButtonContainerVisibility(visible);
    }

    private void setButtonContainerVisibility(boolean visible) {
        buttonContainer.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    private void setTopButtonsVisibility(boolean visible) {
        // Styles 3 and 4 have the clear button hidden by setDoodleStyle, so it is left alone for
        // them. INVISIBLE keeps the buttons' space, so the layout does not shift.
        if (style != 3 && style != 4) {
            clearButton.setVisibility(visible ? VISIBLE : INVISIBLE);
        }
        undoButton.setVisibility(visible ? VISIBLE : INVISIBLE);
        redoButton.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    /**
     * Returns the whole file with a newline after each line, including the last. A missing file
     * gives an empty string, and a read error gives whatever was read before it.
     */
    public static String readFile(String filepath) {
        if (!new File(filepath).exists()) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new FileReader(filepath))) {
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
                builder.append('\n');
            }
        } catch (IOException ignore) {
        }
        return builder.toString();
    }

    public void recordMovesAction(String moveAction, String moveValue) {
        // Set only on the first recorded move and not moved forward after that, so isJustStarted
        // measures from the first move.
        if (lastTouchTime == -1L) {
            lastTouchTime = SystemClock.elapsedRealtime();
        }
        if (doodleListener != null) {
            doodleListener.addNoteStep(moveAction, moveValue);
        }
    }

    public boolean isJustStarted() {
        // True within 100 ms of the first move. Before any move lastTouchTime is -1, so the
        // difference is far above 100 and the result is false.
        return SystemClock.elapsedRealtime() - lastTouchTime < 100L;
    }

    /** Puts a sticker that is still animating in into the drawing, as export needs it drawn. */
    public void commitSticker() {
        // Does nothing in style 3 or when no sticker animation is running. Otherwise the hidden
        // object is shown again and the animation view is removed.
        if (style != 3 && animatingObject != null && stickerAnimationView.isAnimating()) {
            objectView.refreshObject(animatingObject);
            animatingObject = null;
            removeStickerView();
        }
    }

    /**
     * Called from onAttachedToWindow; until then, queued messages find no layout and are dropped.
     */
    public void startHandlers() {
        movesHandler.attach(this);
        replayHandler.attach(this);
    }

    /**
     * Drops queued messages and detaches the layout, so nothing posted earlier reaches a detached
     * view.
     */
    public void stopHandlers() {
        movesHandler.removeCallbacksAndMessages(null);
        movesHandler.attach(null);
        replayHandler.removeCallbacksAndMessages(null);
        replayHandler.attach(null);
    }

    /**
     * 橡皮擦
     */
    private void onEraseClick(View view) {
        requestEraseMode();
    }

    public final void requestEraseMode() {
        switchMode(Mode.ERASE, true);
    }

    public final void toggleEraserPanel() {
        // Opens the panel at the level for the current eraser width, or closes it if it is open.
        // The listener is set again each time the panel opens. Picking a width updates the eraser
        // paint and closes the panel; tapping the eraser icon opens the clean dialog.
        if (eraserWidthLayout.getVisibility() != VISIBLE) {
            eraserWidthLayout.setVisibility(VISIBLE);
            eraserWidthLayout.setSelectedIndex(ArrowGeometry.levelForCount(eraserWidth));
            eraserWidthLayout.setOnWidthSelectListener(new EraserWidthLayout.EraserWidthListener() {
                @Override
                public void onEraserIconClick() {
                    showFaceCleanDialog();
                }

                @Override
                public void onWidthSelected(int index) {
                    eraserWidth = ArrowGeometry.countForLevel(index);
                    eraserPaint.setStrokeWidth(scaleToCanvas(eraserWidth));
                    hideEraserPanel();
                }
            });
        } else if (eraserWidthLayout.getVisibility() == VISIBLE) {
            eraserWidthLayout.setVisibility(GONE);
        }
    }

    /**
     * 贴纸
     */
    public final boolean addStickerView(final int index, final String stickerImageName,
                                        final float x, final float y, final float scale,
                                        final float rotation) {
        // Plays the sticker's animation over its object and returns true only when the animation
        // starts. It returns false in style 5, when the name has no raw animation resource, or
        // when no object has that id; callers use false to move on at once.
        if (style == 5) {
            return false;
        }

        // Stops any earlier animation first. Its cancel callback still sees the previous
        // animatingObject, so an interrupted sticker is shown again before this one takes its
        // place.
        removeStickerView();

        int rawResId = StickerUtils.getStickerRawId(getContext(), stickerImageName);
        if (rawResId <= 0) {
            return false;
        }

        animatingObject = objectView.findObjectById(index);
        if (animatingObject == null) {
            return false;
        }

        // The animation view is 180 dp square and centred in objectView, then moved, rotated and
        // scaled like the object. The scale is stickerScale times the step's scale, for example
        // 0.8 x 1.5 = 1.2.
        LayoutParams lp = new LayoutParams(DensityUtils.dp2px(getContext(), 180f), DensityUtils.dp2px(getContext(), 180f));
        lp.gravity = Gravity.CENTER;
        objectView.addView(stickerAnimationView, lp);

        stickerAnimationView.setTranslationX(x);
        stickerAnimationView.setTranslationY(y);
        stickerAnimationView.setRotation(rotation);
        stickerAnimationView.setScaleX(stickerScale * scale);
        stickerAnimationView.setScaleY(stickerScale * scale);

        // The object's bitmap is removed while the animation plays and put back on cancel or end,
        // so the object and its animation are not drawn together. Ending also removes the view
        // and, during playback, asks for the next action right away.
        stickerAnimationView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                if (animatingObject != null) {
                    objectView.refreshObject(animatingObject);
                    animatingObject = null;
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (animatingObject != null) {
                    objectView.refreshObject(animatingObject);
                    animatingObject = null;
                }
                removeStickerView();
                if (movesRecording) {
                    movesHandler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                objectView.removeObject(animatingObject);
            }
        });
        stickerAnimationView.setAnimation(rawResId);
        stickerAnimationView.playAnimation();

        return true;
    }

    public final boolean animateStickerIn(final int index, final String stickerImageName,
                                          final float x, final float y, final float scale, final float rotation) {
        // Only style 3 animates moves. A bitmap copy slides, turns and scales from the object's
        // current transform to the target over 250 ms while the real object is hidden. Returns
        // false when the style differs or no object has the id, and the caller then applies the
        // transform at once.
        if (style != 3) {
            return false;
        }

        removeStrokeImage();

        final DoodleItem object = objectView.findObjectById(index);
        if (object == null) {
            return false;
        }

        // Stickers and emoji are shown with stickerScale applied, while shapes and text are not,
        // so the copy uses a factor of 1 for those.
        final float ratio = object instanceof ShapeDoodle || object instanceof TextDoodle ? 1f : stickerScale;

        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        objectView.addView(transformImageView, lp);
        transformImageView.setImageBitmap(object.getBitmap());
        transformImageView.setTranslationX(object.getTranslationX());
        transformImageView.setTranslationY(object.getTranslationY());
        transformImageView.setRotation(object.getRotation());
        transformImageView.setScaleX(object.getScale() * ratio);
        transformImageView.setScaleY(object.getScale() * ratio);

        // All five properties run together in one AnimatorSet, from the object's current values to
        // the step's target values.
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(transformImageView, "translationX", object.getTranslationX(), x);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(transformImageView, "translationY", object.getTranslationY(), y);
        ObjectAnimator animatorR = ObjectAnimator.ofFloat(transformImageView, "rotation", object.getRotation(), rotation);
        ObjectAnimator animatorScaleX = ObjectAnimator.ofFloat(transformImageView, "scaleX", object.getScale() * ratio, ratio * scale);
        ObjectAnimator animatorScaleY = ObjectAnimator.ofFloat(transformImageView, "scaleY", ratio * object.getScale(), ratio * scale);
        transformAnimator = new AnimatorSet();
        transformAnimator.play(animatorX).with(animatorY).with(animatorR).with(animatorScaleX).with(animatorScaleY);

        transformAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                objectView.removeObject(object);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // At the end the real object takes the target transform and the copy is removed.
                // The sticker animation is then tried; if none plays, playback is asked to
                // continue after 250 ms. If one does play, its own end callback continues
                // playback.
                objectView.transformObject(object, x, y, scale, rotation);
                removeStrokeImage();
                /* 通知播放线程动画结束，进行下一步 */
                if (!addStickerView(index, stickerImageName, x, y, scale, rotation) && movesRecording) {
                    movesHandler.sendEmptyMessageDelayed(1, 250L);
                }
            }
        });
        transformAnimator.setDuration(250L);
        transformAnimator.start();
        return true;
    }

    public final void removeStickerView() {
        // Style 5 never adds stickerAnimationView, so there is nothing to stop.
        if (style == 5) {
            return;
        }
        stickerAnimationView.cancelAnimation();
        stickerAnimationView.removeAllAnimatorListeners();
        objectView.removeView(stickerAnimationView);
    }

    public final void removeStrokeImage() {
        // Only style 3 uses the transform copy. Listeners are removed before cancel because
        // cancelling an Animator also calls onAnimationEnd, which here would apply the transform
        // and chain into the sticker animation.
        if (style != 3) {
            return;
        }
        if (transformAnimator != null) {
            transformAnimator.removeAllListeners();
            transformAnimator.cancel();
        }
        objectView.removeView(transformImageView);
    }

    public void resetEditState() {
        // Empties both the stroke layer and the object layer and stops any sticker or transform
        // animation.
        clearDoodleView();
        clearObjects();
    }

    public final void clearDoodleView() {
        doodleView.clear();
    }

    public final void clearObjects() {
        objectView.clearObjects();
        // animatingObject is dropped before removeStickerView, so the cancel callback does not put
        // a sticker back into the emptied layer.
        animatingObject = null;
        removeStickerView();
        removeStrokeImage();
    }

    /**
     * Moves the collected points into currentStroke, which a style step must already have created.
     * With transmitted true, every point is drawn at once on the calling thread. Otherwise a new
     * thread replays the points with their recorded delays and posts each one to replayHandler.
     */
    public final void setStrokeList(boolean transmitted) {
        Stroke stroke = currentStroke;
        // addAll copies the references, so clearing pendingActions later leaves the stroke's
        // points intact.
        stroke.points.addAll(pendingActions);
        if (transmitted) {
            int size = pendingActions.size();
            for (int i = 0; i < size; i++) {
                drawStrokeAction(stroke, i, true);
            }
        } else {
            new Thread(() -> replayStroke(stroke)).start();
        }
    }

    /**
     * Runs off the main thread. For each point it sleeps for the point's value in milliseconds,
     * then posts the point's index to replayHandler, which draws on the main thread. Setting
     * finished stops the loop before the next point. An interrupted sleep is ignored and the point
     * is posted anyway.
     */
    private void replayStroke(Stroke stroke) {
        for (int i = 0; i < stroke.points.size() && !stroke.finished; i++) {
            StrokeAction step = stroke.points.get(i);
            // Published so that stopMovesPlayback and finishMovesPlayback can mark this stroke
            // finished from the main thread.
            playingStroke = stroke;
            int interval = step.value;
            if (interval > 0) {
                try {
                    Thread.sleep(interval);
                } catch (InterruptedException ignore) {
                }
            }

            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = stroke;
            msg.arg1 = i;
            replayHandler.sendMessage(msg);
        }
    }

    /**
     * Draws one point of a replayed stroke with the same midpoint smoothing as live drawing. While
     * transmitting, intermediate points only extend the path and the stroke is drawn once, at its
     * last point. While replaying, the growing path is drawn at every point.
     */
    public final void drawStrokeAction(Stroke doodleStroke, int index, boolean transmitting) {
        if (doodleStroke.finished) {
            return;
        }

        StrokeAction step = doodleStroke.points.get(index);
        // The first point starts the path and becomes the anchor for the tap test at the end.
        if (step.isFirst()) {
            doodleStroke.path.moveTo(step.x, step.y);
            doodleStroke.anchorX = step.x;
            doodleStroke.anchorY = step.y;
        } else {
            doodleStroke.path.quadTo(doodleStroke.lastX, doodleStroke.lastY,
                (doodleStroke.lastX + step.x) / 2f, (doodleStroke.lastY + step.y) / 2f);

            if (!transmitting) {
                doodleView.drawPath(doodleStroke.path, doodleStroke.tool == Tool.ERASE ? doodleStroke.eraserPaint
                    : doodleStroke.brushPaint, null);
            }
        }

        // At the last point the stroke is drawn as a path if the end lies beyond the touch slop
        // from either the first or the previous point. Otherwise it counts as a tap and a single
        // dot is drawn. The path is then reset for the next stroke and, during playback, the next
        // action is requested, after 250 ms when replaying.
        if (step.isLast()) {
            if (DoodleTouchHandler.isBeyondSlop(step.x, step.y, doodleStroke.anchorX, doodleStroke.anchorY)
                || DoodleTouchHandler.isBeyondSlop(step.x, step.y, doodleStroke.lastX, doodleStroke.lastY)) {
                doodleView.drawPath(doodleStroke.path, doodleStroke.tool == Tool.ERASE ? doodleStroke.eraserPaint
                    : doodleStroke.brushPaint, null);
            } else {
                doodleView.drawPoint(step.x, step.y, doodleStroke.tool == Tool.ERASE
                    ? doodleStroke.eraserPaint
                    : doodleStroke.brushPaint, null);
            }

            doodleStroke.path.reset();
            doodleStroke.lastY = -1f;
            doodleStroke.lastX = -1f;
            doodleStroke.anchorY = -1f;
            doodleStroke.lastX = -1f;

            if (movesRecording) {
                movesHandler.sendEmptyMessageDelayed(1, transmitting ? 0L : 250L);
            }
        }
        // Remembered as the control point for the next point's curve.
        doodleStroke.lastX = step.x;
        doodleStroke.lastY = step.y;
    }

    /* 贴纸 */
    private void onStickerClick(View view) {
        requestStickerMode();
    }

    public final void requestStickerMode() {
        switchMode(Mode.STICKER, true);
    }

    /**
     * Builds a fresh sticker sheet each time, dropping any old one. The sheet can be hidden, and
     * once hidden it is removed from the layout and the bottom buttons come back.
     */
    public final void showStickerSheet() {
        removeStickerSheet();
        stickerListView = View.inflate(getContext(), LayoutIds.doodle_sticker_list, null);
        stickerHeader = stickerListView.findViewById(ViewIds.doodleStickerSheetHeader);
        stickerSheet = (ViewGroup) stickerListView.findViewById(ViewIds.doodleStickerSheet);
        stickerSheet.setBackgroundResource(style == 4 ? ResourceIds.bg_doodle_sticker_sheet_alt : ResourceIds.bg_doodle_sticker_sheet);
        stickerSheetBehavior = SheetBehavior.from(stickerSheet);
        stickerSheetBehavior.setHideable(true);
        stickerSheetBehavior.addSheetCallback(new SheetBehavior.SheetCallback() {
            @Override
            public void onSlide(View bottomSheet, float slideOffset, float windowOffset) {
            }

            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                if (newState == SheetBehavior.STATE_HIDDEN) {
                    removeStickerSheet();
                    setButtonContainerVisibility(true);
                }
            }
        });

        // Needs stickerHeader and stickerSheet set above, because updateStickerSheetHeight returns
        // early without the header.
        updateStickerSheetHeight();

        ViewPager pager = (ViewPager) stickerListView.findViewById(ViewIds.doodleStickerViewPager);
        StickerPagerAdapter adapter = new StickerPagerAdapter(getContext(), stickerClickListener);
        pager.setAdapter(adapter);
        // Opens on page 1. The listeners below treat page 2 as the emoji page.
        pager.setCurrentItem(1);

        RecyclerView indicatorView = (RecyclerView) stickerListView.findViewById(ViewIds.doodleStickerItems);
        SimpleItemAnimator animator = new DefaultItemAnimator();
        animator.setSupportsChangeAnimations(false);
        indicatorView.setItemAnimator(animator);

        // Group 1 of the indicator list is the emoji group. It gets one extra entry whose selected
        // flag marks when the emoji page is showing, and it is expanded without animation.
        List groups = StickerUtils.getStickerIndicatorItems();
        final StickerGroup emojiGroup = (StickerGroup) groups.get(1);
        final DoodleIndicatorAdapter indicatorAdapter = new DoodleIndicatorAdapter(groups);
        indicatorAdapter.bindToRecyclerView(indicatorView);

        DoodleEmojiIndicatorEntity item = new DoodleEmojiIndicatorEntity();
        item.setSelected(false);
        emojiGroup.addSubItem(item);
        indicatorAdapter.expand(1, false);
        // The two adapters drive each other: an emoji sub-page change selects an indicator entry,
        // and an indicator pick sets the sub-page.
        adapter.setEmojiAdapter(indicatorAdapter::selectEmojiPosition);
        indicatorAdapter.setOnIndicatorSelectListener(adapter::setCurrentPage);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            public int lastIndex = 1;

            // Entering or leaving page 2 flips the emoji entry's selection and collapses and
            // re-expands group 1 to redraw it. Crossing page 2 also resets the emoji sub-page:
            // going to a page below 2 from 2 or above selects emoji page 0, and going above 2 from
            // 2 or below selects the last emoji page. For example, moving from page 1 to page 3
            // selects the last.
            @Override
            public void onPageSelected(int position) {
                indicatorAdapter.selectPosition(position);
                if (position == 2) {
                    indicatorView.scrollToPosition(position);
                }
                if (position == 2 || lastIndex == 2) {
                    ((DoodleEmojiIndicatorEntity) emojiGroup.getSubItem(0)).setSelected(position == 2);
                    indicatorAdapter.collapse(1);
                    indicatorAdapter.expand(1);
                }

                if (position < 2 && lastIndex >= 2) {
                    adapter.setCurrentPage(0);
                    indicatorAdapter.selectEmojiPosition(0);
                } else if (position > 2 && lastIndex <= 2) {
                    int lastPosition = StickerUtils.getEmojiIndicatorItems().size() - 1;
                    adapter.setCurrentPage(lastPosition);
                    indicatorAdapter.selectEmojiPosition(lastPosition);
                }

                lastIndex = position;
            }
        });

        // An indicator tap jumps the pager to the tapped position.
        indicatorAdapter.setOnItemClickListener((adapter1, view1, position) -> selectStickerPage(pager, adapter1, view1, position));

        // A tap on the sheet's root hides the sheet through its behavior, and the hidden-state
        // callback then removes it.
        stickerListView.setOnClickListener(this::collapseStickerSheet);

        // Centred horizontally at the width from getStickerListWidth. removeFromParent makes sure
        // the view has no parent before it is added.
        LayoutParams lp = new LayoutParams(getStickerListWidth(), LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        addView(ViewUtils.removeFromParent(stickerListView), lp);
    }

    /**
     * Lets outside code close an open sheet the same way a tap does; returns false when no sheet
     * is showing.
     */
    public boolean performStickerClick() {
        if (stickerListView != null) {
            stickerListView.performClick();
            return true;
        }
        return false;
    }

    public void setCanvasState(boolean keyboardShowing, int keyboardHeight, int showMode) {
        this.keyboardShowing = keyboardShowing;
        this.keyboardHeight = keyboardHeight;
        this.showMode = showMode;
        // The sheet header margin depends on these values, so an open sheet is adjusted at once.
        updateStickerSheetHeight();
    }

    public final void removeStickerSheet() {
        // Clears every sheet reference, so updateStickerSheetHeight and collapseStickerSheet do
        // nothing until a new sheet is built.
        if (stickerListView != null) {
            ViewUtils.removeFromParent(stickerListView);
            stickerHeader = null;
            stickerSheet = null;
            stickerSheetBehavior = null;
            stickerListView = null;
        }
    }

    /**
     * Layouts with a smallest width of 840 dp or more get 640 dp, and tablets get 414 dp.
     */
    private int getStickerListWidth() {
        // The checks run in order, so a tablet of at least 840 dp gets 640 dp. Landscape phones
        // use the screen height and portrait phones keep MATCH_PARENT.
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        if (getContext().getResources().getInteger(IntegerIds.smallestWidthDp) >= 840) {
            width = DensityUtils.dp2px(getContext(), 640f);
        } else if (DensityUtils.isTablet(getContext())) {
            width = DensityUtils.dp2px(getContext(), 414f);
        } else if (DensityUtils.isLandscape(getContext())) {
            width = AppUtils.getScreenHeight(getContext());
        }
        return width;
    }

    public final void updateStickerSheetHeight() {
        // Puts the sheet header 16 dp below the keyboard when the keyboard is showing and showMode
        // is 1, otherwise 90 dp from the top. The peek height is the resource value capped by the
        // room left below that margin: a 1000 px layout with 90 dp = 270 px and a 600 px resource
        // gives min(730, 600) = 600.
        if (stickerHeader == null) {
            return;
        }

        final int minMarginTop;
        if (keyboardShowing && showMode == 1) {
            minMarginTop = keyboardHeight + DensityUtils.dp2px(getContext(), 16f);
        } else {
            minMarginTop = DensityUtils.dp2px(getContext(), 90f);
        }
        final MarginLayoutParams marginLayoutParams = (MarginLayoutParams) stickerHeader.getLayoutParams();
        marginLayoutParams.topMargin = minMarginTop;
        stickerHeader.setLayoutParams(marginLayoutParams);

        final int minHeight = Math.min(
            getHeight() - minMarginTop,
            getContext().getResources().getDimensionPixelOffset(DimenRes.doodle_sticker_sheet_peek_height)
        );
        stickerSheet.setMinimumHeight(minHeight);
        stickerSheetBehavior.setPeekHeight(minHeight);
    }

    public final void updateStickerListWidth() {
        // Only valid while a sheet exists; onDimensionsChanged checks stickerListView before
        // calling it.
        ViewGroup.LayoutParams layoutParams = stickerListView.getLayoutParams();
        layoutParams.width = getStickerListWidth();
        stickerListView.setLayoutParams(layoutParams);
    }

    private void collapseStickerSheet(View view) {
        if (stickerSheetBehavior != null) {
            stickerSheetBehavior.hide();
        }
    }

    private static void selectStickerPage(ViewPager viewPager, BaseQuickAdapter adapter, View view, int position) {
        viewPager.setCurrentItem(position);
    }

    /* Text */
    private void onTextClick(View view) {
        requestTextMode();
    }

    public final void requestTextMode() {
        switchMode(Mode.TEXT, true);
    }

    public final void showColorDialog() {
        // Works as a toggle: a showing dialog is dismissed. Otherwise a new one opens with the
        // brush color, and the editing controls stay hidden until onDismiss restores them.
        if (colorDialog != null && colorDialog.isShowing()) {
            colorDialog.dismiss();
        } else {
            colorDialog = new TextColorDialog(getContext(), brushPaint.getColor());
            colorDialog.setListener(this);
            colorDialog.setOnDismissListener(this);
            colorDialog.show();
            setAllFunctionUIVisibility(false);
        }
    }

    public final void dismissColorDialog() {
        if (colorDialog != null && colorDialog.isShowing()) {
            colorDialog.dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs however the dialog closes, so the controls come back in every case.
        setAllFunctionUIVisibility(true);
        if (doodleListener != null) {
            doodleListener.notifyDialogDismissed();
        }
    }

    @Override
    public void onConfirm(String editTextStr, float fontSizeSp, int textColor) {
        // Text that is empty after trimming adds nothing.
        if (editTextStr.trim().length() > 0) {
            LogUtil.log("DoodleLayout", "onTextEditDone: " + editTextStr);
            addTextObject(editTextStr, fontSizeSp, textColor);
        }
    }

    public final void addTextObject(String text, float fontSize, int textColor) {
        // Builds a text object with a fresh id and centres its bitmap on the canvas; a 200 x 100
        // bitmap on a 1000 px canvas moves by (400, 450). Posting DoodleHolder lets the
        // subscription in onAttachedToWindow record the step and update undo and redo.
        TextDoodle.Factory factory = TextDoodle.factory;
        final DoodleItem object = factory.create(text, fontSize, textColor, objectIdGenerator.incrementAndGet(),
            factory.renderText(text, fontSize, textColor), canvasLength);
        object.translateMatrix(canvasLength / 2f - object.getBitmap().getWidth() / 2f,
            canvasLength / 2f - object.getBitmap().getHeight() / 2f);
        objectView.addObject(object);
        EventBus.INSTANCE.post(new DoodleHolder(object));
    }

    /* Shape */
    private void onShapeClick(View view) {
        requestShapeMode();
    }

    public final void requestShapeMode() {
        switchMode(Mode.SHAPE, true);
    }

    public final void toggleShapeMenu() {
        // Removes the menu if it is shown. Otherwise the menu is created once, reused later, and
        // has this layout registered for shape and width picks.
        if (shapeMenu != null && shapeMenu.getParent() != null) {
            menuContainer.removeView(shapeMenu);
        } else {
            if (shapeMenu == null) {
                shapeMenu = new DoodleShapeMenuView(getContext());
                shapeMenu.setShapeTypeWidthSelectListener(this);
            }
            shapeMenu.showAnimated(shapeButton, (ConstraintLayout) menuContainer);
        }
    }

    public final void removeShapeMenu() {
        if (shapeMenu != null && shapeMenu.getParent() != null) {
            menuContainer.removeView(shapeMenu);
        }
    }

    private void updateMenuLayout() {
        // Runs from the post in onDimensionsChanged, after shapeButton has its new position.
        menuContainer.updateViewLayout(shapeMenu, shapeMenu.computeLayoutParams(shapeButton, (ConstraintLayout) menuContainer));
    }

    public final void addTextShape(String type, float startX, float startY, float endX, float endY, Paint paint) {
        // Turns a dragged shape into an object: it renders the bitmap from the drag, centres it,
        // then moves it by the offset of the drag's midpoint from the canvas centre. On a 1000 px
        // canvas, a drag from (100, 200) to (300, 400) has midpoint (200, 300) and moves by (-300,
        // -200).
        int id = objectIdGenerator.incrementAndGet();

        ShapeDoodle.Factory factory = ShapeDoodle.factory;
        final Bitmap bitmap = factory.renderShape(type, startX, startY, endX, endY, paint.getStrokeWidth(), paint.getColor());
        final DoodleItem object = factory.create(type, startX, startY, endX, endY, paint.getStrokeWidth(),
            paint.getColor(), id, bitmap, canvasLength);

        object.translateMatrix(canvasLength / 2f - bitmap.getWidth() / 2f, canvasLength / 2f - bitmap.getHeight() / 2f);
        object.translate((startX + endX) / 2f - canvasLength / 2f, (startY + endY) / 2f - canvasLength / 2f);

        // Arrows are rotated to the drag direction about the point stored at indices 8 and 9 of
        // getCorners().
        if ("arrow".equals(type)) {
            object.rotateAround(
                ArrowGeometry.angleDegrees(startX, startY, endX, endY),
                object.getCorners()[8],
                object.getCorners()[9]
            );
        }

        // Posting DoodleHolder makes the subscription record the step for the listener.
        objectView.addObject(object);
        EventBus.INSTANCE.post(new DoodleHolder(object));
    }

    public boolean isRecording() {
        return movesRecording;
    }

    public void restoreMoves(String moves, boolean remote) {
        // Parses a JSON array of action objects into a snapshot and starts playback, passing
        // remote on as the fromCache flag. Invalid JSON restores nothing, and without a listener
        // the string is ignored.
        if (doodleListener != null) {
            try {
                JSONArray array = new JSONArray(moves);
                List<JSONObject> list = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    list.add(array.getJSONObject(i));
                }
                doodleListener.restoreSnapshot(new DoodleDelegateData(list));
                playMovesActions(remote);
            } catch (JSONException ignore) {
            }
        }
    }

    public void loadDoodleFile(String filepath, boolean outgoing) {
        // The file is read on the IO scheduler and restored on the main thread; the chain is
        // disposed together with the view.
        Observable.just(new Pair(filepath, outgoing))
            .map(pair -> new Pair(readFile((String) pair.getFirst()), (Boolean) pair.getSecond()))
            .compose(NetworkTransformers.ioToMain())
            .doOnNext(pair -> restoreMoves((String) pair.getFirst(), (Boolean) pair.getSecond()))
            .compose(AutoDisposeHelper.bindToView(this))
            .subscribe();
    }

    public final void playMovesActions(boolean fromCache) {
        // With fromCache false, playback is animated: movesRecording is set, the listener is told,
        // and message 0 starts the handler loop. With fromCache true, every JSON action is applied
        // at once, in order.
        if (!fromCache) {
            movesRecording = true;
            if (movesPlayListener != null) {
                movesPlayListener.onPlayStart();
            }
            // Handler.sendMessage sets movesHandler as the message target, so what 0 reaches
            // MovesPlayHandler.
            movesHandler.sendMessage(Message.obtain(replayHandler, 0));
            return;
        }
        if (doodleListener == null) {
            return;
        }
        DoodleDelegateData snapshot = doodleListener.takeSnapshot();
        if (snapshot != null && snapshot.getJsonList().size() != 0) {
            for (int i = 0; i < snapshot.getJsonList().size(); i++) {
                JSONObject action = (JSONObject) snapshot.getJsonList().get(i);
                applyMovesAction(action.optString("action"), action.optString("value"));
            }
        }
    }

    public final void applyMovesAction(String action, String jsonData) {
        // Hands one recorded action name and its JSON value to the listener; nothing happens
        // without a listener.
        if (doodleListener != null) {
            doodleListener.addEventStep(action, jsonData);
        }
    }

    public void stopMovesPlayback() {
        // movesRecording goes false first, so callbacks fired by the cancels below request no
        // further steps. Pending step messages are dropped, a replaying stroke is marked finished
        // so its thread stops, and any sticker or transform animation is removed.
        movesRecording = false;
        if (movesPlayListener != null) {
            movesPlayListener.onPlayStop();
        }
        movesHandler.removeMessages(1);
        if (playingStroke != null) {
            playingStroke.finished = true;
        }
        removeStickerView();
        removeStrokeImage();
    }

    public final void finishMovesPlayback() {
        // Same as stopping, except the sticker and transform views are kept. MovesPlayHandler
        // calls it when it runs out of actions.
        movesRecording = false;
        if (movesPlayListener != null) {
            movesPlayListener.onPlayFinish();
        }
        movesHandler.removeMessages(1);
        if (playingStroke != null) {
            playingStroke.finished = true;
        }
    }

    /* 手绘逻辑 */
    public final void toggleBrushPanel() {
        // Opens the panel at the level for the current brush width, or closes it if it is open.
        if (paintWidthLayout.getVisibility() != VISIBLE) {
            paintWidthLayout.setVisibility(VISIBLE);
            paintWidthLayout.setSelectedIndex(ArrowGeometry.levelForCount(brushWidth));
            paintWidthLayout.setOnWidthSelectListener(this::setBrushWidth);
        } else if (paintWidthLayout.getVisibility() == VISIBLE) {
            paintWidthLayout.setVisibility(GONE);
        }
    }

    private void setBrushWidth(int index) {
        // Maps the picked panel index to a width, rescales the brush paint and closes the panel.
        brushWidth = ArrowGeometry.countForLevel(index);
        brushPaint.setStrokeWidth(scaleToCanvas(brushWidth));
        hideBrushPanel();
    }

    public void setStickerDefaultScale(float scale) {
        stickerScale = scale;
    }

    /* 颜色面板 */
    public final void toggleColorPanel() {
        // Opening sets both listeners: a palette pick applies the color and hides both panels, and
        // touching a color opens the custom picker at that color and point. Closing hides both
        // panels.
        if (colorPagerLayout.getVisibility() != VISIBLE) {
            colorPagerLayout.setVisibility(VISIBLE);
            colorPagerLayout.setColorSelectListener(new ColorSelectViewPagerLayout.ColorSelectListener() {
                @Override
                public void onColorSelected(int color) {
                    setDoodleColor(color);
                    hideColorPanel();
                }

                @Override
                public void onColorTouched(int color, Point point) {
                    customColorLayout.selectColor(color, point);
                    animateColorPanel(true);
                }
            });
            customColorLayout.setOnColorChangeListener(this::selectColor);
        } else if (colorPagerLayout.getVisibility() == VISIBLE) {
            colorPagerLayout.setVisibility(GONE);
            customColorLayout.setVisibility(GONE);
        }
    }

    public final void animateColorPanel(boolean showCustom) {
        // Cross-fades the palette and the custom picker over 250 ms, each from its current alpha.
        // Showing the custom picker hides the palette when the palette's fade ends and makes the
        // picker visible when the palette's fade starts. Going back reverses this, hiding the
        // picker when its fade ends.
        cancelColorAnimators();

        if (showCustom) {
            colorPagerAnimator = ObjectAnimator.ofFloat(colorPagerLayout, "alpha", 0f).setDuration(250L);
            colorPagerAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    colorPagerLayout.setVisibility(GONE);
                }
            });
            customColorAnimator = ObjectAnimator.ofFloat(customColorLayout, "alpha", 1f).setDuration(250L);
            colorPagerAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    customColorLayout.setVisibility(VISIBLE);
                }
            });
        } else {
            colorPagerAnimator = ObjectAnimator.ofFloat(colorPagerLayout, "alpha", 1f).setDuration(250L);
            colorPagerAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    colorPagerLayout.setVisibility(VISIBLE);
                }
            });
            customColorAnimator = ObjectAnimator.ofFloat(customColorLayout, "alpha", 0f).setDuration(250L);
            customColorAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    customColorLayout.setVisibility(GONE);
                }
            });
        }

        colorPagerAnimator.start();
        customColorAnimator.start();
    }

    public final void cancelColorAnimators() {
        // Listeners are removed before cancel because cancelling fires onAnimationEnd, which would
        // otherwise change visibilities for the fade being replaced.
        if (colorPagerAnimator != null) {
            colorPagerAnimator.removeAllListeners();
            colorPagerAnimator.cancel();
            colorPagerAnimator = null;
        }
        if (customColorAnimator != null) {
            customColorAnimator.removeAllListeners();
            customColorAnimator.cancel();
            customColorAnimator = null;
        }
    }

    public final void cancelMenuAlphaAnimator() {
        if (menuAlphaAnimator != null) {
            menuAlphaAnimator.cancel();
            menuAlphaAnimator = null;
        }
    }

    public final void animateMenuVisibility(boolean visible) {
        // Fades the menu over 200 ms from its current alpha, so a fade interrupted halfway
        // continues from that point. No animator starts when the alpha is already at the target.
        cancelMenuAlphaAnimator();
        float alpha = menuContainer.getAlpha();
        if (visible && alpha != 1f) {
            menuAlphaAnimator = ObjectAnimator.ofFloat(menuContainer, "alpha", alpha, 1f).setDuration(200L);
        } else if (!visible && alpha != 0f) {
            menuAlphaAnimator = ObjectAnimator.ofFloat(menuContainer, "alpha", alpha, 0f).setDuration(200L);
        }
        if (menuAlphaAnimator != null) {
            menuAlphaAnimator.start();
        }
    }

    /* 撤销 */
    private void onUndoClick(View view) {
        undoStep();
    }

    public final void undoStep() {
        // Removes the newest own step group, then rebuilds only the layer it touched from a new
        // snapshot. A clear step (kind 7) brings back everything visible, stroke and stroke-style
        // steps (kinds 1 and 3) redraw the stroke layer, and any other kind redraws the objects.
        // Expects a listener and a current index that points at an existing own group.
        DoodleDelegateData snapshot = doodleListener.takeSnapshot();
        List stepList = (List) snapshot.getMyDataList().get(snapshot.getCurrentIndex());
        int stepType = ((SequenceStep) stepList.get(0)).kind;
        int stepId = ((SequenceStep) stepList.get(0)).depth;
        doodleListener.removeStep(stepId);

        DoodleDelegateData current = doodleListener.takeSnapshot();

        if (stepType == 7) {
            resetEditState();
            replayAllActions(current);
        } else if (stepType != 1 && stepType != 3) {
            clearObjects();
            replayUnfinishedActions(current);
        } else {
            clearDoodleView();
            replayShapeActions(current);
        }
        undoButton.setEnabled(doodleListener.canRedo());
        redoButton.setEnabled(doodleListener.canUndo());
    }

    private void onRedoClick(View view) {
        redoStep();
    }

    public final void redoStep() {
        // Re-applies the own step group after the current one. Redoing a clear empties the canvas
        // and replays visible steps only when the peer's newest step is later than the clear: with
        // the clear at order 50, a peer step at 60 is replayed and one at 40 leaves the canvas
        // blank.
        DoodleDelegateData snapshot = doodleListener.takeSnapshot();
        List stepList = (List) snapshot.getMyDataList().get(snapshot.getCurrentIndex() + 1);
        int stepType = ((SequenceStep) stepList.get(0)).kind;
        int stepId = ((SequenceStep) stepList.get(0)).depth;
        long stepTime = ((SequenceStep) stepList.get(0)).orderId;
        doodleListener.scrollToStep(stepId);
        DoodleDelegateData current = doodleListener.takeSnapshot();
        if (stepType == 7) {
            resetEditState();
            long peerTime = current.getMaxIndex() >= 0
                ? ((SequenceStep) ((List) current.getPeerDataList().get(current.getMaxIndex())).get(0)).orderId
                : -1L;
            if (peerTime > stepTime) {
                replayAllActions(current);
            }
        } else if (stepType != 1 && stepType != 3) {
            clearObjects();
            replayUnfinishedActions(current);
        } else {
            clearDoodleView();
            replayShapeActions(current);
        }
        undoButton.setEnabled(doodleListener.canRedo());
        redoButton.setEnabled(doodleListener.canUndo());
    }

    public void applyPeerRedo(SequenceStep step) {
        // Searches from the newest peer group for the one whose first step has this depth, then
        // rebuilds like redoStep with the roles swapped: after a peer clear, steps are replayed
        // only if the own newest step is later. If no group matches, stepType stays -1 and the
        // object layer is rebuilt.
        DoodleDelegateData snapshot = doodleListener.takeSnapshot();
        List peerData = snapshot.getPeerDataList();
        int stepType = -1;
        long stepTime = -1L;
        for (int i = peerData.size() - 1; i >= 0; i--) {
            SequenceStep first = (SequenceStep) ((List) peerData.get(i)).get(0);
            if (first.depth == step.depth) {
                stepType = first.kind;
                stepTime = first.orderId;
                break;
            }
        }
        if (stepType == 7) {
            resetEditState();
            long myTime = snapshot.getCurrentIndex() >= 0
                ? ((SequenceStep) ((List) snapshot.getMyDataList().get(snapshot.getCurrentIndex())).get(0)).orderId
                : -1L;
            if (myTime > stepTime) {
                replayAllActions(snapshot);
            }
        } else if (stepType != 1 && stepType != 3) {
            clearObjects();
            replayUnfinishedActions(snapshot);
        } else {
            clearDoodleView();
            replayShapeActions(snapshot);
        }
        undoButton.setEnabled(doodleListener.canRedo());
        redoButton.setEnabled(doodleListener.canUndo());
    }

    public void applyPeerUndo(SequenceStep step) {
        // Uses the same lookup as applyPeerRedo, then rebuilds like undoStep. A depth with no
        // match rebuilds the object layer.
        DoodleDelegateData snapshot = doodleListener.takeSnapshot();
        List peerData = snapshot.getPeerDataList();
        int stepType = -1;
        for (int i = peerData.size() - 1; i >= 0; i--) {
            SequenceStep first = (SequenceStep) ((List) peerData.get(i)).get(0);
            if (first.depth == step.depth) {
                stepType = first.kind;
                break;
            }
        }
        if (stepType == 7) {
            resetEditState();
            replayAllActions(snapshot);
        } else if (stepType != 1 && stepType != 3) {
            clearObjects();
            replayUnfinishedActions(snapshot);
        } else {
            clearDoodleView();
            replayShapeActions(snapshot);
        }
        undoButton.setEnabled(doodleListener.canRedo());
        redoButton.setEnabled(doodleListener.canUndo());
    }

    /**
     * Collects the step groups that are visible up to the current undo positions,
     * starting after the last clear step.
     */
    private List collectVisibleSteps(DoodleDelegateData snapshot) {
        // Groups with a non-empty ownerId are skipped above the own current depth, and groups with
        // an empty ownerId are skipped above the peer's newest depth. A clear step drops
        // everything gathered before it and is left out itself. With depths 1 stroke, 2 clear, 3
        // sticker all visible, the result is [3]; with the own depth at 1 the clear is skipped and
        // the result is [1].
        int myMaxId = snapshot.getCurrentIndex() >= 0
            ? ((SequenceStep) ((List) snapshot.getMyDataList().get(snapshot.getCurrentIndex())).get(0)).depth
            : -1;
        int otherMaxId = -1;
        if (snapshot.getMaxIndex() >= 0) {
            otherMaxId = ((SequenceStep) ((List) snapshot.getPeerDataList().get(snapshot.getMaxIndex())).get(0)).depth;
        }
        List orderedData = new ArrayList<>();
        for (List stepList : (List<List>) (List) snapshot.getDataList()) {
            SequenceStep step = (SequenceStep) stepList.get(0);
            if (step.ownerId.length() > 0 && step.depth > myMaxId
                || step.ownerId.length() == 0 && step.depth > otherMaxId) {
                continue;
            }
            if (step.kind == 7) {
                orderedData.clear();
                continue;
            }
            orderedData.add(stepList);
        }
        return orderedData;
    }

    public void replayAllActions(DoodleDelegateData snapshot) {
        // Resets the listener to the snapshot, then re-applies every visible step in order as
        // cached, so nothing animates and strokes are drawn at once. Callers clear the canvas
        // beforehand.
        doodleListener.restoreSnapshot(snapshot);
        if (snapshot.getDataList().size() > 0) {
            Iterator it = collectVisibleSteps(snapshot).iterator();
            while (it.hasNext()) {
                for (SequenceStep step : (List<SequenceStep>) it.next()) {
                    int type = step.kind;
                    if (type == 1) {
                        applyAddStrokeAction(step, true);
                    } else if (type == 7) {
                        applyClearAction();
                    } else if (type == 3) {
                        applyStrokeStyleAction(step, true);
                    } else if (type == 4) {
                        applyDeleteObjectAction(step, true);
                    } else {
                        applyAddObjectAction(step, true);
                    }
                }
            }
        }

        undoButton.setEnabled(doodleListener.canRedo());
        redoButton.setEnabled(doodleListener.canUndo());
    }

    public final void replayUnfinishedActions(DoodleDelegateData snapshot) {
        // Re-applies only object adds and deletes and skips stroke steps; used after clearObjects.
        if (snapshot.getDataList().size() > 0) {
            Iterator it = collectVisibleSteps(snapshot).iterator();
            while (it.hasNext()) {
                for (SequenceStep step : (List<SequenceStep>) it.next()) {
                    int type = step.kind;
                    if (type != 1 && type != 3) {
                        if (type != 4) {
                            applyAddObjectAction(step, true);
                        } else {
                            applyDeleteObjectAction(step, true);
                        }
                    }
                }
            }
        }
    }

    public final void replayShapeActions(DoodleDelegateData snapshot) {
        // Re-applies only strokes and their style steps; used after clearDoodleView.
        if (snapshot.getDataList().size() > 0) {
            Iterator it = collectVisibleSteps(snapshot).iterator();
            while (it.hasNext()) {
                for (SequenceStep step : (List<SequenceStep>) it.next()) {
                    int type = step.kind;
                    if (type == 1) {
                        applyAddStrokeAction(step, true);
                    } else if (type == 3) {
                        applyStrokeStyleAction(step, true);
                    }
                }
            }
        }
    }

    public void applyAddStrokeAction(SequenceStep step, boolean fromCache) {
        // fromIndex becomes the delay and toIndex the first/last flags. A first point starts a new
        // batch and the last one hands the batch to currentStroke, so flags 1, 0, 0, 2 give a
        // four-point stroke drawn when the fourth point arrives.
        StrokeAction action = new StrokeAction(step.fromIndex, step.startX, step.startY, step.toIndex);
        if (action.isFirst()) {
            pendingActions.clear();
        }
        pendingActions.add(action);
        if (action.isLast()) {
            setStrokeList(fromCache);
        }
    }

    public void applyStrokeStyleAction(SequenceStep step, boolean fromCache) {
        // Starts a new replay stroke. spanCount 0 is the brush, with width from interval and color
        // from level; 1 is the eraser, with width only. Any other value leaves the tool null, and
        // drawStrokeAction then uses the brush paint.
        Stroke stroke = new Stroke();
        currentStroke = stroke;
        int drawMode = step.spanCount;
        if (drawMode == 0) {
            stroke.tool = Tool.BRUSH;
            currentStroke.brushPaint.setStrokeWidth(step.interval);
            currentStroke.brushPaint.setColor(step.level);
        } else if (drawMode == 1) {
            stroke.tool = Tool.ERASE;
            currentStroke.eraserPaint.setStrokeWidth(step.interval);
        }
    }

    public void applyClearAction() {
        // Clears both layers, refreshes the button states and, during playback, asks for the next
        // action at once.
        resetEditState();
        undoButton.setEnabled(doodleListener.canRedo());
        redoButton.setEnabled(doodleListener.canUndo());
        if (movesRecording) {
            movesHandler.sendEmptyMessage(1);
        }
    }

    public void applyAddObjectAction(SequenceStep step, boolean fromCache) {
        // Steps for the object that is currently active in objectView are skipped. An existing id
        // is moved, with animation in style 3 or at once otherwise, and outside cache replay its
        // sticker animation is played. A new id gets a bitmap built from its kind and becomes a
        // new object.
        if (objectView.getActiveObject() != null && objectView.getActiveObject().getId() == step.actorIndex) {
            return;
        }
        int objectId = step.actorIndex;
        // Id 0 always takes the create branch, whatever objects exist.
        if (objectId != 0 && objectView.findObjectById(objectId) != null) {
            // When the style 3 animation starts, its end callback applies the transform and
            // continues playback, so nothing more happens here.
            if (!fromCache && animateStickerIn(step.actorIndex, step.toLabel, step.startX, step.startY, step.endX, step.endY)) {
                return;
            }
            objectView.transformObject(objectView.findObjectById(step.actorIndex), step.startX, step.startY, step.endX, step.endY);
            if (!fromCache && addStickerView(step.actorIndex, step.toLabel, step.startX, step.startY, step.endX, step.endY)) {
                return;
            }
        } else {
            Bitmap bitmap;
            // Kind 6 renders a shape and kind 5 renders text. Otherwise an empty toLabel with a
            // fromLabel loads an emoji, and a toLabel naming a sticker drawable loads that image.
            // Anything else gives no bitmap, and only the playback signal at the end runs.
            if (step.kind == 6) {
                bitmap = ShapeDoodle.factory.renderShape(step.eventLabel, step.boxX, step.boxY, step.boxWidth, step.boxHeight,
                    step.interval, step.level);
            } else if (step.kind == 5) {
                bitmap = TextDoodle.factory.renderText(step.noteLabel, step.interval, step.level);
            } else if (TextUtils.isEmpty(step.toLabel)) {
                if (!TextUtils.isEmpty(step.fromLabel)) {
                    bitmap = EmojiDoodle.factory.loadEmojiBitmap(getContext(), step.fromLabel);
                } else {
                    bitmap = null;
                }
            } else {
                int imageRes = StickerUtils.getStickerDrawableId(getContext(), step.toLabel);
                if (imageRes > 0) {
                    bitmap = ImageDoodle.factory.loadImageBitmap(getContext(), imageRes);
                } else {
                    bitmap = null;
                }
            }
            if (bitmap != null) {
                int id = step.actorIndex;
                // Id 0 stamps a copy of the bitmap into the stroke layer at the given position
                // instead of creating an object.
                if (id == 0) {
                    Bitmap copy = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight());
                    doodleView.drawBitmap(copy, step.startX, step.startY, step.labelX, step.labelY);
                } else {
                    DoodleItem object;
                    if (step.kind == 6) {
                        object = ShapeDoodle.factory.create(step.eventLabel, step.boxX, step.boxY, step.boxWidth, step.boxHeight,
                            step.interval, step.level, id, bitmap, canvasLength);
                    } else if (step.kind == 5) {
                        object = TextDoodle.factory.create(step.noteLabel, step.interval, step.level, id, bitmap, canvasLength);
                    } else if (!TextUtils.isEmpty(step.fromLabel)) {
                        object = EmojiDoodle.factory.create(step.fromLabel, step.actorIndex, bitmap, canvasLength);
                    } else {
                        object = ImageDoodle.factory.create(step.toLabel, step.actorIndex, bitmap, canvasLength);
                    }
                    object.translateMatrix(canvasLength / 2f - bitmap.getWidth() / 2f, canvasLength / 2f - bitmap.getHeight() / 2f);
                    if (step.kind == 6) {
                        // As in addTextShape, the shape is moved by the offset of its box midpoint
                        // from the centre; boxWidth and boxHeight fill the end-point places in
                        // that formula.
                        object.translate((step.boxX + step.boxWidth) / 2f - canvasLength / 2f,
                            (step.boxY + step.boxHeight) / 2f - canvasLength / 2f);
                        if ("arrow".equals(step.eventLabel)) {
                            object.rotateAround(ArrowGeometry.angleDegrees(step.boxX, step.boxY, step.boxWidth, step.boxHeight),
                                object.getCorners()[8], object.getCorners()[9]);
                        }
                    } else if (step.kind != 5) {
                        // Stickers and emoji get the default sticker scale, while text keeps its
                        // rendered size.
                        object.scaleMatrix(stickerScale);
                    }
                    objectView.addObject(object);
                    // A sticker animation that starts continues playback from its end callback.
                    if (!fromCache && addStickerView(step.actorIndex, step.toLabel, 0f, 0f, 1f, 0f)) {
                        return;
                    }
                }
            }
        }
        // Playback continues after 250 ms when animated, and at once when replaying from cache.
        if (movesRecording) {
            movesHandler.sendEmptyMessageDelayed(1, fromCache ? 0L : 250L);
        }
    }

    public void applyDeleteObjectAction(SequenceStep step, boolean fromCache) {
        // The active object is left alone. Any running sticker or transform animation is stopped
        // first, with animatingObject cleared so the cancel callback does not put a sticker back.
        // An unknown id deletes nothing but still continues playback.
        if (objectView.getActiveObject() != null && objectView.getActiveObject().getId() == step.actorIndex) {
            return;
        }
        animatingObject = null;
        removeStickerView();
        removeStrokeImage();
        DoodleItem object = objectView.findObjectById(step.actorIndex);
        if (object != null) {
            objectView.deleteObject(object);
        }
        if (movesRecording) {
            movesHandler.sendEmptyMessageDelayed(1, fromCache ? 0L : 250L);
        }
    }

    private void onClearClick(View view) {
        clearDoodleAll();
    }

    public final void clearDoodleAll() {
        // Clearing goes only to the listener; no view is changed here.
        if (doodleListener != null) {
            doodleListener.clearAll();
        }
    }

    private void onSecondaryClick(View view) {
        toggleLayer();
    }

    public final void toggleLayer() {
        if (doodleListener != null) {
            doodleListener.toggleLayer();
        }
    }

    private void onFaceClick(View view) {
        toggleFace();
    }

    public final void toggleFace() {
        // Turning face on shows the intro dialog the first time, and confirming it enables face.
        // Turning face off, or on after the dialog has been seen, applies at once and tells the
        // listener.
        boolean selected = !faceButton.isSelected();
        if (selected && shouldShowFaceDialog()) {
            showFaceIntroDialog();
        } else {
            setFaceState(true, selected);
            if (doodleListener != null) {
                doodleListener.setFaceEnabled(selected);
            }
        }
    }

    public final boolean shouldShowFaceDialog() {
        // The flag is written when the intro dialog closes, whether it was confirmed or not.
        return !AppSettings.getBoolean("key_doodle_face_dialog_showed", false);
    }

    public final void markFaceDialogShown() {
        AppSettings.putBoolean("key_doodle_face_dialog_showed", true);
    }

    public void setFaceState(boolean byUser, boolean selected) {
        // doodleEnabled is updated before the early return, so it is true only when the user turns
        // face off, even if the button already shows that state. A real change updates the button
        // and, while the layout is visible, shows a toast worded for a user or an automatic
        // change.
        doodleEnabled = byUser && !selected;
        if (selected == faceButton.isSelected()) {
            return;
        }
        faceButton.setSelected(selected);
        if (getVisibility() == VISIBLE) {
            Toasts.show(selected
                ? (byUser ? StringIds.doodle_face_on_by_user : StringIds.doodle_face_on)
                : (byUser ? StringIds.doodle_face_off_by_user : StringIds.doodle_face_off));
        }
    }

    public final void showFaceIntroDialog() {
        // Needs a context that is a FragmentActivity and an RxAppCompatActivity, and the
        // subscription ends when the activity is destroyed. Confirming turns face on. However the
        // dialog closes, the listener is told and the dialog is marked as seen.
        new ConfirmDialog.Builder((FragmentActivity) getContext())
            .setTitle(getContext().getString(StringIds.doodle_face_intro_title))
            .setMessage(getContext().getString(StringIds.doodle_face_intro_message))
            .setTag("DialogFragmentDoodleFaceIntroduction")
            .setPositiveText(getContext().getString(StringIds.doodle_face_intro_confirm))
            .setNegativeText(getContext().getString(StringIds.cancel))
            .build()
            .showForResult()
            .doOnNext(confirmed -> {
                if (confirmed) {
                    setFaceState(true, true);
                    if (doodleListener != null) {
                        doodleListener.setFaceEnabled(true);
                    }
                }
            })
            .doOnTerminate(() -> {
                if (doodleListener != null) {
                    doodleListener.notifyDialogDismissed();
                }
                markFaceDialogShown();
            })
            .compose(((RxAppCompatActivity) getContext()).bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe();
    }

    public final void showFaceCleanDialog() {
        // The eraser panel closes as the dialog opens. Only a confirmation runs the clean and
        // refreshes undo and redo, while the listener hears of the dismissal in every case.
        new ConfirmDialog.Builder((FragmentActivity) getContext())
            .setMessage(getContext().getString(StringIds.doodle_face_clean_message))
            .setTag("DialogFragmentDoodleFaceClean")
            .setPositiveText(getContext().getString(StringIds.doodle_face_clean_confirm))
            .setNegativeText(getContext().getString(StringIds.cancel))
            .build()
            .showForResult()
            .filter(confirmed -> confirmed)
            .doOnNext(confirmed -> onCleanConfirmed())
            .doOnNext(confirmed -> {
                if (doodleListener != null) {
                    undoButton.setEnabled(doodleListener.canRedo());
                    redoButton.setEnabled(doodleListener.canUndo());
                }
            })
            .doOnSubscribe(disposable -> hideEraserPanel())
            .doFinally(() -> {
                if (doodleListener != null) {
                    doodleListener.notifyDialogDismissed();
                }
            })
            .subscribe();
    }

    private void onCleanConfirmed() {
        // Switches to brush without touching any panel. With a listener and recorded actions, it
        // takes the newest step by orderId from the own current group and the peer's newest group,
        // and resets both canvas and steps unless that step is already a clear. Without a listener
        // only the canvas is reset.
        switchMode(Mode.BRUSH, false);
        if (doodleListener != null) {
            DoodleDelegateData snapshot = doodleListener.takeSnapshot();
            if (snapshot.getJsonList().size() == 0) {
                return;
            }
            SequenceStep latest;
            if (snapshot.getCurrentIndex() >= 0) {
                latest = (SequenceStep) ((List) snapshot.getMyDataList().get(snapshot.getCurrentIndex())).get(0);
            } else {
                latest = null;
            }
            if (snapshot.getMaxIndex() >= 0) {
                SequenceStep peerLatest = (SequenceStep) ((List) snapshot.getPeerDataList().get(snapshot.getMaxIndex())).get(0);
                if (latest == null || peerLatest.orderId > latest.orderId) {
                    latest = peerLatest;
                }
            }
            if (latest != null && latest.kind != 7) {
                resetEditState();
                doodleListener.resetSteps();
            }
            return;
        }
        resetEditState();
    }

    private void onDoodleHelpClick(View view) {
        requestColorMode();
    }

    public final void requestColorMode() {
        switchMode(Mode.COLOR, true);
    }

    private void selectColor(int color) {
        // Result from the custom picker: fades back to the palette, applies the color, then hides
        // both panels.
        animateColorPanel(false);
        setDoodleColor(color);
        hideColorPanel();
    }

    private void onBrushClick(View view) {
        requestBrushMode();
    }

    public final void requestBrushMode() {
        switchMode(Mode.BRUSH, true);
    }

    public final void switchMode(Mode newMode, boolean requestForUi) {
        // A change of mode deselects the old button, disables object touch when leaving sticker,
        // shape or text, and sets the tool, touch state and selection for the new mode. Color and
        // brush share Tool.BRUSH; sticker and text also use it but switch the handler to state 2
        // and let objects take touches.
        Mode oldMode = mode;
        if (newMode != oldMode) {
            mode = newMode;
            switch (oldMode) {
                case COLOR:
                case BRUSH:
                    setBrushSelected(false);
                    break;
                case ERASE:
                    setEraseSelected(false);
                    break;
                case STICKER:
                    setStickerSelected(false);
                    objectView.disableTouch();
                    break;
                case SHAPE:
                    setShapeSelected(false);
                    objectView.disableTouch();
                    break;
                case TEXT:
                    setTextSelected(false);
                    objectView.disableTouch();
                    break;
                default:
                    break;
            }
            switch (newMode) {
                case COLOR:
                case BRUSH:
                    tool = Tool.BRUSH;
                    touchHandler.setState(1);
                    setBrushSelected(true);
                    break;
                case ERASE:
                    tool = Tool.ERASE;
                    touchHandler.setState(1);
                    setEraseSelected(true);
                    break;
                case STICKER:
                    tool = Tool.BRUSH;
                    touchHandler.setState(2);
                    setStickerSelected(true);
                    objectView.enableTouch();
                    break;
                case SHAPE:
                    tool = Tool.SHAPE;
                    touchHandler.setState(3);
                    setShapeSelected(true);
                    objectView.enableTouch();
                    break;
                case TEXT:
                    tool = Tool.BRUSH;
                    touchHandler.setState(2);
                    setTextSelected(true);
                    objectView.enableTouch();
                    break;
                default:
                    break;
            }
            // With requestForUi, the old mode's panel, sheet, menu or dialog is closed.
            if (requestForUi) {
                switch (oldMode) {
                    case COLOR:
                        hideColorPanel();
                        break;
                    case BRUSH:
                        hideBrushPanel();
                        break;
                    case ERASE:
                        hideEraserPanel();
                        break;
                    case STICKER:
                        setButtonContainerVisibility(true);
                        removeStickerSheet();
                        break;
                    case SHAPE:
                        removeShapeMenu();
                        break;
                    case TEXT:
                        dismissColorDialog();
                        break;
                    default:
                        break;
                }
            }
        }
        // This also runs when the mode did not change, so pressing the active button again toggles
        // its panel; brush to brush only calls toggleBrushPanel. The sticker sheet is rebuilt
        // rather than toggled.
        if (requestForUi) {
            switch (newMode) {
                case COLOR:
                    toggleColorPanel();
                    break;
                case BRUSH:
                    toggleBrushPanel();
                    break;
                case ERASE:
                    toggleEraserPanel();
                    break;
                case STICKER:
                    showStickerSheet();
                    setButtonContainerVisibility(false);
                    break;
                case SHAPE:
                    toggleShapeMenu();
                    break;
                case TEXT:
                    showColorDialog();
                    break;
                default:
                    break;
            }
        }
    }

    public int getCanvasLength() {
        return canvasLength;
    }

    public Bitmap getDoodleCachedBitmap() {
        // Flattens the three layers, in stacking order, into a new bitmap the size of the stroke
        // layer. Any exception yields null.
        try {
            Bitmap backgroundBitmap = backgroundView.getSharedBitmap();
            Bitmap doodleBitmap = doodleView.getSharedBitmap();
            Bitmap objectBitmap = objectView.getSharedBitmap();
            Bitmap bitmap = BitmapUtil.createBitmap(doodleBitmap.getWidth(), doodleBitmap.getHeight());
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(backgroundBitmap, 0f, 0f, null);
            canvas.drawBitmap(doodleBitmap, 0f, 0f, null);
            canvas.drawBitmap(objectBitmap, 0f, 0f, null);
            canvas.save();
            canvas.restore();
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    public View getTopButtonView() {
        return topButtonContainer;
    }

    private void playAddedSticker(DoodleHolder event) {
        // Only image stickers animate when added; emoji, text and shapes appear at once.
        if (event.getDoodleObject() instanceof ImageDoodle) {
            ImageDoodle sticker = (ImageDoodle) event.getDoodleObject();
            addStickerView(sticker.getId(), sticker.getName(), sticker.getTranslationX(), sticker.getTranslationY(),
                sticker.getScale(), sticker.getRotation());
        }
    }

    private void onObjectAdded(DoodleHolder event) {
        // Records the added object as a step of its own type, tagged with the current user id and
        // the next sequence number. Each factory gets the object's id and transform plus the
        // fields of its type.
        DoodleItem object = event.getDoodleObject();
        if (object instanceof ImageDoodle) {
            doodleListener.addStep(SequenceStep.createReply(JTProfileManager.getInstance().getUid(), DoodleManager.nextSeqNo(),
                object.getId(), ((ImageDoodle) object).getName(), object.getTranslationX(),
                object.getTranslationY(), object.getScale(), object.getRotation()));
        } else if (object instanceof EmojiDoodle) {
            doodleListener.addStep(SequenceStep.createMessage(JTProfileManager.getInstance().getUid(), DoodleManager.nextSeqNo(),
                object.getId(), ((EmojiDoodle) object).getText(), object.getTranslationX(),
                object.getTranslationY(), object.getScale(), object.getRotation()));
        } else if (object instanceof TextDoodle) {
            TextDoodle text = (TextDoodle) object;
            doodleListener.addStep(SequenceStep.createGroup(JTProfileManager.getInstance().getUid(), DoodleManager.nextSeqNo(),
                object.getId(), text.getText(), text.getFontSize(), text.getColor(), object.getTranslationX(),
                object.getTranslationY(), object.getScale(), object.getRotation()));
        } else if (object instanceof ShapeDoodle) {
            ShapeDoodle shape = (ShapeDoodle) object;
            doodleListener.addStep(SequenceStep.createBox(JTProfileManager.getInstance().getUid(), DoodleManager.nextSeqNo(),
                object.getId(), shape.getShape(), shape.getPosX(), shape.getPosY(), shape.getWidth(), shape.getHeight(),
                shape.getCornerRadius(), shape.getColor(), object.getTranslationX(), object.getTranslationY(),
                object.getScale(), object.getRotation()));
        }
    }

    private void onObjectStateChanged(ItemStateEvent event) {
        // Action 0 ends any sticker animation and closes the shape menu. If the animating object
        // is the item concerned, it is forgotten first so the cancel does not restore it; any
        // other animating sticker is restored by the cancel.
        if (event.getAction() == 0) {
            if (animatingObject != null && animatingObject.getId() == event.getItemId()) {
                animatingObject = null;
            }
            removeStickerView();
            removeShapeMenu();
        }
    }

    @Override
    public void onAttachedToWindow() {
        // Attaches the handlers and subscribes to three bus events until the view detaches. An
        // added object enables undo, disables redo, plays its sticker animation and, with a
        // listener, is recorded. A removal for an unknown id is dropped; a known one is deleted
        // and recorded, and an error ends that branch without an error. A state event updates
        // sticker and menu state and shows the menu only for action 1.
        super.onAttachedToWindow();
        startHandlers();
        EventBus bus = EventBus.INSTANCE;
        Observable.merge(bus.toObservable(DoodleHolder.class)
                .doOnNext(event -> {
                    undoButton.setEnabled(true);
                    redoButton.setEnabled(false);
                })
                .doOnNext(event -> playAddedSticker(event))
                .filter(event -> doodleListener != null)
                .doOnNext(event -> onObjectAdded(event)),
            bus.toObservable(ItemRemovedEvent.class)
                .flatMap(event -> {
                    DoodleItem object = objectView.findObjectById(event.getItemId());
                    if (object == null) {
                        return Observable.empty();
                    }
                    return Observable.just(object);
                })
                .doOnNext(object -> objectView.deleteObject(object))
                .filter(object -> doodleListener != null)
                .doOnNext(object -> doodleListener.addStep(SequenceStep.createSpan(JTProfileManager.getInstance().getUid(),
                    DoodleManager.nextSeqNo(), object.getId())))
                .onErrorResumeWith(Observable.empty()),
            bus.toObservable(ItemStateEvent.class)
                .doOnNext(event -> onObjectStateChanged(event))
                .doOnNext(event -> animateMenuVisibility(event.getAction() == 1)))
            .compose(AutoDisposeHelper.bindToView(this))
            .subscribe();
    }

    @Override
    public void onDetachedFromWindow() {
        // Stops playback before detaching the handlers, then resets the face state, closes both
        // face dialogs by tag, cancels the animators, removes the shape menu and its pending
        // relayout, and dismisses the text dialog. Needs a FragmentActivity context.
        super.onDetachedFromWindow();
        lastTouchTime = -1L;
        stopMovesPlayback();
        stopHandlers();
        setFaceState(false, false);
        FragmentDialogs.dismissDialogByTag(((FragmentActivity) getContext()).getSupportFragmentManager(),
            "DialogFragmentDoodleFaceIntroduction");
        FragmentDialogs.dismissDialogByTag(((FragmentActivity) getContext()).getSupportFragmentManager(),
            "DialogFragmentDoodleFaceClean");
        cancelMenuAlphaAnimator();
        cancelColorAnimators();
        removeShapeMenu();
        shapeButton.removeCallbacks(updateMenuLayoutTask);
        dismissColorDialog();
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Playback stops whenever the window stops being visible, and nothing here starts it
        // again.
        if (visibility != VISIBLE) {
            stopMovesPlayback();
        }
    }
}
