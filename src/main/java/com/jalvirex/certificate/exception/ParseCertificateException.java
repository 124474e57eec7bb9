package com.jalvirex.certificate.exception;

/**
 * Thrown when a certificate's text cannot be read as an X.509 certificate.
 */
public class ParseCertificateException extends Exception {
    public ParseCertificateException(String message) {
        super(message);
    }
}
