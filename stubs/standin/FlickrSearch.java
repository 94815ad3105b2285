/*
 * Stand-in for Flickr's photo search (https://api.flickr.com/services/rest/?method=
 * flickr.photos.search) and its image hosts (https://farmN.staticflickr.com/SERVER/ID_SECRET_SIZE.jpg),
 * which cannot be had here. Routes on a StandInServer that answer from a folder of photos: each
 * image file is one photo whose title is its file name without the extension. A search lists the
 * photos whose title holds every word of "text" (any case), in Flickr's JSON reply; each photo's
 * images (every size) are the file itself.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FlickrSearch {

    private static final int FARMS = 9;
    private static final String SERVER = "65535";

    private final File photoDir;

    private FlickrSearch(File photoDir) {
        this.photoDir = photoDir;
    }

    /** Answers the search and the photo hosts on server from the photos in photoDir. */
    public static void install(StandInServer server, File photoDir) {
        FlickrSearch search = new FlickrSearch(photoDir);
        server.route("api.flickr.com/services/rest", search::search);
        for (int farm = 1; farm <= FARMS; farm++) {
            server.route("farm" + farm + ".staticflickr.com/", search::image);
        }
    }

    private List<File> photos() {
        File[] files = photoDir.listFiles((dir, name) -> name.matches("(?i).+\\.(jpe?g|png)"));
        List<File> list = new ArrayList<>(files == null ? List.of() : Arrays.asList(files));
        list.sort(null);
        return list;
    }

    private static String title(File photo) {
        String name = photo.getName();
        return name.substring(0, name.lastIndexOf('.'));
    }

    /** The id is the photo's place in the folder (from 1), the secret a hash of its name. */
    private static String id(int index) {
        return String.valueOf(index + 1);
    }

    private static String secret(File photo) {
        return String.format("%08x", photo.getName().hashCode());
    }

    private StandInServer.Reply search(StandInServer.Request request) throws IOException {
        try {
            if (!"flickr.photos.search".equals(request.param("method"))) {
                return json(new JSONObject().put("stat", "fail").put("code", 112)
                        .put("message", "Method \"" + request.param("method") + "\" not found"));
            }
            String text = request.param("text");
            String[] words = text == null ? new String[0] : text.toLowerCase(Locale.ROOT).trim().split("\\s+");
            JSONArray found = new JSONArray();
            List<File> photos = photos();
            for (int i = 0; i < photos.size(); i++) {
                File photo = photos.get(i);
                String title = title(photo);
                boolean matches = text != null && !text.trim().isEmpty();
                for (String word : words) {
                    matches &= title.toLowerCase(Locale.ROOT).contains(word);
                }
                if (matches) {
                    found.put(new JSONObject().put("id", id(i)).put("owner", "standin")
                            .put("secret", secret(photo)).put("server", SERVER)
                            .put("farm", i % FARMS + 1).put("title", title)
                            .put("ispublic", 1).put("isfriend", 0).put("isfamily", 0));
                }
            }
            return json(new JSONObject().put("photos", new JSONObject().put("page", 1).put("pages", 1)
                    .put("perpage", 100).put("total", found.length()).put("photo", found)).put("stat", "ok"));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private StandInServer.Reply image(StandInServer.Request request) throws IOException {
        // /SERVER/ID_SECRET_SIZE.jpg
        String[] parts = request.path.substring(request.path.lastIndexOf('/') + 1).split("[_.]");
        List<File> photos = photos();
        if (parts.length == 4) {
            try {
                int index = Integer.parseInt(parts[0]) - 1;
                if (index >= 0 && index < photos.size() && secret(photos.get(index)).equals(parts[1])
                        && request.host.equals("farm" + (index % FARMS + 1) + ".staticflickr.com")) {
                    // Sent as bytes: on the JVM, URLConnection.getContent() turns an image/* reply
                    // into an AWT image producer, where Android hands the code the stream.
                    return new StandInServer.Reply(200, "application/octet-stream",
                            Files.readAllBytes(photos.get(index).toPath()));
                }
            } catch (NumberFormatException ignored) {
                // not a photo id
            }
        }
        return StandInServer.Reply.text(404, "text/plain", "not found: " + request.host + request.path);
    }

    private static StandInServer.Reply json(JSONObject reply) {
        return StandInServer.Reply.text(200, "application/json", reply.toString());
    }
}
