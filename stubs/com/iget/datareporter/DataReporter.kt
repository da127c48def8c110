// Stand-in for the DataReporter SDK (com.iget.datareporter), which no registry serves:
// it keeps pushed events in a file and hands them out in batches through IReport.upload.
package com.iget.datareporter

import java.io.File
import java.util.Base64
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

interface IReport {
    fun upload(id: Long, data: Array<ByteArray>?)
}

class DataReporter private constructor(private val file: File, private val report: IReport) {
    private class Event(val time: Long, val bytes: ByteArray) {
        val line = "$time ${Base64.getEncoder().encodeToString(bytes)}\n"
        var dueAt = 0L
    }

    private val events = ArrayList<Event>()
    private var batch: List<Event> = emptyList()
    private var batchId = 0L
    private var nextId = 1L
    private var resend = false
    private var executor: ScheduledExecutorService? = null
    private var expiredSeconds = 30 * 24 * 60 * 60L
    private var reportCount = 50
    private var intervalMillis = 1000L
    private var fileMaxSize = 1024 * 1024
    private var retrySeconds = 10L

    init {
        // One line per event: "<millis> <base64>"; unreadable lines are skipped.
        if (file.exists()) runCatching {
            file.forEachLine { l ->
                runCatching {
                    val (t, b) = l.split(' ', limit = 2)
                    events += Event(t.toLong(), Base64.getDecoder().decode(b))
                }
            }
        }
    }

    @Synchronized fun setExpiredTime(seconds: Long) { expiredSeconds = seconds }
    @Synchronized fun setReportCount(count: Int) { reportCount = count.coerceAtLeast(1) }
    @Synchronized fun setReportingInterval(millis: Long) { intervalMillis = millis.coerceAtLeast(1) }
    @Synchronized fun setRetryInterval(seconds: Long) { retrySeconds = seconds }

    @Synchronized fun setFileMaxSize(bytes: Int) {
        fileMaxSize = bytes
        if (trim()) save()
    }

    @Synchronized fun start() {
        if (executor != null) return
        executor = Executors.newSingleThreadScheduledExecutor { r ->
            Thread(r, "DataReporter").apply { isDaemon = true }
        }.also { it.scheduleWithFixedDelay(::round, 0, intervalMillis, TimeUnit.MILLISECONDS) }
    }

    @Synchronized fun push(bytes: ByteArray) {
        events += Event(System.currentTimeMillis(), bytes.copyOf())
        trim()
        save()
    }

    @Synchronized fun reaWaken() {
        val ex = executor ?: return
        resend = true
        ex.execute(::round)
    }

    @Synchronized fun uploadSucess(id: Long) {
        if (id != batchId || batch.isEmpty()) return
        events.removeAll(batch.toSet())
        batch = emptyList()
        save()
    }

    @Synchronized fun uploadFailed(id: Long) {
        if (id != batchId || batch.isEmpty()) return
        val due = System.currentTimeMillis() + retrySeconds * 1000
        batch.forEach { it.dueAt = due }
        batch = emptyList()
    }

    // upload runs on the worker thread, outside the lock.
    private fun round() {
        val (id, data) = nextBatch() ?: return
        runCatching { report.upload(id, data) }
    }

    @Synchronized private fun nextBatch(): Pair<Long, Array<ByteArray>>? {
        val now = System.currentTimeMillis()
        if (events.removeAll { now - it.time > expiredSeconds * 1000 }) save()
        val live = events.toSet()
        batch = batch.filter { it in live }
        if (batch.isNotEmpty() && !resend) return null
        resend = false
        if (batch.isEmpty()) {
            batch = events.filter { it.dueAt <= now }.take(reportCount)
            if (batch.isEmpty()) return null
            batchId = nextId++
        }
        return batchId to Array(batch.size) { batch[it].bytes }
    }

    // Drops the oldest events until the file fits in fileMaxSize.
    private fun trim(): Boolean {
        var size = events.sumOf { it.line.length.toLong() }
        var dropped = false
        while (events.isNotEmpty() && size > fileMaxSize) {
            size -= events.removeAt(0).line.length
            dropped = true
        }
        return dropped
    }

    private fun save() {
        runCatching { file.writeText(events.joinToString("") { it.line }) }
    }

    companion object {
        @JvmStatic
        fun makeDataReporter(appid: String, path: String, key: String, report: IReport): DataReporter =
            DataReporter(File(path, "$appid.events"), report)
    }
}
