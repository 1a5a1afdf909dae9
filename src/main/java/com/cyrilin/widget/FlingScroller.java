/*
 * Animates a decelerating fling along Y. fling() turns a start point and a velocity into a
 * duration and an end point. Each later computeScrollOffset() call then moves currY along a
 * precomputed ease-out table by the elapsed fraction of that duration. Callers call fling() first,
 * then call computeScrollOffset() once per frame and read getCurrY() while it returns true. The X
 * axis is held at zero by fixed bounds, so only Y changes.
 */
package com.cyrilin.widget;

import android.content.Context;
import android.util.FloatMath;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

public final class FlingScroller {
  private float velocity;
  private int finalX;
  private int finalY;
  private int minX;
  private int maxX;
  private int minY;
  private int maxY;
  private static final int SCROLL_MODE = 0;
  private static final int FLING_MODE = 1;
  private int startX;
  private int startY;
  private int currX;
  private int currY;
  private long startTime;
  private int duration;
  private int mode;
  private boolean finished = true;
  private Interpolator interpolator = null;
  private final float pixelsPerInch;
  private float deceleration;
  private boolean active;

  public FlingScroller(Context context, Interpolator interpolator, boolean flywheel) {
    // 160 is Android's baseline density in dots per inch, so density times 160 gives pixels per
    // inch.
    final float ppi = context.getResources().getDisplayMetrics().density * 160.0f;
    pixelsPerInch = ppi;
    // 386.0878 inches per second squared is standard gravity
    deceleration = ViewConfiguration.getScrollFriction() * (386.0878f * ppi);

    active = true;
  }

  /**
   * Exponential ease curve on x from 0 to 1, stretched by startTension; splineNormalizer scales it
   * so that an input of 1 maps to 1.
   */
  private static float viscousFluid(float x) {
    x *= startTension;
    float expm1;
    if (x < 1.0f) {
      x -= 1.0f - (float) Math.exp(-x);
    } else {
      expm1 = 1.0f - (float) Math.exp(1.0f - x);
      x = 0.36787945f + 0.63212055f * expm1;
    }
    x *= splineNormalizer;

    return x;
  }

  public final void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX,
      int minY, int maxY) {
    float currentVelocity;
    // While a fling runs, the remaining speed is the start speed minus deceleration over the
    // elapsed time, split along the old direction. If it points the same way as the new fling, it
    // is folded in, so repeated flings build speed.
    if (active && !finished) {
      currentVelocity = velocity
          - deceleration * (int) (AnimationUtils.currentAnimationTimeMillis() - startTime) / 2000.0f;
      float distance = FloatMath.sqrt((float) (finalX - this.startX)
          * (float) (finalX - this.startX) + (float) (finalY - this.startY)
          * (float) (finalY - this.startY));

      float sx = ((float) (finalX - this.startX) / distance) * currentVelocity;
      float sy = ((float) (finalY - this.startY) / distance) * currentVelocity;

      if (Math.signum(0.0f) == Math.signum(sx) && Math.signum(velocityY) == Math.signum(sy)) {
        velocityX = (int) (sx + 0.0f);
        velocityY += sy;
      }
    }

    mode = FLING_MODE;
    finished = false;
    float velocity = FloatMath.sqrt(velocityX * velocityX + velocityY * velocityY);
    this.velocity = velocity;

    // Duration is 1000 * (0.4 * v / 800)^(1 / (flingDecay - 1)) ms, with flingDecay about 79.45.
    // For v = 2000 px/s the base is 1, so the duration is 1000 ms.
    double log = Math.log(inflexionRatio * velocity / referenceVelocity);
    duration = (int) (1000.0 * Math.exp(log / (flingDecay - 1.0)));

    startTime = AnimationUtils.currentAnimationTimeMillis();
    this.startX = 0;
    this.startY = startY;

    float coeffX = ((float) velocityX) / velocity;
    float coeffY = ((float) velocityY) / velocity;

    // Zero speed would make the coefficients 0/0. The log is then negative infinity, so the
    // duration and distance both become 0, and the first computeScrollOffset call finishes the
    // fling.
    if (velocity == 0) {
      coeffX = 1.0f;
      coeffY = 1.0f;
    }

    // Distance is 800 * base^(flingDecay / (flingDecay - 1)), so the 2000 px/s example travels 800
    // px.
    int distance = (int) (Math.exp(flingDecay / (flingDecay - 1.0) * log) * referenceVelocity);

    // These bounds replace the arguments: X is pinned to 0, and Y is limited only by the int
    // range.
    this.minX = 0;
    this.maxX = 0;
    this.minY = Integer.MIN_VALUE;
    this.maxY = Integer.MAX_VALUE;

    this.finalX = this.startX + Math.round(coeffX * distance);
    this.finalX = Math.min(this.finalX, this.maxX);
    this.finalX = Math.max(this.finalX, this.minX);

    this.finalY = startY + Math.round(coeffY * distance);
    this.finalY = Math.min(this.finalY, this.maxY);
    this.finalY = Math.max(this.finalY, this.minY);
  }

  /**
   * Any call ends the motion, whatever the argument.
   */
  public final void forceFinished(boolean finished) {
    this.finished = true;
  }

  public final boolean isFinished() {
    return finished;
  }

  public final int getDuration() {
    return duration;
  }

  public final int getCurrY() {
    return currY;
  }

  /**
   * Returns false once finished. Otherwise it updates the position and returns true, including on
   * the call that reaches the end, so the caller still draws the final position.
   */
  public final boolean computeScrollOffset() {
    if (finished) {
      return false;
    }

    int timePassed = (int) (AnimationUtils.currentAnimationTimeMillis() - startTime);

    if (timePassed < duration) {
      switch (mode) {
        case SCROLL_MODE:
          float sc, x;
          x = timePassed * 0.0f;
          if (interpolator == null) {
            sc = viscousFluid(x);
          } else {
            sc = interpolator.getInterpolation(x);
          }

          currX = this.startX + Math.round(sc * 0.0f);
          currY = startY + Math.round(sc * 0.0f);
          break;
        case FLING_MODE:
          final float timePassedDuration = (float) timePassed / duration;
          // Picks a segment of the 101-entry table and interpolates linearly within it. At 0.505
          // of the duration, index is 50 and the position lies halfway between entries 50 and 51.
          // Because timePassed < duration, index is at most 99, so index + 1 stays in range.
          final int index = (int) (NB_SAMPLES * timePassedDuration);
          final float tInf = (float) index / NB_SAMPLES;
          final float tSup = (float) (index + 1) / NB_SAMPLES;
          final float dInf = SPLINE_POSITION[index];
          final float dSup = SPLINE_POSITION[index + 1];
          final float distanceCoef = (timePassedDuration - tInf) / (tSup - tInf) * (dSup - dInf) + dInf;

          currX = startX + Math.round(distanceCoef * (finalX - startX));
          currX = Math.min(currX, maxX);
          currX = Math.max(currX, minX);
          currY = startY + Math.round(distanceCoef * (finalY - startY));
          currY = Math.min(currY, maxY);
          currY = Math.max(currY, minY);

          if (currX == finalX && currY == finalY) {
            finished = true;
          }

          break;
        default:
          break;
      }
    } else {
      currX = finalX;
      currY = finalY;
      finished = true;
    }
    return true;
  }
  private static float flingDecay = (float) (Math.log(0.45) / Math.log(0.99));
  private static float referenceVelocity = 800.0f;
  private static float inflexionRatio = 0.4f;
  private static float complementaryInflexion = 1.0f - inflexionRatio;
  private final static int NB_SAMPLES = 100;
  private final static float[] SPLINE_POSITION = new float[NB_SAMPLES + 1];

  static {
    // Generating Spline position
    float xMin = 0.0f;
    // For each time fraction alpha, bisects for the parameter where the cubic reaches alpha within
    // 1e-5, then stores 3x(1 - x) + x³ at that point. xMin is not reset between samples, because
    // alpha only grows and the search can start from the previous lower bound.
    for (int i = 0; i <= NB_SAMPLES; i++) {
      final float alpha = (float) i / NB_SAMPLES;
      float xMax = 1.0f;
      float xMid;
      float coef;

      while (true) {
        xMid = xMin + (xMax - xMin) / 2.0f;
        coef = 3.0f * xMid * (1.0f - xMid);
        final float xEstimated = (inflexionRatio * (1.0f - xMid) + complementaryInflexion * xMid) * coef
            + xMid * xMid * xMid;

        if (Math.abs(xEstimated - alpha) < 1e-05) {
          break;
        } else if (xEstimated > alpha) {
          xMax = xMid;
        } else {
          xMin = xMid;
        }
      }

      SPLINE_POSITION[i] = xMid * xMid * xMid + coef;
    }
    // Pins the last entry to exactly 1, so a fling ends at its computed final position.
    SPLINE_POSITION[NB_SAMPLES] = 1.0f;
  }
  private static float startTension = 8.0f;
  private static float splineNormalizer = 1.0f;

  static {
    // Reset to 1 first so that viscousFluid(1) below is measured unscaled. With startTension
    // already 8, since static initializers run in text order, that gives about 0.99942, making
    // splineNormalizer about 1.00058.
    splineNormalizer = 1.0f;
    splineNormalizer = 1.0f / viscousFluid(1.0f);
  }
}
