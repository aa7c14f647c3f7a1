/*
 * Draws a time string such as "00:00" over a background rectangle, scaling the font so the text
 * spans the view's width. onMeasure recomputes the text size and position, and so does
 * setNumberString when it receives a string of a different length; strings of the same length keep
 * the current size and only redraw. The public init overload sets size, paints and position
 * directly, and an empty string there switches to a solid grey background.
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

public class TimerView extends View {

    private static String TAG = TimerView.class.getSimpleName();
    private String numberString = "00:00";
    private Paint paintText;
    private Paint paintBack;
    private float text_x1 = 0.0f;
    private float text_y1 = 0.0f;
    private float radius = 50.0f;
    private int width = 100;
    private int height = 100;

    /**
     * paintBack is created before init because init sets its colour.
     */
    public TimerView(Context context, AttributeSet attrs, int defStyleAttr, int textColor) {
        super(context, attrs, defStyleAttr);
        paintBack = new Paint();
        init(context,attrs,defStyleAttr, textColor);
        setNumberString("00:00");
    }

    public TimerView(Context context, int textColor) {
        this(context, null, textColor);
    }

    public TimerView(Context context, AttributeSet attrs, int textColor) {
        this(context, attrs, 0, textColor);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr, int textColor) {
        // Draws this view in a software layer rather than with hardware acceleration.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        paintText = getPaint();
        // A textColor of 0, which is fully transparent black, falls back to white.
        if(textColor == 0){

            textColor = ContextCompat.getColor(context, android.R.color.white);
        }

        paintText.setColor(textColor);

        // The background starts fully transparent, so only the text shows until the public init
        // supplies another paint.
        paintBack.setColor(Color.argb(0, 0, 0, 0));
    }

    private Paint getPaint(){
        Paint paint = new Paint();
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(2);

        return paint;
    }

    /**
     * Centres the text at the current text size: x = (width − text width)/2 − left bearing, and y
     * = (height − text height)/2 + text height. For example, width 300 with text 200 wide gives x
     * = 50 minus the bearing. The next onMeasure recomputes size and position.
     */
    public void init(String _numberString, int _width, int _height, Paint _paintText, Paint _paintCycle) {
        this.width = _width;
        this.height = _height;
        this.paintText = _paintText;
        this.radius = _width/2;
        this.numberString = _numberString;

        Rect bounds = new Rect();
        paintText.getTextBounds(numberString, 0, numberString.length(), bounds);
        text_x1 = (this.width - bounds.width()) / 2 - bounds.left;
        text_y1 = (this.height - bounds.height()) / 2 + bounds.height();

        // An empty string gets an opaque grey filled background instead of the supplied paint.
        if(numberString.equals("")){
            paintBack = new Paint();
            paintBack.setColor(Color.argb(255, 100,100,100));
            paintBack.setAntiAlias(true);
            paintBack.setStyle(Paint.Style.FILL);
        } else{
            this.paintBack = _paintCycle;
        }

        invalidate();
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the sizes straight from the measure specs, then refits the text to the new width.
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);

        toChangeFontLength();

        invalidate();
    }

    /**
     * Fits the font to the width, then centres the text. The baseline y = (height + text
     * height)/2, so height 200 with text 60 high gives 130; x uses measureText, so the advance
     * width is centred.
     */
    private void toChangeFontLength() {
        int textSize = getTextSizeForWidth(this.width , this.numberString);
        paintText.setTextSize(textSize);

        Rect bounds = new Rect();
        paintText.getTextBounds(numberString, 0, numberString.length(), bounds);

        float _y = (height + bounds.height())/2;
        float _x = (width - paintText.measureText(numberString))/2;

        text_x1 = _x;
        text_y1 = _y;
    }

    public int getTextSizeForWidth(int desiredWidth, String text) {
        // An extra "8" is measured with the text, so the fitted size leaves about one digit's
        // width of margin.
        text = text + "8";
        // Fixed test size used to measure the text before scaling.
        final int testTextSize = 24;

        // Get the bounds of the text, using our testTextSize.
        Paint paint = new Paint();
        paint.set(paintText);
        paint.setTextSize(testTextSize);
        Rect bounds = new Rect();
        // Measured at 24 px: if "00:008" is 120 px wide, a 600 px view gives 24 × 600 / 120 = 120
        // px, with integer division rounding down.
        paint.getTextBounds(text, 0, text.length(), bounds);

        // Calculate the desired size as a proportion of our testTextSize.
        int desiredTextSize = testTextSize * desiredWidth / bounds.width();

        // When the text is taller than it is wide, its height is scaled to the desired width
        // instead.
        if (bounds.height() > bounds.width()) {
            desiredTextSize = testTextSize * desiredWidth / bounds.height();
        }
        Log.d("setTextSizeForWidth","setTextSizeForWidth>"+String.valueOf(desiredTextSize) );
        return desiredTextSize;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The rectangle runs from 10 px at the left and top to width−20 and height−20; the text is
        // drawn over it at the position last computed.
        Rect rect = new Rect(10, 10, this.width-20, this.height-20);
        canvas.drawRect(rect, paintBack);

        canvas.drawText(this.numberString, text_x1, text_y1, paintText);
    }

    public void setNumberString(String _s) {

        // Only a change in length refits the font: "09:59" to "10:00" keeps the size, while
        // "59:59" to "1:00:00" recomputes it.
        if(this.numberString.length() != _s.length()) {
            this.numberString = _s;
            toChangeFontLength();
        } else {
            this.numberString = _s;
        }
        invalidate();

    }
}
