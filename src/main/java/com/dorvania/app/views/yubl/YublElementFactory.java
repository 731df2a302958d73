/*
 * Builds one element view for a model Element by switching on its elementType string, handing each
 * view type the shared springs, animator or logger it needs. Location and radio buttons are
 * wrapped in a BadgeContainerView, which gets one content-description prefix for the inner button
 * and another for its badge, plus the type string. Radio prefixes depend on elementCount: exactly
 * 1 picks single-vote strings and any other count picks linked-vote strings. Each matched view has
 * its element set before it is returned, and unknown types yield null.
 */
package com.dorvania.app.views.yubl;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dorvania.app.feature.video.VideoProvider;
import com.dorvania.app.utils.Logger;
import com.dorvania.app.views.animation.Animator;
import com.dorvania.app.views.recycler.RecyclePool;
import com.dorvania.app.views.yubl.elements.BadgeContainerView;
import com.dorvania.app.views.yubl.elements.ButtonElementView;
import com.dorvania.app.views.yubl.elements.RadioOptionElementView;
import com.dorvania.app.views.yubl.elements.StickerButtonElementView;
import com.dorvania.app.views.yubl.elements.TextElementView;
import com.dorvania.app.views.yubl.elements.WebLinkElementView;
import com.dorvania.app.views.yubl.elements.YublElementView;
import com.dorvania.app.views.yubl.elements.video.VideoTextureView;
import com.dorvania.app.views.yubl.interactions.Springs;
import com.dorvania.app.views.yubl.model.Element;
import com.dorvania.yubl.R;

public class YublElementFactory {

  private static final String TAG = YublElementFactory.class.getSimpleName();

  @NonNull
  private final Animator animator;

  @NonNull
  private final Logger logger;

  @NonNull
  private final VideoProvider videoProvider;

  @NonNull
  private final Springs springs;

  @NonNull
  private final RecyclePool recyclePool;

  public YublElementFactory(@NonNull Animator animator,
                            @NonNull Logger logger,
                            @NonNull VideoProvider videoProvider,
                            @NonNull Springs springs,
                            @NonNull RecyclePool recyclePool) {
    this.animator = animator;
    this.logger = logger;
    this.springs = springs;
    this.videoProvider = videoProvider;
    this.recyclePool = recyclePool;
  }

  /**
   * Returns the same VideoProvider passed to the constructor, so callers share it with the
   * factory.
   */
  @NonNull
  public VideoProvider videoProvider() {
    return videoProvider;
  }

  /**
   * elementCount only affects the "radioOption" case. Callers must handle a null result for any
   * unrecognised elementType.
   */
  @Nullable
  YublElementView getYublElementView(@NonNull Context context, @NonNull Element element, int elementCount) {
    Resources resources = context.getResources();
    YublElementView elementView;
    // The String switch compares with equals, so matching is case-sensitive, and a null
    // elementType would throw NullPointerException.
    switch (element.elementType()) {
      case "text":
        elementView = new TextElementView(context);
        break;

      case "webLinkButton":
        elementView = new WebLinkElementView(context, springs);
        break;

      case "sticker":
        elementView = new StickerButtonElementView(context, animator, logger);
        break;

      case "simpleLocationButton":
        // The inner button and the badge container get different content-description prefixes, and
        // the third argument repeats the case label.
        elementView = new BadgeContainerView(context,
          new ButtonElementView(context, R.style.ElementSimpleLocation, springs, "yubl_element_count_me_in_"),
          springs, "yubl_element_count_me_in_badge_", "simpleLocationButton");
        break;

      case "iAmHereWhereAreYouButton":
        elementView = new BadgeContainerView(context,
          new ButtonElementView(context, R.style.ElementWhereAreYou, springs, "yubl_element_here_i_am_location_"),
          springs, "yubl_element_here_i_am_location_badge_", "iAmHereWhereAreYouButton");
        break;

      case "radioOption":
        // For example, elementCount 1 gives "yubl_element_single_vote_radio_button_" plus its
        // badge form, while 0, 2 or more give the linked-vote pair.
        String contentDesc = getRadioElementContentDescription(elementCount);
        String badgeContentDesc = getRadioElementBadgeContentDescription(resources, elementCount);
        BadgeContainerView container =
          new BadgeContainerView(context,
            new RadioOptionElementView(context, springs, contentDesc),
            springs, badgeContentDesc, "radioOption");
        elementView = container;
        break;

      case "video":
        elementView = new VideoTextureView(context, logger);
        break;

      default:
        // Returning here means setElement below is only reached with an assigned view.
        return null;
    }

    // Every matched branch ends here, so each returned view already holds its element.
    elementView.setElement(element);

    return elementView;
  }

  @NonNull
  private String getRadioElementContentDescription(int numberOfElementsInSection) {
    if (numberOfElementsInSection == 1) {
      return "yubl_element_single_vote_radio_button_";
    }
    return "yubl_element_linked_vote_radio_button_";
  }

  @NonNull
  private String getRadioElementBadgeContentDescription(@NonNull Resources resources,
                                                        int numberOfElementsInSection) {
    if (numberOfElementsInSection == 1) {
      return "yubl_element_single_vote_radio_button_badge_";
    }
    return "yubl_element_linked_vote_radio_button_badge_";
  }
}
