package com.mm.Api;

/**
 * Stand-in for the player library's camera type (com.mm.Api, a native player in the original):
 * what a window of com.mm.uc.PlayWindow plays. The cameras the app uses are DirectBaseCamera
 * (live view of a device channel) and DirectPBCamera (playback of a time span).
 */
public abstract class Camera {
}
