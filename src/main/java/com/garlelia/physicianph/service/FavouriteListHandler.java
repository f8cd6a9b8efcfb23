package com.garlelia.physicianph.service;

import com.garlelia.physicianph.model.FavoritesRequest;

import java.util.ArrayList;

import org.xml.sax.Attributes;

/**
 * SAX handler for the favourites upload response (patient_favorite_response with status, "1" when
 * stored); the status lands in one static FavoritesRequest.
 */
public final class FavouriteListHandler extends WebserviceResponseHandler {

	private static FavoritesRequest favouriteList = null;

	public static FavoritesRequest getFavouriteList() {
		if(favouriteList == null) {
			favouriteList = new FavoritesRequest();
		}
		return favouriteList;
	}

	/**
	 * Each entry is a list of the patient id and its favourite state, both Strings.
	 */
	public final void saveFavouriteList(ArrayList favorites) {
		// Replaces the previous object, so an earlier status is lost.
		favouriteList = new FavoritesRequest();
		favouriteList.setFavorites(favorites);
		request = favouriteList;
		fileName = "favourites";
	}

	@Override
	public final void endElement(String uri, String localName, String qName) {
		expectText = false;
		if (localName.equalsIgnoreCase("status")) {
			// currentText is passed as it is, null included.
			getFavouriteList().setServiceCode(currentText);
		}
		// Cleared after every end tag, so one element's text does not carry into the next.
		currentText = "";
	}

	@Override
	public final void startElement(String uri, String localName, String qName,
			Attributes attributes) {
		expectText = true;
	}
}
