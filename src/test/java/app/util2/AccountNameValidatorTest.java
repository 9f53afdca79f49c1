package app.util2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The CyvaBex id rules: a new id (sign-up's id picker) must start with a letter, be 6 to 16 of
 * letters, digits, "_", "-" and "." and avoid the listed words; an id typed to log in or to
 * search only needs the characters.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountNameValidatorTest {

    private final AccountNameValidator validator = new AccountNameValidator();

    @Test
    public void aNewIdIsCheckedInOrderAndTheFirstFailureNamesTheProblem() {
        assertEquals(0, validator.validate("ann.lee_2", true));
        assertEquals(-1, validator.validate("", true));
        assertEquals(4, validator.validate("ann lee", true));
        assertEquals(4, validator.validate("ännlee", true));
        assertEquals(5, validator.validate("2annlee", true));
        assertEquals(2, validator.validate("annle", true));
        assertEquals(3, validator.validate("a23456789012345678", true));
        assertEquals(7, validator.validate("Moderator", true));
        assertEquals(7, validator.validate("my-cyva.bex", true));
        assertEquals(7, validator.validate("the_admin", true));
    }

    @Test
    public void anIdToFindOnlyNeedsTheCharactersAndADigitMayLead() {
        assertEquals(0, validator.validate("2ab", false));
        assertEquals(0, validator.validate("admin", false));
        assertEquals(5, validator.validate("_ab", false));
        assertEquals(4, validator.validate("a+b", false));
    }

    @Test
    public void eachCodeHasItsMessageAndAnEmptyIdNone() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("Account name is too long (at most 16 characters)", validator.getErrorMessage(context, 3, "x"));
        assertEquals(context.getString(res.R.string.account_name_not_allowed), validator.getErrorMessage(context, 7, "x"));
        assertNull(validator.getErrorMessage(context, -1, ""));
    }

    @Test
    public void aSocialNameIsKeptOnlyWithoutListedWords() {
        assertTrue(validator.containsBannedWord("ADMINISTRATOR"));
        assertFalse(validator.containsBannedWord("administrator2"));
        assertTrue(validator.containsReservedWord("Cyva Bex Fan"));
        assertFalse(validator.containsReservedWord("Ann Lee"));
    }
}
