/*
 * Voice settings sent with each synthesis request, defaulting to sex 0, volume 50, speed 100,
 * pitch 0 and sampling rate 0. Pitch, sampling rate and speed have setters, while sex and volume
 * keep their defaults.
 */
package com.zenvivo.customSynthesize.library.model;

public class TtsParams {
    private int sex = 0;
    private int volume = 50;
    private int speed = 100;
    private int pitch = 0;
    private int samplingRate = 0;

    public int getPitch() {
        return pitch;
    }

    public int getSamplingRate() {
        return samplingRate;
    }

    public int getSpeed() {
        return speed;
    }

    public int getSex() {
        return sex;
    }

    public int getVolume() {
        return volume;
    }

    public void setPitch(int pitch) {
        this.pitch = pitch;
    }

    public void setSamplingRate(int samplingRate) {
        this.samplingRate = samplingRate;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

}
