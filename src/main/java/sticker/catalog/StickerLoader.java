/*
 * Reads the bundled sticker catalog XML into a list of groups, each group a list of Sticker
 * objects, and offers helpers for sticker file names and download URLs. parseStickers walks the
 * pull parser once, keeping the current group list, group name and Sticker in locals. Start tags
 * create objects or fill fields, and end tags attach a finished item to its group and a finished
 * group to the result. The URL comes from a configured template with a placeholder for the file
 * name.
 */
package sticker.catalog;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import collections.ArrayUtils;

import app.config.ConfigManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.res.ResourceIds;
import app.res.RemoteConfigDefaults;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class StickerLoader {

    /**
     * Six sticker group resource ids in a fixed order.
     */
    public static final List groupIds = ArrayUtils.asList(new Integer[]{
            ResourceIds.sticker_group_1,
            ResourceIds.sticker_group_2,
            ResourceIds.sticker_group_3,
            ResourceIds.sticker_group_4,
            ResourceIds.sticker_group_5,
            ResourceIds.sticker_group_6
    });

    public static String stripExtension(String name) {
        // Cuts at the last dot only: "a.b.png" gives "a.b", and a name with no dot comes back
        // unchanged.
        int dotIndex = name.lastIndexOf(".");
        if (dotIndex == -1) {
            return name;
        }
        return name.substring(0, dotIndex);
    }

    public static String getUrl(String file) {
        String url = ConfigManager.getStickerFormatUrl();
        // The file name replaces the placeholder only when the template has one; otherwise, or
        // when the template is empty or null, the template is returned unchanged.
        if (!TextUtils.isEmpty(url) && url.contains("$stickerFileName")) {
            return url.replace("$stickerFileName", file);
        }
        return url;
    }

    public static List parseStickers(Context context) {
        XmlResourceParser parser = null;
        try {
            parser = context.getResources().getXml(RemoteConfigDefaults.stickers);
            List sections = null;
            List stickers = null;
            String group = null;
            Sticker sticker = null;
            for (int eventType = parser.getEventType();
                 eventType != XmlPullParser.END_DOCUMENT;
                 eventType = parser.next()) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // The root tag creates the result list; if it never appears, groups are
                        // read but the method returns null.
                        if ("stickers".equals(parser.getName())) {
                            sections = new ArrayList();
                        } else if ("group".equals(parser.getName())) {
                            stickers = new ArrayList();
                            // The group name is the tag's first attribute, whatever it is called;
                            // items read later take it in their constructor.
                            group = parser.getAttributeValue(0);
                        } else if ("item".equals(parser.getName())) {
                            sticker = new Sticker(group);
                        } else if ("text".equals(parser.getName())) {
                            // The element holds a string resource name looked up in this package;
                            // a name that does not resolve gives id 0 and leaves the text unset.
                            String textKey = parser.nextText();
                            int stringResId = context.getResources().getIdentifier(textKey, "string", context.getPackageName());
                            if (sticker != null && stringResId > 0) {
                                sticker.setText(context.getString(stringResId));
                            }
                        } else if ("fileName".equals(parser.getName())) {
                            String fileName = parser.nextText();
                            if (sticker != null) {
                                sticker.setFileName(fileName);
                            }
                        } else if ("needPremium".equals(parser.getName())) {
                            // A flag by presence: the element's content is not read.
                            if (sticker != null) {
                                sticker.setNeedPremium(true);
                            }
                        } else if ("nameKey".equals(parser.getName())) {
                            String nameKey = parser.nextText();
                            if (sticker != null) {
                                sticker.setNameKey(nameKey);
                            }
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        if ("item".equals(parser.getName())) {
                            if (stickers != null) {
                                // Adds the item to the current group list; an item seen before any
                                // group is dropped.
                                stickers.add(sticker);
                            }
                        } else if ("group".equals(parser.getName())) {
                            if (sections != null) {
                                sections.add(stickers);
                            }
                        }
                        break;
                }
            }
            return sections;
        } catch (XmlPullParserException | IOException e) {
            // A malformed document or read error yields null, not a partial list.
            return null;
        } finally {
            // The finally block closes the parser on success and failure alike.
            if (parser != null) {
                parser.close();
            }
        }
    }

    /**
     * Matches the ".json" suffix case-sensitively; isDynamicSticker is this same test.
     */
    public static boolean isJsonFile(String file) {
        return file.endsWith(".json");
    }

    // The names the sticker message row calls: a Lottie (json) sticker, its bundled resource name
    // and its download URL.
    public static boolean isDynamicSticker(String file) {
        return isJsonFile(file);
    }

    public static String getResourceName(String file) {
        // Same as stripExtension: "wave.json" gives "wave".
        return stripExtension(file);
    }
}
