/*
 * Compile-time build settings: a debug flag and the list of server environments as a JSON array
 * literal, one object per environment, each giving a display name and six service hosts.
 */
package config

/**
 * Build settings. A release build (debug false) reads its hosts from PublicPrefs, so a saved
 * environment, or a test's local server, takes effect. Each environment's index is its versionType.
 */
object BuildConfig {
    /**
     * A const, so the value is inlined into each caller when that caller is compiled.
     */
    const val debug = false

    /**
     * A raw string, so the JSON needs no escaping; entries run development, test, public beta,
     * production, and only webHost ends with a slash.
     */
    const val hosts = """[
{"name":"开发环境","apiHost":"https://dev-api.app.example","webHost":"https://dev-web.app.example/","miniHost":"https://dev-mini.app.example","wealHost":"https://dev-weal.app.example","userHost":"https://dev-user.app.example","configHost":"https://dev-config.app.example"},
{"name":"测试环境","apiHost":"https://test-api.app.example","webHost":"https://test-web.app.example/","miniHost":"https://test-mini.app.example","wealHost":"https://test-weal.app.example","userHost":"https://test-user.app.example","configHost":"https://test-config.app.example"},
{"name":"公测环境","apiHost":"https://beta-api.app.example","webHost":"https://beta-web.app.example/","miniHost":"https://beta-mini.app.example","wealHost":"https://beta-weal.app.example","userHost":"https://beta-user.app.example","configHost":"https://beta-config.app.example"},
{"name":"正式环境","apiHost":"https://api.app.example","webHost":"https://web.app.example/","miniHost":"https://mini.app.example","wealHost":"https://weal.app.example","userHost":"https://user.app.example","configHost":"https://config.app.example"}
]"""
}
