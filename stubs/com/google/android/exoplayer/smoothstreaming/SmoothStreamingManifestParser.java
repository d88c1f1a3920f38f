/*
 * Stand-in for ExoPlayer 1.x's SmoothStreamingManifestParser: reads a Smooth Streaming client
 * manifest's duration (in its TimeScale, 10 MHz by default), IsLive, each StreamIndex (Type,
 * Language, its QualityLevels' Bitrate, MaxWidth, MaxHeight and FourCC) and a ProtectionHeader's
 * SystemID.
 */
package com.google.android.exoplayer.smoothstreaming;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.chunk.Format;
import com.google.android.exoplayer.smoothstreaming.SmoothStreamingManifest.ProtectionElement;
import com.google.android.exoplayer.smoothstreaming.SmoothStreamingManifest.StreamElement;
import com.google.android.exoplayer.util.ManifestFetcher;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

public class SmoothStreamingManifestParser implements ManifestFetcher.Parser<SmoothStreamingManifest> {

    @Override
    public SmoothStreamingManifest parse(String connectionUrl, InputStream inputStream) throws IOException {
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(inputStream, null);
            Long durationUs = null;
            ProtectionElement protection = null;
            List<StreamElement> streams = new ArrayList<>();
            int type = StreamElement.TYPE_UNKNOWN;
            String language = null;
            List<Format> formats = new ArrayList<>();
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    switch (parser.getName()) {
                        case "SmoothStreamingMedia":
                            long timeScale = Long.parseLong(attribute(parser, "TimeScale", "10000000"));
                            boolean live = "true".equalsIgnoreCase(attribute(parser, "IsLive", "false"));
                            long duration = Long.parseLong(attribute(parser, "Duration", "0"));
                            durationUs = live || duration == 0 ? ExoPlayer.UNKNOWN_TIME : duration * 1000000L / timeScale;
                            break;
                        case "ProtectionHeader":
                            protection = new ProtectionElement(UUID.fromString(
                                attribute(parser, "SystemID", "").replaceAll("[{}]", "")));
                            break;
                        case "StreamIndex":
                            type = streamType(attribute(parser, "Type", ""));
                            language = parser.getAttributeValue(null, "Language");
                            formats = new ArrayList<>();
                            break;
                        // Only FourCC, MaxWidth, MaxHeight and Bitrate are read; ExoPlayer also
                        // reads each level's CodecPrivateData to build the decoder's
                        // initialization data.
                        case "QualityLevel":
                            formats.add(new Format(String.valueOf(formats.size()),
                                parser.getAttributeValue(null, "FourCC"),
                                Integer.parseInt(attribute(parser, "MaxWidth", "-1")),
                                Integer.parseInt(attribute(parser, "MaxHeight", "-1")),
                                Integer.parseInt(attribute(parser, "Bitrate", "0")), language));
                            break;
                        // Other elements, the chunk entries among them, are skipped by this stub;
                        // ExoPlayer reads each chunk's start time and duration from those entries
                        // to find the chunks.
                        default:
                    }
                } else if (event == XmlPullParser.END_TAG && "StreamIndex".equals(parser.getName())) {
                    formats.sort(Comparator.comparingInt((Format format) -> format.bitrate).reversed());
                    streams.add(new StreamElement(type, language, formats.toArray(new Format[0])));
                }
            }
            if (durationUs == null) {
                throw new IOException("Not a Smooth Streaming manifest: " + connectionUrl);
            }
            return new SmoothStreamingManifest(durationUs, protection, streams.toArray(new StreamElement[0]));
        } catch (XmlPullParserException | RuntimeException e) {
            throw new IOException("Unreadable manifest: " + connectionUrl, e);
        }
    }

    private static String attribute(XmlPullParser parser, String name, String defaultValue) {
        String value = parser.getAttributeValue(null, name);
        return value == null ? defaultValue : value;
    }

    private static int streamType(String type) {
        switch (type.toLowerCase()) {
            case "audio":
                return StreamElement.TYPE_AUDIO;
            case "video":
                return StreamElement.TYPE_VIDEO;
            case "text":
                return StreamElement.TYPE_TEXT;
            default:
                return StreamElement.TYPE_UNKNOWN;
        }
    }
}
