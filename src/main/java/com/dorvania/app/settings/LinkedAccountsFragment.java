/*
 * Builds the screen listing social accounts that can be linked. Everything happens in
 * onCreateView: it inflates the layout, fills a list with one hardcoded Facebook ISocialAccount
 * entry, hands that list to a LinkedAccountsAdapter and sets the adapter on the ListView.
 */
package com.dorvania.app.settings;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dorvania.yubl.R;

import java.util.ArrayList;
import java.util.List;

public class LinkedAccountsFragment extends Fragment
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Passing false for attachToRoot lets the fragment framework add the returned view to the
        // container itself.
        final View root = inflater.inflate(R.layout.fragment_linked_accounts, container, false);

        ListView linkedAccountsList = (ListView) root.findViewById(R.id.linked_accounts_list);

        final LinkedAccountsAdapter adapter = new LinkedAccountsAdapter(getActivity());

        List<ISocialAccount> socialAccounts = new ArrayList<ISocialAccount>();

        /* dummy accounts */
        socialAccounts.add(new ISocialAccount()
        {
            // The linked state lives only inside this anonymous object, so it resets to false each
            // time the view is rebuilt; nothing is stored or sent anywhere.
            private boolean mIsLinked = false;

            @Override
            public String getTitle()
            {
                return "Facebook";
            }

            @Override
            public String getCallForAction()
            {
                return "Connect your Facebook account";
            }

            @Override
            public Bitmap getIcon()
            {
                // Decodes a new bitmap from resources on every call and reads resources through
                // getActivity(), so it needs the fragment to be attached.
                return BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.ic_fp_facebook_big);
            }

            @Override
            public boolean isLinked()
            {
                return mIsLinked;
            }

            @Override
            public boolean link()
            {
                // Linking always succeeds here; it flips the local flag and reports it.
                mIsLinked = true;
                return mIsLinked;
            }

            @Override
            public boolean unlink()
            {
                mIsLinked = false;
                return true;
            }

            @Override
            public boolean followAll()
            {
                // Follow-all is not supported by this entry and always reports false.
                return false;
            }
        });

        // The adapter receives the list before it is attached, so the first layout pass already
        // has the rows.
        adapter.setSocialAccounts(socialAccounts);

        linkedAccountsList.setAdapter(adapter);

        return root;
    }
}
