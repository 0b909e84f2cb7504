package consent

/** The consent tool the activity tracker is created for. */
interface ConsentApi
