package com.garlelia.physicianph.view;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * Patient List Activity implementation.
 */

public class ShowPatientListActivity extends BaseActivity
 {
  /** The patient list target activity. **/
  public static Class targetActivity = PatientGridActivity.class;

  /**
   * {@inheritDoc}
   */
  @Override
  public void onCreate(final Bundle savedInstanceState)
   {
    super.onCreate(savedInstanceState);
    // A large screen gets the grid, a phone-sized one the list
    int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    // targetActivity is static, so it keeps the last choice for other classes to read.
    targetActivity = screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE ? PatientGridActivity.class : PatientListActivity.class;
    // Go to patientlist page via intent
    Intent intent = new Intent(this, targetActivity);
    startActivity(intent);
    // This activity finishes right away, so it does not stay on the back stack.
    finish();
  }
}
