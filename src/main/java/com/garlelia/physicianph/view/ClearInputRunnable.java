/*
 * Clears the detail view's remarks, hides the soft keyboard bound to the remarks input and empties
 * that field; it touches views, so it has to run on the UI thread.
 */
package com.garlelia.physicianph.view;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

final class ClearInputRunnable
    implements
      Runnable
 {

  final DetailViewActivity activity;

  ClearInputRunnable(DetailViewActivity detailViewActivity)
   {
    activity = detailViewActivity;
  }

  @Override
  public final void run()
   {
    DetailViewActivity.clearRemarks();
    InputMethodManager mgr = (InputMethodManager) activity
        .getSystemService(Context.INPUT_METHOD_SERVICE);
    mgr.hideSoftInputFromWindow(
        DetailViewActivity.remarksInput.getWindowToken(), 0);
    DetailViewActivity.remarksInput.setText("");
  }
}
