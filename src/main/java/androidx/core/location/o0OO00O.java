/*
 * Holds three static methods that take a location listener and a provider name; every body is
 * empty.
 */
package androidx.core.location;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class o0OO00O {

  public static void ʻ(
      LocationListenerCompat listener, @NonNull String provider) {}

  public static void ʼ(
      LocationListenerCompat listener, @NonNull String provider) {}

  /**
   * Also receives a status code and an optional extras Bundle, but reads none of its arguments.
   */
  public static void ʽ(
      LocationListenerCompat listener,
      @NonNull String provider,
      int status,
      @Nullable Bundle extras) {}
}
