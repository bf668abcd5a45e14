// Stand-in for com.devmarvel.creditcardentry.library.CardValidCallback (not served).
package com.devmarvel.creditcardentry.library;

public interface CardValidCallback {
    void cardValid(CreditCard card);
}
