/*
 * Keeps per-app settings in one private SharedPreferences file. saveConfig writes the config
 * version, batch size, buffer size and base64 ak under keys prefixed by the app key, and getConfig
 * reads them back as a Quadruple, decoding the ak to bytes. registerApp gives each app key a
 * number kept in the same file. init must run before any other call, because every method reads
 * the static preferences field that init sets; CbasManager.initialize calls it first.
 */
package com.zenvivo.hxcbas.util;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import androidx.annotation.NonNull;

import com.zenvivo.hxcbas.net.model.resp.ResultResponse;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ConfigStore {
    /**
     * Static and null until init runs; getConfig, registerApp and saveConfig throw
     * NullPointerException if they are called before that.
     */
    private static SharedPreferences sharedPreferences;
    public static final ConfigStore INSTANCE = new ConfigStore();

    @NotNull
    public final Quadruple<String, Integer, Integer, byte[]> getConfig(@NonNull @NotNull String appKey) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(appKey);
        stringBuilder.append("_configVersion");
        String configVersion = sharedPreferences.getString(stringBuilder.toString(), "");
        if (configVersion == null)
            configVersion = "";
        StringBuilder stringBuilder2 = new StringBuilder();
        stringBuilder2.append(appKey);
        stringBuilder2.append("_batchSize");
        int batchSize = sharedPreferences.getInt(stringBuilder2.toString(), 20);
        StringBuilder stringBuilder3 = new StringBuilder();
        stringBuilder3.append(appKey);
        stringBuilder3.append("_bufferSize");
        int bufferSize = sharedPreferences.getInt(stringBuilder3.toString(), 20);
        StringBuilder stringBuilder4 = new StringBuilder();
        stringBuilder4.append(appKey);
        stringBuilder4.append("_ak");
        String encodedAk = sharedPreferences.getString(stringBuilder4.toString(), null);
        // An absent ak becomes a zero-length array, never null; Base64.decode throws
        // IllegalArgumentException if the stored text is not valid base64.
        byte[] decodedAk = encodedAk != null ? Base64.decode(encodedAk, Base64.DEFAULT) : new byte[0];
        return new Quadruple<>(configVersion, batchSize, bufferSize, decodedAk);
    }

    @SuppressLint({"CommitPrefEdits"})
    public final int registerApp(@NotNull String appKey) {
        // The lock makes the contains check and the insert one step, so two concurrent
        // registrations cannot both take the same number.
        synchronized (this) {
            if (sharedPreferences.contains(appKey)) {
                return sharedPreferences.getInt(appKey, 0);
            }
            // The new number is one more than the count of every entry in the file, and that count
            // includes the config keys saveConfig writes. Numbers are therefore not consecutive:
            // one registered app with a saved config makes 5 entries, so the next new key gets 6.
            int size = sharedPreferences.getAll().size() + 1;
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(appKey, size);
            // apply updates the in-memory map at once and writes to disk in the background, so the
            // next call already sees the key through contains.
            editor.apply();
            return size;
        }
    }

    /**
     * Keeps the config the server sent for appKey, read back by getConfig.
     */
    public final void saveConfig(@NotNull String appKey, @NotNull ResultResponse.Payload config) {
        // All four values go in one edit and are applied together; getConfig decodes the ak with
        // Base64, so the stored ak has to be base64 text for that read to work.
        sharedPreferences.edit()
                .putString(appKey + "_configVersion", config.getConfigVersion())
                .putInt(appKey + "_batchSize", config.getBatchSize())
                .putInt(appKey + "_bufferSize", config.getBufferSize())
                .putString(appKey + "_ak", config.getAk())
                .apply();
    }

    public final void init(@NotNull Application application) {
        // The fixed file name and private mode keep these settings inside this app; calling init
        // again reopens the same file.
        sharedPreferences = application.getSharedPreferences("MySharedPrefs", Context.MODE_PRIVATE);
    }

    private ConfigStore() {
    }

    /**
     * Immutable holder of four values. equals and hashCode use each field's own equals and
     * hashCode, so a byte[] in fourth is compared by identity, not by content.
     */
    public static final class Quadruple<A, B, C, D> {
        private final A first;
        private final B second;
        private final C third;
        private final D fourth;

        public final D getFourth() {
            return fourth;
        }

        public final A getFirst() {
            return first;
        }

        public final B getSecond() {
            return second;
        }

        public final C getThird() {
            return third;
        }

        @Override
        public boolean equals(@Nullable Object obj) {
            if (this != obj) {
                if (obj instanceof Quadruple) {
                    Quadruple quadruple = (Quadruple) obj;
                    if (Objects.equals(first, quadruple.first) && Objects.equals(second, quadruple.second) && Objects.equals(third, quadruple.third) && Objects.equals(fourth, quadruple.fourth)) {
                        return true;
                    }
                    return false;
                }
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            Object firstValue = first;
            int fourthHash;
            int firstHash = firstValue != null ? firstValue.hashCode() : 0;
            Object secondValue = second;
            int secondHash = secondValue != null ? secondValue.hashCode() : 0;
            Object thirdValue = third;
            int thirdHash = thirdValue != null ? thirdValue.hashCode() : 0;
            Object fourthValue = fourth;
            fourthHash = fourthValue != null ? fourthValue.hashCode() : 0;
            // Equals 31*(31*(31*h1 + h2) + h3) + h4, with a null field counting as 0.
            return ((secondHash + firstHash * 31) * 31 + thirdHash) * 31 + fourthHash;
        }

        @NotNull
        @Override
        public String toString() {
            return "Quadruple(first=" + first + ", second=" + second + ", third=" + third + ", fourth=" + fourth + ")";
        }

        public Quadruple(A first, B second, C third, D fourth) {
            this.first = first;
            this.second = second;
            this.third = third;
            this.fourth = fourth;
        }
    }
}
