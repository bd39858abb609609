/*
 * Maps layout resources to the binding classes that wrap their inflated views, and maps view tags
 * back to layout ids. getDataBinder first turns a layout resource id into a local index from 1 to
 * 21 through LAYOUT_IDS. It then reads the root view's tag to choose among that layout's variants,
 * such as landscape or smallest-width-600dp ones. getLayoutId does the reverse lookup from tag to
 * layout id through a table loaded on first use. Unknown layouts yield null and unknown tags yield
 * 0, while a known layout with a missing or unexpected tag throws.
 */
package com.rentalio.epubreader;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.ViewDataBinding;

import androidx.databinding.DataBindingComponent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

  

  /**
   * Translates R.layout ids, whose values are neither small nor contiguous, into the case numbers
   * 1 to 21 used by the switch below; 21 is only the initial capacity, matching the entry count.
   */
  private static final SparseIntArray LAYOUT_IDS = new SparseIntArray(21);

  static {
    // Each layout gets a distinct positive number because 0 is what SparseIntArray.get returns for
    // an id that is not in the table.
    LAYOUT_IDS.put(R.layout.activity_image_cropper, 1);

    LAYOUT_IDS.put(R.layout.audio_book_chapter, 2);

    LAYOUT_IDS.put(R.layout.audio_book_chapters_adapter, 3);

    LAYOUT_IDS.put(R.layout.audio_book_mark_fragment, 4);

    LAYOUT_IDS.put(R.layout.audio_book_marks_adapter, 5);

    LAYOUT_IDS.put(R.layout.audio_chapters_fragment, 6);

    LAYOUT_IDS.put(R.layout.audio_speed_row, 7);

    LAYOUT_IDS.put(R.layout.bookshelf_webviewplayer, 8);

    LAYOUT_IDS.put(R.layout.custom_audio_book_controller_view, 9);

    LAYOUT_IDS.put(R.layout.custom_audio_book_controller_view_mob_land, 10);

    LAYOUT_IDS.put(R.layout.custom_audio_book_controller_view_tab, 11);

    LAYOUT_IDS.put(R.layout.custom_markup_video_book_controller_view, 12);

    LAYOUT_IDS.put(R.layout.custom_video_book_controller_view, 13);

    LAYOUT_IDS.put(R.layout.custom_video_book_controller_view_tab, 14);

    LAYOUT_IDS.put(R.layout.delete_text_annotation_dialog, 15);

    LAYOUT_IDS.put(R.layout.html_inter_activity, 16);

    LAYOUT_IDS.put(R.layout.mark_up_video_cc_and_frame_adapter, 17);

    LAYOUT_IDS.put(R.layout.narration_speed_adapter, 18);

    LAYOUT_IDS.put(R.layout.progress_dialog, 19);

    LAYOUT_IDS.put(R.layout.sleep_timer_adapter, 20);

    LAYOUT_IDS.put(R.layout.video_cc_and_frame_adapter, 21);
  }

  /**
   * Binds a single root view. A layout outside the table returns null; a known layout must have
   * its tag set, and the tag picks the concrete binding class.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For example, R.layout.progress_dialog gives 19 here, while any unrelated layout id gives 0
    // and skips straight to the final return null.
    int localizedLayoutId = LAYOUT_IDS.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag holds the resource folder and file name of the inflated variant, which is how one
      // layout id with several folder versions resolves to the right class.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case tests the exact tag strings of that layout's variants in turn and throws
      // IllegalArgumentException naming the layout when none matches; since each tag is a distinct
      // string, at most one test can match.
      switch(localizedLayoutId) {
        // activity_image_cropper has two variants: the smallest-width-600dp tag gives
        // ImageCropperAltBindingImpl, and the default folder tag gives ImageCropperBindingImpl.
        case  1: {
          if ("layout-sw600dp/activity_image_cropper_0".equals(tag)) {
            return new app.databinding.ImageCropperAltBindingImpl(component, view);
          }
          if ("layout/activity_image_cropper_0".equals(tag)) {
            return new app.databinding.ImageCropperBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_image_cropper is invalid. Received: " + tag);
        }
        // Single-variant layouts like this one accept only their default folder tag.
        case  2: {
          if ("layout/audio_book_chapter_0".equals(tag)) {
            return new app.databinding.ChaptersBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for audio_book_chapter is invalid. Received: " + tag);
        }
        case  3: {
          if ("layout/audio_book_chapters_adapter_0".equals(tag)) {
            return new app.databinding.AudioBookChapterItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for audio_book_chapters_adapter is invalid. Received: " + tag);
        }
        case  4: {
          if ("layout/audio_book_mark_fragment_0".equals(tag)) {
            return new app.databinding.AudioBookMarkFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for audio_book_mark_fragment is invalid. Received: " + tag);
        }
        case  5: {
          if ("layout/audio_book_marks_adapter_0".equals(tag)) {
            return new app.databinding.AudioBookMarksAdapterBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for audio_book_marks_adapter is invalid. Received: " + tag);
        }
        case  6: {
          if ("layout/audio_chapters_fragment_0".equals(tag)) {
            return new app.databinding.AudioChaptersFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for audio_chapters_fragment is invalid. Received: " + tag);
        }
        case  7: {
          if ("layout/audio_speed_row_0".equals(tag)) {
            return new app.databinding.SpeedSelectionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for audio_speed_row is invalid. Received: " + tag);
        }
        // bookshelf_webviewplayer maps to HtmlInterContentBindingImpl; class names here do not
        // always follow the layout file name, so the switch is the only link between the two.
        case  8: {
          if ("layout/bookshelf_webviewplayer_0".equals(tag)) {
            return new app.databinding.HtmlInterContentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for bookshelf_webviewplayer is invalid. Received: " + tag);
        }
        // The default folder tag gives AudioBookPlayerBindingImpl, and the landscape folder tag
        // gives AudioPlayerBindingImpl.
        case  9: {
          if ("layout/custom_audio_book_controller_view_0".equals(tag)) {
            return new app.databinding.AudioBookPlayerBindingImpl(component, view);
          }
          if ("layout-land/custom_audio_book_controller_view_0".equals(tag)) {
            return new app.databinding.AudioPlayerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for custom_audio_book_controller_view is invalid. Received: " + tag);
        }
        // This layout exists only in the landscape folder, so a default-folder tag is not accepted
        // and throws.
        case  10: {
          if ("layout-land/custom_audio_book_controller_view_mob_land_0".equals(tag)) {
            return new app.databinding.VideoPlayerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for custom_audio_book_controller_view_mob_land is invalid. Received: " + tag);
        }
        // The default and landscape variants of the tablet controller layout map to two different
        // binding classes.
        case  11: {
          if ("layout/custom_audio_book_controller_view_tab_0".equals(tag)) {
            return new app.databinding.AudioPlayerAltBindingImpl(component, view);
          }
          if ("layout-land/custom_audio_book_controller_view_tab_0".equals(tag)) {
            return new app.databinding.AudioPlayerCopyBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for custom_audio_book_controller_view_tab is invalid. Received: " + tag);
        }
        // Three variants, default, landscape and smallest-width-600dp, each with its own binding
        // class.
        case  12: {
          if ("layout/custom_markup_video_book_controller_view_0".equals(tag)) {
            return new app.databinding.VideoControllerBindingImpl(component, view);
          }
          if ("layout-land/custom_markup_video_book_controller_view_0".equals(tag)) {
            return new app.databinding.VideoControllerBindingAltImpl(component, view);
          }
          if ("layout-sw600dp/custom_markup_video_book_controller_view_0".equals(tag)) {
            return new app.databinding.VideoControllerBindingThirdImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for custom_markup_video_book_controller_view is invalid. Received: " + tag);
        }
        // Like case 12 without the smallest-width folder: a tag from any folder other than default
        // or landscape throws.
        case  13: {
          if ("layout/custom_video_book_controller_view_0".equals(tag)) {
            return new app.databinding.VideoChaptersPlayerBindingImpl(component, view);
          }
          if ("layout-land/custom_video_book_controller_view_0".equals(tag)) {
            return new app.databinding.VideoControlsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for custom_video_book_controller_view is invalid. Received: " + tag);
        }
        // Default and landscape tags again select two separate classes for the same layout id.
        case  14: {
          if ("layout/custom_video_book_controller_view_tab_0".equals(tag)) {
            return new app.databinding.VideoControllerTabBindingImpl(component, view);
          }
          if ("layout-land/custom_video_book_controller_view_tab_0".equals(tag)) {
            return new app.databinding.CustomVideoControllerTabBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for custom_video_book_controller_view_tab is invalid. Received: " + tag);
        }
        case  15: {
          if ("layout/delete_text_annotation_dialog_0".equals(tag)) {
            return new app.databinding.DeleteBookmarkDialogBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for delete_text_annotation_dialog is invalid. Received: " + tag);
        }
        case  16: {
          if ("layout/html_inter_activity_0".equals(tag)) {
            return new app.databinding.HtmlInterActivityBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for html_inter_activity is invalid. Received: " + tag);
        }
        case  17: {
          if ("layout/mark_up_video_cc_and_frame_adapter_0".equals(tag)) {
            return new app.databinding.MarkUpVideoAdapterBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for mark_up_video_cc_and_frame_adapter is invalid. Received: " + tag);
        }
        case  18: {
          if ("layout/narration_speed_adapter_0".equals(tag)) {
            return new app.databinding.NarrationSpeedAdapterBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for narration_speed_adapter is invalid. Received: " + tag);
        }
        // The tag must be exactly layout/progress_dialog_0; any other tag on a view passed with
        // this layout id fails here.
        case  19: {
          if ("layout/progress_dialog_0".equals(tag)) {
            return new app.databinding.ProgressDialogBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for progress_dialog is invalid. Received: " + tag);
        }
        case  20: {
          if ("layout/sleep_timer_adapter_0".equals(tag)) {
            return new app.databinding.AudioSpeedBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for sleep_timer_adapter is invalid. Received: " + tag);
        }
        // Last index. A new layout needs an entry in LAYOUT_IDS, a case here and its tags in
        // LayoutIdHolder, or lookups for it fall through to null or 0.
        case  21: {
          if ("layout/video_cc_and_frame_adapter_0".equals(tag)) {
            return new app.databinding.VideoSpeedBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for video_cc_and_frame_adapter is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the layout id is not in LAYOUT_IDS; every known layout either returns a
    // binding or throws above.
    return null;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // No other mapper is chained: the base adapters library is not part of this build, and its
    // mapper resolves none of these layouts.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // Callers get an empty, mutable list; the capacity of 1 adds no element.
    return result;
  }

  /**
   * Only id 0, named _all, is known; any other id returns null from SparseArray.get.
   */
  @Override
  public String convertBrIdToString(int localId) {
    return BrIdHolder.BR_NAMES.get(localId);
  }

  /**
   * Reverse of the tag test in getDataBinder: a tag such as
   * layout-land/custom_video_book_controller_view_0 gives
   * R.layout.custom_video_book_controller_view. Null or unlisted tags give 0, the same not-found
   * value the layout table uses.
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = LayoutIdHolder.LAYOUT_IDS_BY_TAG.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Multi-root-view variant. Every path that does not throw returns null, since no layout here has
   * a case for several root views; a known layout still requires the first view to carry a tag.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views,
      int layoutId) {
    ViewDataBinding nullBinder = null;
    // A null or empty array returns before views[0] is read.
    if(views == null || views.length == 0) {
      return nullBinder;
    }
    int localizedLayoutId = LAYOUT_IDS.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * A nested holder, so under the JVM's class-initialization rules the table is built only when
   * convertBrIdToString first reads it.
   */
  private static class BrIdHolder {
    static final SparseArray<String> BR_NAMES = new SparseArray<String>(1);

    static {

      BR_NAMES.put(0, "_all");
    }
  }

  /**
   * Loaded on the first getLayoutId call for the same reason. It has 28 keys because layouts with
   * several folder variants contribute one tag each, all pointing to the same layout id.
   */
  private static class LayoutIdHolder {
    static final HashMap<String, Integer> LAYOUT_IDS_BY_TAG = new HashMap<String, Integer>(28);

    static {
      // Every tag here must match a string tested in getDataBinder, or a view could resolve to a
      // layout id by tag and then fail to bind.
      LAYOUT_IDS_BY_TAG.put("layout-sw600dp/activity_image_cropper_0", R.layout.activity_image_cropper);
      LAYOUT_IDS_BY_TAG.put("layout/activity_image_cropper_0", R.layout.activity_image_cropper);
      LAYOUT_IDS_BY_TAG.put("layout/audio_book_chapter_0", R.layout.audio_book_chapter);
      LAYOUT_IDS_BY_TAG.put("layout/audio_book_chapters_adapter_0", R.layout.audio_book_chapters_adapter);
      LAYOUT_IDS_BY_TAG.put("layout/audio_book_mark_fragment_0", R.layout.audio_book_mark_fragment);
      LAYOUT_IDS_BY_TAG.put("layout/audio_book_marks_adapter_0", R.layout.audio_book_marks_adapter);
      LAYOUT_IDS_BY_TAG.put("layout/audio_chapters_fragment_0", R.layout.audio_chapters_fragment);
      LAYOUT_IDS_BY_TAG.put("layout/audio_speed_row_0", R.layout.audio_speed_row);
      LAYOUT_IDS_BY_TAG.put("layout/bookshelf_webviewplayer_0", R.layout.bookshelf_webviewplayer);
      LAYOUT_IDS_BY_TAG.put("layout/custom_audio_book_controller_view_0", R.layout.custom_audio_book_controller_view);
      LAYOUT_IDS_BY_TAG.put("layout-land/custom_audio_book_controller_view_0", R.layout.custom_audio_book_controller_view);
      LAYOUT_IDS_BY_TAG.put("layout-land/custom_audio_book_controller_view_mob_land_0", R.layout.custom_audio_book_controller_view_mob_land);
      LAYOUT_IDS_BY_TAG.put("layout/custom_audio_book_controller_view_tab_0", R.layout.custom_audio_book_controller_view_tab);
      LAYOUT_IDS_BY_TAG.put("layout-land/custom_audio_book_controller_view_tab_0", R.layout.custom_audio_book_controller_view_tab);
      LAYOUT_IDS_BY_TAG.put("layout/custom_markup_video_book_controller_view_0", R.layout.custom_markup_video_book_controller_view);
      LAYOUT_IDS_BY_TAG.put("layout-land/custom_markup_video_book_controller_view_0", R.layout.custom_markup_video_book_controller_view);
      LAYOUT_IDS_BY_TAG.put("layout-sw600dp/custom_markup_video_book_controller_view_0", R.layout.custom_markup_video_book_controller_view);
      LAYOUT_IDS_BY_TAG.put("layout/custom_video_book_controller_view_0", R.layout.custom_video_book_controller_view);
      LAYOUT_IDS_BY_TAG.put("layout-land/custom_video_book_controller_view_0", R.layout.custom_video_book_controller_view);
      LAYOUT_IDS_BY_TAG.put("layout/custom_video_book_controller_view_tab_0", R.layout.custom_video_book_controller_view_tab);
      LAYOUT_IDS_BY_TAG.put("layout-land/custom_video_book_controller_view_tab_0", R.layout.custom_video_book_controller_view_tab);
      LAYOUT_IDS_BY_TAG.put("layout/delete_text_annotation_dialog_0", R.layout.delete_text_annotation_dialog);
      LAYOUT_IDS_BY_TAG.put("layout/html_inter_activity_0", R.layout.html_inter_activity);
      LAYOUT_IDS_BY_TAG.put("layout/mark_up_video_cc_and_frame_adapter_0", R.layout.mark_up_video_cc_and_frame_adapter);
      LAYOUT_IDS_BY_TAG.put("layout/narration_speed_adapter_0", R.layout.narration_speed_adapter);
      LAYOUT_IDS_BY_TAG.put("layout/progress_dialog_0", R.layout.progress_dialog);
      LAYOUT_IDS_BY_TAG.put("layout/sleep_timer_adapter_0", R.layout.sleep_timer_adapter);
      LAYOUT_IDS_BY_TAG.put("layout/video_cc_and_frame_adapter_0", R.layout.video_cc_and_frame_adapter);
    }
  }
}
