/*
 * Describes each pet species and derives all species-specific data from the one string resource ID
 * each constant holds: minigame, cry, hatch needs, growth and affection numbers, flee rate, price,
 * artwork and backgrounds. Every lookup compares that ID against the species string IDs in a
 * ternary chain with its own fallback. find turns a localized name back into a constant,
 * getSpeciesList builds the store cards, and getTips combines the owned-species list with the
 * stored current pet to decide which tips to show.
 */
package com.raltezo.n.virtualpets.Enums;

import android.content.Context;
import android.util.Log;

import com.raltezo.n.virtualpets.Objects.CommaArray;
import com.raltezo.n.virtualpets.Objects.Pet;
import com.raltezo.n.virtualpets.Objects.PetCard;
import com.raltezo.n.virtualpets.R;
import com.raltezo.n.virtualpets.Utils.SettingsManager;

import java.util.ArrayList;

public enum PetSpecies {
    RABBIT(R.string.species_rabbit),
    PUPPY(R.string.species_puppy),
    BIRD(R.string.species_bird),
    FISH(R.string.species_fish),
    TOUCAN(R.string.species_toucan);

    /**
     * Codes returned by getPriceStatus, derived from the two-element array that getPrice returns.
     */
    public final static int PRICE_FREE = 0;
    public final static int PRICE_SOMETHING = 1;
    public final static int PRICE_EXCLUSIVE = 2;
    private static String TAG = "virtualpets:PSpecies";
    /**
     * String resource ID of the species name; every lookup below branches on this value rather
     * than on the constant itself.
     */
    private int speciesName;

    PetSpecies(int sn) {
        speciesName = sn;
    }

    /**
     * Package-private. Puppy maps to MOLE_WHACK, rabbit to CARROT_FIND, bird to FLAPPY, fish to
     * SWIMMER and toucan to WE_SPY; getGame and getGameName read the chosen constant's
     * package-private fields, which works because Minigames is in this package.
     */
    Minigames getMiniGame() {
        return speciesName == R.string.species_puppy ? Minigames.MOLE_WHACK :
                speciesName == R.string.species_rabbit ? Minigames.CARROT_FIND :
                speciesName == R.string.species_bird ? Minigames.FLAPPY :
                speciesName == R.string.species_fish ? Minigames.SWIMMER :
                speciesName == R.string.species_toucan ? Minigames.WE_SPY :
                Minigames.FLAPPY;
    }

    /**
     * Compares n with each species name localized through the context, so it matches only text in
     * the current locale; any unmatched name yields RABBIT, and a null n throws
     * NullPointerException at the first equals.
     */
    public final static PetSpecies find(Context c, String n) {
        return n.equals(c.getString(R.string.species_puppy)) ? PUPPY
                : n.equals(c.getString(R.string.species_rabbit)) ? RABBIT
                : n.equals(c.getString(R.string.species_bird)) ? BIRD
                : n.equals(c.getString(R.string.species_fish)) ? FISH
                : n.equals(c.getString(R.string.species_toucan)) ? TOUCAN
                : RABBIT;
    }

    /**
     * Gives 0 to 4 in declaration order, the same as ordinal(); for example BIRD gives 2.
     */
    public int getIndex() {
        return speciesName == R.string.species_bird ? 2
                : speciesName == R.string.species_puppy ? 1
                : speciesName == R.string.species_rabbit ? 0
                : speciesName == R.string.species_fish ? 3
                : speciesName == R.string.species_toucan ? 4
                : -1;
    }

    public int getSpeciesName() {
        return speciesName;
    }

    /**
     * Rabbit and puppy need 7200, bird and fish 6000, and toucan 9600.
     */
    public int getHatchSteps() {
        return speciesName == R.string.species_rabbit ? 7200
                : speciesName == R.string.species_puppy ? 7200
                : speciesName == R.string.species_bird ? 6000
                : speciesName == R.string.species_fish ? 6000
                : speciesName == R.string.species_toucan ? 9600
                : 6000;
    }
    /**
     * Only rabbit and puppy wait 24; every other species, toucan included, waits 36.
     */
    public int getHatchHours() {
        return speciesName == R.string.species_rabbit ? 24
                : speciesName == R.string.species_puppy ? 24
                : 36;
    }

    /**
     * The full list, including a lifespan line, is returned when currentPets contains this
     * species' localized name. Otherwise, if the stored pet has hatched and is this species, tips
     * unlock with its age in days and never include the lifespan line. Any other case gets the
     * no-tips message with no intro.
     */
    public String getTips(Context c, CommaArray currentPets) {
        String intro = c.getString(R.string.guidebook_heres_tips) + "\n";
        String tips = "";
        boolean pet;
        SettingsManager sm = new SettingsManager(c);
        // pet is true only when a pet exists and is no longer an egg.
        pet = false;
        if (sm.getBoolean(R.string.sm_pet_exists) && !sm.getBoolean(R.string.sm_pet_isegg)) {
            pet = true;
        }
        // Built from its own SettingsManager, so it reads the same stored state that sm checked
        // above.
        Pet myPet = new Pet(new SettingsManager(c));
        Log.d(TAG, currentPets.toString());
        if (speciesName == R.string.species_puppy) {
            if (currentPets.contains(c.getString(R.string.species_puppy))) {
                tips += "In its infancy for a week.\n" +
                        "Prefers a lot of affection.\n" +
                        "Lives about 4 weeks.";
                return intro + tips;
            } else if (pet && myPet.getSpecies() == PetSpecies.PUPPY) {
                // For a puppy the first tip needs more than 14 days, where the other species need
                // more than 7; with neither threshold met, the intro is returned alone.
                if (myPet.getAgeInDays() > 14) tips += "In its infancy for a week.\n";
                if (myPet.getAgeInDays() > 21) tips += "Prefers a lot of affection.\n";
                return intro + tips;
            }
        } else if (speciesName == R.string.species_rabbit) {
            if (currentPets.contains(c.getString(R.string.species_rabbit))) {
                return intro +
                        "Becomes an adult after a week.\n" +
                        "Loves carrots and exercising.\n" +
                        "Lives about 4 weeks.";
            } else if (pet && myPet.getSpecies() == PetSpecies.RABBIT) {
                // Example: a rabbit aged 10 days that is not in currentPets passes the over-7
                // check but not the over-21 check, so the result is the intro plus "Becomes an
                // adult after a week."
                if (myPet.getAgeInDays() > 7) tips += "Becomes an adult after a week.\n";
                if (myPet.getAgeInDays() > 21) tips += "Loves carrots and exercising.\n";
                return intro + tips;
            }
        } else if (speciesName == R.string.species_bird) {
            if (currentPets.contains(c.getString(R.string.species_bird))) {
                return intro +
                        "Becomes an adult after a week and a half.\n" +
                        "Hates the cold.\n" +
                        "Lives about 4 weeks.";
            } else if (pet && myPet.getSpecies() == PetSpecies.BIRD) {
                if (myPet.getAgeInDays() > 7) tips += "Becomes an adult after a week and a half.\n";
                if (myPet.getAgeInDays() > 21) tips += "Hates the cold.\n";
                return intro + tips;
            }
        } else if (speciesName == R.string.species_fish) {
            if (currentPets.contains(c.getString(R.string.species_fish))) {
                return intro +
                        "Becomes an adult after a week.\n" +
                        "Lays eggs frequently.\n" +
                        "Lives about two and a half weeks.";
            } else if (pet && myPet.getSpecies() == PetSpecies.FISH) {
                if (myPet.getAgeInDays() > 7) tips += "Becomes an adult after a week.\n";
                if (myPet.getAgeInDays() > 21) tips += "Lays eggs frequently.\n";
                return intro + tips;
            }
        } else if (speciesName == R.string.species_toucan) {
            if (currentPets.contains(c.getString(R.string.species_toucan))) {
                return intro +
                        "Becomes an adult after two weeks.\n" +
                        "Requires a lot of affection.\n" +
                        "Lives about four weeks.";
            } else if (pet && myPet.getSpecies() == PetSpecies.TOUCAN) {
                if (myPet.getAgeInDays() > 7) tips += "Becomes an adult after two weeks.\n";
                if (myPet.getAgeInDays() > 21) tips += "Requires a lot of affection.\n";
                return intro + tips;
            }
        }
        // Reached when the species is neither in currentPets nor the current hatched pet.
        return "There are no tips at this time.";
    }

    /**
     * Builds an android.resource URI from this app's package path and a drawable name; toucan
     * reuses the bird image, and an unmatched ID falls back to the puppy image.
     */
    public String getDrawableUrl() {
        String endpoint = "android.resource://com.raltezo.n.virtualpets/drawable/";
        return speciesName == R.string.species_puppy ? endpoint + "pup_trans" :
                speciesName == R.string.species_rabbit ? endpoint + "bunny_trans" :
                        speciesName == R.string.species_fish ? endpoint + "fish_trans" :
                                speciesName == R.string.species_bird ? endpoint + "bird_trans" :
                                        speciesName == R.string.species_toucan ? endpoint + "bird_trans" :
                                                endpoint + "pup_trans";
    }
    /**
     * Same mapping as getDrawableUrl but as compiled resource IDs, so the two must change together
     * when the artwork changes.
     */
    public int getDrawable() {
        return speciesName == R.string.species_puppy ? R.drawable.pup_trans :
                speciesName == R.string.species_rabbit ? R.drawable.bunny_trans :
                        speciesName == R.string.species_fish ? R.drawable.fish_trans :
                                speciesName == R.string.species_bird ? R.drawable.bird_trans :
                                        speciesName == R.string.species_toucan ? R.drawable.bird_trans :
                                                R.drawable.pup_trans;
    }
    /**
     * Outline variants follow the same mapping, with toucan again sharing the bird art.
     */
    public int getDrawableOutline() {
        return speciesName == R.string.species_puppy ? R.drawable.pup_outline :
                speciesName == R.string.species_rabbit ? R.drawable.bunny_outline :
                        speciesName == R.string.species_fish ? R.drawable.fish_outline :
                                speciesName == R.string.species_bird ? R.drawable.bird_outline :
                                        speciesName == R.string.species_toucan ? R.drawable.bird_outline :
                                                R.drawable.pup_outline;
    }

    /**
     * Unlike the base image, toucan has its own sad, idle, happy and walk art here; rabbit files
     * use the rab prefix.
     */
    public String getDrawableSad() {
        String endpoint = "android.resource://com.raltezo.n.virtualpets/drawable/";
        return speciesName == R.string.species_puppy ? endpoint + "pup_sad" :
                speciesName == R.string.species_rabbit ? endpoint + "rab_sad" :
                        speciesName == R.string.species_fish ? endpoint + "fish_sad" :
                                speciesName == R.string.species_bird ? endpoint + "bird_sad" :
                                        speciesName == R.string.species_toucan ? endpoint + "toucan_sad" :
                                                endpoint + "pup_sad";
    }

    /**
     * Rabbit idle uses rab_clapping; fish has no separate idle, happy or walk art, and all three
     * return fish_swim.
     */
    public String getDrawableIdle() {
        String endpoint = "android.resource://com.raltezo.n.virtualpets/drawable/";
        return speciesName == R.string.species_puppy ? endpoint + "pup_idle" :
                speciesName == R.string.species_rabbit ? endpoint + "rab_clapping" :
                        speciesName == R.string.species_fish ? endpoint + "fish_swim" :
                                speciesName == R.string.species_bird ? endpoint + "bird_idle" :
                                        speciesName == R.string.species_toucan ? endpoint + "toucan_idle" :
                                                endpoint + "pup_idle";
    }

    public String getDrawableHappy() {
        String endpoint = "android.resource://com.raltezo.n.virtualpets/drawable/";
        return speciesName == R.string.species_puppy ? endpoint + "pup_happy" :
                speciesName == R.string.species_rabbit ? endpoint + "rab_excited" :
                        speciesName == R.string.species_fish ? endpoint + "fish_swim" :
                                speciesName == R.string.species_bird ? endpoint + "bird_happy" :
                                        speciesName == R.string.species_toucan ? endpoint + "toucan_happy" :
                                                endpoint + "pup_happy";
    }

    public String getDrawableWalk() {
        String endpoint = "android.resource://com.raltezo.n.virtualpets/drawable/";
        return speciesName == R.string.species_puppy ? endpoint + "pup_walk" :
                speciesName == R.string.species_rabbit ? endpoint + "rab_walk" :
                        speciesName == R.string.species_fish ? endpoint + "fish_swim" :
                                speciesName == R.string.species_bird ? endpoint + "bird_walk" :
                                        speciesName == R.string.species_toucan ? endpoint + "toucan_walk" :
                                                endpoint + "pup_walk";
    }

    /**
     * One emoji per species, with rabbit's as the fallback.
     */
    public String getEmoji() {
        return speciesName == R.string.species_puppy ? "\ud83d\udc15" :
                speciesName == R.string.species_rabbit ? "\ud83d\udc30" :
                        speciesName == R.string.species_bird ? "\ud83d\udc26" :
                                speciesName == R.string.species_toucan ? "\ud83d\udc24" :
                                        speciesName == R.string.species_fish ? "\ud83d\udc20" :
                                                "\ud83d\udc30";
    }

    /**
     * Puppy is indoors, fish in a tank, and rabbit, bird and toucan outdoors; isDay picks the day
     * or night image, and an unmatched ID falls back to indoors.
     */
    public int getBackgroundDrawable(boolean isDay) {
        Log.d(TAG, "Get day? " + isDay);
        return speciesName == R.string.species_puppy ?
                (isDay ? R.drawable.indoors_day : R.drawable.indoors_night) :
                speciesName == R.string.species_rabbit ||
                        speciesName == R.string.species_bird ||
                        speciesName == R.string.species_toucan ?
                        (isDay ? R.drawable.outside_day : R.drawable.outside_night) :
                        speciesName == R.string.species_fish ?
                                (isDay ? R.drawable.fish_tank_day : R.drawable.fish_tank_night) :
                                (isDay ? R.drawable.indoors_day : R.drawable.indoors_night);
    }

    /**
     * Builds a new list on each call, in the order puppy, rabbit, fish, bird, using walking art
     * (swimming art for fish); toucan is appended last only when the sm_toucan_unlocked setting is
     * true.
     */
    public static ArrayList<PetCard> getSpeciesList(Context c) {
        ArrayList<PetCard> pets = new ArrayList<>();
        pets.add(new PetCard(c.getString(R.string.species_puppy), R.drawable.pup_walk));
        pets.add(new PetCard(c.getString(R.string.species_rabbit), R.drawable.rab_walk));
        pets.add(new PetCard(c.getString(R.string.species_fish), R.drawable.fish_swim));
        pets.add(new PetCard(c.getString(R.string.species_bird), R.drawable.bird_walk));
        if (new SettingsManager(c).getBoolean(R.string.sm_toucan_unlocked))
            pets.add(new PetCard(c.getString(R.string.species_toucan), R.drawable.toucan_walk));
        return pets;
    }

    /**
     * Four non-decreasing values per species, in a new array on each call, so a caller can change
     * its copy without affecting others; {11, 21, 42, 42} applies only to an unmatched ID.
     */
    public int[] getGrowthAges() {
        return speciesName == R.string.species_puppy ?
                new int[]{5, 10, 24, 28} :
                speciesName == R.string.species_rabbit ?
                        new int[]{3, 8, 16, 24} :
                        speciesName == R.string.species_fish ?
                                new int[]{6, 7, 14, 16} :
                                speciesName == R.string.species_bird ?
                                        new int[]{7, 10, 20, 24} :
                                        speciesName == R.string.species_toucan ?
                                                new int[]{7, 12, 22, 30} :
                                                new int[]{11, 21, 42, 42};
    }

    /**
     * Three values per species in a new array on each call; an unmatched ID gets {100, 100, 0}.
     */
    public int[] getAffectionLibidos() {
        return speciesName == R.string.species_puppy ?
                new int[]{50, 90, 5} :
                speciesName == R.string.species_rabbit ?
                        new int[]{40, 95, 4} :
                        speciesName == R.string.species_fish ?
                                new int[]{15, 95, 2} :
                                speciesName == R.string.species_bird ?
                                        new int[]{50, 99, 4} :
                                        speciesName == R.string.species_toucan ?
                                                new int[]{70, 95, 6} :
                                                new int[]{100, 100, 0};
    }

    /**
     * Ranges from 0.0 for fish to 0.2 for toucan; puppy is 0.1, and rabbit and bird are 0.05.
     */
    public double getFleeRate() {
        return speciesName == R.string.species_puppy ? 0.1 :
                speciesName == R.string.species_rabbit ? 0.05 :
                        speciesName == R.string.species_fish ? 0.0 :
                                speciesName == R.string.species_bird ? 0.05 :
                                        speciesName == R.string.species_toucan ? 0.2 :
                                                0.0;
    }

    public Class getGame() {
        return getMiniGame().activity;
    }

    public int getGameName() {
        return getMiniGame().name;
    }

    /**
     * Each species maps to its own speaking clip in GameAudio; an unmatched ID gets the puppy
     * clip.
     */
    public GameAudio getCry() {
        return speciesName == R.string.species_puppy ? GameAudio.PUPPY :
                speciesName == R.string.species_rabbit ? GameAudio.RABBIT :
                        speciesName == R.string.species_bird ? GameAudio.BIRD :
                                speciesName == R.string.species_fish ? GameAudio.FISH :
                                        speciesName == R.string.species_toucan ? GameAudio.TOUCAN :
                                                GameAudio.PUPPY;
    }

    /**
     * A two-element array: {0, 0} means free and a first element of -1 means exclusive, as read by
     * getPriceStatus.
     */
    public int[] getPrice() {
        return speciesName == R.string.species_puppy ? new int[]{0, 0} :
                speciesName == R.string.species_rabbit ? new int[]{0, 0} :
                        speciesName == R.string.species_fish ? new int[]{0, 99} :
                                speciesName == R.string.species_bird ? new int[]{0, 99} :
                                        speciesName == R.string.species_toucan ? new int[]{-1, 0} :
                                                new int[]{1, 1};
    }

    /**
     * Examples: puppy {0, 0} gives PRICE_FREE, fish {0, 99} gives PRICE_SOMETHING and toucan {-1,
     * 0} gives PRICE_EXCLUSIVE. The free test runs first, and each getPrice call builds a new
     * array.
     */
    public int getPriceStatus() {
        return getPrice()[0] == 0 && getPrice()[1] == 0 ? PRICE_FREE :
                getPrice()[0] == -1 ? PRICE_EXCLUSIVE : PRICE_SOMETHING;
    }
}
