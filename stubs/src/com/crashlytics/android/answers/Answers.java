// Stand-in for the Answers kit (com.crashlytics.android.answers.Answers): keeps the last events it is given; no server.
package com.crashlytics.android.answers;

import java.util.ArrayList;
import java.util.List;

public class Answers {

    private static final int MAX_KEPT = 100;
    private static final Answers INSTANCE = new Answers();

    private final List<AnswersEvent<?>> events = new ArrayList<>();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logLogin(LoginEvent event) {
        keep(event);
    }

    public void logContentView(ContentViewEvent event) {
        keep(event);
    }

    public void logAddToCart(AddToCartEvent event) {
        keep(event);
    }

    public void logStartCheckout(StartCheckoutEvent event) {
        keep(event);
    }

    public void logPurchase(PurchaseEvent event) {
        keep(event);
    }

    public void logCustom(CustomEvent event) {
        keep(event);
    }

    private synchronized void keep(AnswersEvent<?> event) {
        if (events.size() == MAX_KEPT) {
            events.remove(0);
        }
        events.add(event);
    }

    public synchronized List<AnswersEvent<?>> getEvents() {
        return new ArrayList<>(events);
    }
}
