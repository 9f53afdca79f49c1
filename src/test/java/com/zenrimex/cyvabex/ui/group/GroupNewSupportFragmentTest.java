package com.zenrimex.cyvabex.ui.group;

import androidx.core.os.BundleCompat;

import com.zenrimex.cyvabex.model.Person;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;
import java.util.List;

import start.AppTestRunner;

import static org.junit.Assert.assertEquals;

/** The new-group form reads back the members it was made with, as the list it creates the group from. */
@RunWith(AppTestRunner.class)
public class GroupNewSupportFragmentTest {

    @Test
    public void membersGivenAsAFixedListAreReadBack() {
        List<Person> members = Arrays.asList(Person.create(null, "9999_bob", "bob"), Person.create(null, "9999_carol", "carol"));

        GroupNewSupportFragment form = GroupNewSupportFragment.Companion.newInstance(members);

        assertEquals(members, BundleCompat.getParcelableArrayList(form.requireArguments(), "extra_members", Person.class));
    }
}
