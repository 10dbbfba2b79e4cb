package com.peltetor.quoteoftheday.data;

/**
 * Thrown when the deals server answers with an error instead of deals.
 */
public class UserException extends Exception {
    public UserException(String message) {
        super(message);
    }
}
