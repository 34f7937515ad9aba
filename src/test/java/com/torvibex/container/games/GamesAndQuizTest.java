/*
 * Tests the quiz screen and the word quiz, picture quiz and hangman games that are reached through
 * the drawer's quiz row. Before each test, `launch` clears the application's static controller and
 * current product, buys the full base of the first standard product, accepts the privacy policy
 * and builds the catalog from the intent that acceptance started. `openGames` and `startGame`
 * follow the same path a user would, from the drawer through the games screen and the preview.
 * `started` takes the wanted intent out of each screen's record of started activities, and
 * `assertResult` reads the result dialog a game shows after each answer. After each test, the
 * controller is shut down and the owned purchases are cleared, so the next test buys again.
 */
package com.torvibex.container.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.catalog.Product2;
import app.catalog.ProductCatalog;
import app.navigation.ActivityNavigator;
import app.navigation.DrawerBase;
import app.purchase.ListType;
import app.quiz.AchievementTracker;
import app.quiz.db.QuizDatabaseHelper;
import app.storage.db.DatabaseHelper;
import app.vending.billing.BillingService;

import com.oup.elt.collocations.R;
import com.torvibex.container.CatalogoActivity;
import com.torvibex.container.OnStartPrivacyPolicyActivity;
import com.torvibex.container.daos_quiz.quiz_db.AchievementItem;
import com.torvibex.container.daos_quiz.quiz_db.QuizItem;
import com.torvibex.container.daos_quiz.quiz_db.QuizParam;
import com.torvibex.container.daos_quiz.ui.DoasQuizActivity;
import com.torvibex.container.daos_quiz.ui.DoasQuizMainFragment;
import com.torvibex.dictionary.LaunchApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Pattern;

import testutil.FreshApp;

/**
 * The quiz and the games from the launcher, through the drawer's quiz row, which shows once the
 * full sample base (15 entries, two with a picture: rain, traffic) is bought and downloaded.
 */
@RunWith(RobolectricTestRunner.class)
public class GamesAndQuizTest {
    private CatalogoActivity home;

    @Before
    public void launch() throws Exception {
        // The static controller is cleared by reflection, so that the bought full base gets a new
        // controller instead of one left over from an earlier test.
        Field field = LaunchApplication.class.getDeclaredField("controller");
        field.setAccessible(true);
        field.set(null, null);
        LaunchApplication.setCurrentProduct(null);
        FreshApp.buyFullBase(ProductCatalog.getInstance().getStandardProducts().get(0));
        OnStartPrivacyPolicyActivity start = Robolectric.buildActivity(OnStartPrivacyPolicyActivity.class).setup().get();
        // Accepting the policy starts the catalog, possibly among other screens, so `started`
        // picks out the catalog's intent.
        start.findViewById(R.id.privacy_policy_accept).performClick();
        home = Robolectric.buildActivity(CatalogoActivity.class, started(start, CatalogoActivity.class)).setup().get();
    }

    @After
    public void close() {
        LaunchApplication.getCurrentController().shutdown();
        // Clears the purchases recorded in the billing stub, so that each test starts unbought.
        BillingService.Stub.Proxy.clearOwned();
    }

    @Test
    public void quizTablesFillOnFirstOpenAndAreRebuiltForANewVersion() throws Exception {
        Product2 product = LaunchApplication.getCurrentProduct();
        // The first opening fills the quiz tables: 23 achievements, a day streak of 1 and one quiz
        // item for each of the 15 entries.
        loaded(openGames());
        QuizDatabaseHelper db = new QuizDatabaseHelper(home, product.id);
        assertEquals(23, db.getAchievementDao().queryAll().size());
        assertEquals(1, db.getQuizParamDao().getParam().getDayStreak());
        List<QuizItem> items = db.getQuizItemDao().getAll();
        assertEquals(Arrays.asList("advice", "attention", "decision", "do", "effort", "go", "heavy", "make",
                "mistake", "pay", "progress", "rain", "research", "take", "traffic"), words(items));
        SharedPreferences prefs = ListType.preferences(home, ListType.QuizBaseVersion);
        String key = "quiz_base_version_" + product.id;
        // The stored base version is "1.1" followed by the build version.
        assertEquals("1.1" + LaunchApplication.buildVersion, prefs.getString(key, null));

        // With the version unchanged, reopening does not rebuild the tables, so the deleted item
        // stays gone and 14 remain.
        db.getQuizItemDao().delete(items.get(0));
        loaded(openGames());
        assertEquals(14, db.getQuizItemDao().getAll().size());
        // questions made on the demo base (version 1.0) are made anew from the full base
        prefs.edit().putString(key, "1.0" + LaunchApplication.buildVersion).commit();
        loaded(openGames());
        assertEquals(15, db.getQuizItemDao().getAll().size());
        assertEquals("1.1" + LaunchApplication.buildVersion, prefs.getString(key, null));
        db.close();
    }

    @Test
    public void finishingQuizzesUnlocksAchievementsButNotTheFullVersionOne() throws Exception {
        DoasQuizMainFragment page = loaded(openGames());
        LinearLayout quizzes = page.getView().findViewById(R.id.quiz_list);
        // The quiz page lists three quizzes and one row for each of the 23 achievements; the loop
        // completes only the first two quizzes.
        assertEquals(3, quizzes.getChildCount());
        assertEquals(23, ((LinearLayout) page.getView().findViewById(R.id.achievement_list)).getChildCount());
        for (int i = 0; i < 2; i++) {
            quizzes.getChildAt(i).performClick();
            DoasQuizActivity quiz = Robolectric.buildActivity(DoasQuizActivity.class,
                    started(page.getActivity(), DoasQuizActivity.class)).setup().get();
            LinearLayout choices = quiz.findViewById(R.id.quiz_choices);
            // The clue must not contain the answer as a whole word, whatever its case.
            assertFalse(Pattern.compile("\\b" + quiz.current.getWord() + "\\b", Pattern.CASE_INSENSITIVE).matcher(
                    ((TextView) quiz.findViewById(R.id.quiz_clue)).getText()).find());
            // Each question is answered right by clicking the choice tagged with the current word,
            // then Next. The loop ends when no choices are left, and the final Next finishes the
            // quiz.
            while (choices.getChildCount() > 0) {
                choices.findViewWithTag(quiz.current.getWord()).performClick();
                quiz.findViewById(R.id.quiz_next).performClick();
            }
            quiz.findViewById(R.id.quiz_next).performClick();
            assertTrue(quiz.isFinishing());
        }
        QuizDatabaseHelper db = new QuizDatabaseHelper(home, LaunchApplication.getCurrentProduct().id);
        List<AchievementItem> achievements = db.getAchievementDao().queryAll();
        // After two completed quizzes, the one-quiz achievements are unlocked, while the
        // three-quiz and answer-all ones stay locked.
        assertTrue(achieved(achievements, AchievementItem.Type.COMPLETE_1_QUIZ));
        assertTrue(achieved(achievements, AchievementItem.Type.GET_QUIZ_FIRST_TIME));
        assertTrue(achieved(achievements, AchievementItem.Type.RIGHT_FIRST_TIME));
        assertFalse(achieved(achievements, AchievementItem.Type.COMPLETE_3_QUIZ));
        assertFalse(achieved(achievements, AchievementItem.Type.ANSWER_ALL));
        assertEquals(2, db.getQuizParamDao().getParam().getQuizzesCompleted());
        db.close();
    }

    @Test
    public void previewStartsEachGameTheProductOffers() {
        LinearLayout list = openGames().findViewById(R.id.games_list);
        List<Object> types = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            types.add(list.getChildAt(i).getTag());
        }
        // The games screen tags each row with its game type, and these are the three games in
        // their order.
        assertEquals(Arrays.<Object>asList("WORDQUIZ", "PICTUREQUIZ", "HANGMAN"), types);
        assertTrue(startGame("WORDQUIZ") instanceof WordQuizActivity);
        // Compared by exact class, because the other games are `PictureQuizActivity` subclasses
        // and `instanceof` would accept them too.
        assertTrue(startGame("PICTUREQUIZ").getClass() == PictureQuizActivity.class);
        assertTrue(startGame("HANGMAN") instanceof HangManActivity);
    }

    @Test
    public void wordQuizAcceptsTheRightWordsAndMarksAWrongOneToItsEnd() {
        WordQuizActivity game = (WordQuizActivity) startGame("WORDQUIZ");
        assertEquals(PictureQuizActivity.QUESTIONS, PictureQuizActivity.getQuestionCount(game));
        List<String> asked = new ArrayList<>();
        for (int question = 1; question <= PictureQuizActivity.QUESTIONS; question++) {
            assertEquals(question, PictureQuizActivity.getQuestionNumber(game));
            assertTrue(((TextView) game.findViewById(R.id.game_clue)).getText().toString().contains("_____"));
            String word = WordQuizActivity.getWord(game);
            // Only question 2 is answered wrong, with "QQ". When the first letter is already
            // shown, only the rest of the word is typed.
            boolean right = question != 2;
            type(game, right ? word.substring(WordQuizActivity.isFirstLetterShown(game) ? 1 : 0) : "QQ");
            game.findViewById(R.id.check_answer).performClick();
            // The word is read after Check, so `asked` holds the word that each result dialog
            // names.
            asked.add(PictureQuizActivity.getEntry(game).getText());
            assertResult(right, asked.get(question - 1));
            ShadowDialog.getLatestDialog().findViewById(R.id.result_next).performClick();
        }
        assertTrue(game.isFinishing());
        // the spelling statistics keep each word asked, with whether it was spelled right
        DatabaseHelper stats = new DatabaseHelper(game).open();
        // Sorted by `_id` so that the rows come in the order the questions were asked: 1 for the
        // right first answer and 0 for the wrong second one.
        Cursor rows = stats.db.query("spell_statistics", new String[]{"language", "word", "correct"}, null, null, null, null, "_id");
        assertEquals(PictureQuizActivity.QUESTIONS, rows.getCount());
        rows.moveToFirst();
        assertEquals(Arrays.asList("en", asked.get(0), 1), Arrays.<Object>asList(rows.getString(0), rows.getString(1), rows.getInt(2)));
        rows.moveToNext();
        assertEquals(Arrays.asList("en", asked.get(1), 0), Arrays.<Object>asList(rows.getString(0), rows.getString(1), rows.getInt(2)));
        rows.close();
        stats.close();
    }

    @Test
    public void hangmanIsWonByItsLettersAndLostBySixMisses() {
        PictureQuizActivity game = startGame("HANGMAN");
        // Upper-cased because the keyboard keys are tagged with capital letters.
        String letters = PictureQuizActivity.getAnswer(game).toString().toUpperCase();
        // each letter once: the last new letter ends the question and clears the screen
        for (int c : letters.chars().distinct().toArray()) {
            // Each distinct letter is pressed once.
            game.findViewById(R.id.game_keyboard).findViewWithTag(String.valueOf((char) c)).performClick();
        }
        assertResult(true, letters.toLowerCase());
        ShadowDialog.getLatestDialog().findViewById(R.id.result_next).performClick();
        String next = PictureQuizActivity.getAnswer(game).toString().toUpperCase();
        int misses = 0;
        // Presses letters from 'A' upward, skipping any that are in the answer, until `MAX_MISSES`
        // misses lose the question.
        for (char c = 'A'; misses < HangManActivity.MAX_MISSES; c++) {
            if (next.indexOf(c) < 0) {
                game.findViewById(R.id.game_keyboard).findViewWithTag(String.valueOf(c)).performClick();
                misses++;
            }
        }
        assertResult(false, next.toLowerCase());
    }

    @Test
    public void pictureQuizMatchesThePicturesOfRainAndTrafficToTheirWords() {
        PictureQuizActivity game = startGame("PICTUREQUIZ");
        // The quiz asks only about the entries with a picture, so it has two questions.
        assertEquals(2, PictureQuizActivity.getQuestionCount(game));
        List<String> asked = new ArrayList<>();
        for (int question = 1; question <= 2; question++) {
            String word = PictureQuizActivity.getEntry(game).getText();
            asked.add(word);
            assertNotNull(((ImageView) game.findViewById(R.id.game_picture)).getDrawable());
            // Typed on the game's own keyboard, one tagged key for each letter, before the answer
            // is checked.
            for (char key : word.toUpperCase().toCharArray()) {
                game.findViewById(R.id.game_keyboard).findViewWithTag(String.valueOf(key)).performClick();
            }
            game.findViewById(R.id.check_answer).performClick();
            assertResult(true, word);
            ShadowDialog.getLatestDialog().findViewById(R.id.result_next).performClick();
        }
        // Both pictured words must be asked, in either order.
        assertTrue(asked.containsAll(Arrays.asList("rain", "traffic")));
        assertTrue(game.isFinishing());
    }

    @Test
    public void exitLeavesTheGameForTheGamesScreen() {
        PictureQuizActivity game = startGame("HANGMAN");
        game.findViewById(R.id.exit_from_game).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // "No" keeps the game open; only "Yes" in a second confirmation finishes it.
        confirm.findViewById(R.id.exit_no).performClick();
        assertFalse(game.isFinishing());
        game.findViewById(R.id.exit_from_game).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.exit_yes).performClick();
        assertTrue(game.isFinishing());
    }

    @Test
    public void dayStreakCountsConsecutiveDaysOnly() throws Exception {
        // Uses its own database name, so the product's quiz data stays untouched.
        QuizDatabaseHelper db = new QuizDatabaseHelper(RuntimeEnvironment.getApplication(), "streak");
        Calendar monthAgo = Calendar.getInstance();
        monthAgo.add(Calendar.MONTH, -1);
        // The last practice date is a month back, so the next update finds a gap and restarts the
        // streak at 1.
        db.getQuizParamDao().add(new QuizParam(0, 0, 4, 0, monthAgo.getTime()));
        AchievementTracker tracker = new AchievementTracker(db.getAchievementDao(), db.getQuizParamDao(), 0);
        assertEquals(1, tracker.updateStreak());
        QuizParam param = db.getQuizParamDao().getParam();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        param.setLastDate(yesterday.getTime());
        db.getQuizParamDao().updateParam(param);
        // Setting the last date to yesterday makes the streak consecutive, so it grows to 2.
        assertEquals(2, tracker.updateStreak());
        // a second practice the same day answers 1
        assertEquals(1, tracker.updateStreak());
        db.close();
    }

    /** The games screen, opened by the drawer's quiz row. */
    private GamesActivity openGames() {
        DrawerBase drawer = home.getDrawer();
        drawer.onGroupClick(drawer.listView, null, drawer.adapter.getGroupPosition(ActivityNavigator.GAMES_DOAS_QUIZ), 0);
        // The quiz row is a group without children, so a group click starts the games screen.
        return Robolectric.buildActivity(GamesActivity.class, started(home, GamesActivity.class)).setup().get();
    }

    /** Opens the game's preview from the games screen and starts the game. */
    private PictureQuizActivity startGame(String type) {
        GamesActivity games = openGames();
        games.findViewById(R.id.games_list).findViewWithTag(type).performClick();
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class,
                started(games, PreviewActivity.class)).setup().get();
        // Start finishes the preview and starts the game; the game's class is read from the
        // intent's component.
        preview.findViewById(R.id.preview_start).performClick();
        assertTrue(preview.isFinishing());
        Intent intent = shadowOf(preview).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends PictureQuizActivity> game = (Class<? extends PictureQuizActivity>)
                classOf(intent.getComponent().getClassName());
        return Robolectric.buildActivity(game, intent).setup().get();
    }

    private static Class<?> classOf(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // A name that does not resolve to a class fails the test instead of throwing a checked
            // exception.
            throw new AssertionError(e);
        }
    }

    /** The activity's next started screen of the given class (the start flow may start others). */
    private static Intent started(Activity activity, Class<?> screen) {
        // Idles so that posted starts are recorded. The loop consumes every intent up to the
        // match, so skipped intents are no longer there for later calls.
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && screen.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        throw new AssertionError("not started: " + screen.getSimpleName());
    }

    private static DoasQuizMainFragment loaded(GamesActivity games) throws Exception {
        final DoasQuizMainFragment page = (DoasQuizMainFragment) games.getSupportFragmentManager()
                .findFragmentById(R.id.quiz_container);
        // Waits until the fragment reports it has loaded, which on the first opening includes
        // filling the quiz tables.
        FreshApp.waitFor(() -> DoasQuizMainFragment.isLoaded(page));
        return page;
    }

    private static void type(WordQuizActivity game, String letters) {
        EditText input = game.findViewById(R.id.game_input);
        for (char c : letters.toCharArray()) {
            // The answer goes into the input field one character at a time.
            input.append(String.valueOf(c));
        }
    }

    private static void assertResult(boolean right, String word) {
        // The latest dialog must be on screen, with "Right!" or "Wrong" as its title and the
        // expected word.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(right ? "Right!" : "Wrong", ((TextView) dialog.findViewById(R.id.result_title)).getText().toString());
        assertEquals(word, ((TextView) dialog.findViewById(R.id.result_word)).getText().toString());
    }

    private static boolean achieved(List<AchievementItem> items, AchievementItem.Type type) {
        for (AchievementItem item : items) {
            // Returns the state of the first achievement with the type's id, and fails the test if
            // there is none.
            if (item.getTypeId() == type.id) {
                return item.isAchieved();
            }
        }
        throw new AssertionError(type);
    }

    private static List<String> words(List<QuizItem> items) {
        List<String> words = new ArrayList<>();
        for (QuizItem item : items) {
            words.add(item.getWord());
        }
        return words;
    }
}
