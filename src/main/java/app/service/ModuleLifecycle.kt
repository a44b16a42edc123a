/*
 * Lifecycle contract for modules that ServiceRegistry creates by class name and then starts
 * through onCreate.
 */
package app.service

interface ModuleLifecycle {
    fun onCreate()

    fun onStop()
}
