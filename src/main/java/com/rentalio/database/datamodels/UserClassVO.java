/*
 * A five-String record for one class membership that implements IClass. getLastPageSync and
 * getSuspendData are its overrides, while the id and role accessors are plain members. All values
 * start null and are stored as given.
 */
package com.rentalio.database.datamodels;

import com.rentalio.customui.interfaces.IClass;

/**
 * A class the user belongs to for a book, as kept in UsersAndBooksMapping.BookClassLIST: its id,
 * the user's role in it, the last page synced for it and its suspend data.
 */
public class UserClassVO implements IClass {
    /**
     * Kept as text even when it holds a number.
     */
    private String id;
    private String roleID;
    private String roleName;
    private String lastPageSync;
    private String suspendData;

    public String getID() {
        return id;
    }

    public void setID(String id) {
        this.id = id;
    }

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    @Override
    public String getLastPageSync() {
        return lastPageSync;
    }

    /**
     * The class's "lastPageFolio"; getLastPageSync returns it.
     */
    public void setLastPageSyncID(String lastPageSync) {
        this.lastPageSync = lastPageSync;
    }

    @Override
    public String getSuspendData() {
        // Returned exactly as stored, or null if it was never set.
        return suspendData;
    }

    public void setSuspendData(String suspendData) {
        this.suspendData = suspendData;
    }
}
