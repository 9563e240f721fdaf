// Stand-in for the Android support library's Fragment (not on Maven Central), not its code; Glide 3.7.0 needs the class.
package android.support.v4.app;

/**
 * Empty here, while the support library's Fragment has the full lifecycle and view methods.
 */
public class Fragment {
}
