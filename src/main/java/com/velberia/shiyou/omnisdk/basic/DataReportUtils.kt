package com.velberia.shiyou.omnisdk.basic

import com.velberia.shiyou.omnisdk.basic.build.SDK_NAME
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.launch

object DataReportUtils {

    private const val TAG = "DataReportUtils"
    /**
     * Ten days in milliseconds (10 × 86,400 s × 1000), matching the System.currentTimeMillis()
     * values stored in the set (a wall clock, so stored times stay valid across reboots).
     */
    private const val TEN_DAY:Long = 864000000
    private const val PAY_REPORT_TIME = "reportTimeSet"
    /**
     * Each filename gets its own preference file, so counts are kept per filename.
     */
    private val SP_FILE_NAME = "pre__" + SDK_NAME + "_plugin_"
    /** One call at a time, so two calls cannot both read the set before either writes it. */
    @OptIn(ExperimentalCoroutinesApi::class)
    private val reportDispatcher = Dispatchers.Default.limitedParallelism(1)

    internal fun getPayReportTimeSet(filename: String) = SharePreferenceUtils.getStringSet(
        PAY_REPORT_TIME,
        setOf(),
        null,
        SP_FILE_NAME + filename
    )

    internal fun putPayReportTimeSet(filename: String,payReportTimeSet: Set<String>) {
        SharePreferenceUtils.putStringSet(PAY_REPORT_TIME, payReportTimeSet,null,SP_FILE_NAME+filename)
    }



    /**
     * 上报记录时间逻辑
     * @param reportAction 上报动作
     */
     fun <T> recordReportTimestamp(filename: String,threshold:Int,data:T,reportAction: (T) -> Unit) = CoroutineScope(
        reportDispatcher
    ).launch {
        // Runs asynchronously on Dispatchers.Default, one call at a time, and invokes reportAction
        // only when fewer than threshold timestamps fall within the last ten days.
        var payReportTimeSet = getPayReportTimeSet(filename)
        val curTime = System.currentTimeMillis()
        LogUtils.debug(TAG, "$filename countPayReportRecord ,curTime:$curTime ,TEN_DAY:$TEN_DAY")

        // A missing or empty set always leads to a report, whatever the threshold is, even zero.
        if (null == payReportTimeSet || payReportTimeSet.isEmpty()) {
            LogUtils.debug(TAG, "$filename countPayReportRecord ,PayReportTime is empty ")
            payReportTimeSet = LinkedHashSet<String>()
            payReportTimeSet.add(curTime.toString())
            putPayReportTimeSet(filename,payReportTimeSet)
            reportAction.invoke(data)
        } else {
            var reportCounts = 0
            // Work on a copy so that iterator.remove() does not change the set returned from
            // preferences.
            val timeSet = payReportTimeSet.toMutableSet()
            val iterator = timeSet.iterator()
            while (iterator.hasNext()) {
                val time: Long = iterator.next().toSafeLong(0L)
                val subTime = curTime - time
                LogUtils.debug(TAG, "$filename countPayReportRecord ,time:$time, subTime:$subTime ")
                if (subTime <= TEN_DAY) {
                    ++reportCounts
                    LogUtils.info(
                        TAG,
                        "$filename countPayReportRecord ,date within 10 days,reportCounts ++"
                    )
                } else {
                    LogUtils.info(
                        TAG,
                        "$filename countPayReportRecord ,date over 10 days，delete from DB"
                    )
                    //超过10天，直接删除
                    iterator.remove()
                }
            }
            LogUtils.info(TAG, "$filename countPayReportRecord reportCounts:$reportCounts")
            // With threshold 3, three entries inside ten days skip this report. Expired entries
            // leave storage only when this branch saves.
            if (reportCounts < threshold) {
                timeSet.add(curTime.toString())
                putPayReportTimeSet(filename,timeSet)
                reportAction.invoke(data)
            } else {
                LogUtils.info(
                    TAG,
                    "$filename countPayReportRecord >= $threshold do not report"
                )
            }
        }
    }

}
