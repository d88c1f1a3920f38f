/*
 * Parses one custom media link in the constructor and stores its parts in fields that the getters
 * only read back. One URL regex is applied several times, each time keeping a single numbered
 * group, to get the origin, protocol name, path and query. Each named query parameter is then
 * found with its own small pattern. The protocol and media type are looked up in static tables
 * that the two enums fill as their constants are built. The custom protocol name in the origin is
 * rewritten to a real scheme, so getMediaUrl can join origin and path into a playable address.
 */
package com.dalvitra.aodhybrid;

import com.google.common.base.MoreObjects;

import java.io.Serializable;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AodUrl implements Serializable {
    /**
     * Each replaceAll below keeps only one group of this pattern: group 1 becomes the origin, 2
     * the protocol name, 8 the path and 9 the query with its leading question mark; a group that
     * took no part in the match is replaced by an empty string.
     */
    private static final String urlRegex = "^(?:(?:(([^:\\/#\\?]+):?(?:(?:\\/\\/)(?:(?:(?:([^:@\\/#\\?]+)(?:\\:([^:@\\/#\\?]*))?)@)?(([^:\\/#\\?\\]\\[]+|\\[[^\\/\\]@#?]+\\])(?:\\:([0-9]+))?))?)?)?((?:\\/?(?:[^\\/\\?#]+\\/+)*)(?:[^\\?#]*)))?(\\?[^#]+)?)(#.*)?";
    /**
     * Each parameter pattern captures lazily up to the next ampersand or the end of the query, so
     * for ?keyname=abc&lang=de the keyname capture is abc; a single find means only the first
     * occurrence counts.
     */
    private static final String schemeRegex = "scheme=(.*?)(&|\\Z)";
    private static final String keynameRegex = "keyname=(.*?)(&|\\Z)";
    private static final String mediaTypeRegex = "mediaType=(.*?)(&|\\Z)";
    private static final String languageRegex = "lang=(.*?)(&|\\Z)";
    private static final String prerollRegex = "preroll=(.*?)(&|\\Z)";
    private static final String prerollKeynameRegex = "prerollKeyname=(.*?)(&|\\Z)";
    private static final String licenseServerRegex = "licenseServer=(.*?)(&|\\Z)";
    private static final String playListLengthRegex = "playListLength=(.*?)(&|\\Z)";
    /**
     * Applied to the path, not the query; for /radio/audio-12.mpd the capture is 12.
     */
    private static final String playListCurrentRegex = "audio-(.*)\\.mpd";

    private String origin;
    private Protocol protocol;
    private String scheme;
    private String pathName;
    private String keyName;
    private String preroll;
    private String prerollKeyname;
    private String language;
    private MediaType mediaType;
    private String licenseServer;
    /**
     * Both playlist numbers stay 0 when their source is absent or not a whole number.
     */
    private int playListLength;
    private int playListCurrent;

    public enum MediaType {
        MOVIE("movie"), TV("tv"), TVSHOWS("tvshows"), MUSIC("music"), RADIO("radio"), PODCAST("podcast"),
        AUDIOBOOK("audiobook");

        public static HashMap<String, MediaType> mediaTypeMap;
        /**
         * The constructor uses the lazy getter, not a field initializer, because static
         * initializers run only after every constant is built and would replace the filled map.
         */
        MediaType(String type) {
            getMediaTypeMap().put(type, this);
        }

        public static HashMap<String, MediaType> getMediaTypeMap() {
            if (mediaTypeMap == null) {
                mediaTypeMap = new HashMap<>();
            }
            return mediaTypeMap;
        }
    }

    public enum Protocol {
        AODPLAYER("aodplayer"), AODINET("aodinet"), AODINETS("aodinets");

        private static HashMap<String, Protocol> protocolMap;
        private String protocol;
        /**
         * Registers each constant under its lowercase name, as MediaType does; looking up an
         * unknown name returns null.
         */
        Protocol(String protocol) {
            this.protocol = protocol;
            getProtocolMap().put(protocol, this);
        }

        public static HashMap<String, Protocol> getProtocolMap() {
            if (protocolMap == null) {
                protocolMap = new HashMap<>();
            }
            return protocolMap;
        }

        public String getProtocol() {
            return protocol;
        }
    }

    /**
     * aodUrlString must not be null, since replaceAll on it would throw a NullPointerException.
     */
    public AodUrl(String aodUrlString) {

        origin = aodUrlString.replaceAll(urlRegex, "$1");

        String protocolString = aodUrlString.replaceAll(urlRegex, "$2");
        // The protocol group is empty when the string has no scheme part; an unlisted name leaves
        // protocol null.
        if (protocolString != null && !protocolString.equals("")) {
            protocol = Protocol.getProtocolMap().get(protocolString);
        }

        pathName = aodUrlString.replaceAll(urlRegex, "$8");

        String queryString = aodUrlString.replaceAll(urlRegex, "$9");

        Pattern p = Pattern.compile(schemeRegex);
        Matcher m = p.matcher(queryString);
        if (m.find()) {
            scheme = m.group(1);
            origin = origin.replaceFirst(Protocol.AODPLAYER.getProtocol(), scheme);
        } else {
            //Default to HTTP/HTTPS even if the mentioned protocol is not HTTP/HTTPS
            if (protocol == Protocol.AODINET) {
                origin = origin.replaceFirst(Protocol.AODINET.getProtocol(), "http");
            } else if (protocol == Protocol.AODINETS) {
                origin = origin.replaceFirst(Protocol.AODINETS.getProtocol(), "https");
            }
        }

        p = Pattern.compile(keynameRegex);
        m = p.matcher(queryString);
        if (m.find()) {
            keyName = m.group(1);
        }

        p = Pattern.compile(mediaTypeRegex);
        m = p.matcher(queryString);
        if (m.find()) {
            String mediaTypeString = m.group(1);
            // A type name not in the map, including one in other letter case, leaves mediaType
            // null.
            mediaType = MediaType.getMediaTypeMap().get(mediaTypeString);
        }

        p = Pattern.compile(languageRegex);
        m = p.matcher(queryString);
        if (m.find()) {
            language = m.group(1);
        }

        p = Pattern.compile(prerollRegex);
        m = p.matcher(queryString);
        if (m.find()) {
            preroll = m.group(1);
        }

        p = Pattern.compile(prerollKeynameRegex);
        m = p.matcher(queryString);
        if (m.find()) {
            prerollKeyname = m.group(1);
        }

        p = Pattern.compile(licenseServerRegex);
        m = p.matcher(queryString);
        if (m.find()) {
            licenseServer = m.group(1);
        }

        p = Pattern.compile(playListLengthRegex);
        m = p.matcher(queryString);
        if (m.find()) {
            try {
                // e.g. playListLength=ten falls back to 0.
                playListLength = Integer.parseInt(m.group(1));
            } catch (NumberFormatException e) {
                playListLength = 0;
            }
        }

        p = Pattern.compile(playListCurrentRegex);
        // e.g. a path ending audio-x.mpd fails parsing and gives 0.
        m = p.matcher(pathName);
        if (m.find()) {
            try {
                playListCurrent = Integer.parseInt(m.group(1));
            } catch (NumberFormatException e) {
                playListCurrent = 0;
            }
        }
    }

    public Protocol getProtocol() {
        return protocol;
    }

    public String getMediaUrl() {
        return origin + pathName;
    }

    public String getKeyName() {
        return keyName;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    public String getLanguage() {
        return language;
    }

    public String getPreroll() {
        return preroll;
    }

    public String getLicenseServer() {
        return licenseServer;
    }

    public String getPrerollUrl() {
        // Both parts come straight from the query; a missing one is joined as the text null.
        return scheme + "://" + preroll;
    }

    public String getPrerollKeyname() {
        return prerollKeyname;
    }

    public int getPlayListLength() {
        return playListLength;
    }

    public int getPlayListCurrent() {
        return playListCurrent;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("mediaType", mediaType)
                .add("protocol", protocol)
                .add("scheme", scheme)
                .add("origin", origin)
                .add("pathName", pathName)
                .add("keyName", keyName)
                .add("preroll", preroll)
                .add("prerollKeyname", prerollKeyname)
                .add("licenseServer", licenseServer)
                .add("language", language)
                .add("playListCurrent", playListCurrent)
                .toString();
    }
}
