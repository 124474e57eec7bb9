/*
 * Adds an optional payload to the base reply, carrying a config version, a batch size, a buffer
 * size and a key string. getData may return null and isSuccess does not check it, so callers test
 * both.
 */
package com.zenvivo.hxcbas.net.model.resp;

import org.jetbrains.annotations.Nullable;

public final class ResultResponse extends BaseResponse {

    @Nullable
    private Payload data;

    @Nullable
    public final Payload getData() {
        return data;
    }

    public static final class Payload {
        private String configVersion = "";
        private int batchSize;
        private int bufferSize;
        /** The upload key, Base64. */
        private String ak = "";

        public String getConfigVersion() {
            return configVersion;
        }

        public int getBatchSize() {
            return batchSize;
        }

        public int getBufferSize() {
            return bufferSize;
        }

        public String getAk() {
            return ak;
        }
    }
}
