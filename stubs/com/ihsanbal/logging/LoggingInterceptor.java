// Stand-in for the LoggingInterceptor library (not served by any registry): it hands on to
// OkHttp's own HttpLoggingInterceptor, logging under the given tag.
package com.ihsanbal.logging;

import android.util.Log;

import okhttp3.Interceptor;
import okhttp3.logging.HttpLoggingInterceptor;

public class LoggingInterceptor {

    public static class Builder {
        private Level level = Level.BASIC;
        private String tag = "LoggingI";

        public Builder setLevel(Level level) {
            this.level = level;
            return this;
        }

        public Builder tag(String tag) {
            this.tag = tag;
            return this;
        }

        public Interceptor build() {
            final String logTag = tag;
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(message -> Log.i(logTag, message));
            interceptor.setLevel(HttpLoggingInterceptor.Level.valueOf(level.name()));
            return interceptor;
        }
    }
}
