/*
 * Builds the account menu as a vertical list of tappable rows. When an auth token exists, it
 * fetches member info asynchronously; when that returns, it adds a header view and four page rows.
 * Otherwise it shows a single login row. addPage and addItem inflate into linearLayout, so they
 * depend on onCreateView having run first.
 */
package com.cymetec.pointcenter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cymetec.pointcenter.cls.MemberInfo;
import com.cymetec.pointcenter.lib.AccountHeaderView;
import com.cymetec.pointcenter.lib.AuthTokenManger;
import com.cymetec.pointcenter.lib.BaseOnClickListener;
import com.cymetec.pointcenter.lib.FacebookManger;
import com.cymetec.pointcenter.lib.FragmentChangeManger;

/**
 * 帳戶：會員資料、任務完成、取得明細、使用明細
 */
public class AccountFragment extends BaseFragment {
    /**
     * Container that every row is appended to; created in onCreateView.
     */
    private LinearLayout linearLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        linearLayout = (LinearLayout) inflater.inflate(R.layout.fragment_account, container, false);
        AuthTokenManger authTokenManger = new AuthTokenManger();
        if (authTokenManger.existsAuthToken(getContext())) {
            authTokenManger.getMemberInfo(getContext(), new AuthTokenManger.MemberListenter() {
                @Override
                public void complete(MemberInfo memberInfo) {
                    // The callback can arrive after the fragment is detached; the isAdded guard
                    // stops views being added and getString being called then.
                    if (isAdded()) {
                        showMenu();
                    }
                }
            });
        } else {
            // 未登入：登入後回到帳戶
            addItem(getString(R.string.leftmenu_login), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new FacebookManger().Login(getActivity(), true);
                }
            });
        }
        // Logs a screen view under the runtime class name every time the view is created, whether
        // or not the user is logged in.
        sendGoogleAnalytics(getClass().getName());
        return linearLayout;
    }

    private void showMenu() {
        linearLayout.addView(new AccountHeaderView(getContext()).createHeaderView());
        addPage(R.string.myinfo_green_target, MyInfoFragment.class);
        addPage(R.string.mypmission_green_target, MyMissionFragment.class);
        addPage(R.string.mypointearn_green_target, MyPointEarnFragment.class);
        addPage(R.string.mypointuse_green_target, MyPointUseFragment.class);
    }

    private void addPage(int textId, final Class<? extends Fragment> page) {
        addItem(getString(textId), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a new instance of the page class by name through
                // Fragment.instantiate, so page classes need a public no-argument constructor.
                FragmentChangeManger.getInstance().hideFragment(AccountFragment.this, Fragment.instantiate(getContext(), page.getName()), null);
            }
        });
    }

    private void addItem(String text, View.OnClickListener onClickListener) {
        // Inflated against linearLayout to get its layout params, then attached manually once the
        // text and listener are set.
        View item = getInflater().inflate(R.layout.fragment_account_green_target, linearLayout, false);
        ((TextView) item.findViewById(R.id.textView1)).setText(text);
        // Every row's click goes through BaseOnClickListener rather than the raw listener.
        item.setOnClickListener(new BaseOnClickListener(onClickListener));
        linearLayout.addView(item);
    }
}
