/*
 * Writes a patient_favorite element with one patient child per favorites entry, then the login
 * user id and token from AppState.
 */
package com.garlelia.physicianph.model;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

public final class FavoritesRequest extends XmlRequest {

    /**
     * Raw list; each element must be a List whose index 0 is the patient id String and whose index
     * 1 is the status String.
     */
    private ArrayList favorites;

    public FavoritesRequest() {
    }

    public final void setFavorites(ArrayList favorites) {
        this.favorites = favorites;
    }

    @Override
    public final String toXml() {
        return buildFavoritesXml(favorites);
    }

    private static String buildFavoritesXml(ArrayList favorites) {

        StringWriter sw = new StringWriter();

        try {
            sw.write("<patient_favorite>");

            // If setFavorites was never called, size() throws inside the try, the handler swallows
            // it, and only the opening tag is returned.
            for (int i = 0; i < favorites.size(); i++) {
                List pat = (List) favorites.get(i);
                sw.write("<patient>");
                sw.write("<patient_id>");
                sw.write((String) pat.get(0));
                sw.write("</patient_id>");
                sw.write("<patient_favorite_status>");
                sw.write((String) pat.get(1));
                sw.write("</patient_favorite_status>");
                sw.write("</patient>");
            }
            sw.write("<LoginUserId>");
            sw.write(AppState.loginUserId);
            sw.write("</LoginUserId>");
            sw.write("<Token>");
            sw.write(AppState.token);
            sw.write("</Token>");
            sw.write("</patient_favorite>");
        } catch (Exception e) {
        }

        return sw.toString();
    }
}
