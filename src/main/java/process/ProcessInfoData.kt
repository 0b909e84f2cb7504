package process

/**
 * One running process of this app: its pid, importance, name, and whether it is the app's main process.
 */
data class ProcessInfoData(val pid: Int, val importance: Int, val processName: String, val isDefault: Boolean)
