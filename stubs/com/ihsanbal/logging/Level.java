// Stand-in for the LoggingInterceptor library's levels (not served by any registry).
package com.ihsanbal.logging;

public enum Level { NONE, BASIC, HEADERS, BODY }
