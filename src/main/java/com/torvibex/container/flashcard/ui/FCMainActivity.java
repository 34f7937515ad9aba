package com.torvibex.container.flashcard.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import app.container.core.flashcards.ImportExportManager;
import app.dictionary.core.FlashCardSession;
import app.flashcards.FlashcardData;
import app.flashcards.FlashcardLoader;
import app.flashcards.FlashcardTransfer;
import app.flashcards.card.CardItem;
import app.ui.widgets.FlipAnimation;

import com.oup.elt.collocations.R;
import com.torvibex.ActionBarActivity;
import com.torvibex.dictionary.LaunchApplication;

import java.util.List;

/**
 * The flash cards of the current product: one card at a time, its front (the headword) and, on a
 * tap, its back (the entry's article), both rendered from the dictionary. The menu exports the
 * cards to a file to share and imports such a file. Cards are rendered from the controller's
 * flash-card session, which a demo does not have.
 */
public class FCMainActivity extends ActionBarActivity {
    public FlashcardData data;
    /**
     * CardList looks up its views when it is built, so it is created only after setContentView.
     */
    public CardList cardList;
    public final ImportExportManager transfer = new ImportExportManager(new FlashcardTransfer());

    /** The card on show and the side it shows. */
    public final class CardList implements CardItem.Renderer {
        public final WebView cardView;
        public final TextView counterView;
        public int position;
        public CardItem.Side side = CardItem.Side.FRONT;

        CardList() {
            cardView = (WebView) findViewById(R.id.fc_card);
            counterView = (TextView) findViewById(R.id.fc_counter);
        }

        /** Shows the front of the card on show; reload renders the cards that are not rendered yet. */
        public void update(boolean reload) {
            List<CardItem> cards = data.cards;
            // This keeps the position in range when the list has shrunk: with 5 cards, position 7
            // becomes 0.
            if (position >= cards.size()) {
                position = 0;
            }
            if (reload) {
                // All cards are rendered anew before the first card is shown.
                FlashcardLoader.resetInstance().loadAll(cards);
            }
            // With no cards nothing is shown, since current() would fail on an empty list.
            if (!cards.isEmpty()) {
                show(CardItem.Side.FRONT, false);
            }
        }

        public CardItem current() {
            return data.cards.get(position);
        }

        void show(CardItem.Side side, boolean animate) {
            this.side = side;
            CardItem card = current();
            counterView.setText(getString(R.string.flashcards_counter, position + 1, data.cards.size()));
            String html = side == CardItem.Side.FRONT ? card.html : card.backHtml;
            if (html != null) {
                render(html, side, card, animate);
            } else {
                // The side is not rendered yet: the loader's task shows it when it is.
                cardView.loadData("", "text/html", "UTF-8");
                // The card keeps this renderer and calls render when the side is ready.
                card.renderer = this;
            }
        }

        @Override
        public void render(String html, CardItem.Side side, CardItem card, boolean animate) {
            // A late render for a card that is no longer on show, for example after Next, is
            // ignored.
            if (card != current()) {
                return;
            }
            this.side = side;
            cardView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
            if (animate) {
                // The card turns from -90 to 0 degrees about its centre in 300 ms.
                FlipAnimation flip = new FlipAnimation(-90, 0, cardView.getWidth() / 2f, cardView.getHeight() / 2f, 300, false);
                flip.setDuration(300);
                cardView.startAnimation(flip);
            }
        }

        /** Turns the card over. */
        public void flip() {
            show(side == CardItem.Side.FRONT ? CardItem.Side.BACK : CardItem.Side.FRONT, true);
        }

        /** The next card, front first. */
        public void next() {
            // The cards wrap around: with 5 cards, position 4 is followed by 0.
            position = (position + 1) % data.cards.size();
            show(CardItem.Side.FRONT, false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fc_main);
        setTitle(R.string.flashcards_title);
        data = LaunchApplication.getFlashcardData();
        FlashCardSession session = LaunchApplication.getCurrentController().getEngine();
        // A null dictionary here, as in a demo, leads to the empty state below.
        data.dictionary = session.dictionary;
        cardList = new CardList();
        cardList.cardView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The card flips only on ACTION_UP, so one tap flips it once. Returning true
                // consumes every touch, so the WebView neither scrolls nor follows links.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    cardList.flip();
                }
                return true;
            }
        });
        findViewById(R.id.fc_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cardList.next();
            }
        });
        // Missing cards or a missing dictionary both show the message instead of the cards.
        if (data.cards.isEmpty() || data.dictionary == null) {
            showEmptyState();
        } else {
            showCards();
            cardList.update(true);
        }
    }

    /** No card to show: the message says how cards come (or that they come with the full version). */
    public void showEmptyState() {
        TextView empty = (TextView) findViewById(R.id.fc_empty);
        // Without a dictionary, the full-version message wins over the empty message.
        empty.setText(data.dictionary == null ? R.string.flashcards_full_version : R.string.flashcards_empty);
        empty.setVisibility(View.VISIBLE);
        findViewById(R.id.fc_cards).setVisibility(View.GONE);
    }

    public void showCards() {
        findViewById(R.id.fc_empty).setVisibility(View.GONE);
        findViewById(R.id.fc_cards).setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.transfer, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // transfer gets the first chance at each menu item.
        return transfer.onMenuItemSelected(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        transfer.onActivityResult(this, requestCode, resultCode, data);
    }
}
