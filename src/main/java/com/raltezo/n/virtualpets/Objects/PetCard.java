package com.raltezo.n.virtualpets.Objects;

/**
 * One card of UI.PetRecyclerView.
 */
public class PetCard {
    private final String title;
    private final int drawable;

    public PetCard(String title) {
        this(title, 0);
    }

    public PetCard(String title, int drawable) {
        this.title = title;
        this.drawable = drawable;
    }

    public String getTitle() {
        return title;
    }
}
