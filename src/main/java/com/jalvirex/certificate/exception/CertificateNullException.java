package com.jalvirex.certificate.exception;

/**
 * Thrown when there is no certificate to read: none was given, or none is stored.
 */
public class CertificateNullException extends Exception {
    public CertificateNullException(String message) {
        super(message);
    }
}
