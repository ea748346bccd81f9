/*
 * Holds a raw HashMap that is kept by reference and can be swapped for another map through its
 * setter.
 */
package pl.mimedex.ibokmobile.api.dto.theme_dto;

import java.util.HashMap;

public class FileServerDto {
    private HashMap dataServer;

    public FileServerDto(HashMap dataServer) {
        this.dataServer = dataServer;
    }

    public HashMap getDataServer() {
        return dataServer;
    }

    public void setDataServer(HashMap dataServer) {
        this.dataServer = dataServer;
    }
}
