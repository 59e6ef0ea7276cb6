package com.quavodor.school.modules.challenge.controller.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Water with two sine waves, one behind the other, filling a square or a circle up to a level.
 * WaveHelper animates the shift of the waves and the level; nothing is drawn while the wave is
 * not shown.
 */
public class WaveAnimView extends View {

    public enum ShapeType {
        CIRCLE,
        SQUARE
    }

    private static final float DEFAULT_AMPLITUDE_RATIO = 0.05f;

    private final Paint behindWavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint frontWavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path wavePath = new Path();
    private final Path clipPath = new Path();

    private ShapeType shapeType = ShapeType.CIRCLE;
    private boolean showWave;
    /** Horizontal shift of the waves, as a share of one wave length (0 to 1). */
    private float waveShiftRatio;
    /** Height of the water, as a share of the view's height (0 to 1). */
    private float waterLevelRatio = 0.5f;
    /** Height of a wave crest, as a share of the view's height. */
    private float amplitudeRatio = DEFAULT_AMPLITUDE_RATIO;

    public WaveAnimView(Context context) {
        super(context);
        init();
    }

    public WaveAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WaveAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setWaveColor(Color.parseColor("#28FFFFFF"), Color.parseColor("#3CFFFFFF"));
    }

    public void setWaveColor(int behindWaveColor, int frontWaveColor) {
        behindWavePaint.setColor(behindWaveColor);
        frontWavePaint.setColor(frontWaveColor);
        invalidate();
    }

    public void setShapeType(ShapeType shapeType) {
        this.shapeType = shapeType;
        invalidate();
    }

    public boolean isShowWave() {
        return showWave;
    }

    public void setShowWave(boolean showWave) {
        this.showWave = showWave;
        invalidate();
    }

    public float getWaveShiftRatio() {
        return waveShiftRatio;
    }

    public void setWaveShiftRatio(float waveShiftRatio) {
        this.waveShiftRatio = waveShiftRatio;
        invalidate();
    }

    public float getWaterLevelRatio() {
        return waterLevelRatio;
    }

    public void setWaterLevelRatio(float waterLevelRatio) {
        this.waterLevelRatio = waterLevelRatio;
        invalidate();
    }

    public float getAmplitudeRatio() {
        return amplitudeRatio;
    }

    public void setAmplitudeRatio(float amplitudeRatio) {
        this.amplitudeRatio = amplitudeRatio;
        invalidate();
    }

    /**
     * Without an exact size the view is a square of 120dp, or of the width it is given.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int defaultSize = (int) (120 * getResources().getDisplayMetrics().density);
        int width = resolveSize(defaultSize, widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(width, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (!showWave || width == 0 || height == 0) {
            return;
        }

        canvas.save();
        if (shapeType == ShapeType.CIRCLE) {
            clipPath.reset();
            clipPath.addCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, Path.Direction.CW);
            canvas.clipPath(clipPath);
        }
        // The wave behind runs a quarter of a wave length ahead of the front one.
        drawWave(canvas, width, height, waveShiftRatio + 0.25f, behindWavePaint);
        drawWave(canvas, width, height, waveShiftRatio, frontWavePaint);
        canvas.restore();
    }

    private void drawWave(Canvas canvas, int width, int height, float shift, Paint paint) {
        float waterLevel = height * (1f - waterLevelRatio);
        float amplitude = height * amplitudeRatio;
        wavePath.reset();
        wavePath.moveTo(0, height);
        for (int x = 0; x <= width; x += 2) {
            double angle = 2 * Math.PI * ((double) x / width + shift);
            wavePath.lineTo(x, (float) (waterLevel + amplitude * Math.sin(angle)));
        }
        wavePath.lineTo(width, height);
        wavePath.close();
        canvas.drawPath(wavePath, paint);
    }
}
