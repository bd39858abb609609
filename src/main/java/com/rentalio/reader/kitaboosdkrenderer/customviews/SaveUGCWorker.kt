/*
 * A WorkManager worker that sends a book's saved tracking data and last reading position to the
 * server. doWork reads the book and user ids, version, asset type, token and tracking JSON from
 * the worker's input data. It passes them to a ServiceHandler built with the app's client id and
 * reports success however those requests end. For audio and video books, the choice depends on
 * whether the local database holds user-generated data for them. For other books, it depends on
 * the first entry of the tracking JSON. Posting a notification and refreshing the shared user
 * token are separate public methods.
 */
package com.rentalio.reader.kitaboosdkrenderer.customviews

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.text.TextUtils
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.work.Worker
import androidx.work.WorkerParameters

import com.rentalio.commons.KitabooSDKModel
import com.rentalio.epubreader.Utility.Utils
import com.rentalio.epubreader.database.DatabaseManager
import com.rentalio.reader.kitaboosdkrenderer.R
import com.rentalio.reader.kitaboosdkrenderer.ServiceHandler
import com.rentalio.service.Interface.IServiceResponse
import com.rentalio.service.Interface.IServiceResponseListener
import com.rentalio.service.exception.ServiceException
import com.rentalio.reader.kitaboosdkrenderer.services.response.RefreshUserTokenResponse

import org.json.JSONException
import org.json.JSONObject

class SaveUGCWorker(private val context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {
    /**
     * An early return or a caught JSON error still counts as success, so WorkManager does not
     * retry this work.
     */
    override fun doWork(): Result {
        sendKitabooServiceRequest(context)
        return Result.success()
    }

    /**
     * Registers channel "101" on each call before posting, and re-creating an existing channel
     * with the same id leaves it unchanged. The fixed notification id 1 makes each new
     * notification replace the previous one.
     */
    fun createNotification(title: String, description: String) {
        val manager =
            applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.createNotificationChannel(
            NotificationChannel(
                "101",
                "channel",
                NotificationManager.IMPORTANCE_DEFAULT
            )
        )
        val builder = NotificationCompat.Builder(applicationContext, "101")
            .setContentTitle(title)
            .setContentText(description)
            .setSmallIcon(R.drawable.ic_launcher_background)
        manager.notify(1, builder.build())
    }

    /**
     * Sends the saved page tracking and analytics data of the book to the server.
     */
    private fun sendKitabooServiceRequest(mContext: Context) {
        Log.d("PageTrackingRequest", "sendKitabooServiceRequest")
        // Missing longs default to 0 and missing strings to null. A null bookAssetType matches
        // neither "audio" nor "video", so it takes the tracking-JSON branch.
        val bookID: Long = inputData.getLong("bookID", 0)
        val bookVersion: String? = inputData.getString("updatedBookVersion")
        val bookAssetType: String? = inputData.getString("bookAssetType")
        val token: String? = inputData.getString("token")
        val userID: Long = inputData.getLong("userID", 0)

        val xmlAppId = mContext.resources.getString(R.string.clientid)
        val serviceHandler = ServiceHandler(mContext, xmlAppId)
        if (bookAssetType.equals(
                "audio",
                ignoreCase = true
            ) || bookAssetType.equals("video", ignoreCase = true)
        ) {
            // For media books, UGC rows stored locally for this user and book trigger the
            // book-close upload with empty tracking data. Otherwise only the "lastPosition" value
            // is saved, using the token from the input data.
            if (DatabaseManager.getInstance(mContext)
                    .getUGCData(userID, bookID).length() > 0
            ) {
                serviceHandler.sendBackgroundServiceOnBookClose(
                    bookID,
                    userID,
                    bookVersion,
                    ""
                )
            } else {
                serviceHandler.saveLastPageAccessed(
                    token,
                    Utils.escapeString(inputData.getString("lastPosition")),
                    bookID,
                    object : IServiceResponseListener {
                        override fun requestCompleted(response: IServiceResponse) {
                            Log.e("TAG", "Last page saved success")
                        }

                        override fun requestErrorOccured(exeption: ServiceException) {
                            exeption.printStackTrace()
                        }
                    }
                )
            }
        } else {
            try {
                // An empty or missing "Trackingdata" string ends the work without sending any
                // request.
                val trackingJSON = inputData.getString("Trackingdata")
                Log.d("FOLIO_SYNC", trackingJSON.toString() + "")
                if (TextUtils.isEmpty(trackingJSON)) {
                    return
                }
                val jsonObject = JSONObject(trackingJSON)
                val trackings = jsonObject.getJSONArray("trackings")
                // Only the first tracking entry is read. An empty "trackings" array or a missing
                // key throws JSONException, which the catch below logs.
                val asset = trackings.get(0) as JSONObject
                // With non-empty page tracking, the last folio is saved under the shared user
                // token and the entry's own bookID. The whole tracking JSON is then sent with the
                // book id from the input data.
                if (asset.has("pageTracking") && asset.getJSONArray("pageTracking").length() > 0) {
                    Log.d("FOLIO_SYNC", "sendBackgroundServiceOnBookClose")
                    val lastPageFolio = asset.getString("lastPageFolio")

                    serviceHandler.saveLastPageAccessed(
                        KitabooSDKModel.getInstance().userToken,
                        Utils.escapeString(lastPageFolio.toString()),
                        asset.getLong("bookID"),
                        object : IServiceResponseListener {
                            override fun requestCompleted(response: IServiceResponse) {
                                Log.d("FOLIO_SYNC", "saveLastPage_Completed")
                            }

                            override fun requestErrorOccured(exeption: ServiceException) {
                                exeption.printStackTrace()
                            }

                        }
                    )

                    serviceHandler.sendBackgroundServiceOnBookClose(
                        bookID, userID, bookVersion, trackingJSON
                    )
                } else if (asset.has("pageTracking") && asset.getJSONArray("pageTracking")
                        .length() == 0
                ) {
                    DatabaseManager.getInstance(mContext).deleteAnalyticsData(
                        bookID, userID
                    )
                } else if (asset.has("lastPageFolio")) {
                    Log.d("FOLIO_SYNC", "saveLastPageAccessed")
                    Log.d("FOLIO_SYNC", asset.getString("lastPageFolio"))
                    val lastPageFolio = asset.getString("lastPageFolio")
                    Log.d("FOLIO_SYNC", lastPageFolio.toString() + "")

                    serviceHandler.saveLastPageAccessed(
                        KitabooSDKModel.getInstance().userToken,
                        Utils.escapeString(lastPageFolio.toString()),
                        asset.getLong("bookID"),
                        object : IServiceResponseListener {
                            override fun requestCompleted(response: IServiceResponse) {
                                Log.d("FOLIO_SYNC", "saveLastPage_Completed")
                            }

                            override fun requestErrorOccured(exeption: ServiceException) {
                                exeption.printStackTrace()
                            }

                        }
                    )

                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Exchanges the shared user token for a new one and stores it back in the shared model on
     * success. On error, only a stack trace is printed and the old token stays.
     */
    fun refreshUserTokenServiceHit() {
        val xmlAppId = context.getResources().getString(R.string.clientid)
        val serviceHandler = ServiceHandler(context, xmlAppId)
        serviceHandler.refreshUserToken(KitabooSDKModel.getInstance().userToken, "", object :
            IServiceResponseListener {
            override fun requestCompleted(iServiceResponse: IServiceResponse) {
                val loginResponse = iServiceResponse as RefreshUserTokenResponse
                KitabooSDKModel.getInstance().userToken = loginResponse.userVO.token
            }

            override fun requestErrorOccured(e: ServiceException) {
                e.printStackTrace()
            }
        })
    }

}
