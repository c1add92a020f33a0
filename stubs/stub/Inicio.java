package stub;

import org.json.JSONObject;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in server, start of the app: the list of banks, the bank's configuration, the server time
 * and the bank's logo.
 */
class Inicio {
    static void registra() {
        // "@site" in the seed's list stands for this server's own address.
        StubServer.paths.put("/bancas.json", r -> StubServer.banca.dados.getJSONArray("bancas").toString()
                .replace("@site", StubServer.banca.site.replace("/", "\\/")));
        StubServer.calls.put("get_banca", r -> {
            Banca b = StubServer.banca;
            if (!b.config.getString("pin").equals(r.field("pin"))) return "PIN não encontrado";
            JSONObject c = new JSONObject(b.config.toString());
            c.put("id_user_admin", b.dados.getLong("id_user_admin"));
            return "->" + c;
        });
        StubServer.calls.put("hora", r -> "->" + Banca.agora());
        StubServer.paths.put("/img/logo.png", r -> Files.readAllBytes(Paths.get("stubs/stub/logo.png")));
    }
}
