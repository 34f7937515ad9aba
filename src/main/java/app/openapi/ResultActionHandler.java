/*
 * Handles the action buttons of the snackbars shown by OpenDictionaryHandler. One relaunches the
 * app when no dictionary is usable; the other opens the word in the product and direction where
 * the lookup found it. Both start an activity as a new task that clears any existing one, because
 * they are started from the service rather than from an activity.
 */
package app.openapi;

import android.content.Intent;

import app.ui.flow.DictionaryLaunchInfo;
import app.catalog.ProductCatalog;
import app.ui.purchase.intents.IntentKeys;

import com.torvibex.DismissibleActivityBase;
import com.torvibex.dictionary.LaunchApplication;
import com.torvibex.dictionary.StartTranslateActivity;

import java.io.Serializable;

public class ResultActionHandler implements DismissibleActivityBase.ActionListener {
    public final OpenDictionaryHandler owner;

    public ResultActionHandler(OpenDictionaryHandler owner) {
        this.owner = owner;
    }
    
    @Override
    public void onAction(int id, Serializable tag) {
        Intent intent;
        if (id == OpenDictionaryHandler.noDictionaryActionId) {
            intent = owner.service.getPackageManager().getLaunchIntentForPackage(
                    owner.service.getPackageName()).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            // The extra tells the launched app that it was opened from the open API.
            intent.putExtra(IntentKeys.EXTRA_FROM_OPEN_API, true);
        } else if (id == OpenDictionaryHandler.notFoundActionId) {
            // The tag is the TranslationResult that handleQuery passed to the snackbar.
            DictionaryLoader.TranslationResult result = (DictionaryLoader.TranslationResult) tag;
            String guid = result.productId;
            // When the word was found in another product, that product is launched and
            // ensureDictionaryReady reopens the dictionary, because the app's current base has
            // changed.
            if (!guid.equals(LaunchApplication.getCurrentProduct().id)) {
                DictionaryLaunchInfo.launch(ProductCatalog.getInstance().findProduct(guid)
                        , false);
                owner.ensureDictionaryReady();
            }
            
            // The direction is selected on the holder as it stands after any reopen, so the
            // activity starts in the direction where the word was found.
            DictionaryLoader.selectDirection(owner.service, owner.dictionaryHolder, result.direction);

            intent = new Intent(owner.service, StartTranslateActivity.class).putExtra("client",
                    "Evrivo").putExtra("not_widget_feature", "really").putExtra("query",
                            "look_elsewhere").putExtra("value", result.word).setFlags(
                                    Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else
            return;

        owner.service.startActivity(intent);
    }
}
