// Stand-in for the Flutter engine's method call (a host not served here): `a` the method name,
// a(key) one argument of a map, b() the arguments as they are.
package r2

class k_2(@JvmField val a: String, private val arguments: Any?) {
    @Suppress("UNCHECKED_CAST")
    fun <T> a(key: String): T? = (arguments as? Map<*, *>)?.get(key) as T?

    @Suppress("UNCHECKED_CAST")
    fun <T> b(): T? = arguments as T?
}
