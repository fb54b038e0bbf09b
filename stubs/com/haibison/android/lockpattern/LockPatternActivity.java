package com.haibison.android.lockpattern;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the haibison lockpattern library's LockPatternActivity, create_pattern only: a pattern of 4 dots or
 * more, drawn twice on a 3x3 grid, comes back as its dots' digits 1 to 9 in the char[] extra ".pattern". Back cancels.
 */
public class LockPatternActivity extends Activity {
    private final StringBuilder pattern = new StringBuilder();
    private String firstPattern;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Draw a pattern");
        setContentView(new PatternView());
    }

    private void onPatternDrawn() {
        String drawn = pattern.toString();
        pattern.setLength(0);
        if (drawn.length() < 4) {
            setTitle("Connect at least 4 dots");
        } else if (firstPattern == null) {
            firstPattern = drawn;
            setTitle("Draw the pattern again");
        } else if (firstPattern.equals(drawn)) {
            setResult(RESULT_OK, new Intent().putExtra(getClass().getName() + ".pattern", drawn.toCharArray()));
            finish();
        } else {
            firstPattern = null;
            setTitle("Patterns differ, draw a new one");
        }
    }

    private class PatternView extends View {
        private final Paint paint = new Paint();

        PatternView() {
            super(LockPatternActivity.this);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            for (char dot = '1'; dot <= '9'; dot++) {
                paint.setColor(pattern.indexOf(String.valueOf(dot)) < 0 ? Color.GRAY : Color.BLUE);
                canvas.drawCircle(((dot - '1') % 3 + 0.5f) * getWidth() / 3, ((dot - '1') / 3 + 0.5f) * getHeight() / 3, getWidth() / 12f, paint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            int column = Math.max(0, Math.min(2, (int) (event.getX() * 3 / getWidth())));
            int row = Math.max(0, Math.min(2, (int) (event.getY() * 3 / getHeight())));
            String dot = String.valueOf(1 + column + 3 * row);
            if (event.getAction() == MotionEvent.ACTION_UP) {
                onPatternDrawn();
            } else if (pattern.indexOf(dot) < 0) {
                pattern.append(dot);
            }
            invalidate();
            return true;
        }
    }
}
