/*
 * Mutable pair of strings, both null until set. Neither setter checks that the type is one of the
 * two known values.
 */
package com.rentalio.customui.datamodel;

/**
 * One entry of a resource's encryption.xml: the encryption type ("full" or "header") and the
 * file it applies to.
 */
public class EncryptionVO {
    private String mType;
    private String mValue;

    public String getmType() {
        return mType;
    }

    public void setmType(String mType) {
        this.mType = mType;
    }

    public String getmValue() {
        return mValue;
    }

    public void setmValue(String mValue) {
        this.mValue = mValue;
    }
}
