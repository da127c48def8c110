// Stand-in for the Flutter engine's activity-aware plugin API (a host not served here), under the names
// BasePlugin uses: told of activity attach (d), detach for config changes (h), reattach (g) and detach (f).
package j2

interface a_2 {
    fun d(binding: c_2)

    fun h()

    fun g(binding: c_2)

    fun f()
}
