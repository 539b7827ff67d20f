/*
 * Drives the Store screen under Robolectric against a local StoreServer seeded with two coupons,
 * with the billing service bound through the shadow application, and checks what each purchase
 * path leaves in settings. openStore runs before each test and stopServer after it, so every test
 * gets a fresh server and Store and no balance carries over. Helpers read the credits label, find
 * species cards among the laid-out RecyclerView children, click them and type codes into the code
 * dialog. The nursery lives in sm_stasis as comma-separated resource ids, which eggs() counts.
 */
package com.raltezo.n.virtualpets.MobileActivities;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.BillingStandInService;
import com.raltezo.n.virtualpets.Enums.PetSpecies;
import com.raltezo.n.virtualpets.Objects.CommaArray;
import com.raltezo.n.virtualpets.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import storeserver.StoreServer;

import static com.raltezo.n.virtualpets.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StoreServer server;
    private Store store;

    @Before
    public void openStore() throws Exception {
        // Coupon values are what the server grants: "200" is a credit amount, which the Fish
        // purchase spends, and "toucan" unlocks the Toucan card.
        Map<String, String> coupons = new HashMap<>();
        coupons.put("GIFT", "200");
        coupons.put("KICKSTARTER", "toucan");
        // Port 0 lets the server take a free port; getPort gives the real one for the store URL,
        // which must be set before the activity is built.
        server = new StoreServer(0, coupons);
        settings().setString(R.string.sm_store_url, "http://127.0.0.1:" + server.getPort() + "/");
        // The host hands in the Play Store's billing service, as a stand-in that answers unpaid.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", BillingStandInService.class.getName()),
                Robolectric.buildService(BillingStandInService.class).create().get().onBind(null));
        // setup runs the full create, start and resume, so the Store reads the URL and binds
        // billing here, after both were registered above.
        store = Robolectric.buildActivity(Store.class).setup().get();
        // Waiting on the "My Credits" prefix means every test begins with the server's balance on
        // screen instead of racing it.
        runUntil(() -> credits().startsWith("My Credits"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private String credits() {
        return ((TextView) store.findViewById(R.id.my_credits)).getText().toString();
    }

    /**
     * Only children currently attached to the RecyclerView are searched, matched on the text of
     * the view tagged "pet"; null means no laid-out card shows that species, which
     * toucanNeedsItsCoupon relies on.
     */
    private View card(String species) {
        RecyclerView cards = (RecyclerView) store.findViewById(R.id.recycler);
        for (int i = 0; i < cards.getChildCount(); i++)
            if (((TextView) cards.getChildAt(i).findViewWithTag("pet")).getText().equals(species))
                return cards.getChildAt(i);
        return null;
    }

    private void pick(String species) {
        card(species).performClick();
        // The short run lets the dialog opened by the click appear before callers look it up by
        // title.
        run(100);
    }

    /**
     * The code dialog is opened, filled and confirmed, each step found by the store_enter_code
     * title; the server's answer comes later, so callers wait on a toast or a setting.
     */
    private void enterCode(String code) {
        store.findViewById(R.id.button_code).performClick();
        dialog(app.getString(R.string.store_enter_code)).getInputEditText().setText(code);
        confirm(app.getString(R.string.store_enter_code));
    }

    /**
     * An unset sm_stasis reads as "NULL", which CommaArray counts as zero entries.
     */
    private int eggs() {
        return new CommaArray(settings().getString(R.string.sm_stasis)).size();
    }

    @Test
    public void showsTheServersBalance() {
        // A new server account starts at zero, so the label reads exactly "My Credits: 0".
        assertEquals("My Credits: 0", credits());
    }

    @Test
    public void freeSpeciesGoesToTheNursery() {
        pick("Rabbit");
        confirm("Rabbit");
        // The nursery stores the species' string resource id as decimal text, so the expected
        // value is that id, not the word "Rabbit".
        assertEquals("" + R.string.species_rabbit, settings().getString(R.string.sm_stasis));
    }

    @Test
    public void pricedSpeciesIsBoughtWithCredits() {
        // Redeeming GIFT first gives 200 credits, enough for the Fish.
        enterCode("GIFT");
        runUntil(() -> "Coupon accepted: 200 credits".equals(ShadowToast.getTextOfLatestToast()));
        pick("Fish");
        // The dialog's positive button carries the price.
        assertEquals("$0.99", dialog("Fish").getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).getText().toString());
        confirm("Fish");
        confirm("Purchase");
        // 200 credits less the Fish's cost leaves 101, so the purchase took 99 credits.
        runUntil(() -> credits().equals("My Credits: 101"));
        assertTrue(new CommaArray(settings().getString(R.string.sm_unlocked_pets)).contains("" + R.string.species_fish));
        assertEquals("" + R.string.species_fish, settings().getString(R.string.sm_stasis));
    }

    @Test
    public void tooFewCreditsStartsAnInAppPurchaseThatEndsUnpaid() throws Exception {
        // With no coupon the balance is zero, so confirming the Bird goes to in-app billing
        // instead of credits.
        pick("Bird");
        confirm("Bird");
        ShadowActivity.IntentSenderRequest request = shadowOf(store).getLastIntentSenderRequest();
        // 1001 is the request code that the Store's result handler is later driven with.
        assertEquals(1001, request.requestCode);
        request.send();
        Intent purchase = shadowOf(app).getNextStartedActivity();
        Activity purchaseScreen = Robolectric.buildActivity(BillingStandInService.PurchaseActivity.class, purchase).setup().get();
        // onActivityResult is protected in Activity, so it is reached by reflection and fed the
        // purchase screen's own result code and data.
        java.lang.reflect.Method result = Store.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        result.setAccessible(true);
        result.invoke(store, 1001, shadowOf(purchaseScreen).getResultCode(), shadowOf(purchaseScreen).getResultIntent());
        // A cancelled purchase must leave the nursery empty and the Bird still locked.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(purchaseScreen).getResultCode());
        assertEquals(0, eggs());
        assertFalse(new CommaArray(settings().getString(R.string.sm_unlocked_pets)).contains("" + R.string.species_bird));
    }

    @Test
    public void toucanNeedsItsCoupon() {
        // Before the KICKSTARTER coupon, no Toucan card is laid out.
        assertNull(card("Toucan"));
        enterCode("KICKSTARTER");
        // KICKSTARTER maps to "toucan" on the server, which sets the unlock flag; the unlock
        // dialog is then dismissed and the list given time to refresh.
        runUntil(() -> settings().getBoolean(R.string.sm_toucan_unlocked));
        confirm("You've unlocked Tooky!");
        run(100);
        pick("Toucan");
        // An unlocked Toucan costs nothing: its button shows the store_free text, and confirming
        // sends it straight to the nursery.
        assertEquals(app.getString(R.string.store_free), dialog("Toucan").getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).getText().toString());
        confirm("Toucan");
        assertEquals("" + R.string.species_toucan, settings().getString(R.string.sm_stasis));
    }

    @Test
    public void codesToggleDebugAndUnknownCouponsSayWhy() {
        // These two codes are checked right after entry with no wait, unlike the unknown coupon,
        // whose toast comes back later.
        enterCode("SECRET28");
        assertTrue(settings().getBoolean(R.string.sm_debug_secret));
        enterCode("SECRET14");
        assertFalse(settings().getBoolean(R.string.sm_debug_secret));
        // NOPE is not among the server's coupons.
        enterCode("NOPE");
        runUntil(() -> "Unknown coupon".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * species is a list position, not a species id; the returned text is that entry's tips dialog.
     */
    private String tips(Guidebook book, int species) {
        ((RecyclerView) book.findViewById(R.id.recycler)).getChildAt(species).performClick();
        return dialogText();
    }

    @Test
    public void guidebookKeepsTheStoresPuppyADeadPetsSpeciesAndALivePetsAgeTips() {
        // The first visit to the store starts the guidebook.
        pick("Rabbit");
        // Nemo is given vitals that the Visit screen reports as a death, confirmed here so the
        // fish counts as a dead pet's species.
        givePet(PetSpecies.FISH, "Nemo");
        settings().setString(R.string.sm_pet_vitals, "0,100,0,-1,0,0");
        Robolectric.buildActivity(Visit.class).setup();
        run(1000);
        confirm("Your pet has passed away");
        // The rabbit now raised is ten days old.
        givePet(PetSpecies.RABBIT, "Hops");
        // 86400000 ms is one day, so the birth lands ten days back, past the one week after which
        // the Rabbit's tips say it becomes an adult.
        settings().setLong(R.string.sm_pet_born, System.currentTimeMillis() - 10 * 86400000L);
        // The guidebook is built after the pets are set, so its list reflects them.
        Guidebook book = Robolectric.buildActivity(Guidebook.class).setup().get();
        run(100);
        // Positions 0 and 2 end with lifespan lines; position 1, the raised Rabbit, is checked in
        // full and ends with its adulthood age.
        assertTrue(tips(book, 0).endsWith("Lives about 4 weeks."));
        assertTrue(tips(book, 2).endsWith("Lives about two and a half weeks."));
        assertEquals("Raising a Rabbit\n" + app.getString(R.string.guidebook_heres_tips) + "\nBecomes an adult after a week.\n",
                tips(book, 1));
    }
}
