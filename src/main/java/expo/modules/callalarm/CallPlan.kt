/*
 * Carries the alarm schedule settings passed from JavaScript as an Expo record. Each @Field
 * property takes the default shown when the caller omits it.
 */
package expo.modules.callalarm

import expo.modules.kotlin.records.Field
import expo.modules.kotlin.records.Record

/**
 * 알람 스케줄 설정 레코드.
 */
class CallPlan : Record {
    @Field val callMinutes: Int = 10
    @Field val retryCount: Int = 0
    @Field val mode: String = "fixed"
    @Field val retryIntervalMin: Int = 10
    @Field val remindMin: Int = 0
    @Field val dndStartMin: Int = 22 * 60
    @Field val dndEndMin: Int = 7 * 60
    @Field val weekdayMask: Int = 0x3E
    @Field val startMin: Int = 19 * 60
    @Field val endMin: Int = 22 * 60
}
