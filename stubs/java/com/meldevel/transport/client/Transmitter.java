// Stand-in for the maker's framework library com.meldevel (not available).
package com.meldevel.transport.client;

import com.meldevel.transport.Packet;

public interface Transmitter {
    Packet sendRequest(String strClassName, String strFunctionName, Packet request) throws Exception;
}
