// Stand-in for ExoPlayer r2.4 (a media renderer; the served 2.14+ releases no longer have this
// API): only the members PlayereVideo calls.
package com.google.android.exoplayer2.upstream;

public final class DefaultHttpDataSourceFactory implements DataSource.Factory {
    public DefaultHttpDataSourceFactory(String userAgent, BandwidthMeter listener, int connectTimeoutMillis,
                                        int readTimeoutMillis, boolean allowCrossProtocolRedirects) {
    }

    @Override
    public DataSource createDataSource() {
        return null;
    }
}
