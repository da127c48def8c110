// Stand-in for the Flutter engine's plugin registry (a host not served here): a_2 listens for activity results.
package r2

import android.content.Intent

interface n_2 {
    interface a_2 {
        fun a(requestCode: Int, resultCode: Int, data: Intent?): Boolean
    }
}
