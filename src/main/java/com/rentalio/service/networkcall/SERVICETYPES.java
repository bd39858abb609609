/*
 * Plain constants with no data; each response class returns a fixed one, except ServiceResponse,
 * which takes it from its constructor.
 */
package com.rentalio.service.networkcall;

/**
 * The kinds of service request; a response and a ServiceException say which request they answer.
 */
public enum SERVICETYPES {
    LOGINREQUEST,
    REFRESH_USER_TOKEN,
    VALID_USER_TOKEN,
    FAVOURITE_BOOK_LIST,
    SECURE_URL_REQUEST,
    KALTURA_SECURE_URL_REQUEST,
    VIMEO_URL_REQUEST,
    SAVE_UGC,
    FETCH_UGC,
    SAVE_TRACKING,
    SAVE_LAST_PAGE
}
