package com.raltezo.n.virtualpets.UI;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltezo.n.virtualpets.Enums.PetSpecies;
import com.raltezo.n.virtualpets.Objects.CommaArray;
import com.raltezo.n.virtualpets.Objects.PetCard;
import com.raltezo.n.virtualpets.R;
import com.raltezo.n.virtualpets.Utils.SettingsManager;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;

/**
 * This class extends upon a RecyclerView adapter to set needed content to the RecyclerView's
 * pet cards.
 */
public class PetRecyclerView extends RecyclerView.Adapter<PetRecyclerView.ViewHolder> {
    public static final int TYPE_CARD = 1;
    public static final int TYPE_SUMMARY_SPECIAL = 2;

    /**
     * Log tag
     */
    private String TAG = "CardAdapter";
    /**
     * Context in which the recycler view is
     */
    private Context mContext;

    private boolean showPrices = false;
    /**
     * ArrayList of PetCard objects passed through the adapter.
     */
    private ArrayList<PetCard> dataSet;

    /**
     * The inflator of the views in the adapter.
     */
    private LayoutInflater mInflator;
    private boolean isP;


    public interface OnContextListener {
        void onContext(View v);
    }
    private SettingsManager settingsManager;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout mTextView;
        public int type;

        public ViewHolder(LinearLayout v, int type) {
            super(v);
            mTextView = v;
            this.type = type;
        }
    }
    /**
     * Starting at -1 lets position 0 fade in on the first bind.
     */
    private int lastPosition = -1;
    private ArrayList<View> mViews;
    /**
     * Constructs an adapter object extending the existing RecyclerView adapter.
     *
     * @param c       Context in which to get the layout inflator and settings.
     * @param dataSet A list of PetCard objects contained within the adapter, so they can be
     *                individually displayed as a View.
     */
    public PetRecyclerView(Context c, ArrayList<PetCard> dataSet) {
        mContext = c;
        this.dataSet = dataSet;
        mInflator = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
        mViews = new ArrayList<>();
        settingsManager = new SettingsManager(mContext);
    }

    /**
     * Same as the two-argument constructor, with price display switched on or off.
     */
    public PetRecyclerView(Context c, ArrayList<PetCard> dataSet, boolean prices) {
        mContext = c;
        this.dataSet = dataSet;
        mInflator = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
        mViews = new ArrayList<>();
        settingsManager = new SettingsManager(mContext);
        showPrices = prices;
    }

    @Override
    /**
     * Inflates a card as a view with its data assigned.
     */
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type inflates the same pet_card layout; the type is only stored on the
        // holder.
        LinearLayout convertView = (LinearLayout) mInflator.inflate(R.layout.pet_card, parent, false);
        if (convertView != null)
            return new ViewHolder(convertView, viewType);
        else
            return null;
    }

    /**
     * Called for updating the cards as views.
     */
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        final View convertView = holder.mTextView;
        setAnimation(convertView, position);

        PetCard pet = dataSet.get(position);
        ImageView iv = (ImageView) (convertView.findViewById(R.id.pet_image));
        // The species name is the title up to its first space, e.g. "Two Words" looks up "Two". A
        // title with no space is used whole.
        String appropriatei = pet.getTitle();
        if(pet.getTitle().contains(" ")) {
            appropriatei = appropriatei.substring(0, pet.getTitle().indexOf(" "));
        }
        PetSpecies ps = PetSpecies.find(mContext, appropriatei);
        Ion.with(iv)
                .load(ps.getDrawableWalk());

        TextView tv = (TextView) convertView.findViewById(R.id.pet_species);
        tv.setText(pet.getTitle());

        if (showPrices) {
            TextView pv = (TextView) convertView.findViewById(R.id.pet_price);
            // A recycled card may still strike through the price of the species it showed before.
            pv.setPaintFlags(pv.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            // PRICE_FREE and PRICE_EXCLUSIVE are shown as free. Any other status shows the two
            // getPrice() values through the store_price format.
            if (ps.getPriceStatus() != PetSpecies.PRICE_FREE && ps.getPriceStatus() != PetSpecies.PRICE_EXCLUSIVE) {
                pv.setText(String.format(mContext.getString(R.string.store_price), ps.getPrice()[0], ps.getPrice()[1]));
                CommaArray unlockedPets = new CommaArray(settingsManager.getString(R.string.sm_unlocked_pets));

                // Species already in the unlocked list stored in settings have their price struck
                // through.
                if(unlockedPets.contains(""+ps.getSpeciesName())) {
                    pv.setPaintFlags(tv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                }
            } else {
                pv.setText("FREE");
            }
        } else {
            // INVISIBLE rather than GONE, so the card keeps the same layout whether or not prices
            // are shown.
            convertView.findViewById(R.id.pet_price).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // A null data set is treated as empty.
        return (dataSet == null) ? 0 : dataSet.size();
    }

	
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * Only positions beyond the highest one animated so far fade in, so scrolling back up shows
     * cards without animation. Each animated view is remembered for hideAnimation. Holders are
     * recycled, so the same view can be listed more than once.
     */
    public void setAnimation(View viewToAnimate, int position) {
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(mContext, android.R.anim.fade_in);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
            mViews.add(viewToAnimate);
        }
    }

    /**
     * Fades out only the views recorded by setAnimation, whichever items they currently show.
     */
    public void hideAnimation() {
        for (View i : mViews) {
            Animation animation = AnimationUtils.loadAnimation(mContext, android.R.anim.fade_out);
            i.startAnimation(animation);
        }
    }

    /**
     * One column per full 160 dp of screen width, plus one. For example, 360 dp gives
     * floor(2.25)+1 = 3 columns, and anything under 160 dp gives 1.
     */
    public static GridLayoutManager getLayoutManager(Context mContext) {
        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext,
                (int) (Math.floor(dpWidth / 160f)+1));
        return gridLayoutManager;
    }

}
