/*
 * Receives a touched segment's index and a time value for that touch.
 */
package com.dorvania.videoeditor.interfaces;

public interface ISegmentBarListener {
    void onSegmentTouch(int segmentId, int time);
}
