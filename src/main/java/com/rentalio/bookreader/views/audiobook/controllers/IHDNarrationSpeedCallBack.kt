/*
 * Declares the two callbacks a speed popup sends to each registered player: one for an applied
 * speed and one for a cancel.
 */
package com.rentalio.bookreader.views.audiobook.controllers

/**
 * A player that follows the speed popups: told the index of the applied speed in the speed list,
 * or that the popup was cancelled. Registered with HDNarrationSpeedController.addCallBack.
 */
interface IHDNarrationSpeedCallBack {

    fun didTapOnApply(speedPosition: Int)

    fun didTapOnCancelSpeed()
}
