package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** Quests: offered, accepted, listed, completed and rewarded; the quest states. */
public class QuestTest {

    @Test
    public void questOfferedAcceptedListedCompletedAndRewarded() {
        Play p = new Play();
        GameWorld w = p.newGame();
        Controller hero = ((PlayerPiece) w.getMainHero()).controller;
        // False is expected: the run stops at the quest panel, not because the popups ran out.
        assertFalse(p.popupsGone(2000));
        assertTrue("the start script offers the quest", Game.activeLayer instanceof TaskPanel);
        // At most 50 presses; the first message to show is the acceptance line.
        for (int i = 0; i < 50 && Play.shownText() == null; i++) {
            p.press(Play.FIRE);
        }
        assertEquals("领取任务：消灭门钉兽", Play.shownText());
        p.popupsGone(2000);
        // The tab menu (left soft key), three tabs to the right: the quest tab lists it.
        p.press(Play.LEFT_SOFT).frames(20).press(Play.RIGHT).press(Play.RIGHT).press(Play.RIGHT);
        assertEquals(1, hero.quests.size());
        // 1 is taken; 2 is done, as the tab shows; 0 is untaken.
        assertEquals(1, ((Quest) hero.quests.elementAt(0)).claimed);
        p.press(Play.RIGHT_SOFT).frames(20);
        // The boss's follow-up scene finishes it and pays.
        int gold = hero.gold;
        // Pushes the boss's scene by hand instead of killing the boss; one frame runs it.
        ObjectList.push(ObjectList.load("/quest01.bin", w.getMainHero(), false));
        p.frame();
        assertEquals(gold + 500, hero.gold);
        p.popupsGone(2000);
        // Back in the quest tab it is done: the tab shows "完成" for claimed 2.
        p.press(Play.LEFT_SOFT).frames(20).press(Play.LEFT).press(Play.LEFT);
        assertEquals(2, ((Quest) hero.quests.elementAt(0)).claimed);
    }

    @Test
    public void newGameStartsEveryQuestUntaken() {
        Play p = new Play();
        p.startPlay();
        // Quest state is static, so a later new game must put it back to 0.
        GameUtil.getQuest(0).claimed = 2;
        new Play().newGame();
        assertEquals(0, GameUtil.getQuest(0).claimed);
    }

    @Test
    public void takenQuestIsNotTakenAgain() {
        Play p = new Play();
        p.startPlay();
        GameUtil.getQuest(0).claimed = 2;
        // Running the start script again must not offer a finished quest back to state 1.
        GameUtil.runScript("/init.bin");
        while (!p.popupsGone(2000) && Game.activeLayer instanceof TaskPanel) {
            p.press(Play.FIRE);
        }
        assertEquals(2, GameUtil.getQuest(0).claimed);
    }
}
