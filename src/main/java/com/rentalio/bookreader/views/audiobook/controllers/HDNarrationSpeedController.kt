/*
 * Builds the option lists for the speed and sleep-timer popups and passes the speed popup's Apply
 * and Cancel to the registered callbacks. HDKitabooAudioBookController registers itself when a
 * book opens. There is no removal; the weak set drops callbacks that nothing else holds. The
 * position given to applySpeed indexes the lists built here, and both lists come from one array,
 * so audio and video agree.
 */
package com.rentalio.bookreader.views.audiobook.controllers

import android.content.Context
import com.rentalio.bookreader.views.audiobook.model.AudioNarrationSpeedModel
import com.rentalio.bookreader.views.audiobook.model.AudioSleepTimerModel
import com.rentalio.epubreader.R
import java.util.Collections
import java.util.WeakHashMap

/**
 * The speeds and sleep-timer choices the players offer, and the speed popups' Apply and Cancel,
 * which go to every registered player. Players are held weakly, so a closed player drops out.
 */
object HDNarrationSpeedController {

    /**
     * Index 2 is normal speed, the players' starting choice. The video list has the same entries,
     * so an index means the same speed in both lists.
     */
    private val SPEEDS = floatArrayOf(0.5f, 0.75f, 1.0f, 1.25f, 1.5f, 1.75f, 2.0f)

    /** Sleep-timer lengths in minutes; 0 is "Off". The custom choice follows them. */
    private val SLEEP_MINUTES = intArrayOf(0, 15, 30, 45, 60)

    /**
     * Not synchronized. applySpeed and cancelSpeed iterate a copy, so the set may change while
     * callbacks run.
     */
    private val callBacks: MutableSet<IHDNarrationSpeedCallBack> =
        Collections.newSetFromMap(WeakHashMap())

    @JvmStatic
    fun getAudioNarrationSpeedList(context: Context): ArrayList<AudioNarrationSpeedModel> {
        // Each label comes from the float's text, so 0.5f gives "0.5x" and 1.0f gives "1.0x".
        return SPEEDS.mapTo(ArrayList()) { AudioNarrationSpeedModel("${it}x", it) }
    }

    @JvmStatic
    fun getVideoSpeedList(context: Context): ArrayList<AudioNarrationSpeedModel> {
        return getAudioNarrationSpeedList(context)
    }

    /**
     * The fixed lengths, then the custom timer (value 0) as the last entry; the players open their
     * hour and minute pickers for it.
     */
    @JvmStatic
    fun getSleepTimerModeList(context: Context): ArrayList<AudioSleepTimerModel> {
        val modes = SLEEP_MINUTES.mapTo(ArrayList()) {
            AudioSleepTimerModel(if (it == 0) "Off" else "$it minutes", it)
        }
        // The list has six entries in all. The custom entry shares value 0 with Off, so it is told
        // apart by being last.
        modes.add(AudioSleepTimerModel(context.getString(R.string.custom_title), 0))
        return modes
    }

    @JvmStatic
    fun addCallBack(callBack: IHDNarrationSpeedCallBack) {
        callBacks.add(callBack)
    }

    /**
     * Tells every registered player the speed at speedPosition of the speed list.
     */
    @JvmStatic
    fun applySpeed(speedPosition: Int) {
        for (callBack in ArrayList(callBacks)) {
            callBack.didTapOnApply(speedPosition)
        }
    }

    @JvmStatic
    fun cancelSpeed() {
        for (callBack in ArrayList(callBacks)) {
            callBack.didTapOnCancelSpeed()
        }
    }
}
