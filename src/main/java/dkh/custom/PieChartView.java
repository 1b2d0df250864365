package dkh.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Log;
import android.view.View;

import dkh.utilities.FileLocation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Pie chart of PieItems: each item gets the share Count / max of the circle, in list order,
 * clockwise from twelve o'clock. Whatever the items leave of max stays background.
 */
public class PieChartView extends View {

    private static final String TAG = "PieChartView";
    private static final String FILE_NAME = "Statistics.png";

    private int _width;
    private int _height;
    private int _gapLeft;
    private int _gapRight;
    private int _gapTop;
    private int _gapBottom;
    private int _backgroundColor;
    private List<PieItem> _items = new ArrayList<>();
    private int _max;

    private final Paint _paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF _bounds = new RectF();

    public PieChartView(Context context) {
        super(context);
    }

    /**
     * Size of the chart in pixels and the space left free on each side of the circle.
     */
    public void setGeometry(int width, int height, int gapLeft, int gapRight, int gapTop, int gapBottom) {
        _width = width;
        _height = height;
        _gapLeft = gapLeft;
        _gapRight = gapRight;
        _gapTop = gapTop;
        _gapBottom = gapBottom;
    }

    /**
     * Background colour (ARGB); 0 is transparent.
     */
    public void setSkinParams(int backgroundColor) {
        _backgroundColor = backgroundColor;
    }

    public void setData(List<PieItem> items, int max) {
        _items = items;
        _max = max;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(_backgroundColor);

        if (_max <= 0) {
            return;
        }

        float width = _width - _gapLeft - _gapRight;
        float height = _height - _gapTop - _gapBottom;
        float diameter = Math.min(width, height);
        float left = _gapLeft + (width - diameter) / 2;
        float top = _gapTop + (height - diameter) / 2;
        _bounds.set(left, top, left + diameter, top + diameter);

        _paint.setStyle(Paint.Style.FILL);
        float start = -90;
        for (PieItem item : _items) {
            float sweep = 360f * item.Count / _max;
            _paint.setColor(item.Color);
            canvas.drawArc(_bounds, start, sweep, true, _paint);
            start += sweep;
        }
    }

    /**
     * Saves the chart as it is drawn as a PNG image, Statistics.png in the SystemFiles folder.
     */
    public void SaveToFile() {
        Bitmap bitmap = Bitmap.createBitmap(_width, _height, Bitmap.Config.ARGB_8888);
        onDraw(new Canvas(bitmap));

        File file = new File(new FileLocation(getContext()).getSystemFilesFolder(), FILE_NAME);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e(TAG, "Could not save " + file, e);
        }
        bitmap.recycle();
    }
}
