/*
 * Shows an ordered list of page entries in a view pager, skipping the entries marked hidden.
 * getCount counts only the visible entries. getItem walks the same list, counting only visible
 * entries, until it reaches the requested position, then builds a new fragment for that entry's
 * page kind. setPages must be called before the pager asks for a count or an item, because the
 * list starts out null.
 */
package com.elvelia.ddnext.controllers.playing_mode;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.elvelia.ddnext.controllers.playing_mode.character_info.PlayingCharacterInfoFragment;
import com.elvelia.ddnext.controllers.playing_mode.equipment.PlayingEquipmentFragment;
import com.elvelia.ddnext.controllers.playing_mode.features.PlayingFeaturesFragment;
import com.elvelia.ddnext.controllers.playing_mode.notes.PlayingNotesFragment;
import com.elvelia.ddnext.controllers.playing_mode.profs.PlayingProfsFragment;
import com.elvelia.ddnext.controllers.playing_mode.quick_attack.PlayingQuickAttackFragment;
import com.elvelia.ddnext.controllers.playing_mode.skills.PlayingSkillsFragment;
import com.elvelia.ddnext.controllers.playing_mode.spells.PlayingSpellsFragment;
import com.elvelia.ddnext.controllers.playing_mode.traits.PlayingTraitsFragment;
import com.elvelia.ddnext.model.PlayingPage;
import com.elvelia.ddnext.model.PlayingPageOrder;

import java.util.List;

public class PlayingPagerAdapter extends FragmentPagerAdapter {

    /**
     * Page entries in display order, each with a visibility flag; null until setPages is called.
     */
    private List<PlayingPageOrder> pages;

    public PlayingPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setPages(List<PlayingPageOrder> pages) {
        this.pages = pages;
    }

    /**
     * Returns a new fragment on every call; returns null for any page kind the switch does not
     * list.
     */
    private Fragment getFragment(PlayingPage page){
        switch (page){
            case CHARACTER_INFO:
                return new PlayingCharacterInfoFragment();
            case QUICK_ATTACK:
                return new PlayingQuickAttackFragment();
            case EQUIPMENT:
                return new PlayingEquipmentFragment();
            case SPELLS:
                return new PlayingSpellsFragment();
            case FEATURES:
                return new PlayingFeaturesFragment();
            case SKILLS:
                return new PlayingSkillsFragment();
            case PROFICIENCIES:
                return new PlayingProfsFragment();
            case TRAITS:
                return new PlayingTraitsFragment();
            case NOTES:
                return new PlayingNotesFragment();
        }

        return null;
    }

    @Override
    public Fragment getItem(int position) {
        // pos counts the visible entries seen so far, so hidden entries never take a slot. For
        // example, with [A visible, B hidden, C visible] and position 1: A does not match and
        // raises pos to 1; B has the matching pos but is hidden; C matches and is returned. A
        // position at or past getCount falls through to null.
        int pos = 0;
        for(int i = 0; i < this.pages.size(); i++){
            if(pos == position && this.pages.get(i).isVisible()){
                return getFragment(this.pages.get(i).getPlayingPage());
            }

            if(this.pages.get(i).isVisible()){
                pos++;
            }
        }

        return null;
    }

    @Override
    public int getCount() {
        int count = 0;
        for(int i = 0; i < this.pages.size(); i++){
            if(this.pages.get(i).isVisible()){
                count++;
            }
        }

        return count;
    }
}
