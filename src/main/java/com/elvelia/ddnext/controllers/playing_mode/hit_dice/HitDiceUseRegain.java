/*
 * Builds the hit dice panel for a character: one row per die size, pairing a "remaining" label
 * with Use and Regain buttons. The constructor reads the character's parallel max and remaining
 * count lists and creates a HitDiceRemaining for each index, which is then handed that row's
 * widgets. Use opens a UseHitDiePopup for that row, while Regain calls the row object directly.
 * Callers read the current counts back through getRemaining and push health changes through
 * setIsAtMaxHealth.
 */
package com.elvelia.ddnext.controllers.playing_mode.hit_dice;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.playing_mode.character_info.health.HitDicePage;
import com.elvelia.ddnext.model.HitDice.HitDiceRemaining;
import com.elvelia.ddnext.model.PlayerCharacter;

import java.util.ArrayList;
import java.util.List;

public class HitDiceUseRegain
{
    private LayoutInflater inflater;
    private PlayerCharacter playerCharacter;
    private boolean showRegain;
    /**
     * One entry per die-size index, including sizes the character has none of, so positions match
     * the character's lists.
     */
    private List<HitDiceRemaining> hitDiceRemaining;
    private LinearLayout hitDiceRows;
    private View view;
    private HitDicePage hitDicePage;

    public HitDiceUseRegain(final LinearLayout parent, LayoutInflater inflater, final PlayerCharacter playerCharacter, boolean showRegain, final HitDicePage hitDicePage)
    {
        this.inflater = inflater;
        this.playerCharacter = playerCharacter;
        this.showRegain = showRegain;
        this.hitDicePage = hitDicePage;

        view = inflater.inflate(R.layout.hit_dice_rows, parent, false);

        hitDiceRows = view.findViewById(R.id.llHitDice);

        hitDiceRemaining = new ArrayList<>();

        // Use starts disabled when current HP has reached or passed the total maximum.
        final boolean atMaxHealth = playerCharacter.getCurrentHP() >= playerCharacter.getMaxHPTotal();

        List<Integer> maxHitDice = playerCharacter.getMaxHitDice();
        // This local list of counts shadows the field of row objects, which addRow fills instead.
        // Each index of maxHitDice must also exist here, or get(i) throws.
        List<Integer> hitDiceRemaining = playerCharacter.getHitDiceRemaining();

        // Example: index 2 with max 3 and remaining 2 gives a row reading "2d8", with Use enabled
        // unless at max health and Regain enabled since 2 < 3.
        for (int i = 0; i < maxHitDice.size(); i++)
            addRow(getDieSize(i), maxHitDice.get(i), hitDiceRemaining.get(i), atMaxHealth);
    }

    public void setIsAtMaxHealth(boolean isAtMaxHealth)
    {
        for (int i = 0; i < hitDiceRemaining.size(); i++)
            hitDiceRemaining.get(i).setAtMaxHealth(isAtMaxHealth);
    }

    private void addRow(final int size, int count, int remaining, boolean atMaxHealth)
    {
        View row = inflater.inflate(R.layout.single_hit_die_row, hitDiceRows, false);

        TextView numRemaining = row.findViewById(R.id.tvNumHitDice);
        Button use = row.findViewById(R.id.btnUse);
        Button regain = row.findViewById(R.id.btnRegain);

        final HitDiceRemaining hitDice = new HitDiceRemaining(size, count, remaining, use, regain, numRemaining, atMaxHealth);

        hitDiceRemaining.add(hitDice);

        use.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                new UseHitDiePopup(hitDiceRows, inflater, hitDice, playerCharacter, hitDicePage);
            }
        });

        regain.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                hitDice.regainHitDie();
            }
        });

        regain.setVisibility(showRegain ? View.VISIBLE : View.GONE);

        numRemaining.setText(remaining + "d" + size);

        // These set only the starting enabled states; the same buttons are also handed to the
        // HitDiceRemaining created above.
        use.setEnabled(remaining > 0 && !atMaxHealth);
        regain.setEnabled(count > 0 && remaining < count);

        // Sizes with a count of 0 are still kept in the list but their row is never shown.
        if (count > 0)
            hitDiceRows.addView(row);
    }

    public View getView(){ return view; }

    /**
     * Returns counts in index order, one per die size, read from each row object, so the result
     * lines up with the character's hit dice lists.
     */
    public List<Integer> getRemaining()
    {
        List<Integer> remaining = new ArrayList<>();

        for (int i = 0; i < hitDiceRemaining.size(); i++)
            remaining.add(hitDiceRemaining.get(i).getRemaining());

        return remaining;
    }

    // Maps a position in the hit dice lists to the number of sides of that die
    private int getDieSize(int index)
    {
        // Any index outside 0 to 6 falls through to the d4 default below.
        switch (index)
        {
            case 0:
                return 4;

            case 1:
                return 6;

            case 2:
                return 8;

            case 3:
                return 10;

            case 4:
                return 12;

            case 5:
                return 20;

            case 6:
                return 100;
        }

        return 4;
    }
}
