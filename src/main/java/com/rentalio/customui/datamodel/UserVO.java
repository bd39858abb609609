/*
 * Mutable account record that is filled in two ways. setUserInformationFromDB writes the stored
 * columns in one call, and updateUserFromService merges a login response over the current values
 * and then may tell one UserUpdatedDelegate. The delegate is a single slot: a new setter call
 * replaces it and clearUserUpdatedDelegate empties it. displayName is only derived by the service
 * merge or set directly. The DB setter leaves both displayName and the delegate untouched.
 */
package com.rentalio.customui.datamodel;

import com.rentalio.customui.interfaces.IUser;

import org.json.JSONObject;

/**
 * The user: the logged-in reader, or the creator of a shared note or annotation (then only the
 * id and names are known).
 */
public class UserVO implements IUser {

    /**
     * 0 until set. The service merge keeps it when the response has no readable id.
     */
    private long userID;
    private String firstName;
    private String lastName;
    /**
     * Left out of setUserInformationFromDB; updateUserFromService rebuilds it from the first and
     * last names.
     */
    private String displayName;
    private String eMail;
    private String userName;
    /**
     * Written only by the DB setter and setPassword; the service merge never changes it.
     */
    private String password;
    private String roleID;
    private String roleName;
    private String roleDesc;
    private String clientID;
    private String token;
    /**
     * Read from the response key colorCode.
     */
    private String color;
    /**
     * Read from the response key logoURL.
     */
    private String logoUrl;
    private String profilePic;
    /**
     * Times and dates are kept as the text received; nothing here parses them.
     */
    private String loginTime;
    private String clientUserType;
    private String clientAuth;
    private String startDate;
    private String expiryDate;

    /**
     * Told when updateUserFromService has filled (or failed to fill) this user.
     */
    public interface UserUpdatedDelegate {
        /**
         * success is false only for a null response, and in that case the user's fields are
         * unchanged.
         */
        void onUserUpdated(UserVO user, boolean success);
    }

    /**
     * Held by a strong reference until it is cleared or replaced.
     */
    private UserUpdatedDelegate userUpdatedDelegate;

    public long getUserID() {
        return userID;
    }

    public void setUserID(long userID) {
        this.userID = userID;
    }

    @Override
    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    @Override
    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public String getEMail() {
        return eMail;
    }

    public void setEMail(String eMail) {
        this.eMail = eMail;
    }

    @Override
    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    @Override
    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleDesc() {
        return roleDesc;
    }

    public void setRoleDesc(String roleDesc) {
        this.roleDesc = roleDesc;
    }

    @Override
    public String getClientID() {
        return clientID;
    }

    public void setClientID(String clientID) {
        this.clientID = clientID;
    }

    @Override
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    @Override
    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    @Override
    public String getProfilePic() {
        return profilePic;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public String getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(String loginTime) {
        this.loginTime = loginTime;
    }

    public String getClientUserType() {
        return clientUserType;
    }

    public void setClientUserType(String clientUserType) {
        this.clientUserType = clientUserType;
    }

    @Override
    public String getClientAuth() {
        return clientAuth;
    }

    public void setClientAuth(String clientAuth) {
        this.clientAuth = clientAuth;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    /**
     * Sets every stored field at once, in the column order of the Users record.
     */
    public void setUserInformationFromDB(long userID,
                                       String firstName,
                                       String lastName,
                                       String eMail,
                                       String userName,
                                       String password,
                                       String roleID,
                                       String roleName,
                                       String roleDesc,
                                       String clientID,
                                       String token,
                                       String color,
                                       String logoUrl,
                                       String profilePic,
                                       String loginTime,
                                       String clientUserType,
                                       String clientAuth,
                                       String startDate,
                                       String expiryDate) {
        // Every argument is stored as given, null included, so an empty column clears the field
        // instead of keeping the old value.
        this.userID = userID;
        this.firstName = firstName;
        this.lastName = lastName;
        this.eMail = eMail;
        this.userName = userName;
        this.password = password;
        this.roleID = roleID;
        this.roleName = roleName;
        this.roleDesc = roleDesc;
        this.clientID = clientID;
        this.token = token;
        this.color = color;
        this.logoUrl = logoUrl;
        this.profilePic = profilePic;
        this.loginTime = loginTime;
        this.clientUserType = clientUserType;
        this.clientAuth = clientAuth;
        this.startDate = startDate;
        this.expiryDate = expiryDate;
    }

    /**
     * Fills the user from the login service's user JSON (the object itself or its "user" member);
     * keys that are absent keep the current value. A null result is a failed login: nothing
     * changes. When notify is true the delegate, if one is set, is told the outcome.
     */
    public void updateUserFromService(JSONObject result, boolean notify) {
        // A null result is the failure case. It skips the merge but still reaches the delegate
        // below when notify is true.
        boolean success = result != null;
        if (success) {
            // optJSONObject yields null for a missing or non-object member, so a response without
            // a nested user object is read as the user itself.
            JSONObject user = result.optJSONObject("user") != null ? result.optJSONObject("user") : result;
            // The current value is the fallback, so an absent or unreadable id leaves userID as it
            // was.
            userID = user.optLong("id", userID);
            // optString falls back only when the key is missing. A key present with a JSON null
            // value gives the text null, e.g. {"firstName":null} sets firstName to "null".
            firstName = user.optString("firstName", firstName);
            lastName = user.optString("lastName", lastName);
            // Response keys do not always match field names (email, colorCode, logoURL), so a
            // renamed key silently leaves its field unchanged.
            eMail = user.optString("email", eMail);
            userName = user.optString("userName", userName);
            roleID = user.optString("roleID", roleID);
            roleName = user.optString("roleName", roleName);
            roleDesc = user.optString("roleDesc", roleDesc);
            clientID = user.optString("clientID", clientID);
            token = user.optString("token", token);
            color = user.optString("colorCode", color);
            logoUrl = user.optString("logoURL", logoUrl);
            profilePic = user.optString("profilePic", profilePic);
            loginTime = user.optString("loginTime", loginTime);
            clientUserType = user.optString("clientUserType", clientUserType);
            clientAuth = user.optString("clientAuth", clientAuth);
            startDate = user.optString("startDate", startDate);
            expiryDate = user.optString("expiryDate", expiryDate);
            // Rebuilt on every successful merge from the merged names. If both names were null and
            // absent from the response, it becomes "null null".
            displayName = firstName + " " + lastName;
        }
        // Called after the merge, so the delegate reads the updated fields. With notify false
        // nothing is reported, even on failure.
        if (notify && userUpdatedDelegate != null) {
            userUpdatedDelegate.onUserUpdated(this, success);
        }
    }

    /**
     * Replaces any delegate already set; only one delegate is ever told.
     */
    public void setUserUpdatedDelegate(UserUpdatedDelegate delegate) {
        this.userUpdatedDelegate = delegate;
    }

    /**
     * Lets an owner stop updates without setting a replacement. A later updateUserFromService with
     * notify true then reports to no one.
     */
    public void clearUserUpdatedDelegate() {
        this.userUpdatedDelegate = null;
    }
}
