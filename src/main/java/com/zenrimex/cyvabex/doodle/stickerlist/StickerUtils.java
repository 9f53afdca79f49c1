/*
 * Resolves sticker names to drawable and raw resource ids and supplies fixed indicator lists for
 * the emoji and sticker pickers. Older names are looked up in two parallel arrays. Names ending in
 * "v2", raw ids and premium flags come from a catalogue that loadStickers parses from an XML
 * resource and keeps in a static field. Each lookup calls loadStickers first, so only the first
 * call parses and later calls reuse the cached list.
 */
package com.zenrimex.cyvabex.doodle.stickerlist;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import collections.ArrayUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.res.RemoteConfigDefaults;
import app.res.ResourceIds;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import sticker.StickerGroup;
import sticker.StickerItem;
import sticker.StickerTab;

public abstract class StickerUtils {
    /**
     * Parallel to stickerNames: the name at index i maps to the id at index i, and both arrays
     * have 15 entries, so any change must keep their order and length in step.
     */
    public static final int[] stickerResIds = {
            ResourceIds.stickerCry,
            ResourceIds.stickerTongue,
            ResourceIds.stickerHeartEyes,
            ResourceIds.stickerRedLips,
            ResourceIds.stickerSunGlass,
            ResourceIds.stickerRabbit,
            ResourceIds.stickerCat,
            ResourceIds.stickerPig,
            ResourceIds.stickerDog,
            ResourceIds.stickerGrassOnHead,
            ResourceIds.stickerSuperMan,
            ResourceIds.stickerPurpleMan,
            ResourceIds.stickerBlackMan,
            ResourceIds.stickerArmMan,
            ResourceIds.stickerGreenMan
    };

    /**
     * Cached catalogue, one StickerTab per XML group; null until loadStickers has met the root
     * stickers tag, and returned as is on every later call.
     */
    public static List<StickerTab> stickers;

    public static final String[] stickerNames = {
            "cry",
            "tongue",
            "heart_eyes",
            "red_lips",
            "sun_glass",
            "rabbit",
            "cat",
            "pig",
            "dog",
            "grass_on_head",
            "super_man",
            "purple_man",
            "black_man",
            "arm_man",
            "green_man"
    };

    /**
     * Returns 0 for a null or empty name and when nothing matches. A "v2" name is searched in the
     * catalogue and yields the item's position, which loadStickers filled with the drawable id.
     * Any other name is matched linearly against stickerNames, e.g. "cat" is index 6 and returns
     * stickerResIds[6].
     */
    public static int getStickerDrawableId(Context context, String stickerName) {
        if (TextUtils.isEmpty(stickerName)) {
            return 0;
        }
        List<StickerTab> stickers = loadStickers(context);
        // If the catalogue failed to load, a "v2" name falls to the array branch, where no entry
        // ends in "v2", so the result is still 0.
        if (stickerName.endsWith("v2") && stickers != null) {
            for (StickerTab groupItem : stickers) {
                for (StickerItem item : groupItem.getItems()) {
                    if (stickerName.equals(item.getContent())) {
                        return item.getPosition();
                    }
                }
            }
            return 0;
        } else {
            for (int i = 0; i < stickerNames.length; i++) {
                if (stickerNames[i].equals(stickerName)) {
                    return stickerResIds[i];
                }
            }
            return 0;
        }
    }

    /**
     * Searches every catalogue item whatever the name's suffix, in group then item order, so the
     * first item with that content wins; the count field holds the raw resource id resolved from
     * the same resName as the drawable.
     */
    public static int getStickerRawId(Context context, String stickerName) {
        if (TextUtils.isEmpty(stickerName)) {
            return 0;
        }
        List<StickerTab> stickers = loadStickers(context);
        if (stickers != null) {
            for (int i = 0; i < stickers.size(); i++) {
                for (StickerItem item : stickers.get(i).getItems()) {
                    if (stickerName.equals(item.getContent())) {
                        return item.getCount();
                    }
                }
            }
        }
        return 0;
    }


    /**
     * Eight indicator items; only the first is built with true.
     */
    public static List<DoodleEmojiIndicatorEntity.EmojiIndicatorItem> getEmojiIndicatorItems() {
        return ArrayUtils.listOf(
                new DoodleEmojiIndicatorEntity.EmojiIndicatorItem(ResourceIds.emojiIndicatorIcon0, true),
                new DoodleEmojiIndicatorEntity.EmojiIndicatorItem(ResourceIds.emojiIndicatorIcon1, false),
                new DoodleEmojiIndicatorEntity.EmojiIndicatorItem(ResourceIds.emojiIndicatorIcon2, false),
                new DoodleEmojiIndicatorEntity.EmojiIndicatorItem(ResourceIds.emojiIndicatorIcon3, false),
                new DoodleEmojiIndicatorEntity.EmojiIndicatorItem(ResourceIds.emojiIndicatorIcon4, false),
                new DoodleEmojiIndicatorEntity.EmojiIndicatorItem(ResourceIds.emojiIndicatorIcon5, false),
                new DoodleEmojiIndicatorEntity.EmojiIndicatorItem(ResourceIds.emojiIndicatorIcon6, false),
                new DoodleEmojiIndicatorEntity.EmojiIndicatorItem(ResourceIds.emojiIndicatorIcon7, false)
        );
    }

    /**
     * Eight groups: the second is built with true as its first flag, and the last four with true
     * as their second flag.
     */
    public static List<MultiItemEntity> getStickerIndicatorItems() {
        return ArrayUtils.listOf(
                new StickerGroup(ResourceIds.stickerIndicatorIcon0, false, false),
                new StickerGroup(ResourceIds.stickerIndicatorIcon1, true, false),
                new StickerGroup(ResourceIds.stickerIndicatorIcon2, false, false),
                new StickerGroup(ResourceIds.stickerIndicatorIcon3, false, false),
                new StickerGroup(ResourceIds.stickerIndicatorIcon4, false, true),
                new StickerGroup(ResourceIds.stickerIndicatorIcon5, false, true),
                new StickerGroup(ResourceIds.stickerIndicatorIcon6, false, true),
                new StickerGroup(ResourceIds.stickerIndicatorIcon7, false, true)
        );
    }

    /**
     * Pull parser walk that keeps three pieces of state: the current tab, its item list and the
     * item being built. A group start tag opens a new tab and list, an item start tag creates an
     * item carrying the tab title, child tags fill that item, and the matching end tags append the
     * item to the list and the finished tab to the catalogue. Returns null if parsing throws.
     */
    public static List<StickerTab> loadStickers(Context context) {
        if (stickers != null) {
            return stickers;
        }
        XmlResourceParser xmlParser = context.getResources().getXml(RemoteConfigDefaults.stickers);
        try {
            List<StickerItem> stickerItems = null;
            StickerItem application = null;
            StickerTab groupItem = null;

            int event = xmlParser.getEventType();

            // The current event is handled before the END_DOCUMENT check, and next() is called
            // only after both, so the first event reported by getEventType is not skipped.
            while (true) {
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if ("stickers".equals(xmlParser.getName())) {
                            stickers = new ArrayList<>();
                        } else if ("group".equals(xmlParser.getName())) {
                            String title = xmlParser.getAttributeValue(null, "category");
                            stickerItems = new ArrayList<>();
                            groupItem = new StickerTab(title);
                            // Boolean.parseBoolean gives false for a missing attribute, so a group
                            // is premium only when needPremium is literally "true", ignoring case.
                            boolean needPremium = Boolean.parseBoolean(xmlParser.getAttributeValue(null, "needPremium"));
                            groupItem.setSelected(needPremium);
                        } else if ("item".equals(xmlParser.getName())) {
                            // An item outside any group gets no StickerItem, so its child tags are
                            // dropped by the null checks below.
                            if (groupItem != null) {
                                application = new StickerItem(groupItem.getTitle());
                            }
                        } else if ("resName".equals(xmlParser.getName())) {
                            // nextText reads the element's text and consumes its end tag, so the
                            // END_TAG case never sees resName, name or unicode.
                            String resName = xmlParser.nextText();
                            // getIdentifier returns 0 when no such resource exists, so position
                            // stays at its default unless a drawable with this name is present.
                            int position = context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
                            if (application != null && position > 0) {
                                application.setPosition(position);
                            }
                            // The same name is looked up again as a raw resource; an item can have
                            // a drawable, a raw file, both or neither.
                            int count = context.getResources().getIdentifier(resName, "raw", context.getPackageName());
                            if (application != null && count > 0) {
                                application.setCount(count);
                            }
                        } else if ("name".equals(xmlParser.getName())) {
                            String content = xmlParser.nextText();
                            if (application != null) {
                                application.setContent(content);
                            }
                        } else if ("needPremium".equals(xmlParser.getName())) {
                            // The mere presence of a needPremium element marks the item; its text
                            // is never read.
                            if (application != null) {
                                application.setSelected(true);
                            }
                        } else if ("unicode".equals(xmlParser.getName())) {
                            String label = xmlParser.nextText();
                            if (application != null) {
                                application.setLabel(label);
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if ("item".equals(xmlParser.getName())) {
                            if (stickerItems != null) {
                                // Added only once a group has started, since stickerItems is null
                                // before the first group tag.
                                stickerItems.add(application);
                            }
                        } else if ("group".equals(xmlParser.getName())) {
                            // A group is kept only if the root tag created the catalogue first; a
                            // tab with no items still gets a non-null empty list.
                            if (stickers != null && groupItem != null) {
                                groupItem.setItems(stickerItems);
                                stickers.add(groupItem);
                            }
                        }
                        break;
                }
                if (event == XmlPullParser.END_DOCUMENT) {
                    break;
                }
                event = xmlParser.next();
            }
            return stickers;
        } catch (XmlPullParserException | IOException ignore) {
        } finally {
            xmlParser.close();
        }
        return null;
    }

    /**
     * Compares titles with TextUtils.equals, so a null title matches a tab whose title is null.
     * Returns the selected flag that loadStickers set from the group's needPremium attribute, and
     * false for an unknown title or a failed load.
     */
    public static boolean isStickerPremium(Context context, String title) {
        List<StickerTab> stickerDatas = loadStickers(context);
        if (stickerDatas != null) {
            for (int i = 0; i < stickerDatas.size(); i++) {
                if (TextUtils.equals(title, stickerDatas.get(i).getTitle())) {
                    return stickerDatas.get(i).isSelected();
                }
            }
        }
        return false;
    }
}
