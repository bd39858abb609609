/*
 * Typed getters that read a Parcelable from a Bundle or Intent and return null when the type does
 * not match.
 */
package com.rentalio.imageCropper

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable

@Suppress("DEPRECATION")
inline fun <reified T : Parcelable> Bundle.parcelable(key: String): T? = getParcelable(key) as? T

@Suppress("DEPRECATION")
inline fun <reified T : Parcelable> Intent.parcelable(key: String): T? = getParcelableExtra(key) as? T
