/*
 * Getters only. UserVO implements it, so code holding an IUser can neither change the user nor
 * read its id, role id or dates.
 */
package com.rentalio.customui.interfaces;

/**
 * A user's account details as stored in the Users table.
 */
public interface IUser {

    String getFirstName();

    String getLastName();

    String getEMail();

    String getUserName();

    String getPassword();

    String getRoleName();

    String getClientID();

    String getColor();

    String getLogoUrl();

    String getProfilePic();

    String getToken();

    String getClientAuth();
}
