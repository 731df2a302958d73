/*
 * ListView adapter for social accounts. Each row shows an icon, a title, a call-to-action, a
 * follow-all button visible only when the account is linked, and a checkbox mirroring the link
 * state. Recycled rows keep a LinkedAccountHolder in the view tag. Each checkbox carries its
 * current position as its own tag, so its listener can find the right account. When a checkbox
 * toggle disagrees with the account's state, the account is linked or unlinked and the list is
 * invalidated.
 */
package com.dorvania.app.settings;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvania.yubl.R;

import java.util.ArrayList;
import java.util.List;

public class LinkedAccountsAdapter extends BaseAdapter {
    private final List<ISocialAccount> mSocialAccounts = new ArrayList<>();
    private Context mContext;

    public LinkedAccountsAdapter(Context pContext) {
        mContext = pContext;
    }

    @Override
    public int getCount() {
        return mSocialAccounts.size();
    }

    @Override
    public ISocialAccount getItem(int pPosition) {
        return mSocialAccounts.get(pPosition);
    }

    @Override
    public long getItemId(int pPosition) {
        return pPosition;
    }

    @Override
    public View getView(int pPosition, View pReusable, ViewGroup pParent) {
        LinkedAccountHolder holder;

        if (pReusable == null) {
            pReusable = View.inflate(mContext, R.layout.view_social_linked_account, null);

            holder = new LinkedAccountHolder();

            holder.accountIconImg = (ImageView) pReusable.findViewById(R.id.icon);
            holder.titleTxt = (TextView) pReusable.findViewById(R.id.title);
            holder.callForActionTxt = (TextView) pReusable.findViewById(R.id.call_for_action);
            holder.followAllBtn = (Button) pReusable.findViewById(R.id.follow_all);
            holder.linkChk = (CheckBox) pReusable.findViewById(R.id.link_check);
            // The listener is attached once per inflated row and reused for whatever position the
            // row later shows. It relies on the position tag that getView refreshes on every bind.
            holder.linkChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    final int pos = (Integer) buttonView.getTag();
                    ISocialAccount account = getItem(pos);

                    // Ignores changes that already match the account. This includes the setChecked
                    // call during binding, so rebinding a row never triggers link or unlink.
                    if(isChecked != account.isLinked()){
                        if (isChecked)
                        {
                            account.link();
                        }
                        else
                        {
                            account.unlink();
                        }

                        // Forces every row to rebuild, so the follow-all button and checkbox show
                        // the new link state.
                        notifyDataSetInvalidated();
                    }
                }
            });

            pReusable.setTag(holder);
        } else {
            holder = (LinkedAccountHolder) pReusable.getTag();
        }

        ISocialAccount account = getItem(pPosition);

        holder.accountIconImg.setImageBitmap(account.getIcon());
        holder.titleTxt.setText(account.getTitle());
        holder.callForActionTxt.setText(account.getCallForAction());
        holder.followAllBtn.setVisibility(account.isLinked() ? View.VISIBLE : View.GONE);
        // The tag must be set before setChecked below, because setChecked can fire the listener,
        // which reads this tag to find the account.
        holder.linkChk.setTag(pPosition);
        holder.linkChk.setChecked(account.isLinked());

        return pReusable;
    }

    /**
     * Copies the given accounts but posts no change notification, so visible rows update only when
     * the list is notified elsewhere.
     */
    public void setSocialAccounts(List<ISocialAccount> pSocialAccounts) {
        mSocialAccounts.clear();
        mSocialAccounts.addAll(pSocialAccounts);
    }
}
