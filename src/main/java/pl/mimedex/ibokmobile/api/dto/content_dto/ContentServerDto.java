/*
 * Holds a raw HashMap that is kept by reference and can be swapped for another map through its
 * setter after construction.
 */
package pl.mimedex.ibokmobile.api.dto.content_dto;

import java.util.HashMap;

public class ContentServerDto {
    private HashMap dataServer;

    public ContentServerDto(HashMap dataServer) {
        this.dataServer = dataServer;
    }

    public HashMap getDataServer() {
        return dataServer;
    }

    public void setDataServer(HashMap dataServer) {
        this.dataServer = dataServer;
    }
}
