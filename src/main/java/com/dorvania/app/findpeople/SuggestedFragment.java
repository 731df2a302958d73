/*
 * Shows the "@suggested" crowd of users in a RecyclerView and fills in each user's follow
 * relationships. onStart subscribes to the crowd. Each crowd update goes to the adapter and
 * triggers one relationships request for all user ids in it, and that result is merged into the
 * adapter's rows. Row clicks pass straight through to the host activity, which must implement
 * UserListAdapter.OnItemClickListener. The crowd subscription runs from onStart to onStop, while
 * the relationship subscription ends on completion or in onDestroy.
 */
package com.dorvania.app.findpeople;

import android.app.Activity;
import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvania.app.toolbox.SelectionModel;
import com.dorvania.model.BaseSubscriber;
import com.dorvania.model.CallbackSubscriber;
import com.dorvania.model.Crowd;
import com.dorvania.model.Model;
import com.dorvania.model.Relationship;
import com.dorvania.model.Subscriber;
import com.dorvania.model.User;
import com.dorvania.yubl.R;

import java.util.List;

public class SuggestedFragment extends Fragment implements SelectionModel.Listener, UserListAdapter.OnItemClickListener, UserListFragment {

	private static final String TAG = SuggestedFragment.class.getSimpleName();
	private SuggestedListAdapter userListAdapter;
	private UserListAdapter.OnItemClickListener listener;

	/**
	 * Merges each relationships result into the users the adapter already holds, then removes
	 * itself from the model once the request completes.
	 */
	private final BaseSubscriber<List<Relationship>> relationshipSubscriber = new CallbackSubscriber<List<Relationship>>() {
		@Override
		public void onUpdate(Uri uri, List<Relationship> relationships) {
			userListAdapter.setRelationships(relationships);
		}

		@Override
		public void onComplete() {
			Model.unsubscribe(this);
		}
	};

	/**
	 * Hands the new crowd to the adapter first and then requests relationships for those same
	 * users, so the merge finds them in the adapter.
	 */
	private Subscriber<Crowd> crowdSubscriber = new CallbackSubscriber<Crowd>() {

		@Override
		public void onUpdate(Uri uri, Crowd crowd) {
			userListAdapter.setCrowd(crowd);
			getRelationships(crowd);
		}
	};

	public static SuggestedFragment newInstance() {
		SuggestedFragment fragment = new SuggestedFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_findusers_suggested, container, false);
		RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.list_users);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

		userListAdapter = new SuggestedListAdapter(getActivity(), this);
		recyclerView.setAdapter(userListAdapter);

		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Subscribed here and cancelled in onStop, so crowd updates only arrive while the fragment
		// is started.
		Model.users().getCrowd("@suggested", null, crowdSubscriber);
	}

	@Override
	public void onStop() {
		Model.unsubscribe(crowdSubscriber);
		super.onStop();
	}	

	@Override
	public void onDestroy() {
		// onStop cancels only the crowd subscription, so a relationships request can still be
		// pending here; this drops it before the fragment goes away.
		Model.unsubscribe(relationshipSubscriber);
		super.onDestroy();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Checking the cast at attach time makes a host that lacks the interface fail immediately
		// with a clear message, rather than on the first row click.
		try {
			listener = (UserListAdapter.OnItemClickListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement " + UserListAdapter.OnItemClickListener.class.getName());
		}
	}

	@Override
	public void onItemSelection(String itemID, int index, boolean selected, int selectedItemsCount) {
	}

	@Override
	public void onProfileImageClick(User user) {
		listener.onProfileImageClick(user);
	}

	@Override
	public void onFollowClick(User user, String existingState) {
		listener.onFollowClick(user, existingState);
	}

	@Override
	public void onAcceptFollowClick(User user) {
		listener.onAcceptFollowClick(user);
	}

	@Override
	public void onCustomItemClick(RecyclerView.ViewHolder viewHolder, int position) {
		listener.onCustomItemClick(viewHolder, position);
	}

	@Override
	public UserListAdapter getAdapter() {
		return userListAdapter;
	}

	private void getRelationships(Crowd crowd) {
		// An empty crowd sends no request, which also keeps substring from being called with an
		// end index of -1.
		if (!crowd.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			for (User user : crowd) {
				sb.append(user.getId()).append(",");
			}

			// Drops the trailing comma, e.g. ids a and b build "a,b," and become "a,b".
			String userIds = sb.toString().substring(0, sb.length() - 1);
			Model.users().relationships(userIds, relationshipSubscriber);
		}
	}
}
