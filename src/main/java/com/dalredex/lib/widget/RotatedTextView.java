/*
 * Draws a TextView rotated by a set angle around a pivot given as fractions of the view's width
 * and height. Until the setters are called, angle and both fractions are zero, so the text is
 * drawn unrotated.
 */
package com.dalredex.lib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

public class RotatedTextView extends TextView {
  private float angleInDegrees;
  private float pivotPercentX;
  private float pivotPercentY;

  public RotatedTextView(Context context) {
    super(context);
  }

  public RotatedTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public RotatedTextView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public float getAngleInDegrees() {
    return angleInDegrees;
  }

  public void setAngleInDegrees(float angleInDegrees) {
    this.angleInDegrees = angleInDegrees;
  }

  public float getPivotPercentX() {
    return pivotPercentX;
  }

  public void setPivotPercentX(float pivotPercentX) {
    this.pivotPercentX = pivotPercentX;
  }

  public float getPivotPercentY() {
    return pivotPercentY;
  }

  public void setPivotPercentY(float pivotPercentY) {
    this.pivotPercentY = pivotPercentY;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    canvas.save();
    // The pivot is scaled from fractions to pixels: a 200-pixel-wide view with pivotPercentX 0.5
    // gives a pivot x of 100. The save and restore pair keeps the rotation from leaking into later
    // drawing on the same canvas.
    canvas.rotate(angleInDegrees, getWidth() * pivotPercentX, getHeight() * pivotPercentY);
    super.onDraw(canvas);
    canvas.restore();
  }
}
