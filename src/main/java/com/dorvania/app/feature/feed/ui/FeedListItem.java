/*
 * Feed row view for one yubl. It shows the creator, the post time, the star state and count, who
 * starred the yubl, and either a follow button or the post time, and it exposes user actions as Rx
 * observables. ButterKnife binds the child views in onFinishInflate, so setYubl has to run after
 * inflation. Follow and unfollow clicks go into two subjects that outlive each bind. Star toggles
 * come out of onStarYubl, which drops the checkbox changes that setYubl makes itself through the
 * ignoreCheckChanges flag.
 */
package com.dorvania.app.feature.feed.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.PopupMenu;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.jakewharton.rxbinding.support.v7.widget.RxPopupMenu;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxCompoundButton;
import com.dorvania.app.common.DateTimeUtils;
import com.dorvania.app.feature.relations.ui.RelationshipButton;
import com.dorvania.app.feature.shares.api.model.ShareUserRelationship;
import com.dorvania.app.views.yubl.YublView;
import com.dorvania.app.views.yubl.model.Profile;
import com.dorvania.app.views.yubl.model.Yubl;
import com.dorvania.yubl.R;

import rx.Observable;
import rx.subjects.PublishSubject;

public class FeedListItem extends LinearLayout {
  @BindView(R.id.container_starred_by)
  View starredByContainer;
  @BindView(R.id.textview_totalstars)
  TextView totalStarsText;
  @BindView(R.id.textview_starred_by)
  TextView starredByText;
  @BindView(R.id.profileimageview_creator)
  ProfileImageView posterProfileImage;
  @BindView(R.id.textview_creator)
  TextView posterText;
  @BindView(R.id.checkbox_star)
  CheckBox starCheckBox;
  @BindView(R.id.yublview)
  YublView yublView;
  @BindView(R.id.relationshipButton)
  RelationshipButton followButton;
  @BindView(R.id.textview_posttime)
  TextView postTimeText;
  @BindView(R.id.imagebutton_options)
  ImageButton optionsButton;
  @BindDimen(R.dimen.profile_image_badge_size_feed)
  int badgeSize;

  /**
   * These emit creator ids and live as long as the view, so a subscriber attached once also
   * receives ids from later binds.
   */
  private final PublishSubject<String> followSubject = PublishSubject.create();
  private final PublishSubject<String> unfollowSubject = PublishSubject.create();
  private final StyleSpan boldStyleSpan;
  private final ForegroundColorSpan colorSpan;
  /**
   * A single animation instance is reused as the checkbox drawable, and its selected frame shows
   * the current star state.
   */
  private final AnimationDrawable feedStarAnimation;

  /**
   * True only while setYubl runs, so the setChecked call made there does not reach onStarYubl
   * subscribers as a user action.
   */
  private boolean ignoreCheckChanges;

  public FeedListItem(final Context context, AttributeSet attrs) {
    super(context, attrs);

    setOrientation(VERTICAL);

    boldStyleSpan = new StyleSpan(Typeface.BOLD);
    colorSpan = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.black));

    feedStarAnimation = (AnimationDrawable) ContextCompat.getDrawable(getContext(), R.drawable.feed_star_animation);
  }

  @NonNull
  public YublView yublView() {
    return yublView;
  }

  public void setYubl(@NonNull Yubl yubl, boolean showFollow, @NonNull String feedType) {
    setYubl(yubl, showFollow, feedType, true);
  }

  public void setYubl(final @NonNull Yubl yubl,
                      boolean showFollow,
                      @NonNull String feedType, boolean canShowStarredBy) {
    // Must be set before setChecked below, because that call fires checkedChanges.
    ignoreCheckChanges = true;

    Profile creator = yubl.creator();

    final Context context = getContext();
    posterText.setText(creator.username());
    posterProfileImage.setUi(creator.firstName(), creator.lastName(), creator.profileImage(), creator.type());

    postTimeText.setText(DateTimeUtils.getPastDurationFromNow(context, yubl.created()));

    starCheckBox.setChecked(yubl.sharedByMe());
    starCheckBox.setText(yubl.sharedByMe() ? R.string.public_feed_starred : R.string.public_feed_star);

    // Picks the last frame when the yubl is starred by the current user and the first frame
    // otherwise. For example, a 10-frame animation shows frame 9 or frame 0.
    int starToDisplay = yubl.sharedByMe() ? feedStarAnimation.getNumberOfFrames() - 1 : 0;
    feedStarAnimation.selectDrawable(starToDisplay);
    starCheckBox.setButtonDrawable(feedStarAnimation);

    int shareCount = yubl.shareCount();

    // Zero gets its own prompt string. Any other count is passed twice to getQuantityString: once
    // to pick the plural form and once as the format argument, so 3 selects the plural form and
    // fills in 3.
    if (shareCount == 0) {
      totalStarsText.setText(R.string.public_feed_be_the_first_to_star);
    } else {
      totalStarsText.setText(context.getResources()
          .getQuantityString(R.plurals.public_feed_star_plurals, shareCount, shareCount));
    }

    Profile sharedBy = yubl.sharedBy();
    if (canShowStarredBy && sharedBy != null) {
      starredByContainer.setVisibility(VISIBLE);
      String durationFromNow = DateTimeUtils.getPastDurationFromNow(context, yubl.sharedAt());

      String sharedAtString = context.getString(R.string.public_feed_starred_statistics,
          sharedBy.username(), durationFromNow);

      // Relies on the username appearing verbatim in the formatted string, because indexOf locates
      // its first occurrence and the span covers exactly its length.
      int startPos = sharedAtString.indexOf(sharedBy.username());
      int endPos = startPos + sharedBy.username().length();

      SpannableString sharedAtSpannable = new SpannableString(sharedAtString);
      sharedAtSpannable.setSpan(boldStyleSpan, startPos, endPos, 0);
      sharedAtSpannable.setSpan(colorSpan, startPos, endPos, 0);

      starredByText.setText(sharedAtSpannable);
    } else {
      starredByContainer.setVisibility(GONE);
    }

    // The follow button and the post time take turns: each branch makes one of them visible and
    // hides the other.
    if (showFollow) {
      followButton.setVisibility(VISIBLE);
      postTimeText.setVisibility(GONE);

      followButton.setEnabled(true);
      updateFollowingStatus(yubl.creator().relationship());

      // The relationship is read when the click happens, not when the yubl is bound, and a click
      // with a null relationship emits nothing.
      RxView.clicks(followButton)
          .map(aVoid -> yubl.creator().relationship())
          .filter(relationship -> relationship != null)
          .subscribe(relationship -> {

            // Any value other than "notFollowing", including "following", sends the click to
            // unfollow.
            if (relationship.fromLoggedInUser().equals("notFollowing")) {
              followSubject.onNext(yubl.creator().id());
            } else {
              unfollowSubject.onNext(yubl.creator().id());
            }
          });

    } else {
      followButton.setVisibility(GONE);
      postTimeText.setVisibility(VISIBLE);
    }

    ignoreCheckChanges = false;
  }

  @NonNull
  public Observable<?> onProfileClicked() {
    return RxView.clicks(posterProfileImage);
  }

  @NonNull
  public Observable<?> onProfileNameClicked() {
    return RxView.clicks(posterText);
  }

  /**
   * Observes the same profile image view as onProfileClicked.
   */
  @NonNull
  public Observable<?> onCreatorClicked() {
    return RxView.clicks(posterProfileImage);
  }

  @NonNull
  public Observable<?> onStarredByClicked() {
    return RxView.clicks(starredByText);
  }

  @NonNull
  public Observable<?> onTotalStarsClicked() {
    return RxView.clicks(totalStarsText);
  }

  @NonNull
  public Observable<?> onOptionsClicked() {
    return RxView.clicks(optionsButton);
  }

  /**
   * Emits only what the follow button handler in setYubl pushes, so nothing arrives unless a bind
   * had showFollow true.
   */
  @NonNull
  public Observable<String> onFollowClicked() {
    return followSubject;
  }

  @NonNull
  public Observable<String> onUnfollowClicked() {
    return unfollowSubject;
  }

  /**
   * Builds and shows a new popup on every call. The returned stream emits the chosen items and
   * completes when the popup is dismissed. Delete and report are never shown together: delete
   * appears for the current user's yubls and report for everyone else's.
   */
  @NonNull
  public Observable<MenuItem> showOptionsMenu(boolean isShareable, boolean belongsToCurrentUser) {
    PopupMenu popup = new PopupMenu(getContext(), optionsButton);
    MenuInflater inflater = popup.getMenuInflater();
    inflater.inflate(R.menu.feed_item_options, popup.getMenu());

    popup.getMenu().findItem(R.id.menu_share).setVisible(isShareable);
    popup.getMenu().findItem(R.id.menu_delete).setVisible(belongsToCurrentUser);
    popup.getMenu().findItem(R.id.menu_report).setVisible(!belongsToCurrentUser);

    popup.show();

    return RxPopupMenu.itemClicks(popup)
        .takeUntil(RxPopupMenu.dismisses(popup));
  }

  /**
   * RxBinding's checkedChanges also emits the current state on subscription. The animation runs
   * for every change, including those made in setYubl, and only the filter drops changes that
   * happen while ignoreCheckChanges is set. Unchecking stops the animation and resets it to frame
   * 0.
   */
  @NonNull
  public Observable<Boolean> onStarYubl() {
    return RxCompoundButton.checkedChanges(starCheckBox)
        .doOnNext(checked -> {
          if (checked) {
            feedStarAnimation.start();
          } else {
            feedStarAnimation.stop();
            feedStarAnimation.selectDrawable(0);
          }
        })
        .filter(checked -> !ignoreCheckChanges);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    // The annotated views and badgeSize are assigned only here, so no setter or observable in this
    // class works before inflation finishes.
    ButterKnife.bind(this);
    posterProfileImage.setBadgeSize(badgeSize);
  }

  private void updateFollowingStatus(@Nullable ShareUserRelationship relationship) {
    // A null relationship leaves the button's text and style from the previous bind.
    if (relationship != null) {
      updateFollowingStatus(relationship.fromLoggedInUser().equals("following"));
    }
  }

  private void updateFollowingStatus(boolean following) {
    // When following is true the button shows its secondary style and the "following" label,
    // otherwise the "follow" label.
    followButton.setSecondary(following);
    followButton.setText(following ? R.string.relations_button_following : R.string.relations_button_follow);
  }
}
