package com.garlelia.physicianph.view;

import android.view.View;
import com.garlelia.physicianph.model.PatientDataRequest;

/**
 * Splits the patient mobile field on newlines into a primary and a secondary number.
 */
final class SplitPhoneClickListener implements View.OnClickListener{

	final DetailViewActivity activity;
	
	private final PatientDataRequest response;
			
	SplitPhoneClickListener(DetailViewActivity activity, 
			final PatientDataRequest response) {
		
		this.activity = activity;
		this.response = response;
		
	}
		
	@Override
	public final void onClick(View v) {
		// Only the first two lines are used; missing lines become empty strings.
		String phonenumber[] = this.response.getMobile().split("\n");

		String primaryPhone = "";
		String secondaryPhone ="";

		if( phonenumber.length > 0 )
	    	primaryPhone = phonenumber[0]; 

		String phone = "phonenumber.length"  + phonenumber.length;
		
		if( phonenumber.length > 1 )
			secondaryPhone = phonenumber[1]; 
		
		this.activity.showCallDialog( primaryPhone, secondaryPhone );
	}
	
}
