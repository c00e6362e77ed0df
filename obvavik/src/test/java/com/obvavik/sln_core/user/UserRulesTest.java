/*
 * Pins down boundary rules of the user code under Robolectric. It covers how a count maps to a
 * level and its range, and how a rating maps to a group. It checks that unknown group names and
 * missing numbers fall back to defaults, and that the XML serializer closes open elements. It also
 * tests how saving and loading the profile behave. The last two tests work on user_profile.xml in
 * the app's private "user" directory.
 */
package com.obvavik.sln_core.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.obvavik.common.XMLSerializer;
import com.obvavik.sln_core.common.Env.enumRatingGroup;
import com.obvavik.sln_core.common.Env.enumUserLevel;
import com.obvavik.sln_core.conv.XMLHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules of levels, rating groups and the profile reader. */
@RunWith(RobolectricTestRunner.class)
public class UserRulesTest {

    @Test
    public void levelNeedsMoreThanItsMinimum() {
        assertEquals(enumUserLevel.LEVEL_1, AchievementManager.getAchievementLevel(0));
        assertEquals(enumUserLevel.LEVEL_1, AchievementManager.getAchievementLevel(5));
        // 25 is still LEVEL_2 while 26 is LEVEL_3, so a count must exceed a level's minimum to
        // reach that level.
        assertEquals(enumUserLevel.LEVEL_2, AchievementManager.getAchievementLevel(25));
        assertEquals(enumUserLevel.LEVEL_3, AchievementManager.getAchievementLevel(26));
        assertEquals(enumUserLevel.LEVEL_5, AchievementManager.getAchievementLevel(1000));
    }

    @Test
    public void levelRangeIsTheGapToTheNextMinimum() {
        SLNAchievement ach = new SLNAchievement();
        ach.setUserLevel(enumUserLevel.LEVEL_3);
        assertEquals(25, AchievementManager.getAchievementRange(ach));
        ach.setUserLevel(enumUserLevel.LEVEL_5);
        assertEquals(100, AchievementManager.getAchievementRange(ach));
    }

    @Test
    public void subLevelStepsThroughTheLevelReached() {
        SLNAchievement ach = new SLNAchievement();
        AchievementManager.updateAchievement(ach, 3);
        assertEquals(enumUserLevel.LEVEL_1, ach.getUserLevel());
        assertEquals(3, ach.getSubLevel());
        // Going from 3 to 30 lifts LEVEL_1 to LEVEL_3 and the call returns true; 30 lands on
        // sub-level 1 of LEVEL_3.
        assertTrue(AchievementManager.updateAchievement(ach, 30));
        assertEquals(enumUserLevel.LEVEL_3, ach.getUserLevel());
        assertEquals(1, ach.getSubLevel());
    }

    @Test
    public void groupsOwnTheirLowerEdge() {
        assertEquals(enumRatingGroup.VERY_LOW, SLNUser.getGroupForRating(0f));
        assertEquals(enumRatingGroup.VERY_LOW, SLNUser.getGroupForRating(1.99f));
        // Each group includes its lower bound and excludes its upper one, so 2 is LOW and 8 is
        // VERY_HIGH.
        assertEquals(enumRatingGroup.LOW, SLNUser.getGroupForRating(2f));
        assertEquals(enumRatingGroup.HIGH, SLNUser.getGroupForRating(7.99f));
        assertEquals(enumRatingGroup.VERY_HIGH, SLNUser.getGroupForRating(8f));
        // 10 and -1 fall outside every group and come back MEDIUM.
        assertEquals(enumRatingGroup.MEDIUM, SLNUser.getGroupForRating(10f));
        assertEquals(enumRatingGroup.MEDIUM, SLNUser.getGroupForRating(-1f));
    }

    @Test
    public void unknownGroupNamesFallBackToMedium() {
        assertEquals(enumRatingGroup.HIGH, enumRatingGroup.fromString("high"));
        // An unknown name or null gives MEDIUM rather than an error.
        assertEquals(enumRatingGroup.MEDIUM, enumRatingGroup.fromString("huge"));
        assertEquals(enumRatingGroup.MEDIUM, enumRatingGroup.fromString(null));
    }

    @Test
    public void missingNumbersFallBackToTheirDefaults() {
        // Without a default, a missing number reads as 0.
        assertEquals(0f, XMLHelper.parseFloat(null), 0f);
        assertEquals(1.5f, XMLHelper.parseFloat(null, 1.5f), 0f);
    }

    @Test
    public void serializerClosesEveryOpenElementAtTheEnd() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XMLSerializer serializer = XMLSerializer.createXMLSerializer(out, "UTF8");
        serializer.startDocument(false);
        serializer.startElement("a");
        serializer.startElement("b");
        serializer.startElement("c");
        serializer.startElement("d");
        // Four elements are still open; endDocument must close all of them, or the parser below
        // rejects the output.
        serializer.endDocument();
        assertEquals("d", DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(out.toByteArray())).getElementsByTagName("d").item(0).getNodeName());
    }

    @Test
    public void failedSaveIsTriedAgainAndNewVersionsAreSaved() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File profile = new File(context.getDir("user", Context.MODE_PRIVATE), "user_profile.xml");
        SLNUser user = SLNUser.createUser();
        // A directory at the profile's path makes the save fail; once it is removed, the same user
        // saves, so the failure did not block later saves.
        profile.mkdir();
        assertFalse(user.saveUser(context));
        profile.delete();
        assertTrue(user.saveUser(context));
        assertTrue(profile.isFile());

        user.setCurClassifierVersion("2.0");
        user.setCurClassifierSize(7);
        user.setCurRatingVersion("3.0");
        user.setCurRatingSize(9);
        user.saveUser(context);
        // A fresh user loaded from the file needs no update for the versions and sizes just saved,
        // which shows they were written.
        SLNUser next = SLNUser.createUser();
        next.loadUser(context);
        assertFalse(next.needClassifierUpdate("2.0", 7));
        assertFalse(next.needRatingUpdate("3.0", 9));
    }

    @Test
    public void profileReaderIgnoresElementsOutOfPlace() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Only elements in their expected place count. The rating_group and user_preferences
        // directly under user_doc are skipped. So are the user_preferences inside a rating_group
        // and the nested user_profile.
        Files.write(new File(context.getDir("user", Context.MODE_PRIVATE), "user_profile.xml").toPath(), (
                "<user_doc>"
                + "<rating_group type=\"high\" total=\"7\" count=\"1\"/>"
                + "<user_preferences auto-flash=\"true\"/>"
                + "<user_profile eula-version=\"1.0\">"
                + "<rating_group type=\"low\" total=\"3\" count=\"1\"><user_preferences auto-flash=\"true\"/></rating_group>"
                + "<user_profile eula-version=\"9.9\"/>"
                + "</user_profile>"
                + "</user_doc>"
                + "").getBytes());
        SLNUser user = SLNUser.createUser();
        user.loadUser(context);
        // HIGH stays at 0 because its element sits outside user_profile, while LOW inside it is
        // read; auto-flash stays false, and the EULA version stays 1.0 rather than the nested 9.9.
        assertEquals(0, user.getRatings().get(enumRatingGroup.HIGH).count);
        assertEquals(1, user.getRatings().get(enumRatingGroup.LOW).count);
        assertFalse(user.getAutoFlash());
        assertFalse(user.needEulaUpdate("1.0"));
    }
}
