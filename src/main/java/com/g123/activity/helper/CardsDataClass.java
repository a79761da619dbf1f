package com.g123.activity.helper;

/**
 * Every field starts as an empty string rather than null, so reading a card that was never filled
 * in yields "" for each value, including sent and views.
 */
public class CardsDataClass {
    //It holds card icon of the content
    String cardicon = "";
    //It holds card title of the content
    String cardtitle = "";
    //It holds card description of the content
    String carddesc = "";
    //It holds card sent value of the content
    String cardsent = "";
    //It holds card id of the content
    String cardid = "";
    //It holds card views of the content
    String cardviews = "";

    /**
     * Fields are filled only through the setters below; the constructor sets nothing beyond the
     * empty defaults.
     */
    public CardsDataClass() {
    }

    public String getCardicon() {
        return cardicon;
    }

    public void setCardicon(String cardicon) {
        this.cardicon = cardicon;
    }

    public String getCardtitle() {
        return cardtitle;
    }

    public void setCardtitle(String cardtitle) {
        this.cardtitle = cardtitle;
    }

    public String getCarddesc() {
        return carddesc;
    }

    public void setCarddesc(String carddesc) {
        this.carddesc = carddesc;
    }

    public String getCardsent() {
        return cardsent;
    }

    public void setCardsent(String cardsent) {
        this.cardsent = cardsent;
    }

    public String getCardid() {
        return cardid;
    }

    public void setCardid(String cardid) {
        this.cardid = cardid;
    }

    public String getCardviews() {
        return cardviews;
    }

    public void setCardviews(String cardviews) {
        this.cardviews = cardviews;
    }
}
