// Stand-in for the maker's framework library com.meldevel (not available): told when the server's session has expired.
package com.meldevel.transport;

public interface ExpireListener {
    Packet onExpire(Object objSource, Packet request) throws Exception;
}
