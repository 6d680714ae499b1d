package com.draranex.poffice.web;

import android.view.View;

import com.draranex.pocketoffice.R;

/**
 * Opens the popup on click, first changing the arrow image if img_view exists.
 */
class FeeDetailsWebActivity$16
  implements android.view.View.OnClickListener
{
  final FeeDetailsWebActivity activity;

  FeeDetailsWebActivity$16(FeeDetailsWebActivity activity)
  {
    this.activity = activity;
  }
  
  public void onClick(View v)
  {
    // img_view may be null, so the background is set only when it is present.
    if (activity.img_view != null) {
      activity.img_view.setBackgroundResource(    R.drawable.calllog_ic_state_down_arrows_s);
    }
    activity.popupWindwShowing();
  }
}
