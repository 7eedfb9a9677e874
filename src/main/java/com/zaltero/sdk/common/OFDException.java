package com.zaltero.sdk.common;

/**
 * Checked exception carrying an integer code from e_errSuccess through e_errNotParsed; getMessage
 * maps that code to a fixed English text.
 */
public class OFDException extends Exception {

    /** No error. */
    public static final int e_errSuccess = 0;
    /** File error: not found or could not be opened. */
    public static final int e_errFile = 1;
    /** Format error: not a PDF or corrupted. */
    public static final int e_errFormat = 2;
    /** Invalid password. */
    public static final int e_errPassword = 3;
    /** Handler error. */
    public static final int e_errHandler = 4;
    /** Certificate error: current user doesn't have the correct certificate. */
    public static final int e_errCertificate = 5;
    /** Unknown error. */
    public static final int e_errUnknown = 6;
    /** Invalid license. */
    public static final int e_errInvalidLicense = 7;
    /** Invalid input parameters. */
    public static final int e_errParameter = 8;
    /** Some types are unsupported. */
    public static final int e_errUnSupported = 9;
    /** Out of memory error. */
    public static final int e_errOutOfMemory = 10;
    /**
     * Security handler error: document is encrypted by some unsupported security handler.
     */
    public static final int e_errSecurityHandler = 11;
    /**
     * Not parsed error: content has not been parsed yet.
     */
    public static final int e_errNotParsed = 12;

    private static final long serialVersionUID = 1L;
    /**
     * Indexed directly by error code, so entry order must match the e_err constants: index 0 is
     * e_errSuccess, index 12 is e_errNotParsed. Adding a code needs a message appended here at the
     * same position.
     */
    private static final String[] errorMessages = { "No error.", //
            "File error: not found or could not be opened.", //
            "Format error: not a PDF or corrupted.", //
            "Invalid password. Please input again.", //
            "Handler error.", //
            "This document is encrypted by digital certificate and current user doesn't have correct certificate.", //
            "Unknown error.", //
            "Invalid license.", //
            "Invalid input parameters.", //
            "Some types are unsupported.", //
            "Out of memory error.", //
            "Security handler error: PDF document is encrypted by some unsupported security handler.", //
            "Not parsed error: content has not been parsed yet. Usually, this represents PDF page has not been parsed yet." };

    private int errorCode = e_errSuccess;

    /**
     * The code is stored unchecked; a value outside 0..12 is only detected later, when a message
     * is requested.
     */
    public OFDException(int error) {
        errorCode = error;
    }

    /**
     * Get the error code carried by this exception.
     *
     * @return The error code. The detail error code value please refer to the OFDException definition.
     */
    public int getLastError() {
        return errorCode;
    }

    @Override
    public String getMessage() {
        // Throws ArrayIndexOutOfBoundsException for a code below 0 or above 12, so a bad code
        // turns a message lookup into a different exception.
        return errorMessages[errorCode];
    }

    /**
     * Get the error message from the error code.
     *
     * @param errorCode The error code. It only can be 0 ~ OFDException.e_errNotParsed.
     *
     * @return The error message depend on the error code.
     */
    public static String getErrorMessage(int errorCode) {
        // Same direct lookup as getMessage, with no bounds check; e.g. getErrorMessage(3) gives
        // the password message, getErrorMessage(13) throws.
        return errorMessages[errorCode];
    }
}
