/*
 * Builds a new BackendCommunicatorApi on each call and returns it as the interface type; nothing
 * is cached or shared between calls.
 */
package com.evtania.expo.communicator;

public class CommunicatorFactory {

    public static BackendCommunicator createBackendCommunicator() {
        return new BackendCommunicatorApi();
    }
}
