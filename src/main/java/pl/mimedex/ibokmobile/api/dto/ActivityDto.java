/*
 * Holds one raw HashMap, stored as given and returned unchanged by getDataMap.
 */
package pl.mimedex.ibokmobile.api.dto;

import java.util.HashMap;

public class ActivityDto {

  private HashMap dataMap;

  public ActivityDto(HashMap dataMap) {
    this.dataMap = dataMap;
  }

  public HashMap getDataMap() {
    return dataMap;
  }
}
