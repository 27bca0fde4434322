package com.bralaro.payment;

/**
 * The third payment channel that the config may name: a button title and the web page it opens.
 */
class ExtraPayment {

    private final String title;
    private final String url;

    /**
     * Both values come from the config's extraPay object. A field missing there arrives as an
     * empty string.
     */
    ExtraPayment(String title, String url) {
        this.title = title;
        this.url = url;
    }

    CharSequence getTitle() {
        return title;
    }

    String getUrl() {
        return url;
    }
}
