package report

/** A crash report with the id of its session. */
class ReportPayload(val reportId: String, val content: String)
