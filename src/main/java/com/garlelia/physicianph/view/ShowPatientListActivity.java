package com.garlelia.physicianph.view;

import android.content.Intent;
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
    // Go to patientlist page via intent
    Intent intent = new Intent(this, targetActivity);
    startActivity(intent);
    finish();
  }
}
