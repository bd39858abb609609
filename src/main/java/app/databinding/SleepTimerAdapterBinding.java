/*
 * Holds the two text views of a sleep-timer row as public final fields, which a subclass
 * constructor fills once. The static inflate method builds a row's views and its binding together
 * from sleep_timer_adapter, so callers reach the title and value views through the binding rather
 * than by id.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.rentalio.epubreader.R;

/**
 * Views of a row of the sleep-timer list (sleep_timer_adapter).
 */
public abstract class SleepTimerAdapterBinding extends ViewDataBinding {
  public final TextView sleepTimerTitleTextView;
  public final TextView sleepTimerValueTextView;

  protected SleepTimerAdapterBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView sleepTimerTitleTextView,
      TextView sleepTimerValueTextView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.sleepTimerTitleTextView = sleepTimerTitleTextView;
    this.sleepTimerValueTextView = sleepTimerValueTextView;
  }

  /**
   * Inflates sleep_timer_adapter with the default binding component; attachToRoot decides whether the
   * inflated view is added to root.
   */
  public static SleepTimerAdapterBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    // inflateInternal inflates the layout and gets its binding from the data-binding mapper, typed
    // as this class. The row views are then read from this binding's fields.
    return ViewDataBinding.<SleepTimerAdapterBinding>inflateInternal(inflater, R.layout.sleep_timer_adapter, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }
}
