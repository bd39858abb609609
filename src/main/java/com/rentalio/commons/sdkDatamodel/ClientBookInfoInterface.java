/*
 * Declares only getters, so an implementation decides where the id, ISBN, path and encryption
 * details come from.
 */
package com.rentalio.commons.sdkDatamodel;

/**
 * The book the host asks the reader to open: its id and ISBN, where its files are, and whether and
 * how they are encrypted.
 */
public interface ClientBookInfoInterface {

    long getBookID();

    String getBookISBN();

    String getBookPath();

    boolean isEncrypt();

    String encryptType();
}
