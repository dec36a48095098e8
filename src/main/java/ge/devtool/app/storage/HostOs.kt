package ge.devtool.app.storage

/** What the operating system the tool runs on allows. */
object HostOs {

    /** Whether this host can run iOS, which needs macOS; read from the running system. */
    val supportsIos: Boolean
        get() = System.getProperty("os.name").orEmpty().startsWith("Mac", ignoreCase = true)
}
