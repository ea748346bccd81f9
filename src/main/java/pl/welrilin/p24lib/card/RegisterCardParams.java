/*
 * Immutable pair of a page URL and the CardData to register there; neither value is checked.
 */
package pl.welrilin.p24lib.card;

public class RegisterCardParams {

    private final String url;
    private final CardData cardData;

    public RegisterCardParams(String url, CardData cardData) {
        this.url = url;
        this.cardData = cardData;
    }

    public String getUrl() {
        return url;
    }

    public CardData getCardData() {
        return cardData;
    }
}
