package com.zenvivo.recognize.library.kh.network;

/**
 * The recognizer's name for {@link NetworkListener}.
 */
public interface NetworkStateListener extends NetworkListener {
}
