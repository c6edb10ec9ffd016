// Part of the stand-in for the Meldevel admin server (which cannot be had): the definitions of express modules.
package meldevel.admin.server;

import com.meldevel.transport.Packet;

import java.util.Vector;

/** EXPRESS_MODULE rows: NAME (the menu name, EXPRESS:...), DEFINITION (the store table of its rows), DICTIONARY, CLASSNAME. */
public class ExpressConfigBean extends Bean {
    /** The DEFINITION, DICTIONARY and CLASSNAME of module NAME; none when there is no such module. */
    public Packet loadModule(Packet request) {
        Table tbl = getTable("EXPRESS_MODULE");
        Vector<String> vtModule = tbl.find("NAME", String.valueOf(request.getString("NAME")));
        Packet response = new Packet();
        for (String strColumn : new String[] {"DEFINITION", "DICTIONARY", "CLASSNAME"}) {
            response.setString(strColumn, vtModule == null ? null : tbl.getValue(vtModule, strColumn));
        }
        return response;
    }
}
