// Stand-in for Answers' LoginEvent (com.crashlytics.android.answers.LoginEvent).
package com.crashlytics.android.answers;

public class LoginEvent extends AnswersEvent<LoginEvent> {

    public LoginEvent() {
        super("login");
    }
}
