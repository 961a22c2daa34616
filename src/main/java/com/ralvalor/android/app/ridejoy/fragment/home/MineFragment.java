/*
 * Fragment for the user's own tab. onCreateView finds the header views, wires each row through
 * bindRow and registers a receiver for the profile broadcast. showUser redraws the header from
 * AccountManager and asks the server whether the comments mark should show. The header is redrawn
 * on every onResume, on the broadcast, and, through fetchUserInfo, on each onShown after the first
 * resume. The receiver is unregistered in onDestroyView, pairing it with the registration in
 * onCreateView.
 */
package com.ralvalor.android.app.ridejoy.fragment.home;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvalor.android.app.ridejoy.R;
import com.ralvalor.android.app.ridejoy.activity.account.RjEditProfileActivity;
import com.ralvalor.android.app.ridejoy.activity.account.RjSettingActivity;
import com.ralvalor.android.app.ridejoy.activity.pay.RjPayVipActivity;
import com.ralvalor.android.app.ridejoy.activity.user.RjFeedbackActivity;
import com.ralvalor.android.app.ridejoy.activity.user.RjMyCommentsActivity;
import com.ralvalor.android.app.ridejoy.activity.user.RjMyFavoriteActivity;
import com.ralvalor.android.app.ridejoy.activity.user.RjMyLikeActivity;
import com.ralvalor.android.app.ridejoy.activity.user.RjMyMessageActivity;
import com.ralvalor.android.app.ridejoy.user.User;
import com.ralvalor.android.app.ridejoy.util.AccountManager;
import com.ralvalor.android.app.ridejoy.util.CommonUtil;
import com.ralvalor.android.app.ridejoy.util.api.RideJoyApi;

import java.io.IOException;

/**
 * The mine tab: the user's portrait, name and VIP state, or an entry to log in, and one row to
 * each of the user's screens. The profile, the user's lists and the purchase ask a logged-out user
 * to log in first.
 */
public final class MineFragment extends Fragment implements HomePageListener {
    /**
     * Holds the factory method newInstance.
     */
    public static final Companion Companion = new Companion();

    private ImageView portraitView;
    private TextView nameLabel;
    private TextView vipLabel;
    private View commentsMark;
    /**
     * Set by the first onResume and never reset, so it stays true across later pauses.
     */
    private boolean resumed;

    /**
     * AccountManager.fetchUserInfo sends this broadcast once the profile has been stored.
     */
    private final BroadcastReceiver userInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showUser();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        portraitView = (ImageView) view.findViewById(R.id.mine_portrait);
        nameLabel = (TextView) view.findViewById(R.id.mine_name_label);
        vipLabel = (TextView) view.findViewById(R.id.mine_vip_label);
        commentsMark = view.findViewById(R.id.mine_comments_mark);

        // The header and the profile row both open the profile editor and both need a login.
        bindRow(view, R.id.mine_header, RjEditProfileActivity.class, true);
        bindRow(view, R.id.mine_profile_row, RjEditProfileActivity.class, true);
        bindRow(view, R.id.mine_message_row, RjMyMessageActivity.class, true);
        bindRow(view, R.id.mine_comments_row, RjMyCommentsActivity.class, true);
        bindRow(view, R.id.mine_favorite_row, RjMyFavoriteActivity.class, true);
        bindRow(view, R.id.mine_like_row, RjMyLikeActivity.class, true);
        bindRow(view, R.id.mine_vip_row, RjPayVipActivity.class, true);
        // Feedback and settings open without a login.
        bindRow(view, R.id.mine_feedback_row, RjFeedbackActivity.class, false);
        bindRow(view, R.id.mine_setting_row, RjSettingActivity.class, false);

        // Registered on every onCreateView, after onDestroyView has removed the earlier
        // registration.
        getContext().registerReceiver(userInfoReceiver, new IntentFilter("com.ralvalor.android.app.ridejoy.fetchUserInfo"));
        return view;
    }

    /**
     * The login check runs at click time, so a row bound while logged out opens its screen once
     * the user is logged in.
     */
    private void bindRow(View view, int id, final Class<?> screen, final boolean needsLogin) {
        view.findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (needsLogin && !AccountManager.instance.isLoggedIn()) {
                    // This click opens only the login, not the requested screen.
                    AccountManager.instance.showLogin(getActivity());
                } else {
                    startActivity(new Intent(getActivity(), screen));
                }
            }
        });
    }

    /**
     * Shows the stored profile. While logged in, the mark on 我的评论 follows checkReadStatus.
     */
    private void showUser() {
        boolean loggedIn = AccountManager.instance.isLoggedIn();
        // user can be null even while logged in; then the portrait uses the default image and the
        // name and VIP labels are emptied.
        User user = loggedIn ? AccountManager.instance.getUser() : null;
        String url = user != null ? user.getPortraitUrl() : null;
        if (url == null || url.isEmpty()) {
            portraitView.setImageResource(R.drawable.default_user_portrait);
        } else {
            CommonUtil.loadImage(portraitView, url, R.drawable.default_user_portrait);
        }

        // When logged out, the name shows the login prompt and the VIP label is empty, since user
        // is then null.
        nameLabel.setText(!loggedIn ? "登录 / 注册" : user != null ? user.getName() : null);
        // A VIP sees VIP会员， then the expiry timestamp formatted with "-", then 到期; a user without
        // VIP sees 未开通VIP.
        vipLabel.setText(user == null ? null : user.isVip()
                ? "VIP会员，" + CommonUtil.formatTimestamp(user.getVipExpireTimestamp(), "-") + " 到期" : "未开通VIP");
        // Hidden first, so an old mark doesn't stay while the check runs or after logging out.
        commentsMark.setVisibility(View.INVISIBLE);
        if (loggedIn) {
            // Each showUser starts a new check, and every answer writes to the same commentsMark.
            RideJoyApi.INSTANCE.checkReadStatus(new Function1<Boolean, Unit>() {
                @Override
                public Unit invoke(Boolean unread) {
                    commentsMark.setVisibility(unread ? View.VISIBLE : View.INVISIBLE);
                    return Unit.INSTANCE;
                }
            }, new Function1<IOException, Unit>() {
                @Override
                public Unit invoke(IOException e) {
                    // Without an answer the mark stays hidden.
                    return Unit.INSTANCE;
                }
            });
        }
    }

    @Override
    public void onHidden() {
    }

    @Override
    public void onShown() {
        // The first display is drawn by onResume; later ones fetch the profile again, and its
        // broadcast redraws the page.
        if (resumed && AccountManager.instance.isLoggedIn()) {
            AccountManager.instance.fetchUserInfo(getContext());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws from the stored profile on every resume; only the read status is requested from
        // the server.
        showUser();
        resumed = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the registerReceiver in onCreateView on the same context.
        getContext().unregisterReceiver(userInfoReceiver);
    }

    public static final class Companion {

        private Companion() {
        }

        /**
         * Stores both strings under "param1" and "param2", as the other home pages do.
         */
        public final MineFragment newInstance(String param1, String param2) {
            MineFragment fragment = new MineFragment();
            Bundle args = new Bundle();
            args.putString("param1", param1);
            args.putString("param2", param2);
            // Kept as arguments, which the framework restores when it recreates the fragment.
            fragment.setArguments(args);
            return fragment;
        }
    }
}
