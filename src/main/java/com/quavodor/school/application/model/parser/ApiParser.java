package com.quavodor.school.application.model.parser;

import com.quavodor.school.application.model.data.AppData;

import org.json.JSONException;

/**
 * Turns the text of a reply into the AppData that the request's listener receives.
 */
public interface ApiParser {

    AppData parseApiResponse(String response, String requestTag) throws JSONException;
}
