package com.haibison.android.lockpattern;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

/** Stand-in for the lockpattern library's screen, create_pattern only: the pattern comes back as dot digits 1-9. */
public class LockPatternActivity extends Activity {
    private String pattern = "";
    private String firstPattern;

    /**
     * The intent action is ignored, so every launch creates a pattern; the library also offers
     * compare and captcha actions.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Draw a pattern");
        setContentView(new View(this) {
            private final Paint paint = new Paint();

            @Override
            protected void onDraw(Canvas canvas) {
                for (int dot = 1; dot <= 9; dot++) {
                    paint.setColor(pattern.contains("" + dot) ? Color.BLUE : Color.GRAY);
                    canvas.drawCircle(((dot - 1) % 3 + 0.5f) * getWidth() / 3, ((dot - 1) / 3 + 0.5f) * getHeight() / 3, getWidth() / 12f, paint);
                }
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                int column = Math.max(0, Math.min(2, (int) (event.getX() * 3 / getWidth())));
                int row = Math.max(0, Math.min(2, (int) (event.getY() * 3 / getHeight())));
                String dot = "" + (1 + column + 3 * row);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    onPatternDrawn();
                } else if (!pattern.contains(dot)) {
                    pattern += dot;
                }
                invalidate();
                return true;
            }
        });
    }

    private void onPatternDrawn() {
        if (pattern.length() < 4) {
            setTitle("Connect at least 4 dots");
        } else if (firstPattern == null) {
            firstPattern = pattern;
            setTitle("Draw it again");
        } else if (firstPattern.equals(pattern)) {
            setResult(RESULT_OK, new Intent().putExtra(getClass().getName() + ".pattern", pattern.toCharArray()));
            finish();
        } else {
            firstPattern = null;
            setTitle("Patterns differ, draw a new one");
        }
        pattern = "";
    }
}
