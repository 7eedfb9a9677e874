// Stand-in for the home data service of the mobile platform (part of the stand-in server).
package standin;

import java.io.IOException;

/** /rsmas2/app/home: the home screen's IndexDataModel (app tiles, menus), from data/home.json. */
public class Home implements StandInServer.Area {
    @Override
    public String answer(StandInServer server, StandInServer.Request r) throws IOException {
        return r.path.equals("/rsmas2/app/home") ? server.read("home.json") : null;
    }
}
