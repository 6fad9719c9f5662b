// Stand-in for ExoPlayer r2.4 (a media renderer; the served 2.14+ releases no longer have this
// API): only the members PlayereVideo calls.
package com.google.android.exoplayer2.upstream;

import java.io.IOException;

public interface DataSource {
    long open(DataSpec dataSpec) throws IOException;

    void close() throws IOException;

    interface Factory {
        DataSource createDataSource();
    }
}
