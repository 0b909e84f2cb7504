package G

import u1.MeasurementPrefs

/** The health monitor of the measurement preferences [prefs], sampled every [periodMillis] ms. */
class HealthMonitor(val prefs: MeasurementPrefs, val periodMillis: Long)
