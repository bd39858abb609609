/*
 * Keeps one process-wide holder for the signed-in user's UserVO, their UserSettingVO, a
 * UserBookManager and the currently selected IBook. Callers get it through getInstance and fill
 * the user from a database row or from a service response. Login request outcomes go into
 * requestCompleted or one of the two error methods, and each of these hands the outcome to the
 * held UserVO. destroy drops the held objects and clears the singleton, so the next getInstance
 * builds new ones. When the is_voyger_client resource flag is true, destroy releases nothing.
 */
package com.rentalio.reader.kitaboosdkrenderer.controller;

import android.content.Context;

import com.rentalio.commons.datamodel.IBook;
import com.rentalio.kitaboocloud.controller.UserBookManager;
import com.rentalio.reader.kitaboosdkrenderer.R;
import com.rentalio.database.datamodels.UserSettingVO;
import com.rentalio.customui.datamodel.UserVO;
import com.rentalio.commons.interfaces.IDestroyable;
import com.rentalio.service.networkcall.SERVICETYPES;

import org.json.JSONObject;

/**
 * User details store class
 */
public class UserController implements IDestroyable {

    private Context _context;
    private IBook book;

    private UserBookManager _bookManager;
    private UserVO _user;
    private UserSettingVO _settings;

    /**
     * Null until the first getInstance call, and null again after destroy clears it.
     */
    private static UserController _instance;

    private UserController(Context context) {

        _context = context;

        _bookManager = new UserBookManager();
        _user = new UserVO();
        _settings = new UserSettingVO();
    }

    /**
     * The context is used only when the instance is created. For example, getInstance(a) followed
     * by getInstance(b) returns the object built with a.
     */
    public static UserController getInstance(Context context) {
        if (_instance == null) {
            _instance = new UserController(context);
        }
        return _instance;
    }

    public UserBookManager getBookManager() {
        return this._bookManager;
    }

    public UserVO getUserVO() {
        return this._user;
    }

    /**
     * After destroy, _settings is null, and each call returns a new empty UserSettingVO that is
     * not stored, so changes made to it are not kept.
     */
    public UserSettingVO getUserSettings() {
        UserSettingVO settingsVO = _settings;
        if (settingsVO == null) {
            settingsVO = new UserSettingVO();
        }
        return settingsVO;
    }

    /**
     * Copies nineteen fields into the existing _user instead of replacing the reference, so
     * callers that already got it from getUserVO see the new values.
     */
    public void fillUserVOFromDB(UserVO user) {
        _user.setUserInformationFromDB
                (
                        user.getUserID(),
                        user.getFirstName(),
                        user.getLastName(),
                        user.getEMail(),
                        user.getUserName(),
                        user.getPassword(),
                        user.getRoleID(),
                        user.getRoleName(),
                        user.getRoleDesc(),
                        user.getClientID(),
                        user.getToken(),
                        user.getColor(),
                        user.getLogoUrl(),
                        user.getProfilePic(),
                        user.getLoginTime(),
                        user.getClientUserType(),
                        user.getClientAuth(),
                        user.getStartDate(),
                        user.getExpiryDate()
                );
    }

    /**
     * Performs the same nineteen-field copy as fillUserVOFromDB, through the same setter.
     */
    public void fillUserVOFromResponse(UserVO user) {
        _user.setUserInformationFromDB
                (
                        user.getUserID(),
                        user.getFirstName(),
                        user.getLastName(),
                        user.getEMail(),
                        user.getUserName(),
                        user.getPassword(),
                        user.getRoleID(),
                        user.getRoleName(),
                        user.getRoleDesc(),
                        user.getClientID(),
                        user.getToken(),
                        user.getColor(),
                        user.getLogoUrl(),
                        user.getProfilePic(),
                        user.getLoginTime(),
                        user.getClientUserType(),
                        user.getClientAuth(),
                        user.getStartDate(),
                        user.getExpiryDate()
                );
    }

    /**
     * Only LOGINREQUEST is handled; other request types are ignored. requestType must not be null,
     * because equals is called on it.
     */
    public void requestErrorFromResponse(SERVICETYPES requestType) {
        if (requestType.equals(SERVICETYPES.LOGINREQUEST)) {
            _user.updateUserFromService(null, true);
        }
    }


    /**
     * Merging is left to the held settings object, and the apply flag is passed through unchanged.
     */
    public void fillUserSettingsFromDB(UserSettingVO settings, boolean appplySettings) {
        _settings.updateSettingsFromService(settings, appplySettings);
    }

    @Override
    public void destroy() {
        if (_context != null) {
            // For a voyger client, the whole method does nothing and the singleton stays alive.
            if (!_context.getResources().getBoolean(R.bool.is_voyger_client)) {

                if (_user != null) {
                    // The delegate is cleared before the reference is dropped, so the old UserVO
                    // no longer reports updates.
                    _user.clearUserUpdatedDelegate();
                    _user = null;
                }
                if (_settings != null) {
                    _settings = null;
                }
                if (_bookManager != null) {
                    _bookManager = null;
                }

                _instance = null;
            }

        } else {
            // A null context is treated the same as a non-voyger client, and everything is
            // released.
            if (_user != null) {
                _user.clearUserUpdatedDelegate();
                _user = null;
            }
            if (_settings != null) {
                _settings = null;
            }
            if (_bookManager != null) {
                _bookManager = null;
            }

            _instance = null;
        }

    }

    public void requestCompleted(
            SERVICETYPES requestType,
            JSONObject result
    ) {
        // Expects destroy not to have run, because _user is null afterwards.
        if (requestType.equals(SERVICETYPES.LOGINREQUEST)) {
            _user.updateUserFromService(result, true);
        }
    }

    public void requestErrorOccured(
            SERVICETYPES requestType,
            Exception exception) {
        // Passes a null result, the same as requestErrorFromResponse, so the user update gets no
        // data.
        if (requestType.equals(SERVICETYPES.LOGINREQUEST)) {
            _user.updateUserFromService(null, true);
        }
    }

    /**
     * destroy does not clear the book, but the book is lost once a fresh instance is created.
     */
    public void setSelectedBook(IBook book) {
        this.book = book;
    }

    public IBook getSelectedBook() {
        return book;
    }
}
