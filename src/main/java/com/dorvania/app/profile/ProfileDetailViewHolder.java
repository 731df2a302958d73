/*
 * Shows the profile header row in a RecyclerView: profile image, biography box, follower and
 * following counts, and one action button whose meaning changes with state. bind fills the views
 * from a User and a following-status string and picks the button mode. A click on the button goes
 * through actionButtonClicked, which either enters bio editing (editBio), leaves it
 * (resetEditingViews, then reporting the text), or forwards a follow action to the adapter
 * listener. The text watcher and key listener work together to keep the editable bio within four
 * lines and 120 characters.
 */
package com.dorvania.app.profile;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvania.app.toolbox.ImageLoader;
import com.dorvania.model.Model;
import com.dorvania.model.Property;
import com.dorvania.model.User;
import com.dorvania.model.toolbox.PropertyUtils;
import com.dorvania.yubl.R;

public class ProfileDetailViewHolder
	extends RecyclerView.ViewHolder
{
	private static final int MAX_BIO_CHARACTERS = 120;
	private static final int MAX_BIO_LINES = 4;
	private static final float ALPHA_OVERLAY = 0.2f;

	/**
	 * Mode of the action button; setActionButton sets its label, colour and visibility, and
	 * actionButtonClicked dispatches on the stored value.
	 */
	private enum ActionButtonType {
		NONE,
		EDIT_BIO,
		FOLLOW,
		UNFOLLOW,
		PENDING,
		RESPOND,
		DONE
	}

	private ProfileFragmentListAdapter.ProfileAdapterListener listener;

	private View rootView;
	private ImageView profileImage;
	private EditText bioEditText;
	private TextView actionButton;
	private TextView bioCharCountText;
	private ViewGroup followCountLayout;
	private TextView followCountText;

	/**
	 * Stays null until setActionButton first runs, which bind does on any non-null user.
	 */
	private ActionButtonType actionButtonType;

	/**
	 * Refreshes the character counter on each edit and rolls back any edit that pushes the bio
	 * past MAX_BIO_LINES.
	 */
	private TextWatcher bioEditTextWatcher = new TextWatcher() {

		private String beforeText;

		@Override
		public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
			setBioCharCountText();
		}

		@Override
		public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
			// Keeps the text from before the edit so afterTextChanged can restore it.
			this.beforeText = charSequence.toString();
		}

		@Override
		public void afterTextChanged(Editable editable) {
			//disallow adding lines beyond the limit
			if (bioEditText.getLineCount() > MAX_BIO_LINES) {
				// The watcher is detached while restoring, because setText would otherwise fire
				// this watcher again from inside itself.
				bioEditText.removeTextChangedListener(this);
				bioEditText.setText(beforeText);
				int ecount = bioEditText.getText().length();

				// Moves the cursor to the end of the restored text; with 4 lines and a pasted
				// fifth, the text reverts and the caret lands after the last character.
				if(ecount > 0) {
					bioEditText.setSelection(ecount);
				}
				bioEditText.addTextChangedListener(this);
			}
		}
	};

	/**
	 * Consumes the Enter key-down once the box already shows four lines, so a new line is blocked
	 * before the watcher has to roll it back.
	 */
	private View.OnKeyListener bioEditKeyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
			//disallow enter key if already at the maximum number of lines
			return keyCode == KeyEvent.KEYCODE_ENTER &&
				keyEvent.getAction() == KeyEvent.ACTION_DOWN &&
				ProfileDetailViewHolder.this.bioEditText.getLineCount() >= 4;
		}
	};

	public ProfileDetailViewHolder(View itemView, ProfileFragmentListAdapter.ProfileAdapterListener adapterListener) {
		super(itemView);

		listener = adapterListener;
		rootView = itemView;
		profileImage = (ImageView) itemView.findViewById(R.id.profile_image);
		bioEditText = (EditText) itemView.findViewById(R.id.bio_text);
		bioEditText.addTextChangedListener(bioEditTextWatcher);
		actionButton = (TextView) itemView.findViewById(R.id.action_button);
		bioCharCountText = (TextView) itemView.findViewById(R.id.bio_char_count);
		followCountLayout = (ViewGroup) itemView.findViewById(R.id.follow_count_layout);
		followCountText = (TextView) itemView.findViewById(R.id.follow_count);

		// Equal min and max lines keep the box four lines tall whether the bio is empty or full.
		bioEditText.setMaxLines(MAX_BIO_LINES);
		bioEditText.setMinLines(MAX_BIO_LINES);
		bioEditText.setOnKeyListener(bioEditKeyListener);
		bioEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(MAX_BIO_CHARACTERS) });

		// Hidden until bind has set its text.
		bioEditText.setVisibility(View.GONE);

		actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionButtonClicked();
			}
		});
		profileImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				adapterListener.onProfileImageClick(profileImage);
			}
		});
	}

	/**
	 * Enables the bio box with the caret at the end, dims the image and counts to ALPHA_OVERLAY,
	 * shows the counter and turns the button into DONE, then passes the EditText to the listener.
	 */
	public void editBio() {
		bioEditText.setEnabled(true);
		bioEditText.setSelection(bioEditText.getText().length());
		bioEditText.requestFocus();
		profileImage.setAlpha(ALPHA_OVERLAY);
		followCountLayout.setAlpha(ALPHA_OVERLAY);
		bioCharCountText.setVisibility(View.VISIBLE);
		setActionButton(ActionButtonType.DONE);
		listener.onStartEditBio(bioEditText);
	}

	public ImageView getProfileImage() {
		return profileImage;
	}

	/**
	 * A null user hides the whole row. Otherwise the bio text is chosen in order: the private
	 * notice for another user's private profile not marked "following"; a placeholder with the
	 * first name for another user with no bio; or the stored bio, but only when the box is not
	 * enabled, so a rebind during editing keeps the typed text.
	 */
	void bind(final User user, String followingStatus) {
		if (user == null) {
			rootView.setVisibility(View.GONE);
		} else {
			rootView.setVisibility(View.VISIBLE);
			Context context = profileImage.getContext();
			boolean isMe = Model.account().isCurrentUser(user.getId());
			int size = context.getResources().getDimensionPixelSize(R.dimen.profile_image_size);
			ImageLoader.loadUserProfileImage(user, size, profileImage);

			String biographyString = user.getBiography();
			// A bio equal to the literal string "null" is handled as no bio.
			if (biographyString != null && biographyString.equals("null")) {
				biographyString = null;
			}
			if (!isMe && user.isPrivate() && !"following".equals(user.getRelationshipTo())) {
				bioEditText.setText(R.string.profile_private);
			} else if (!isMe && TextUtils.isEmpty(biographyString)) {
				String bioText = context.getString(R.string.profile_other_biography_placeholder, user.getFirstName());
				bioEditText.setText(bioText);
			} else if (!bioEditText.isEnabled()) {
				boolean blocked = PropertyUtils.asBoolean(user.getProperties().get("blocked"), false);
				if (blocked) {
					// For blocked users the length filter and line cap are lifted, so the shown
					// text is not truncated. Other users get them back here.
					bioEditText.setFilters(new InputFilter[0]);
					bioEditText.setMaxLines(Integer.MAX_VALUE);
				} else {
					bioEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(MAX_BIO_CHARACTERS) });
					bioEditText.setMaxLines(MAX_BIO_LINES);
				}
				bioEditText.setText(biographyString);
			}
			bioEditText.setVisibility(View.VISIBLE);

			followCountLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onViewFollowingClick();
				}
			});
			String follows = context.getString(R.string.profile_follow_format,
				user.getFollowers(),
				user.getFollowing()
			);
			followCountText.setText(follows);

			// The current user always gets EDIT_BIO and leaves edit mode; for others,
			// followingStatus picks the mode, and any unknown or null status hides the button.
			if (isMe) {
				setActionButton(ActionButtonType.EDIT_BIO);
				resetEditingViews();
			} else if ("following".equals(followingStatus)) {
				setActionButton(ActionButtonType.UNFOLLOW);
			} else if ("notFollowing".equals(followingStatus)) {
				setActionButton(ActionButtonType.FOLLOW);
			} else if ("pendingRequest".equals(followingStatus)) {
				setActionButton(ActionButtonType.PENDING);
			} else if ("pendingApproval".equals(followingStatus)) {
				setActionButton(ActionButtonType.RESPOND);
			} else {
				setActionButton(ActionButtonType.NONE);

			}
		}
	}

	/**
	 * DONE falls through to resetEditingViews, which flips the button back to EDIT_BIO before the
	 * edited bio is sent to onStopEditBio.
	 */
	private void actionButtonClicked() {
		switch (actionButtonType) {
			case EDIT_BIO:
				editBio();
				break;
			case FOLLOW:
				listener.onFollowClick();
				break;
			case UNFOLLOW:
			// A pending request is withdrawn through the same listener call as unfollowing.
			case PENDING:
				listener.onUnfollowClick();
				break;
			case RESPOND:
				listener.onPendingClick();
				break;
			case DONE:
			case NONE:
			default:

				resetEditingViews();
				String biography = bioEditText.getText().toString();
				listener.onStopEditBio(biography);
				break;
		}
	}

	private void resetEditingViews() {
		bioEditText.setEnabled(false);
		profileImage.setAlpha(1.0f);
		followCountLayout.setAlpha(1.0f);
		bioCharCountText.setVisibility(View.GONE);
		setActionButton(ActionButtonType.EDIT_BIO);
	}

	/**
	 * Formats the counter from the current length and the limit, e.g. 37 typed characters give the
	 * string built from 37 and 120.
	 */
	private void setBioCharCountText() {
		final int currentCount = bioEditText.getText().length();
		bioCharCountText.setText(bioEditText.getContext().getString(R.string.profile_character_count, currentCount, MAX_BIO_CHARACTERS));
	}


	/**
	 * Records the new mode only after updating the view, so actionButtonClicked always dispatches
	 * on what the button shows.
	 */
	private void setActionButton(ActionButtonType actionButtonType) {
		int stringId;
		int color = R.color.colorAccent;
		int visibility = View.VISIBLE;

		switch (actionButtonType) {
			case FOLLOW:
				stringId = R.string.profile_follow_text;
				break;
			case UNFOLLOW:
				stringId = R.string.profile_unfollow_text;
				break;
			case PENDING:
				stringId = R.string.profile_pending_text;
				break;
			case RESPOND:
				stringId = R.string.profile_respond_text;
				break;
			case EDIT_BIO:
				stringId = R.string.profile_edit_bio_text;
				color = R.color.profile_text;
				break;
			case DONE:
				stringId = R.string.done_button_upper;
				break;
			case NONE:
			default:
				stringId = R.string.profile_edit_bio_text;
				// INVISIBLE rather than GONE keeps the button's space in the layout.
				visibility = View.INVISIBLE;
				break;
		}
		actionButton.setText(stringId);
		actionButton.setVisibility(visibility);
		actionButton.setTextColor(ContextCompat.getColor(actionButton.getContext(), color));
		this.actionButtonType = actionButtonType;
	}
}
