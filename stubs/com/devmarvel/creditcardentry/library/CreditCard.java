// Stand-in for com.devmarvel.creditcardentry.library.CreditCard (not served).
package com.devmarvel.creditcardentry.library;

public class CreditCard {
    public enum CardType { VISA, MASTERCARD, AMEX, INVALID }

    private final String cardNumber, expDate, securityCode;
    private final CardType cardType;

    public CreditCard(String cardNumber, String expDate, String securityCode, CardType cardType) {
        this.cardNumber = cardNumber;
        this.expDate = expDate;
        this.securityCode = securityCode;
        this.cardType = cardType;
    }

    public String getCardNumber() { return cardNumber; }

    public String getExpDate() { return expDate; }

    public String getSecurityCode() { return securityCode; }

    public CardType getCardType() { return cardType; }

    public Integer getExpMonth() { return Integer.valueOf(expDate.substring(0, 2)); }

    public Integer getExpYear() { return Integer.valueOf(expDate.substring(3, 5)); }
}
