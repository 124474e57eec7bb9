/*
 * Scan outcome; helpDispatchResult picks a callback for each value and resets the state to
 * SCAN_FAILED.
 */
package dalravex.cardrec;

/**
 * 扫描状态
 * 
 *
 */
public enum ScanState {
    SCAN_SUCCESS, SCAN_FAILED, SCAN_CANCEL
}
