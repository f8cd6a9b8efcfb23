/*
 * Splits the patient's mobile field on line breaks into a primary and a secondary number and
 * passes both to the activity's call dialog.
 */
package com.garlelia.physicianph.view;

import android.view.View;
import com.garlelia.physicianph.model.PatientDataRequest;

final class SplitPhoneClickListener implements View.OnClickListener{

	final DetailViewActivity activity;
	
	private final PatientDataRequest patient;
			
	SplitPhoneClickListener(DetailViewActivity activity, 
			final PatientDataRequest patient) {
		
		this.activity = activity;
		this.patient = patient;
		
	}
		
	@Override
	public final void onClick(View v) {
		// For example, "A\nB\nC" gives primary A and secondary B, and the third line is dropped; a
		// single line leaves the secondary number empty.
		String numbers[] = this.patient.getMobile().split("\n");

		String primaryPhone = "";
		String secondaryPhone ="";

		if( numbers.length > 0 )
	    	primaryPhone = numbers[0]; 

		
		if( numbers.length > 1 )
			secondaryPhone = numbers[1]; 
		
		this.activity.showCallDialog( primaryPhone, secondaryPhone );
	}
	
}
