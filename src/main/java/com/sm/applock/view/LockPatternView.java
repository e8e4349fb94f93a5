/*
 * Draws a square 3x3 grid of dots and turns a touch gesture into an ordered list of distinct
 * cells. A down event clears the previous attempt and starts a new one. Move events add each cell
 * the finger passes within hit range, and the up event hands a copy of the list to the
 * OnPatternListener. mPattern and mDrawLookup hold the same selection in two forms: the order,
 * used for lines and reporting, and a per-cell flag, used for duplicate checks and dot
 * highlighting. setDisplayMode only changes the colors, while clearPattern also empties the
 * selection.
 */
package com.sm.applock.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 3x3 手势图案：手指按下开始，经过的点依次连起来，抬起时把图案交给监听。
 */
public class LockPatternView extends View {

    /**
     * 九宫格中的一个点，同一行列始终是同一个对象。
     */
    public static class Cell {
        /**
         * Shared table of the nine instances that of() returns from, so cells can be compared by
         * reference. A row or column outside 0..2 throws ArrayIndexOutOfBoundsException.
         */
        private static final Cell[][] sCells = new Cell[3][3];

        static {
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    sCells[i][j] = new Cell(i, j);
                }
            }
        }

        private final int row;
        private final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public static Cell of(int row, int column) {
            return sCells[row][column];
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }
    }

    /**
     * Correct：正常颜色；Wrong：红色表示图案错误。
     */
    public enum DisplayMode {
        Correct, Wrong
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternDetected(List<Cell> pattern);
    }

    /**
     * Unselected dots use COLOR_NORMAL. Selected dots and lines use COLOR_CORRECT or COLOR_WRONG,
     * depending on mDisplayMode.
     */
    private static final int COLOR_NORMAL = Color.parseColor("#B0BEC5");
    private static final int COLOR_CORRECT = Color.parseColor("#3F51B5");
    private static final int COLOR_WRONG = Color.parseColor("#E53935");

    /**
     * Cells in the order they were touched. The list never holds a cell twice, because
     * detectAndAddHit skips cells already flagged in mDrawLookup.
     */
    private final List<Cell> mPattern = new ArrayList<>();
    private final boolean[][] mDrawLookup = new boolean[3][3];
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private DisplayMode mDisplayMode = DisplayMode.Correct;
    private OnPatternListener mOnPatternListener;
    private boolean mTactileFeedbackEnabled;
    /**
     * True between a down event and the matching up or cancel; move and up events outside that
     * window are ignored.
     */
    private boolean mPatternInProgress;
    /**
     * Last touch position, used to draw the trailing line from the last cell to the finger.
     */
    private float mInProgressX;
    private float mInProgressY;

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPatternListener(OnPatternListener onPatternListener) {
        mOnPatternListener = onPatternListener;
    }

    public void setTactileFeedbackEnabled(boolean tactileFeedbackEnabled) {
        mTactileFeedbackEnabled = tactileFeedbackEnabled;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        mDisplayMode = displayMode;
        invalidate();
    }

    /**
     * Unlike resetPattern, this also returns to the Correct colors and redraws.
     */
    public void clearPattern() {
        resetPattern();
        mDisplayMode = DisplayMode.Correct;
        invalidate();
    }

    /**
     * Neither redraws nor notifies the listener, so callers invalidate when needed.
     */
    private void resetPattern() {
        mPattern.clear();
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                mDrawLookup[i][j] = false;
            }
        }
        mPatternInProgress = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the smaller side so that the view is square and the cells are equal; a 600x900
        // measure gives 600x600.
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        int size = Math.min(width, height);
        setMeasuredDimension(size, size);
    }

    /**
     * With 30 px of padding on each side of a 600 px wide view, each column is (600 - 60) / 3 =
     * 180 px wide.
     */
    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    /**
     * Left padding plus half a cell, plus one cell per column step; in that example column 1 is
     * centered at 30 + 180 * 1.5 = 300.
     */
    private float centerX(int column) {
        return getPaddingLeft() + cellWidth() * (column + 0.5f);
    }

    private float centerY(int row) {
        return getPaddingTop() + cellHeight() * (row + 0.5f);
    }

    /**
     * 手指所在的点；离点中心超过格子大小的 0.35 倍时为 null。
     */
    private Cell hitCell(float x, float y) {
        // With 180 px cells the hit radius is 63 px, so touches in the gap between dots select
        // nothing.
        float hitRadius = Math.min(cellWidth(), cellHeight()) * 0.35f;
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                float dx = x - centerX(j);
                float dy = y - centerY(i);
                // Compares squared distances to avoid a square root. The circles cannot overlap,
                // because 2 * 0.35 is less than one cell, so at most one cell matches.
                if (dx * dx + dy * dy <= hitRadius * hitRadius) {
                    return Cell.of(i, j);
                }
            }
        }
        return null;
    }

    private void detectAndAddHit(float x, float y) {
        Cell cell = hitCell(x, y);
        if (cell == null || mDrawLookup[cell.row][cell.column]) {
            return;
        }
        addCell(cell);
    }

    /**
     * These flags make the haptic pulse fire even when the view or the system settings have haptic
     * feedback turned off.
     */
    private void addCell(Cell cell) {
        mDrawLookup[cell.row][cell.column] = true;
        mPattern.add(cell);
        if (mTactileFeedbackEnabled) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                    HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING
                            | HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view returns false so that the gesture can go to other views.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each new touch discards the previous attempt, including one shown as Wrong,
                // before the listener hears that a pattern has started.
                resetPattern();
                mPatternInProgress = true;
                if (mOnPatternListener != null) {
                    mOnPatternListener.onPatternStart();
                }
                detectAndAddHit(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mPatternInProgress) {
                    return true;
                }
                // Batched historical samples are checked in order, so fast moves still add every
                // cell they sampled, in the sequence crossed.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    detectAndAddHit(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                detectAndAddHit(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                if (!mPatternInProgress) {
                    return true;
                }
                mPatternInProgress = false;
                // A gesture that touched no cell is not reported. The listener gets a copy, so
                // later touches cannot change the list it holds, and the selection stays drawn
                // until the next touch or clearPattern.
                if (!mPattern.isEmpty() && mOnPatternListener != null) {
                    mOnPatternListener.onPatternDetected(new ArrayList<>(mPattern));
                }
                break;
            // Cancel drops the selection without notifying the listener.
            case MotionEvent.ACTION_CANCEL:
                resetPattern();
                break;
            // Other actions, such as extra pointers, change nothing and skip the redraw.
            default:
                return true;
        }
        // Keeps the latest position for the trailing line drawn in onDraw.
        mInProgressX = event.getX();
        mInProgressY = event.getY();
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The smaller cell side is used; line width, dot size and ring size are fractions of it.
        // With 180 px cells that gives 10.8 px lines, 18 px dots and 54 px rings.
        float radius = Math.min(cellWidth(), cellHeight());
        int color = mDisplayMode == DisplayMode.Wrong ? COLOR_WRONG : COLOR_CORRECT;

        // 连线
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(radius * 0.06f);
        mPaint.setColor(color);
        for (int i = 1; i < mPattern.size(); i++) {
            Cell from = mPattern.get(i - 1);
            Cell to = mPattern.get(i);
            canvas.drawLine(centerX(from.column), centerY(from.row), centerX(to.column), centerY(to.row), mPaint);
        }
        // The trailing segment follows the finger only while a gesture is active.
        if (mPatternInProgress && !mPattern.isEmpty()) {
            Cell last = mPattern.get(mPattern.size() - 1);
            canvas.drawLine(centerX(last.column), centerY(last.row), mInProgressX, mInProgressY, mPaint);
        }

        // 九个点：选中的点加一圈外环
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                boolean selected = mDrawLookup[i][j];
                // The style is reset for each dot because a selected dot before it leaves the
                // paint in stroke mode.
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(selected ? color : COLOR_NORMAL);
                canvas.drawCircle(centerX(j), centerY(i), radius * 0.1f, mPaint);
                if (selected) {
                    mPaint.setStyle(Paint.Style.STROKE);
                    mPaint.setStrokeWidth(radius * 0.03f);
                    canvas.drawCircle(centerX(j), centerY(i), radius * 0.3f, mPaint);
                }
            }
        }
    }
}
