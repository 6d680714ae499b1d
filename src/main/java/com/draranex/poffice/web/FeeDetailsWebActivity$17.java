package com.draranex.poffice.web;

import android.view.View;

/**
 * Ends the activity by calling finish() when the attached view is clicked.
 */
class FeeDetailsWebActivity$17
  implements android.view.View.OnClickListener
{
  final FeeDetailsWebActivity activity;

  FeeDetailsWebActivity$17(FeeDetailsWebActivity activity)
  {
    this.activity = activity;
  }
  
  public void onClick(View v)
  {
    activity.finish();
  }
}
