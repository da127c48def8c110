// Stand-in for the Flutter engine's activity binding (a host not served here): f() the activity,
// b(listener) adds and d(listener) removes an activity-result listener.
package j2

import android.app.Activity

import r2.n_2

interface c_2 {
    fun f(): Activity

    fun b(listener: n_2.a_2)

    fun d(listener: n_2.a_2)
}
