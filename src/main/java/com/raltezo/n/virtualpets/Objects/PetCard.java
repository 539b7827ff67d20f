package com.raltezo.n.virtualpets.Objects;

/**
 * One card of UI.PetRecyclerView. The adapter draws the image from the species, so the drawable
 * given here is not kept.
 */
public class PetCard {
    private final String title;

    public PetCard(String title) {
        this.title = title;
    }

    public PetCard(String title, int drawable) {
        this(title);
    }

    public String getTitle() {
        return title;
    }
}
