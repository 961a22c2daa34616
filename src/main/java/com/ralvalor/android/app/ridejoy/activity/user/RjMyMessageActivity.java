/*
 * Message screen that inflates its layout, sets the navigation title and keeps the pull-to-refresh
 * container and the message list in fields. onCreate only looks these views up, and back closes
 * the screen.
 */
package com.ralvalor.android.app.ridejoy.activity.user;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ralvalor.android.app.ridejoy.R;

public final class RjMyMessageActivity extends AppCompatActivity {

    /*
   #pragma mark - Properties
   */

    private SwipeRefreshLayout refresher;
    private RecyclerView messageList;


    /*
  #pragma mark - Action Handler
   */

    public final void back(View v) {
        // Closes this screen and returns to the previous activity.
        finish();
    }


    /*
     #pragma mark - Interface Presentation
      */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before the findViewById calls below, which search this inflated layout.
        setContentView(R.layout.activity_rj_my_message);

        // Change title of navigation bar
        TextView label = (TextView)findViewById(R.id.rj_navigation_title_label);
        label.setText("我的消息");

        // Setup views
        refresher = (SwipeRefreshLayout)findViewById(R.id.my_message_refresher);
        messageList = (RecyclerView)findViewById(R.id.my_message_list_view);
    }
}
