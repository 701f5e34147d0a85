package com.milalia.eptt.jcommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.milalia.eptt.core.common.ContactList;
import com.milalia.eptt.core.common.GroupList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The list service's answers as the list cache parses them (RealJsonParser.parseListResponse), and
 * the cache file it writes and reads back (packListFile / parseListFile).
 */
@RunWith(RobolectricTestRunner.class)
public class ListResponseParseTest {
    private final RealJsonParser parser = new RealJsonParser();

    @Test
    public void contactAndGroupListsParseAndReadBackFromTheCacheFile() {
        ContactList contacts = (ContactList) parser.parseListResponse("{\"success\":{\"version\":3,\"list\":\"contacts\",\"entries\":["
                + "{\"id\":1002,\"username\":\"bob\",\"firstName\":\"Bob\",\"lastName\":\"B\",\"blocked\":true}]}}", 0);
        GroupList groups = (GroupList) parser.parseListResponse("{\"success\":{\"version\":7,\"entries\":["
                + "{\"id\":5001,\"name\":\"dispatch\",\"groupType\":\"ENTERPRISE\",\"initiateType\":\"ANYONE\"},"
                + "{\"id\":5002,\"name\":\"crew\",\"groupType\":\"PERSONAL\"}]}}", 1);
        // What the list cache does with a fetched group list before it is stored.
        groups.updateGroupTypes();
        groups.sort();

        ContactList.Entry bob = ((ContactList) parser.parseListFile(parser.packListFile(contacts), 0)).getEntryByUid(1002);
        GroupList stored = (GroupList) parser.parseListFile(parser.packListFile(groups), 1);
        assertEquals("bob", bob.username);
        assertEquals("Bob", bob.firstName);
        assertEquals(true, bob.blocked);
        assertEquals(7, stored.version);
        assertEquals(GroupList.GroupType.DISPATCH, stored.getEntryByGid(5001).groupType);
        assertEquals(GroupList.GroupType.PERSONAL, stored.getEntryByGid(5002).groupType);
        assertEquals(1, stored.getEntryByGid(5002).channelNumber);
    }

    @Test
    public void aFailureAnswerGivesNoListAndKeepsItsCode() {
        // ListSyncer reports failure type 2 (a large group's member list) only for code 2.
        assertNull(parser.parseListResponse("{\"failure\":{\"code\":2}}", 3));
        assertEquals(2, parser.getLastError().code);
        assertNull(parser.parseListResponse("not json", 3));
        assertEquals(32767, parser.getLastError().code);
    }
}
