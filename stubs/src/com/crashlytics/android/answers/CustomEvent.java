// Stand-in for Answers' CustomEvent (com.crashlytics.android.answers.CustomEvent): a named event with attributes.
package com.crashlytics.android.answers;

public class CustomEvent extends AnswersEvent<CustomEvent> {

    public CustomEvent(String eventName) {
        super(eventName);
    }
}
