package com.cyvabex.view;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The letter that a text avatar (AvatarView.createTextAvatar) shows for a person without a photo. */
public class AvatarInitialsTest {

    @Test
    public void aLatinNameShowsItsFirstLetterAndOtherScriptsTheirLastCharacter() {
        assertEquals("A", AvatarInitials.getInitial(" Ann Lee "));
        assertEquals("Z", AvatarInitials.getInitial("\"Zoe\" (work)"));
        assertEquals("三", AvatarInitials.getInitial("张三"));
        assertEquals("ア", AvatarInitials.getInitial("タナカ・ア"));
    }

    @Test
    public void aNumberShowsItsLastDigitAndANameOfSymbolsItsLastSymbol() {
        assertEquals("5", AvatarInitials.getInitial("+12 345"));
        assertEquals("!", AvatarInitials.getInitial("?!"));
        assertEquals("", AvatarInitials.getInitial("  "));
        assertEquals("", AvatarInitials.getInitial(null));
    }
}
