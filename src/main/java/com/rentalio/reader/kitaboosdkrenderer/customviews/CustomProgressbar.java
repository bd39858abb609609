/*
 * Shows chapter progress as a thin horizontal bar with a percentage label below it that slides
 * sideways to follow the value. init stacks the bar (max 100, 6 dp high) and a ProgressLabel in a
 * vertical layout, and updateProgress feeds both from one float. showAndHideLabel shows the label
 * and hides it once four seconds pass with no further call, using the shared updatedTimestamp. The
 * label switches to a flipped background when it would run past the right edge of the screen.
 */
package com.rentalio.reader.kitaboosdkrenderer.customviews;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rentalio.commons.iconify.Typefaces;
import com.rentalio.reader.kitaboosdkrenderer.R;

/* Class to show ChapterProgress. */
public class CustomProgressbar extends LinearLayout {

  private static final String TAG = "CustomProgressbar";
  private ProgressBar progressBar;
  private ProgressLabel progressLabel;
  /**
   * Time of the latest showAndHideLabel call. Each delayed check compares against it, so only the
   * check posted by the last call can hide the label.
   */
  private long updatedTimestamp;
  private final int animDuration = 4000;
  private final int showDuration = 500;
  private final int animationUpdateInterval = 100;

  public CustomProgressbar(Context context) {
    super(context);
    init(context, null);
  }

  public CustomProgressbar(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  private void init(Context context, AttributeSet attrs) {
    LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    setLayoutParams(layoutParams);
    setOrientation(VERTICAL);
    setWeightSum(2f);

    // create progress bar
    progressBar = new ProgressBar(context, attrs, android.R.attr.progressBarStyleHorizontal);
    progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.e_drawable_chapter_progress));
    //label for progress
    progressLabel = new ProgressLabel(context, attrs);

    LayoutParams ll = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    progressBar.setMax(100);
    progressBar.setLayoutParams(ll);
    // Height is set after the params are attached. At density 2.0 this gives 12 px.
    progressBar.getLayoutParams().height = dpToPx(6);
    addView(progressBar, 0);
    addView(progressLabel, 1);

  }

  /**
   * Uses the system display density, not this view's context, and truncates. For example, 5 dp at
   * density 1.5 is 7.5, which gives 7 px.
   */
  public int dpToPx(int dp) {
    DisplayMetrics displayMetrics = android.content.res.Resources.getSystem().getDisplayMetrics();
    int px = (int) (dp * displayMetrics.density);
    Log.i(displayMetrics.density + " dpToPx", String.valueOf(dp * displayMetrics.density));
    return px;
  }

  public void updateProgress(float progress) {
    // The bar is clamped to at least 1, but the label shows the plain rounded value. So 0.4 puts
    // the bar at 1 and the label at 0%. ProgressBar caps values above the max of 100.
    progressBar.setProgress(Math.max(1, Math.round(progress)));
    progressLabel.updateLabel(progress);
  }

  public void updateProgressTo0() {
    Log.e(TAG, "updateProgressTo0");
    // Only the bar is reset; the label keeps its last text and position.
    progressBar.setProgress(0);
  }

  public void showProgressContainer() {
    setVisibility(VISIBLE);
  }

  public void hideProgressContainer() {
    setVisibility(GONE);
  }

  //Label Methods

  public void showAndHideLabel() {
    newShowLabel();
    updatedTimestamp = System.currentTimeMillis();
    // The no-argument Handler binds to the calling thread's Looper, so this must run on a looper
    // thread such as the main thread. Calls at 0 and 1000 ms: the first check at 4000 sees 3000
    // and skips, and the second at 5000 sees 4000 and hides.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        if (System.currentTimeMillis() - updatedTimestamp >= animDuration) {
          // hide label now
          CustomProgressbar.this.newHideLabel();
        }
      }
    }, animDuration);
  }

  public void newShowLabel() {
    progressLabel.setVisibility(VISIBLE);
    progressLabel.setAlpha(1);
  }

  private void showLabel() {
    progressLabel.setAlpha(1);
    progressLabel.setVisibility(VISIBLE);
    new CountDownTimer(0, animationUpdateInterval) {

      @Override
      public void onTick(long millisUntilFinished) {
        float alpha = (showDuration - (float) millisUntilFinished) / showDuration;
        progressLabel.setAlpha((1 - alpha));
      }

      @Override
      public void onFinish() {
        progressLabel.setVisibility(VISIBLE);
        hideLabel();
      }
    }.start();
  }

  public void newHideLabel() {
    progressLabel.setVisibility(GONE);
  }

  private void hideLabel() {
    progressLabel.setVisibility(GONE);
  }

  private static class ProgressLabel extends LinearLayout {

    private TextView label;
    private LinearLayout linearLayout;
    private Context context;
    private Drawable labelBackground;
    private Drawable flippedDrawable;

    public ProgressLabel(Context context, AttributeSet attrs) {
      super(context, attrs);
      init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
      this.context = context;
      LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
      setLayoutParams(layoutParams);

      linearLayout = new LinearLayout(context, attrs);
      label = new TextView(context, attrs);
      Typeface tf = Typefaces.get(context, getResources().getString(R.string.kitabooreader_font_file_name));
      label.setTypeface(tf, Typeface.BOLD);

      customizeLabel(context);
    }

    private void customizeLabel(Context context) {
      LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      linearLayout.setLayoutParams(layoutParams);

      LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      // setMargins takes pixels, so this is a 7 px top gap regardless of density.
      layoutparams.setMargins(0, 7, 0, 0);

      label.setLayoutParams(layoutparams);
      labelBackground = context.getResources().getDrawable(R.drawable.e_progress_label_background);
      flippedDrawable = context.getResources().getDrawable(R.drawable.e_flipper_progress_label);
      linearLayout.setBackground(labelBackground);

      label.setTextColor(Color.WHITE);

      label.setTextSize(12f);
      // The starting text of 1% matches the smallest value updateProgress gives the bar.
      label.setText(String.format("%s%%", 1));
      linearLayout.setGravity(Gravity.CENTER);
      label.setGravity(Gravity.CENTER);
      linearLayout.addView(label);
      addView(linearLayout);
    }

    private void updateLabel(float progress) {
      // The box slides to its new x, and the listener makes it visible when the slide ends. The
      // text below changes at once, before the slide finishes.
      linearLayout.animate().translationX(getXValueForLabel(progress)).setListener(new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
          linearLayout.setVisibility(VISIBLE);

        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
      });
      label.setText(String.format("%s%%", Math.round(progress)));
      invalidate();
    }

    /**
     * Maps the percent onto the full screen width, not this view's width. With 1080 px and a 120
     * px box, 50 gives 540 with the normal background. 95 gives 1026, which reaches 1080 − 120 =
     * 960, so it flips and shifts left by its own width to 906.
     */
    private float getXValueForLabel(float percent) {
      DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
      int widthPixels = displayMetrics.widthPixels;
      float progressLabelXValue = (percent * widthPixels) / 100;
      if (progressLabelXValue >= widthPixels - linearLayout.getWidth()) {
        linearLayout.setBackground(flippedDrawable);
        progressLabelXValue = (percent * widthPixels) / 100 - linearLayout.getWidth();
        return progressLabelXValue;
      } else {
        linearLayout.setBackground(labelBackground);
      }
      return progressLabelXValue;
    }
  }
}
