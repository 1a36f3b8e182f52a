/*
 * Moves the position by vector on each process call, except that the first call leaves it still
 * and the second moves only half a step.
 */
package com.melnonix.coaster;

public class BulletObject extends GLObject {
  public int processCounter = 0;

  @Override
  public void process() {
    if(processCounter < 2){
      if(processCounter == 1){
        position[0] += vector[0] / 2;
        position[1] += vector[1] / 2;
        position[2] += vector[2] / 2;
      }
    }else{
      position[0] += vector[0];
      position[1] += vector[1];
      position[2] += vector[2];
    }
    ++processCounter;
  }
}
