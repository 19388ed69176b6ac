/*
 * Fragment for the playing-mode traits page that shows the character's race and classes, physical
 * characteristics, background, and personality text, all read from the player character held by
 * PlayingActivity. Tapping the race/class, characteristics or background section opens the
 * matching edit popup. onCreateView binds every view and then calls updateLayouts. The public
 * update methods depend on those bindings, so they only work after onCreateView has run. A static
 * reference to the most recently created instance is exposed through getCtx, so the update methods
 * can be reached from outside the fragment.
 */
package com.elvelia.ddnext.controllers.playing_mode.traits;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.playing_mode.PlayingActivity;
import com.elvelia.ddnext.model.PlayerCharacter;

public class PlayingTraitsFragment extends Fragment {
    /**
     * Overwritten on every onCreateView, so it points at the latest instance created.
     */
    private static PlayingTraitsFragment context;
    private LinearLayout raceClassLayout, characteristicsLayout, backgroundLayout, variationLayout;
    private TextView raceClass, gender, height, weight, age, eyeColor, hairColor, skinColor, alignment, deity, background, variation, personality, ideals, bonds, flaws, bio;

    /**
     * Taken once in onCreateView. Every update method reads this same object, so changes made to
     * it show up on the next update call.
     */
    private PlayerCharacter playerCharacter;

    public static PlayingTraitsFragment getCtx(){ return context; }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = this;
        playerCharacter = PlayingActivity.getContext().getPlayerCharacter();

        View root = inflater.inflate(R.layout.playing_mode_traits, container, false);
        raceClassLayout = ((LinearLayout)root.findViewById(R.id.llRaceClass));
        characteristicsLayout = ((LinearLayout)root.findViewById(R.id.llCharacteristics));
        backgroundLayout = ((LinearLayout)root.findViewById(R.id.llBackground));
        variationLayout = ((LinearLayout)root.findViewById(R.id.llVariation));

        // Each tap builds a new popup anchored to the tapped section, and all three popups share
        // the same inflater and character.
        raceClassLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new EditRaceClassPopup(raceClassLayout, inflater, playerCharacter);
            }
        });

        characteristicsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new EditCharacteristicsPopup(characteristicsLayout, inflater, playerCharacter);
            }
        });

        backgroundLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new EditBackgroundPopup(backgroundLayout, inflater, playerCharacter);
            }
        });

        // All text views must be bound before updateLayouts runs, because each setter writes to
        // these fields directly.
        raceClass = ((TextView)root.findViewById(R.id.tvRaceClass));
        gender = ((TextView)root.findViewById(R.id.tvGender));
        height = ((TextView)root.findViewById(R.id.tvHeight));
        weight = ((TextView)root.findViewById(R.id.tvWeight));
        age = ((TextView)root.findViewById(R.id.tvAge));
        eyeColor = ((TextView)root.findViewById(R.id.tvEyeColor));
        hairColor = ((TextView)root.findViewById(R.id.tvHairColor));
        skinColor = ((TextView)root.findViewById(R.id.tvSkinColor));
        alignment = ((TextView)root.findViewById(R.id.tvAlignment));
        deity = ((TextView)root.findViewById(R.id.tvDeity));
        background = ((TextView)root.findViewById(R.id.tvBackground));
        variation = ((TextView)root.findViewById(R.id.tvVariation));
        personality = ((TextView)root.findViewById(R.id.tvPersonality));
        ideals = ((TextView)root.findViewById(R.id.tvIdeal));
        bonds = ((TextView)root.findViewById(R.id.tvBond));
        flaws = ((TextView)root.findViewById(R.id.tvFlaw));
        bio = ((TextView)root.findViewById(R.id.tvBio));

        updateLayouts();

        return root;
    }

    /**
     * Refreshes every section of the page. Each step only reads the character and writes its own
     * view, so their order does not matter.
     */
    public void updateLayouts(){
        updateRaceClass();
        updateCharacteristics();
        updateBackground();
        updateVariation();
        updatePersonality();
        updateIdeals();
        updateBonds();
        updateFlaws();
        updateBio();
    }

    public void updateCharacteristics(){
        setGender();
        setHeight();
        setWeight();
        setAge();
        setEyeColor();
        setHairColor();
        setSkinColor();
        setAlignment();
        setDeity();
    }

    /**
     * Race name on the first line and the character's class names on the second.
     */
    public void updateRaceClass(){
        String raceName = playerCharacter.getRace().getName();
        String className = playerCharacter.getClassNames();

        raceClass.setText(raceName + "\n" + className);
    }

    private void setGender(){
        String name = playerCharacter.getGender();
        gender.setText("Gender: " + name);
    }

    /**
     * An empty height hides the row. The text is only set when the row is shown.
     */
    private void setHeight(){
        String heightText = playerCharacter.getHeight();

        if(heightText.equals("")) {
            height.setVisibility(View.GONE);
        } else {
            height.setVisibility(View.VISIBLE);
            height.setText("Height: " + heightText);
        }
    }

    /**
     * The number is turned into a string, so a weight of 150 reads "Weight: 150 lbs". A weight of
     * 0 gives "0", which hides the row even though its text is still set.
     */
    private void setWeight(){
        String weightText = "" + playerCharacter.getWeight();

        weight.setText("Weight: " + weightText + " lbs");

        if(weightText.equals("0")) {
            weight.setVisibility(View.GONE);
        } else {
            weight.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same pattern as weight: an age of 0 hides the row, and any other value is shown as "Age: n".
     */
    private void setAge(){
        String ageText = "" + playerCharacter.getAge();

        age.setText("Age: " + ageText);

        if(ageText.equals("0")) {
            age.setVisibility(View.GONE);
        } else {
            age.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Eye, hair and skin colour and deity all follow the height pattern, where an empty string
     * hides the row.
     */
    private void setEyeColor(){
        String text = playerCharacter.getEyes();
        if(text.equals("")) {
            eyeColor.setVisibility(View.GONE);
        } else {
            eyeColor.setVisibility(View.VISIBLE);
            eyeColor.setText("Eye Color: " + text);
        }
    }

    private void setHairColor(){
        String text = playerCharacter.getHair();
        if(text.equals("")) {
            hairColor.setVisibility(View.GONE);
        } else {
            hairColor.setVisibility(View.VISIBLE);
            hairColor.setText("Hair Color: " + text);
        }
    }

    private void setSkinColor(){
        String text = playerCharacter.getSkin();
        if(text.equals("")) {
            skinColor.setVisibility(View.GONE);
        } else {
            skinColor.setVisibility(View.VISIBLE);
            skinColor.setText("Skin Color: " + text);
        }
    }

    /**
     * Alignment is always shown, even when its text is empty.
     */
    private void setAlignment(){
        String alignmentText = playerCharacter.getAlignment();

        alignment.setText("Alignment: " + alignmentText);
    }

    private void setDeity(){
        String text = playerCharacter.getDeity();
        if(text.equals("")) {
            deity.setVisibility(View.GONE);
        } else {
            deity.setVisibility(View.VISIBLE);
            deity.setText("Deity: " + text);
        }
    }

    /**
     * Refreshes only the background-related sections, leaving race/class and characteristics
     * untouched.
     */
    public void updateAllBackgroundInformation(){
        updateBackground();
        updateVariation();
        updatePersonality();
        updateIdeals();
        updateBonds();
        updateFlaws();
        updateBio();
    }

    public void updateBackground(){
        // Free-text background is used when no background object is chosen or its id is 0, and
        // shows "None" when that text is empty. Otherwise the chosen background's name is shown.
        if(playerCharacter.getChosenBackground() == null || playerCharacter.getChosenBackground().getId() == 0){
            String backgroundText = playerCharacter.getBackground();
            background.setText(backgroundText.equals("") ? "None" : backgroundText);
        } else {
            background.setText(playerCharacter.getChosenBackground().getName());
        }
    }

    public void updateVariation(){
        // The variation section is hidden when there is no chosen background or the chosen
        // variation is 0. Its text is set in either case.
        variationLayout.setVisibility(playerCharacter.getChosenBackground() == null || playerCharacter.getChosenVariation() == 0 ? View.GONE : View.VISIBLE);
        variation.setText(playerCharacter.getChosenVariationValue());
    }

    public void updatePersonality(){
        // The chosen personality value is shown only when a background object exists and the
        // personality choice is non-zero. Otherwise the free text is shown, or "None" when it is
        // empty.
        if(playerCharacter.getChosenBackground() == null || playerCharacter.getChosenPersonality() == 0){
            String personalityText = playerCharacter.getPersonality();
            personality.setText(personalityText.equals("") ? "None" : personalityText);
        } else {
            personality.setText(playerCharacter.getChosenPersonalityValue());
        }
    }

    public void updateIdeals(){
        // Uses the same getChosenPersonality test as updatePersonality, so ideals switch between
        // free text and the chosen value together with personality. Bonds and flaws below do the
        // same.
        if(playerCharacter.getChosenBackground() == null || playerCharacter.getChosenPersonality() == 0){
            String idealsText = playerCharacter.getIdeals();
            ideals.setText(idealsText.equals("") ? "None" : idealsText);
        } else {
            ideals.setText(playerCharacter.getChosenIdealValue());
        }
    }

    public void updateBonds(){
        if(playerCharacter.getChosenBackground() == null || playerCharacter.getChosenPersonality() == 0){
            String bondsText = playerCharacter.getBonds();
            bonds.setText(bondsText.equals("") ? "None" : bondsText);
        } else {
            bonds.setText(playerCharacter.getChosenBondValue());
        }
    }

    public void updateFlaws(){
        if(playerCharacter.getChosenBackground() == null || playerCharacter.getChosenPersonality() == 0){
            String flawsText = playerCharacter.getFlaws();
            flaws.setText(flawsText.equals("") ? "None" : flawsText);
        } else {
            flaws.setText(playerCharacter.getChosenFlawValue());
        }
    }

    public void updateBio(){
        // Bio has no chosen-value form and always shows the free text, or "None" when it is empty.
        String bioText = playerCharacter.getBio();
        bio.setText(bioText.equals("") ? "None" : bioText);
    }
}
