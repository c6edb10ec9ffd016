// Part of the stand-in for the Meldevel admin server (which cannot be had): users' and groups' membership and status.
package meldevel.admin.server;

import com.meldevel.transport.Packet;

public class MemberBean extends Bean {

    public Packet getPasswordMinimumLength(Packet request) {
        Packet response = new Packet();
        response.setString("mstrPassLength", getPolicy("MINIMUM_PASSWORD_LENGTH"));
        return response;
    }

    public Packet getPassExpireDuration(Packet request) {
        Packet response = new Packet();
        response.setString("mstrPassDur", getPolicy("PASSWORD_EXPIRE_DURATION"));
        return response;
    }
}
