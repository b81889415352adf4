/*
 * Enum of the two camera directions: back and front.
 */
package com.dorrirel.cloudmoney.scanner.camera.open;

public enum CameraFacing {

  BACK, FRONT

}
