package com.peltetor.quoteoftheday.activities.quotes.model;

/**
 * A language of the quotes, as LanguagesAdapter reads it from its JSON: the code asked of the
 * server, the name shown and the flag's drawable name.
 */
public class LanguageModel {
    private String Code;
    private String Name;
    private String Flag;

    public String getCode() {
        return Code;
    }

    public String getName() {
        return Name;
    }

    public String getFlag() {
        return Flag;
    }
}
