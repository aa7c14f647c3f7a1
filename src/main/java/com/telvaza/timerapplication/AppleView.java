/*
 * Draws the current time as HH:mm:ss, centered and scaled so the digits fill the view's width.
 * onMeasure records the size and calls toChangeFontLength. That method asks getTextSizeForWidth
 * for a fitting text size and works out the centered baseline. onDraw then paints numberString at
 * that point. setCalendar and setNumberString replace the text and invalidate, and only
 * setNumberString re-fits the size when the text length changes.
 */
package com.telvaza.timerapplication;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AppleView extends View {
    private static String TAG = "AppleView";
    private Paint paintDate = new Paint(), paintText, paintBack = new Paint();
    private String dateString = "2000-12-12", numberString = "00:00:00";

    private float text_x1 = 0f, text_y1 = 0f, date_x1 = 0f, date_y1 = 0f;
    private int width = 100, height = 100;

    public AppleView(Context context) {
        super(context);
    }

    public AppleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppleView(Context context, AttributeSet attrs, int fontColor) {
        super(context, attrs);

        // init prepares paintText, which toChangeFontLength and onDraw rely on.
        init(context, fontColor);
    }

    private void init(Context context, int fontColor) {
        // A software layer makes this view draw without hardware acceleration.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        paintText = this.getPaint();

        Log.i(TAG, "color:" + fontColor);
        // Zero, which is also fully transparent black, is treated as no chosen color.
        if (fontColor == 0)
            fontColor = ContextCompat.getColor(context, android.R.color.darker_gray);

        paintText.setColor(fontColor);
        paintBack.setColor(Color.argb(0, 0, 0, 0));
    }

    private Paint getPaint() {
        Paint paint = new Paint();
        Typeface tp = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
        paint.setTypeface(tp);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(2);

        return paint;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);

        // The text size depends on the new width, so it is recomputed on every measure pass.
        toChangeFontLength();

        invalidate();
    }

    private void toChangeFontLength() {
        int textSize = getTextSizeForWidth(width, numberString);
        paintText.setTextSize(textSize);
        // The date paint gets a quarter of the time's size, with integer division: 120 gives 30.
        paintDate.setTextSize(textSize / 4);

        Rect rect = new Rect();
        paintText.getTextBounds(numberString, 0, numberString.length(), rect);
        float w = paintText.measureText(numberString);
        // This x centers the measured advance width. A baseline at (height + glyph height) / 2
        // centers the glyph box vertically: height 400 and glyph height 80 give 240.
        text_x1 = (width - w) / 2;
        text_y1 = (height + rect.height()) / 2;
    }

    public int getTextSizeForWidth(int width, String text) {
        // One extra digit is measured beyond the text, which leaves about a digit's width of
        // margin.
        text += "8";
        Paint paintTemp = new Paint();
        paintTemp.set(paintText);

        int txtHeight = 24;
        paintTemp.setTextSize(txtHeight);
        Rect bounds = new Rect();
        paintTemp.getTextBounds(text, 0, text.length(), bounds);
        // Scales the 24 px sample linearly with integer math. If the text is 120 px wide at size
        // 24 and the view is 600 px wide, the result is 24 * 600 / 120 = 120.
        int desired = txtHeight * width / bounds.width();

        // for vertical font
        if (bounds.height() > bounds.width()) {
            desired = txtHeight * width / bounds.height();
        }
        Log.d("setTextSizeForWidth", "setTextSizeForWidth>" + String.valueOf(desired));
        return desired;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawText(numberString, text_x1, text_y1, paintText);
    }

    public void setCalendar(Calendar cal) {
        // HH:mm:ss is always eight characters, so the size fitted in onMeasure still applies and
        // no re-fit is done here.
        numberString = CalLongToString(cal.getTimeInMillis(), "HH:mm:ss");
        dateString = CalLongToString(cal.getTimeInMillis(), "yyyy-MM-dd");
        invalidate();
    }

    public static String CalLongToString(long currentTime, String formatType) {
        String strTime = "XX";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(formatType);
            Date date = new Date(currentTime);
            strTime =  sdf.format(date);
        } catch (Exception e) {}
        return strTime;
    }

    public void setNumberString(String _s) {
        // Re-fits the size and position only when the character count changes; text of the same
        // length reuses the layout.
        if (numberString.length() != _s.length()) {
            numberString = _s;
            toChangeFontLength();
        } else {
            numberString = _s;
        }
        invalidate();
    }
}
