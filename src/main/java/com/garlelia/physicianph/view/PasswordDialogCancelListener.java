/*
 * Closes the password prompt without checking anything or starting the upload, so the
 * wrong-password count stays unchanged.
 */
package com.garlelia.physicianph.view;

import android.app.Dialog;
import android.view.View;
import android.view.View.OnClickListener;

final class PasswordDialogCancelListener
    implements
      OnClickListener
 {

  private final Dialog dialog;

  final DetailViewActivity activity;

  PasswordDialogCancelListener(DetailViewActivity detailViewActivity,
      Dialog promptForPasswordDialog)
   {
    activity = detailViewActivity;
    dialog = promptForPasswordDialog;
  }

  @Override
  public void onClick(View view)
   {
    dialog.dismiss();
  }
}
