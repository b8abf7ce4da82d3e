package app.jobmanager

/**
 * What a job hands the runner: FTRJob reads its properties from this map.
 */
interface JobParams {
    fun toMap(): Map<String, Any>
}
