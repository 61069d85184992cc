/*
 * Callbacks for passing saved-score bytes in and signalling that loading finished.
 */
package com.alnerex.tileturn;

public interface GameCallback {
    void loadedScore(byte[] bytes);

    void finishedLoading();
}
