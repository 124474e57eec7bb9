/*
 * Response body of the access-token call: an optional data block holding the token, its signature,
 * the product id and the server's config version, all as strings.
 */
package com.zenvivo.hxcbas.net.model.resp;

import org.jetbrains.annotations.Nullable;

/**
 * access_token response: the token, its signature, the product id and the server's config
 * version.
 */
public final class AccessTokenRespModel extends BaseResponse {
    @Nullable
    private AccessTokenData data;

    @Nullable
    public final AccessTokenData getData() {
        return data;
    }

    public static final class AccessTokenData {
        /**
         * Each field starts as an empty string, so its getter returns "" rather than null unless
         * something assigns the field.
         */
        private String token = "";
        private String sign = "";
        private String produceId = "";
        private String configVersion = "";

        public String getToken() {
            return token;
        }

        public String getSign() {
            return sign;
        }

        public String getProduceId() {
            return produceId;
        }

        public String getConfigVersion() {
            return configVersion;
        }
    }
}
