/*
 * Runs a process-wide telemetry client singleton that starts up through a chain of queued jobs,
 * accepts events and sends them to servers chosen by configuration. Startup runs initWithJobs,
 * then a job running fetchSdkConfiguration, then a job running initSdkState, which builds the API
 * client, worker thread and shared event pipeline through initHelpers. Events go through
 * enqueueEvent into dispatchEvent and the pipeline, and onEventQueued may then arm a delayed
 * buffer flush on the worker handler. Most entry points first call validateState, which reads
 * sdkConfig, context, apiClient and initTimeMillis under the instance lock. Progress and failure
 * are published as SdkState values through stateNotifier, and queued jobs marked with the state
 * dependency wait on them.
 */
package app.telemetry

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import app.core.AppInfo
import app.core.ForegroundMonitors
import app.core.ForegroundState
import app.core.Logger
import app.core.NetworkStateMonitor
import app.core.ValueHolder
import app.core.DeviceIdentifiers
import app.core.SdkState
import app.core.getScope
import attestation.AttestationDisabledError
import attestation.AuthParams
import attestation.AuthenticationDependency
import attestation.AvailabilityError
import attestation.CertificateProvider
import attestation.MobileAuthenticator
import app.jobmanager.Job as JobRequest
import app.jobmanager.JobManager
import app.jobmanager.networkNotRequired
import app.jobmanager.withTimeout
import app.tls.NetworkConfiguration
import app.tls.NetworkHelper
import app.tls.SslConfiguration
import app.requests.RequestEvent
import app.telemetry.AccountKey as AccountInfoType
import app.sdk.SdkConfig
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.net.MalformedURLException
import java.net.URL
import java.security.cert.X509Certificate
import java.util.Locale

internal class SdkClient {

    /**
     * Publishes SdkState changes; initWithJobs, fetchSdkConfiguration, initSdkState,
     * setActiveState and errorInit write to it.
     */
    val stateNotifier: StateNotifier = StateNotifierFactory.create()

    var context: Context? = null
    var configuration: ConfigStore? = null
    var sdkConfig: SdkConfig? = null
    var apiClient: ApiClient? = null
    /**
     * Holds -1 until initSdkState records the wall-clock start, and validateState treats any
     * negative value as not ready.
     */
    var initTimeMillis: Long = NOT_YET_INITIALIZED
    val lifecycle: ForegroundMonitors = ForegroundMonitors

    /**
     * True while a delayed flush is pending on workerHandler. Every read and write locks this
     * instance, so concurrent enqueues arm at most one alarm at a time.
     */
    var bufferFlushScheduled = false

    /**
     * Set at the start of initHelpers so that validateState, which calls initHelpers when this is
     * false, does not run it a second time.
     */
    var initStarted = false

    var workerThread: HandlerThread? = null
    /**
     * Posts delayed buffer flushes; it runs on workerThread's looper and stays null if creating
     * the thread failed.
     */
    var workerHandler: Handler? = null

    /**
     * Set by buildAuthenticator to whether the configuration turns the eventAuth feature on at
     * high priority.
     */
    var usesEventAuth: Boolean? = false

    /**
     * Holds the shared DefaultEventPipeline once initHelpers has run. Several methods cast it
     * without a null check, so they depend on initialization having finished.
     */
    var core: EventPipeline? = null
    var pluginManager: PluginManager? = null

    /**
     * Shared job queue. Its started flag, set in fetchSdkConfiguration, picks between job-based
     * and state-callback delivery.
     */
    val jobQueue: JobManager = JobManager.sharedInstance

    @Synchronized
    fun getSdkConfigSafe(): SdkConfig? = sdkConfig

    /**
     * Wall-clock time of the last analytics run that passed the throttle in sendAnalytics.
     */
    var lastAnalyticsTimeMillis: Long = 0

    /**
     * Returns false only when the state is invalid. A true result means the event was queued, not
     * that it was delivered.
     */
    fun enqueueEvent(
        event: Event
    ): Boolean {
        if (!validateState(logFailures = false)) return false
        // With the job queue started, delivery becomes a job gated on the SDK state dependency.
        // Otherwise a callback waits for SdkState.ACTIVE.
        if (jobQueue.started) {
            val builder = JobRequest.Builder<Boolean>()
            builder.tag("$event sendEvent")
            builder.addDependency(JobRequest.DependencyRequirement("sdk_state_dependency"))
            builder.executable {
                dispatchEvent(event, true)
                true
            }
            jobQueue.launch(builder.build())
        } else {
            stateNotifier.stateQueue.onState(SdkState.ACTIVE) {
                dispatchEvent(event, true)
                true
            }
        }
        return true
    }

    /**
     * Processes the event on a coroutine from getScope, so the call returns before processing
     * finishes. On completion, with or without an error, onEventQueued decides whether to arm a
     * flush alarm.
     */
    fun dispatchEvent(event: Event, sync: Boolean) {
        val pipeline = core as DefaultEventPipeline
        getScope().launch {
            pipeline.processEvent(event)
        }.invokeOnCompletion { error -> onEventQueued(sync, error) }
    }

    /**
     * True only when the state is valid, background sending is enabled and the app is in the
     * background. onEventQueued does not arm a delayed flush while this holds.
     */
    @Synchronized
    fun isSdkReady(): Boolean {
        val isConfigValid: Boolean = instance.validateState(logFailures = false)
        val isEnabled: Boolean = getSdkConfigSafe()!!.isBackgroundSendingEnabled()
        val inBackground: Boolean = lifecycle.state() === ForegroundState.ON_BACKGROUND
        return isConfigValid && isEnabled && inBackground
    }

    fun flushBuffer(): Boolean {
        return (core as DefaultEventPipeline).dispatcher.buffer.flush()
    }

    fun setActiveState() {
        stateNotifier.setState(SdkState.ACTIVE)
    }

    /**
     * Throttled to one run per 1500 ms: a last run at 10,000 and a call at 11,200 give a delta of
     * 1,200, so it returns false. A missing analytics feature, or one that is not high priority,
     * still returns true.
     */
    fun sendAnalytics(): Boolean {
        if (!validateState(logFailures = false)) return false

        val now: Long = System.currentTimeMillis()
        val lastAnalyticsDelta: Long = now - lastAnalyticsTimeMillis
        if (lastAnalyticsDelta < 1500L) return false

        lastAnalyticsTimeMillis = System.currentTimeMillis()

        val analyticsFeature: Feature? = configuration!!.get("analytics")
        if (analyticsFeature == null || !RtConfigurationUtils.isHighPriority(analyticsFeature.type)) return true
        // Each override's type holds a URL template. #SID#, #MID# and #GID# are replaced with the
        // site id, mobile uid and global id, and one request is sent per override.
        for (override: Override in analyticsFeature.overrides) {
            val urlTemplate: String = override.type

            val client = apiClient!!
            val appContext = context
            try {
                val config = synchronized(instance) { instance.sdkConfig }
                var mobileUid: String? = config!!.mobileUid()
                try {
                    // An empty configured uid falls back to the device id. If that is empty it
                    // becomes "error-no-ids", and if fetching it throws it becomes "error-ex", so
                    // a value is always put into the URL.
                    if (ApiClient.isEmpty(mobileUid)) {
                        mobileUid = appContext?.let { DeviceIdentifiers.getDeviceIdBlocking(it, getScope()) }
                        if (ApiClient.isEmpty(mobileUid)) mobileUid = "error-no-ids"
                    }
                } catch (e: Exception) {
                    mobileUid = "error-ex"
                }
                val siteId = config.siteId()
                val globalId = AppInfo.getGlobalId()
                val url = urlTemplate.replace("#SID#", siteId)
                    .replace("#MID#", mobileUid!!)
                    .replace("#GID#", globalId)
                client.sendRequest(RequestEvent(url, client.timeout))
            } catch (e: Exception) {
                // a failed analytics call is skipped
            }
        }

        return true
    }

    /**
     * Clears the pending flag first so that later events can arm a new alarm, then queues an
     * immediate flush job in place of the delayed one.
     */
    fun onFlushAlarmFailed() {
        Logger.warn("ForterClient", "Failed to setAlarm (queue sending buffer). Triggered buffer transmitting")
        synchronized(this) { bufferFlushScheduled = false }
        flushEventsBuffer()
    }

    /**
     * An method to schedule event buffer flush "Alarm"<br></br>
     * We schedule an "alarm" in case the "batch size" will not be
     * reached and the events in the client's queue
     * remain unsent for a long time<br></br>
     * It is a "soft-alarm" using [Handler]
     */
    fun scheduleFlushAlarm() {

        // Arms an alarm only when the flush interval is positive, the buffer holds events and a
        // context exists. Any exception falls back to onFlushAlarmFailed.
        if (!validateState(logFailures = false)) return

        try {
            if (sdkConfig!!.flushInterval() > 0 && (core as DefaultEventPipeline).dispatcher.buffer.events.size > 0 && this.context != null) {

                synchronized(this) {
                    bufferFlushScheduled = true
                }

                // flushInterval is in seconds: a value of 30 gives 30,000 ms, so the alarm fires
                // 30 s after the current uptime.
                val nextFlushInterval = sdkConfig!!.flushInterval() * 1000

                // postAtTime uses the uptime clock, so the target is built from
                // SystemClock.uptimeMillis and not from wall-clock time.
                val triggerAtMillis = SystemClock.uptimeMillis() + nextFlushInterval
                val didSchedule = workerHandler!!.postAtTime({
                    // A fired alarm lets the next leftover event schedule another.
                    synchronized(this) { bufferFlushScheduled = false }
                    this.flushBuffer()
                }, triggerAtMillis)

                // postAtTime returns false when the handler's looper is exiting, and the buffer is
                // then flushed right away as a job.
                if (didSchedule) {
                    "Scheduled a 'flushBuffer' alarm to fire within millis: $nextFlushInterval"
                } else {
                    this.onFlushAlarmFailed()
                }
            }
        } catch (throwable: Throwable) {
            Logger.warn("ForterClient", "Caught exception trying to setAlarm: " + throwable.message)
            this.onFlushAlarmFailed()
        }
    }

    /**
     * Runs sendAnalytics as a job that does not require network and waits on the SDK state
     * dependency.
     */
    fun sendGeneralAnalyticsEvent() {
        val builder = JobRequest.Builder<Boolean>()
        builder.tag("sendGeneralAnalyticsEvent")
        builder.networkNotRequired(null)
        builder.addDependency(JobRequest.DependencyRequirement("sdk_state_dependency"))
        builder.executable(this::sendAnalytics)
        jobQueue.launch(builder.build())
    }

    /**
     * This method is intended to return true / false depending<br></br>
     * on if the configuration was properly updated with all necessary fields<br></br>
     * to allow us to run sdk (and send events / register session to valid server handler)
     *
     * @return boolean whether we can run or not
     */
    fun isConfigValid(): Boolean {
        // The config is read under the instance lock, while the field checks run outside it on
        // that snapshot.
        val config = synchronized(this) { this.sdkConfig }
        // ensure no configuration got scrambled
        var isConfigValid = false
        if (config != null) {
            var allFieldsValid = true
            // Site id and mobile uid must be non-empty, the numeric settings must not be negative,
            // and the server URL must pass isValidUrl.
            if (config.siteId() == null || "" == config.siteId()) allFieldsValid = false
            if (config.mobileUid() == null || "" == config.mobileUid()) allFieldsValid = false
            config.bufferSize()
            if (config.flushInterval() < 0) allFieldsValid = false
            if (config.batchSize() < 0) allFieldsValid = false
            if (config.maxRetries() < 0) allFieldsValid = false
            if (config.sessionTimeoutMillis() < 0L) allFieldsValid = false
            if (config.connectTimeout() < 0) allFieldsValid = false
            if (config.readTimeout() < 0) allFieldsValid = false
            if (config.samplingRate() < 0.0f) allFieldsValid = false
            if (!isValidUrl(config.serverUrl())) allFieldsValid = false
            // The result becomes true only when the error-reporting URL also passes isValidUrl.
            // Otherwise it stays false, whatever the other fields gave.
            if (isValidUrl(config.errorReportingUrl())) isConfigValid = allFieldsValid
        }
        return isConfigValid
    }

    /**
     * Null events and events that enqueueEvent rejects are logged one at a time, and the rest of
     * the list is still processed.
     */
    fun sendEvent(vararg events: Event?) {
        if (events.isEmpty()) return

        for (event in events) if (event == null || !enqueueEvent(event)) {
            Logger.warn("ForterClient", "event " + event?.type?.name + " failed to be sent")
        }
    }

    /**
     * Unlike sendEvent, this reports the outcome: false for null or for an invalid state.
     */
    fun trySendEvent(event: Event?): Boolean {
        if (event == null) return false
        return enqueueEvent(event)
    }

    /**
     * Queues a job that flushes the internal event buffer
     */
    fun flushEventsBuffer() {
        val builder = JobRequest.Builder<Boolean>()
        builder.tag("flushEventsBuffer")
        builder.networkNotRequired(null)
        builder.addDependency(JobRequest.DependencyRequirement("sdk_state_dependency"))
        builder.executable(this::flushBuffer)
        jobQueue.launch(builder.build())
    }

    /**
     * Queues a job that sends the given [Event] to the network
     *
     * @param event generic Event holder
     */
    fun sendEventToNetwork(event: Event): Boolean {
        if (!validateState(logFailures = false)) return false
        val builder = JobRequest.Builder<Boolean>()
        builder.tag("$event internalSendEventToNetwork")
        builder.networkNotRequired(null)
        builder.executable { sendEventInternal(event) }
        if (event.type != EventType.ERROR) builder.withTimeout(null)
        jobQueue.launch(builder.build())
        return true
    }

    /**
     * Picks the target by enum ordinal. Ordinal 1 posts to the error URL without headers, 2 is
     * cast to TrackEvent and logged, 3 is cast to NavigationEvent and its page title is added to
     * the name, and any other posts to the base URL. Any exception is logged and gives false.
     */
    fun sendEventInternal(event: Event): Boolean {

        isConfigValid()

        try {
            if (apiClient == null) {
                Logger.warn("ForterClient", "Tried to sendEvent when ForterAPIClient is not initialized")
                return false
            }

            when (event.type.ordinal) {
                1 -> {
                    // error report, sent to the error reporting url
                    val client = apiClient!!
                    val eventName = event.type.key
                    val body: JSONObject = client.buildBody(event)
                    val errorUrl = ApiClient.errorUrl
                    client.post(eventName, errorUrl, body, null)
                }
                2 -> {
                    apiClient!!.logTrack(event as TrackEvent)
                }
                3 -> {
                    val client = apiClient!!
                    val navigationEvent = event as NavigationEvent
                    val eventName = navigationEvent.type.key + navigationEvent.pageTitle
                    val body: JSONObject = client.buildBody(navigationEvent)
                    client.post(
                        eventName,
                        ApiClient.baseUrl + "/" + ApiVersions.nameOf(2).lowercase(Locale.getDefault()),
                        body,
                        client.buildHeaders(body)
                    )
                }
                else -> {
                    val client = apiClient!!
                    val eventName = event.type.key
                    val body: JSONObject = client.buildBody(event)
                    client.post(
                        eventName,
                        ApiClient.baseUrl + "/" + ApiVersions.nameOf(2).lowercase(Locale.getDefault()),
                        body,
                        client.buildHeaders(body)
                    )
                }
            }

        } catch (ex: Exception) {
            Logger.warn("ForterClient", "Caught exception trying to sendEvent: " + ex.message)
            return false
        }

        return true
    }

    /**
     * Queues setAccountInfo as a job that waits on the SDK state dependency.
     */
    fun addAccountInfo(type: AccountInfoType, record: String) {
        val builder = JobRequest.Builder<Boolean>()
        builder.addDependency(JobRequest.DependencyRequirement("sdk_state_dependency"))
        builder.executable { setAccountInfo(type, record) }
        jobQueue.launch(builder.build())
    }

    /**
     * A merchant account id is written into the live config and needs a valid state. Other ids go
     * into the AccountIDs map under its class lock. Either path then queues an ACCOUNT_ID_ADDED
     * track event, whose queuing result is returned.
     */
    fun setAccountInfo(type: AccountInfoType, record: String): Boolean {
        if(type == AccountInfoType.MERCHANT_ACCOUNT_ID){
            if (!validateState(logFailures = false)) return false
            sdkConfig!!.setMerchantAccountId(record)
        }
        else {
            try {
                synchronized(AccountIDs::class.java) {
                    AccountIDs.accountIds.put(type, record)
                }
            } catch (ex: Exception) {
                return false
            }
        }
        return enqueueEvent(TrackEvent(TrackType.ACCOUNT_ID_ADDED))
    }

    /**
     * Holds the instance lock, so validateState and isSdkReady cannot see the store and config
     * half-swapped.
     */
    @Synchronized
    fun updateConfiguration(newConfig: ConfigStore): Boolean {

        // A store that resolves to no config leaves the current state unchanged and returns false.
        val update: SdkConfig = newConfig.resolveConfig() ?: return false

        // Store and config are replaced before validation, so a config that fails validation stays
        // in place. Only the static ApiClient URLs are left unchanged in that case.
        configuration = newConfig
        sdkConfig = update

        val isConfigValid = isConfigValid()
        if (!isConfigValid) return false

        val config = sdkConfig!!
        ApiClient.baseUrl = config.serverUrl()
        ApiClient.errorUrl = config.errorReportingUrl()

        return true
    }

    /**
     * An error from the queuing coroutine is reported as an error event. A successful batch event
     * arms a delayed flush only in non-synchronous mode, when no alarm is pending and isSdkReady
     * is false.
     */
    fun onEventQueued(batchEvent: Boolean, error: Throwable?) {
        error?.also {
            logErrorEvent("Failed to queue event, got ex: ${it.message}", null)
            return
        }

        if (!batchEvent) return
        val safeConfig = sdkConfig ?: return
        val isSynchronousConfiguration: Boolean = safeConfig.isSynchronous()
        if (isSynchronousConfiguration) return

        val isBufferFlushScheduled: Boolean
        synchronized(this) { isBufferFlushScheduled = bufferFlushScheduled }

        if (isBufferFlushScheduled || isSdkReady()) return
        scheduleFlushAlarm()
    }

    /**
     * Send event to log an error to the server
     *
     * @param error:      error message
     * @param stackTrace: error stack trace
     */
    fun logErrorEvent(error: String, stackTrace: String?) {
        if (!validateState(logFailures = false)) return
        enqueueEvent(MessageEvent(error, stackTrace))
        flushEventsBuffer()
    }

    /**
     * A missing context or config sets INVALID_CONF. Failing to register the network monitor, or
     * the app not being in the foreground, sets ERROR. Only after all these checks does it queue
     * the configuration fetch job.
     */
    fun initWithJobs(givenConfig: SdkConfig?, appContext: Context?) {

        stateNotifier.setState(SdkState.STARTING)

        if (appContext == null || appContext.applicationContext == null) {
            stateNotifier.setState(SdkState.INVALID_CONF)
            return
        }

        if (givenConfig == null) {
            stateNotifier.setState(SdkState.INVALID_CONF)
            return
        }

        // Without a given mobile uid, the device's own one is used.
        if (AppInfo.isEmpty(givenConfig.mobileUid())) givenConfig.setMobileUid(DeviceIdentifiers.getDeviceIdBlocking(appContext, getScope()))
        val sessionToken = SessionToken.getInstance()
        val mobileUid = givenConfig.mobileUid()
        // Writes the resolved uid into the shared session token as its user id before any network
        // work starts.
        sessionToken.info = sessionToken.update(sessionToken.info.copy(userId = mobileUid))

        val applicationContext = appContext.applicationContext
        context = applicationContext

        if (!NetworkStateMonitor.tryRegister(applicationContext)) {
            stateNotifier.setState(SdkState.ERROR)
            return
        }

        if (!ForegroundMonitors.isForeground(applicationContext)) {
            stateNotifier.setState(SdkState.ERROR)
            return
        }

        // Registers the dependency that holds jobs tagged "sdk_state_dependency" until the shared
        // state notifier allows them.
        jobQueue.register(SdkStateDependency(StateNotifier.shared))

        val builder = JobRequest.Builder<Boolean>()
        builder.tag("Fetch SDK Configuration")
        builder.networkNotRequired(null)
        builder.executable { fetchSdkConfiguration(givenConfig, appContext) }
        jobQueue.launch(builder.build())
    }

    /**
     * Enabled configs get a store built from the site id and uid, with fixed strings used when
     * either is empty. Disabled configs get a local-only store that is marked usable and holds the
     * given config as its default.
     */
    fun fetchSdkConfiguration(
        givenConfig: SdkConfig,
        appContext: Context?
    ): Boolean {

        val isEnabled: Boolean = givenConfig.isEnabled()
        val configStore: ConfigStore
        if (isEnabled) {
            val siteId = givenConfig.siteId()
            val mobileUid = givenConfig.mobileUid()

            configStore = ConfigStoreFactory.create(
                if (AppInfo.isEmpty(siteId)) "deadbeefcafe" else siteId,
                if (AppInfo.isEmpty(mobileUid)) "null" else mobileUid,
                SslConfiguration { null },
                3
            )
        }
        else {
            configStore = ConfigStore()
            configStore.state = 1
            configStore.defaultConfig = givenConfig
            configStore.isLocalOnly = true
        }

        // state 1 means the configuration can be used
        if (configStore.state != 1) {
            stateNotifier.setState(SdkState.DESTROYED)
            return false
        }

        val awmFeature: Feature? = configStore["awm"]
        val isJobQueueStarted = awmFeature != null && RtConfigurationUtils.isHighPriority(awmFeature.type)

        // This must run before buildAuthenticator, which reads jobQueue.started to decide whether
        // to register the event API. The same flag later chooses the job path in enqueueEvent and
        // the certificate path in initSdkState.
        jobQueue.started = isJobQueueStarted

        val certificateProvider: CertificateProvider =
            buildAuthenticator(configStore, givenConfig.mobileUid(), givenConfig.siteId())

        val builder = JobRequest.Builder<Boolean>()
        builder.tag("Init SDK State")
        builder.withTimeout(null)
        builder.executable { initSdkState(configStore, givenConfig, appContext, certificateProvider) }
        // errorInit is given as the failure handler, so an exception in the init job turns into
        // SdkState.ERROR.
        jobQueue.launch(builder.build(), this::errorInit)

        return true
    }

    /**
     * Always returns true, and reports failures only through the state notifier. The remote config
     * is cleared and a copy of the given config becomes the store default under the store's lock,
     * before updateConfiguration resolves it.
     */
    fun initSdkState(
        configStore: ConfigStore,
        givenConfig: SdkConfig,
        appContext: Context?,
        certificateProvider: CertificateProvider
    ): Boolean {

        val sdkConfig = SdkConfig(givenConfig)
        synchronized(configStore) {
            configStore.remoteConfig = null
            configStore.defaultConfig = sdkConfig
        }

        val okToRun: Boolean = appContext != null && appContext.applicationContext != null
        if (!okToRun) {
            Logger.info("ForterClient", "Failed to initiate SDK -> context was null")
            stateNotifier.setState(SdkState.ERROR)
            return true
        }

        val didInitConfig: Boolean = updateConfiguration(configStore)
        if (!didInitConfig) {
            Logger.info("ForterClient", "Failed to initiate SDK -> failed updating conf internally")
            stateNotifier.setState(SdkState.ERROR)
            return true
        }

        // A state that is already valid means an earlier startup finished, so only the buffer is
        // flushed. Otherwise the start time, API client, worker thread and helpers are created.
        if (validateState(logFailures = true)) {
            (core as DefaultEventPipeline).dispatcher.buffer.flush()
        } else {
            initTimeMillis = System.currentTimeMillis()

            apiClient = ApiClient()

            // A failure to create the thread is logged and reported, and initialization goes on
            // with workerHandler null, which makes later alarm scheduling fall back to an
            // immediate flush.
            try {
                workerThread = HandlerThread("ForterClient")
                workerThread!!.start()
                val looper: Looper = workerThread!!.looper
                workerHandler = Handler(looper)
            } catch (e: Throwable) {
                val message = "ForterClient::initHelpers() -> got exception while creating new handlerThread!! : " + e.message
                Logger.warn("ForterClient", message)
                logErrorEvent(message, null)
            }

            initHelpers()
        }

        // Without the job queue, the state becomes ACTIVE through setActiveState, passed as the
        // certificate request's last callback. With the job queue, ACTIVE is set at once, since
        // the authentication dependency was registered in buildAuthenticator.
        if (!jobQueue.started) {
            certificateProvider.requestCertificate(
                AuthParams(givenConfig.mobileUid(), givenConfig.siteId()),
                this::onFetchCertificate,
                this::onCertificateError,
                this::setActiveState
            )
        } else {
            stateNotifier.setState(SdkState.ACTIVE)
        }
        return true
    }

    private fun onFetchCertificate(certificate: X509Certificate?) {
        // the fetched certificate needs no further handling here
    }

    /**
     * Unavailability and disabled attestation are expected outcomes and are not logged. Every
     * other error is logged.
     */
    private fun onCertificateError(error: Throwable) {
        if (error !is AvailabilityError && error !== AttestationDisabledError) {
            Logger.error("ForterClient", error.message, error, true)
        }
    }

    /**
     * Synchronized internal validation for SdkState
     *
     * 'true' means all is good and we can keep on working
     * 'false' means we need to halt everything
     *
     * @param logFailures whether missing configuration or context is logged
     * @return boolean whether the SDK state is valid
     */
    @Synchronized
    fun validateState(logFailures: Boolean): Boolean {
        var isValid = true
        if (sdkConfig == null) {
            if (logFailures) Logger.info("ForterClient", "Acme state validation: Configuration cannot be null")
            isValid = false
        }
        if (context == null) {
            if (logFailures) Logger.info("ForterClient", "Acme state validation: Context cannot be null")
            isValid = false
        }
        if (initTimeMillis < 0) isValid = false
        val result = apiClient != null && isValid
        if (result && !initStarted)
            initHelpers()
        return result
    }

    /**
     * Reads the eventAuth feature and its overrides to set up the authenticator. A challenge TTL
     * or retry count that does not parse as a number is ignored, and the authenticator keeps its
     * own value.
     */
    fun buildAuthenticator(configStore: ConfigStore, mobileUid: String, siteId: String): MobileAuthenticator {

        val request = MobileAuthenticator(NetworkHelper(NetworkConfiguration(), SslConfiguration { null }))

        val feature: Feature? = configStore["eventAuth"]
        var didEnableHeaders = false
        usesEventAuth = feature != null && RtConfigurationUtils.isHighPriority(feature.type)
        if (usesEventAuth!!) {
            val overrides: Array<Override> = feature!!.overrides
            val sessionTokenOverride = RtConfigurationUtils.findOverride(overrides, "sessionToken")
            didEnableHeaders = sessionTokenOverride != null && RtConfigurationUtils.isHighPriority(sessionTokenOverride.type)

            // Each non-null token from the challenge flow is stored in the shared session token
            // through setAuthToken.
            request.challengeFlow().addListener { authToken ->
                authToken?.let { setAuthToken(it) }
            }

            val timeoutFinder = RtConfigurationUtils.findOverride(overrides, "challengeTTLMillis")
            val timeoutMillis: Long? = timeoutFinder?.let {
                return@let it.type.toLongOrNull()
            }
            timeoutMillis?.also {
                request.authenticationTimeout = timeoutMillis
            }

            val timeoutRetryFinder = RtConfigurationUtils.findOverride(overrides, "timeoutRetryCount")
            val timeoutRetries: Int? = timeoutRetryFinder?.let {
                return@let it.type.toIntOrNull()
            }
            timeoutRetries?.also {
                request.retries = timeoutRetries
            }
        }

        request.setEventAuthEnabled(usesEventAuth)
        request.setSessionTokenEnabled(didEnableHeaders)

        // Relies on fetchSdkConfiguration having set jobQueue.started before this call.
        if (jobQueue.started) {
            jobQueue.register(AuthenticationDependency(request, AuthParams(mobileUid, siteId), request.keysStore))
        }

        return request
    }

    fun errorInit(error: Throwable) {
        Logger.exception("ForterClient", "received error on init sdk state job", error)
        stateNotifier.setState(SdkState.ERROR)
    }

    /**
     * Creates the shared event pipeline and the data plugins
     */
    fun initHelpers() {
        initStarted = true
        if (context == null) {
            Logger.warn("ForterClient", "failed to init SDK, missing application context!")
            return
        }

        Logger.setErrorHandler(Companion::reportError)

        val appContext: Context = context!!.applicationContext
        val configStore: ConfigStore = configuration!!

        // the pipeline is shared by all clients and created only once
        val pipeline: DefaultEventPipeline = synchronized(DefaultEventPipeline) {
            if (DefaultEventPipeline.instance == null) {
                val benchmark = EventApiBenchmark.create()
                RtConfigurationHolder.current.update(configStore)
                val storage = EventStorage(appContext, benchmark)
                val cache = EventCache(appContext, benchmark)
                val uploader = EventUploader(ApiClient())
                val processor = EventProcessor(benchmark, uploader, storage, cache, ValueHolder())
                val requestMonitor = RequestMonitor()
                requestMonitor.benchmark = benchmark
                val scheduler = EventScheduler(appContext, requestMonitor, benchmark)
                DefaultEventPipeline.instance = DefaultEventPipeline(processor, scheduler, benchmark, storage, cache)
            }
            DefaultEventPipeline.instance!!
        }
        core = pipeline

        pluginManager = PluginManager(context!!)

        // Each plugin's onFlush runs separately, so one failing plugin is logged and the rest
        // still run.
        if (validateState(logFailures = false)) {
            for (plugin: SessionListener? in pluginManager!!.plugins.value.values) {
                runCatching {
                    plugin?.onFlush()
                }.onFailure { cause ->
                    Logger.error("FTRDataPlugins", cause.message, cause, true)
                }
            }
        }

        Logger.info("ForterClient", "[ForterSDK] started successfully")
    }

    companion object {
        private const val NOT_YET_INITIALIZED: Long = -1

        @JvmField
        val instance = SdkClient()

        @JvmStatic
        fun getInstance() = instance

        @JvmStatic
        fun reportError(throwable: Throwable) {
            SdkClient.getInstance().logErrorEvent(
                    throwable.message ?: "Unknown error",
                    Log.getStackTraceString(throwable)
            )
        }

        @JvmStatic
        fun isValidUrl(url: String?): Boolean {
            if (url == null || url.isEmpty()) return false
            var host = ""
            try {
                val parsedUrl = URL(url)
                val protocol = parsedUrl.protocol
                if (protocol != "https") return false
                host = parsedUrl.host
                if (host == "acme.example" || host.endsWith(".acme.example")) return true
            } catch (e: MalformedURLException) {
                return false
            }
            return false
        }

        @JvmStatic
        fun setAuthToken(authToken: String) {
            val sessionToken = SessionToken.getInstance()
            sessionToken.info = sessionToken.update(sessionToken.info.copy(authToken = authToken))
        }
    }
}
