// Part of the API server's stand-in: one small placeholder PNG for every image URL.
package askme.server;

class ImageEndpoints {

    static void register(ApiServer server) {
        server.route("GET", ".*\\.(png|jpe?g|gif|webp)", call -> new ApiServer.Reply(200, "image/png",
                ApiServer.readBytes(ImageEndpoints.class.getResourceAsStream("placeholder.png"))));
    }
}
