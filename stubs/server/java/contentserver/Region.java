package contentserver;

import java.io.File;

class Region {
    Region(File sources, File workDir) {
    }

    ContentServer.Reply answer(ContentServer.Request r) {
        return null;
    }
}
