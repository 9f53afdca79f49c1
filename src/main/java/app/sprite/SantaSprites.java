/*
 * Builds a two-part sprite: a propeller strip 80 by 36 at the top and a Santa body 80 by 64
 * directly below at y 36, filling an 80 by 100 area. Bitmaps come from the given BitmapSource by
 * name, and each part falls back to a plain rectangle drawable when its images are missing.
 * setSpinning acts on the propeller part afterwards.
 */
package app.sprite;

import android.graphics.Bitmap;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;

import app.game2.BitmapSource;
import sprite.AbstractSpirit;
import sprite.AnimationSpirit;
import sprite.BitmapSpirit;
import sprite.ContainerSpirit;
import sprite.DrawableSpirit;

public class SantaSprites extends ContainerSpirit {

    /**
     * The propeller part, kept so setSpinning can reach it; it is an AnimationSpirit only when all
     * six frames loaded.
     */
    public AbstractSpirit sprite;

    public SantaSprites(BitmapSource bitmapSource, boolean useRedSanta) {
        super(null);

        String[] propellerNames = new String[]{"propeller_1", "propeller_2", "propeller_3", "propeller_4",
                "propeller_5", "propeller_6"};

        boolean propellerLoaded = true;
        BitmapSpirit[] propellerSprites = new BitmapSpirit[propellerNames.length];

        for (int i = 0, count = propellerNames.length; i < count; i++) {
            BitmapSpirit propellerSprite = new BitmapSpirit();
            Bitmap bitmap = bitmapSource.load(propellerNames[i]);
            // One missing frame abandons the whole animation: the loop stops with later slots
            // still null, and that partial array is dropped in favor of the rectangle.
            if (bitmap == null) {
                propellerLoaded = false;
                break;
            }
            propellerSprite.setBitmap(bitmap);
            propellerSprites[i] = propellerSprite;
        }

        if (propellerLoaded) {
            sprite = new AnimationSpirit(propellerSprites, 1);
        } else {
            sprite = new DrawableSpirit(new ShapeDrawable(new RectShape()));
        }

        sprite.setX(0);
        sprite.setY(0);
        sprite.setWidth(80);
        sprite.setHeight(36);

        // The flag picks the red or the blue Santa bitmap.
        String santaName = useRedSanta ? "santa_red" : "santa_blue";
        Bitmap santaBitmap = bitmapSource.load(santaName);

        AbstractSpirit santaSprite;
        if (santaBitmap == null) {
            santaSprite = new DrawableSpirit(new ShapeDrawable(new RectShape()));
        } else {
            BitmapSpirit bitmapSprite = new BitmapSpirit();
            bitmapSprite.setBitmap(santaBitmap);
            santaSprite = bitmapSprite;
        }

        santaSprite.setName("Santa Claus");
        santaSprite.setWidth(80);
        santaSprite.setHeight(64);
        santaSprite.setX(0);
        // A y of 36 equals the propeller height, so the body starts right where the propeller
        // ends.
        santaSprite.setY(36);

        // Child order is propeller first, then Santa.
        setChildren(new AbstractSpirit[]{sprite, santaSprite});
    }

    public void setSpinning(boolean spinning) {
        // With the rectangle fallback there is no animation, so the call has no effect.
        if (sprite instanceof AnimationSpirit) {
            ((AnimationSpirit) sprite).setLocked(spinning);
        }
    }
}
