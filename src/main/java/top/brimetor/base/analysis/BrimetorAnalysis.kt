/*
 * Buffers analytics events in a DataReporter and uploads them over HTTP. setup registers the
 * provider with AnalyticsPlugin and observes the process lifecycle. It then creates the reporter
 * with a store under filesDir, reads tuning values from the manifest's brimetor config and starts
 * it. report turns each event into bytes and pushes them to the reporter, which later calls upload
 * with batches. upload sends a batch only when a report URL is set and privacy is granted.
 * initialize sets privacyGranted to true after late consent and wakes the reporter.
 */
package top.brimetor.base.analysis

import android.util.Base64
import android.util.Log

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner

import com.iget.datareporter.DataReporter
import com.iget.datareporter.IReport

import device.DeviceInfo

import manifest.ManifestReader

import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.internal.closeQuietly

import java.io.File
import java.nio.charset.Charset
import java.security.SecureRandom
import java.util.concurrent.TimeUnit

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

import org.json.JSONArray
import org.json.JSONObject

import top.brimetor.App

class BrimetorAnalysis : AnalysisProvider(), IReport, LifecycleEventObserver {


    private val tag = "BrimetorAnalysis"
    private var reporter: DataReporter? = null
    private var privacyGranted = false
    private var reportUrl = ""
    private var debugMode = false

    /**
     * Built on the first upload that reaches the request; only the connect timeout is set, to
     * three seconds.
     */
    private val clientLazy = lazy {
        OkHttpClient.Builder()
            .connectTimeout(3L, TimeUnit.SECONDS)
            .build()
    }

    // key used by encrypt(); the IV is generated per call and prepended to the output
    private val keyBytes = "PLACEHOLDER_KEY_".toByteArray()
    /**
     * Uses the first 16 bytes of keyBytes; SecretKeySpec throws if fewer than 16 are available.
     */
    private val cipherKey = SecretKeySpec(keyBytes, 0, 16, "AES")
    private val secureRandom = SecureRandom()

    override fun initialize(app: App) {
        privacyGranted = true
        reporter?.reaWaken()
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // Both the start and the stop of the app process wake the reporter; every other event is
        // ignored.
        if (event == Lifecycle.Event.ON_STOP) {
            reporter?.reaWaken()
        } else if (event == Lifecycle.Event.ON_START) {
            reporter?.reaWaken()
        }
    }


    override fun setup(app: App, privacyGranted: Boolean) {
        super.setup(app, privacyGranted)
        this.privacyGranted = privacyGranted
        // If a step fails before the reporter is created, reporter stays null, and every later
        // reporter?. call does nothing.
        runCatching {
            ProcessLifecycleOwner.get().lifecycle.addObserver(this)
            val appid = app.packageName
            val path = File(app.filesDir, "ce-analysis")
            path.mkdirs()
            reporter = DataReporter.makeDataReporter(
                appid,
                path.absolutePath,
                app.packageName,
                this
            )

            val jsonObj = ManifestReader.getConfig("brimetor") ?: JSONObject()
            // Falls back to ManifestReader.isDebug() when the config has no debug key.
            debugMode = jsonObj.optBoolean("debug", ManifestReader.isDebug())
            reportUrl = jsonObj.optString("report_url", "")

            reporter?.apply {
                // The default is 30*24*60*60 = 2,592,000, the number of seconds in 30 days.
                setExpiredTime(jsonObj.optLong("expired_time", 30 * 24 * 60 * 60L))
                setReportCount(jsonObj.optInt("report_count", 50))
                setReportingInterval(jsonObj.optLong("report_interval", 1000L))
                setFileMaxSize(jsonObj.optInt("file_maxsize", 1024 * 1024))
                setRetryInterval(jsonObj.optLong("report_retry_interval", 3L))
                start()
            }
        }
    }


    override fun report(app: App, name: String, params: Map<String, String>?) {
        // Params become key::value pairs joined by &&, so {a=1, b=2} gives a::1&&b::2. Null or
        // empty params leave an empty string.
        var paramsStr = ""
        params?.forEach {
            if (paramsStr.isNotEmpty()) {
                paramsStr += "&&"
            }
            paramsStr += "${it.key}::${it.value}"
        }

        // The record is name__millis__params in UTF-8, for example login__123__a::1.
        reporter?.push(("${name}__${System.currentTimeMillis()}__$paramsStr").toByteArray(Charset.forName("utf-8")))
    }

    override fun reportException(app: App, e: String) {
        // Base64 output has no ':' or '&', so the message cannot clash with the separators used by
        // report.
        report(
            app,
            "exception",
            mapOf("reason" to Base64.encodeToString(e.toByteArray(), Base64.DEFAULT))
        )
    }


    override fun getName(): String {
        return "brimetor"
    }

    override fun allowsProcess(process: String, allowed: Boolean): Boolean {
        return allowed
    }

    /**
     * A new Cipher is made on every call, so separate uploads never share cipher state.
     */
    private fun encrypt(data: String): String {
        val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
        val iv = ByteArray(16)
        secureRandom.nextBytes(iv)
        cipher.init(Cipher.ENCRYPT_MODE, cipherKey, IvParameterSpec(iv))
        return Base64.encodeToString(
            iv + cipher.doFinal(data.toByteArray()),
            Base64.DEFAULT
        )
    }

    private val client: OkHttpClient by clientLazy

    override fun upload(id: Long, data: Array<ByteArray>?) {
        // Each guard returns without calling uploadSucess or uploadFailed for this id.
        if (reportUrl.isBlank()) {
            Log.e(tag, "上报地址不可用")
            return
        }
        if (!privacyGranted) {
            Log.e(tag, "用户未同意隐私，不上报事件")
            return
        }

        if (data == null) {
            Log.e(tag, "事件数据为空？")
            return
        }
        val postData = JSONObject()
        val jsonArray = JSONArray()
        // Each buffered record is decoded with the platform default charset and stored as one
        // string.
        data.forEach {
            jsonArray.put(String(it))
        }

        postData.put("datas", jsonArray)
        // The body holds every record of the batch under datas, for example a datas array
        // containing login__123__a::1.
        var send = postData.toString(0)
        // Outside debug mode the encrypted data is sent.
        if (!debugMode) {
            send = encrypt(send)
        }
        // Only debug mode logs the body, and then it is the plain JSON because encryption was
        // skipped.
        if (debugMode) {
            Log.d(tag, "send Data $send")
        }
        runCatching {
            val response = client
                .newCall(
                    Request.Builder()
                        .url(
                            reportUrl.toHttpUrl().newBuilder().apply {
                                // Device parameters are added as URL query parameters on every
                                // upload.
                                DeviceInfo.getDeviceParams().forEach {
                                    addQueryParameter(it.key, it.value.toString())
                                }
                            }.build()
                        )
                        .post(send.toRequestBody("application/json;charset=UTF-8".toMediaType()))
                        .build()
                )
                .execute()
            // A non-2xx response marks the batch failed, and so does any thrown exception, such as
            // a timeout or a reportUrl that toHttpUrl rejects.
            if (response.isSuccessful) {
                reporter?.uploadSucess(id)
            } else {
                reporter?.uploadFailed(id)
            }
            response.closeQuietly()
        }.onFailure {
            reporter?.uploadFailed(id)
        }
    }

}
