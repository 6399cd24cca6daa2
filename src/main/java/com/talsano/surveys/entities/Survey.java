/*
 * Survey definition read from the API's JSON and cached in preferences; color goes through
 * MoshiColorAdapter.
 */
package com.talsano.surveys.entities;

import android.graphics.Color;

import java.util.List;

public class Survey {
    public String id;
    public String name;
    // the name of the event that shows the survey
    public String event;
    // seconds from the event to the survey
    public int delay;
    // the survey screen's accent
    public Color color;
    public List<SurveyQuestion> questions;

    @Override
    public String toString() {
        // Only id and name appear, which keeps the log lines that print a survey short.
        return "Survey{id=" + id + ", name=" + name + "}";
    }
}
