/*
 * Pages through the users who shared a yubl and turns each one into a UserRelationship. Paging
 * state lives in the before field: firstPage clears it, each response's cursor replaces it, and
 * hasNextPage reports whether another call is possible. As a result, nextPage is valid only after
 * a page whose response carried a non-null cursor.
 */
package com.dorvania.app.feature.shares.api;

import static com.dorvania.app.feature.shares.api.model.ShareUserRelationship.BLOCKED;
import static com.dorvania.app.feature.shares.api.model.ShareUserRelationship.FOLLOWING;
import static com.dorvania.app.feature.shares.api.model.ShareUserRelationship.NOT_FOLLOWING;
import static com.dorvania.app.feature.shares.api.model.ShareUserRelationship.PENDING;

import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.dorvania.app.feature.relations.api.RelationsServiceAdapter;
import com.dorvania.app.feature.relations.api.UserRelationship;
import com.dorvania.app.feature.shares.api.model.ShareUser;
import com.dorvania.app.feature.shares.api.model.ShareUserRelationship;
import com.dorvania.app.feature.shares.api.model.ShareUserRelationship.Relationship;
import com.dorvania.app.feature.shares.api.model.SharesResponse;

import java.util.List;

import rx.Observable;

public class SharesRelationsAdapter implements RelationsServiceAdapter {
  /**
   * Page size sent as pageSize on every request.
   */
  @VisibleForTesting static final int MAX_ITEMS = 30;

  private final String yublId;
  private final int totalItems;
  private final SharesApi api;

  /**
   * Cursor for the next request; null means there is no further page, or that no request has been
   * made yet.
   */
  private String before;

  public SharesRelationsAdapter(@NonNull String yublId, int totalItems, @NonNull SharesApi api) {
    this.yublId = yublId;
    this.totalItems = totalItems;
    this.api = api;
  }

  public int getTotal() {
    return totalItems;
  }

  @NonNull
  @Override
  public Observable<List<UserRelationship>> firstPage() {
    before = null;
    return doGetPage();
  }

  @Override
  public boolean hasNextPage() {
    return before != null;
  }

  @NonNull
  @Override
  public Observable<List<UserRelationship>> nextPage() {
    // Guards against calling nextPage before firstPage, or after the last page when there is no
    // cursor to send.
    if (before == null) throw new IllegalStateException("before is null");
    return doGetPage();
  }

  @NonNull private Observable<List<UserRelationship>> doGetPage() {
    // The cursor is stored in doOnNext before the items are mapped, so once this Observable emits,
    // hasNextPage already reflects the page just loaded. Nothing is fetched until the Observable
    // is subscribed, so before changes only then.
    return api.getShares(yublId, MAX_ITEMS, before)
        .doOnNext(sharesResponse -> before = sharesResponse.cursor())
        .flatMapIterable(SharesResponse::shares)
        .map(shareItem -> {
          ShareUser user = shareItem.user();
          ShareUserRelationship relationship = user.relationship();

          boolean isAskingToBeFriends = false;
          // The current user gets the same status code as a blocked one
          int relationshipFrom = 3;
          // For any user other than the current one, the status comes from the logged-in user's
          // side of the relationship. For example, a fromLoggedInUser of "pending" maps to 2.
          if (!user.isCurrentUser()) {
            relationshipFrom = mapRelationshipToStatus(relationship.fromLoggedInUser());
            // "toLoggedInUser: pending" means the OTHER user asks to be friends
            isAskingToBeFriends = relationship.toLoggedInUser().equals(PENDING);
          }
          return UserRelationship.newInstance(user.id(), user.username(), user.firstName(),
              user.lastName(), user.profileImage(), shareItem.timestamp(),
              relationshipFrom, isAskingToBeFriends);
        })
        .toList();
  }

  // Maps the API relationship value to a UserRelationship status code
  private int mapRelationshipToStatus(@NonNull @Relationship String relationship) {
    // Any string outside the four known constants falls through to default and yields 3, the same
    // as blocked.
    int status;
    switch (relationship) {
      case FOLLOWING: {
        status = 1;
        break;
      }
      case PENDING: {
        status = 2;
        break;
      }
      case NOT_FOLLOWING: {
        status = 0;
        break;
      }
      case BLOCKED:
      default: {
        status = 3;
      }
    }
    return status;
  }
}
