package com.rentalio.bookreader.views.audiobook.model

/**
 * One choice of the sleep-timer list: its label and its length in minutes (0 turns the timer off).
 */
class AudioSleepTimerModel(val mode: String, val value: Int)
