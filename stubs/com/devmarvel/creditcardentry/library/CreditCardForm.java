// Stand-in for com.devmarvel.creditcardentry.library.CreditCardForm (not served): number, MM/YY and security code fields.
package com.devmarvel.creditcardentry.library;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.Calendar;

public class CreditCardForm extends LinearLayout implements TextWatcher {
    private final EditText number, expiry, code;
    private CardValidCallback callback;
    private boolean valid;

    public CreditCardForm(Context context, AttributeSet attrs) {
        super(context, attrs);
        number = field("1234 5678 9012 3456", 3);
        expiry = field("MM/YY", 1);
        code = field("CVC", 1);
    }

    private EditText field(String hint, float weight) {
        EditText e = new EditText(getContext());
        e.setHint(hint);
        e.setInputType(InputType.TYPE_CLASS_DATETIME);
        e.addTextChangedListener(this);
        addView(e, new LayoutParams(0, LayoutParams.WRAP_CONTENT, weight));
        return e;
    }

    public void setOnCardValidCallback(CardValidCallback callback) {
        this.callback = callback;
    }

    public boolean isCreditCardValid() {
        return valid;
    }

    private static CreditCard.CardType type(String n) {
        if (n.startsWith("4")) return CreditCard.CardType.VISA;
        if (n.matches("(5[1-5]|2[2-7]).*")) return CreditCard.CardType.MASTERCARD;
        if (n.matches("3[47].*")) return CreditCard.CardType.AMEX;
        return CreditCard.CardType.INVALID;
    }

    private static boolean luhn(String n) {
        int sum = 0;
        for (int i = 0; i < n.length(); i++) {
            int d = n.charAt(n.length() - 1 - i) - '0';
            if (i % 2 == 1) d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            sum += d;
        }
        return sum % 10 == 0;
    }

    private static boolean expiryValid(String e) {
        if (!e.matches("(0[1-9]|1[0-2])/\\d\\d")) return false;
        Calendar now = Calendar.getInstance();
        int year = 2000 + Integer.parseInt(e.substring(3)), month = Integer.parseInt(e.substring(0, 2));
        return year * 12 + month >= now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1;
    }

    @Override
    public void afterTextChanged(Editable s) {
        String n = number.getText().toString().replace(" ", "");
        CreditCard.CardType t = type(n);
        boolean now = n.matches("\\d{13,19}") && luhn(n) && t != CreditCard.CardType.INVALID
                && expiryValid(expiry.getText().toString())
                && code.getText().toString().matches(t == CreditCard.CardType.AMEX ? "\\d{4}" : "\\d{3}");
        boolean became = now && !valid;
        valid = now;
        if (became && callback != null)
            callback.cardValid(new CreditCard(number.getText().toString(), expiry.getText().toString(), code.getText().toString(), t));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int count, int after) {
    }
}
