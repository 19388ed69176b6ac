/*
 * Shows one quick attack as a full-screen dialog, choosing which action buttons appear from the
 * attack type and, for weapons, from the bound item loaded from the database. Each button press is
 * handed to a type-specific info object built by getInfo, and the pressed button is remembered in
 * activeButton. When finishAttack is called back through AttackWindow, it uses the attack type and
 * that remembered button to reach the matching finish method on the same info object. Delete
 * removes the stored record and refreshes the character and activity lists, while edit opens an
 * edit popup; both then dismiss this dialog.
 */
package com.elvelia.ddnext.controllers.playing_mode.quick_attack;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.playing_mode.PlayingActivity;
import com.elvelia.ddnext.controllers.playing_mode.attack.AttackWindow;
import com.elvelia.ddnext.controllers.playing_mode.quick_attack.quick_attack_info.QuickAttackFeatureInfo;
import com.elvelia.ddnext.controllers.playing_mode.quick_attack.quick_attack_info.QuickAttackInfo;
import com.elvelia.ddnext.controllers.playing_mode.quick_attack.quick_attack_info.QuickAttackSpellInfo;
import com.elvelia.ddnext.controllers.playing_mode.quick_attack.quick_attack_info.QuickAttackWeaponInfo;
import com.elvelia.ddnext.db.tables.character.inventory.CharacterQuickAttacksTable;
import com.elvelia.ddnext.db.tables.items.ItemsTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Attack.AttackWith;
import com.elvelia.ddnext.model.Items.EquipmentObject;
import com.elvelia.ddnext.model.OkDialog;
import com.elvelia.ddnext.model.PlayerCharacter;
import com.elvelia.ddnext.model.QuickAttack.QuickAttack;
import com.elvelia.ddnext.model.QuickAttack.QuickAttackFeature;
import com.elvelia.ddnext.model.QuickAttack.QuickAttackSpell;
import com.elvelia.ddnext.model.QuickAttack.QuickAttackWeapon;
import com.elvelia.ddnext.model.Spell.Spell;
import com.elvelia.ddnext.model.YesNoDialog;

public class QuickAttackPopup implements AttackWindow
{
    /**
     * Codes stored in activeButton; it stays NONE until a button is pressed, and finishAttack
     * reads it only for weapons, where RECAST and CAST never occur.
     */
    private final int NONE = 0;
    private final int ATTACK = 1;
    private final int SHOOT = 2;
    private final int THROW = 3;
    private final int CAST = 4;
    private final int RECAST = 5;

    /**
     * Overwritten by every constructor call, so getContext returns the most recently built popup
     * even after its dialog has been dismissed.
     */
    private static QuickAttackPopup context;

    private PlayerCharacter playerCharacter;
    private QuickAttack quickAttack;
    /**
     * Assigned near the end of the constructor, before the dialog is shown, so button listeners
     * always see it set; its runtime class follows attackWith, which the listener casts rely on.
     */
    private QuickAttackInfo info;

    /**
     * Only read by the edit button, where true adds a confirmation step before editing.
     */
    private boolean isDisabled;
    private int activeButton;

    private LayoutInflater inflater;

    private AlertDialog dialog;
    private AttackWith attackWith;
    private Button attackBtn;
    private Button shootBtn;
    private Button throwBtn;
    private Button castBtn;
    private Button castAgainBtn;
    private Button deleteBtn;
    private Button editQuickAttackBtn;

    public static QuickAttackPopup getContext()
    {
        return context;
    }

    /**
     * parent is used as the inflation root for the layout and is passed on unchanged to
     * EditQuickAttackPopup.
     */
    public QuickAttackPopup(final LinearLayout parent, LayoutInflater inflater, final PlayerCharacter playerCharacter, final QuickAttack quickAttack)
    {
        context = this;
        this.inflater = inflater;
        this.playerCharacter = playerCharacter;
        this.quickAttack = quickAttack;
        isDisabled = false;
        activeButton = NONE;

        View view = inflater.inflate(R.layout.quick_attack_popup, parent, false);
        attackBtn = (Button)view.findViewById(R.id.btnAttack);
        shootBtn = (Button)view.findViewById(R.id.btnShoot);
        throwBtn = (Button)view.findViewById(R.id.btnThrow);
        castBtn = (Button)view.findViewById(R.id.btnCast);
        castAgainBtn = (Button)view.findViewById(R.id.btnCastAgain);
        deleteBtn = (Button)view.findViewById(R.id.btnDelete);
        boolean isVisibleAttack = false;
        boolean isVisibleShoot = false;
        boolean isVisibleThrow = false;
        boolean isVisibleCast = false;

        // Weapons get an attack button labelled "Melee", spells get only the cast button, and
        // every other type (feature or other) keeps the "Attack" label.
        attackWith = quickAttack.getQuickAttackType();
        String atkLabel = "Attack";
        switch(attackWith)
        {
            case WEAPON:
                isVisibleAttack = true;
                atkLabel = "Melee";
                break;
            case SPELL:
                isVisibleCast = true;
                break;
            default:
                isVisibleAttack = true;
                break;
        }
        attackBtn.setText(atkLabel);

        // The character's own copy of the spell is looked up by id; if it is missing it counts as
        // inactive. An active spell relabels Cast as "Continue Casting" and shows the recast
        // button, and for non-spell attacks the recast button keeps its layout visibility.
        String castLabel = "Cast";
        switch(attackWith)
        {
            case SPELL:
                Spell spell = playerCharacter.getSpell(((QuickAttackSpell)quickAttack).getSpell().getId());
                boolean isActive = spell != null && spell.isActive();
                castLabel = isActive ? "Continue Casting" : castLabel;
                castAgainBtn.setVisibility(isActive ? View.VISIBLE : View.GONE);
                break;
        }
        castBtn.setText(castLabel);

        if(attackWith == AttackWith.WEAPON)
        {
            // The bound item is fetched by id so shoot and throw can be decided from the item
            // itself rather than the quick attack record.
            EquipmentObject item = ItemsTable.getItem(PlayingActivity.getContext().getDB(), quickAttack.getBoundId());

            boolean isWeapon = Util.isWeapon(item);
            // Only ranged weapons can be shot; e.g. a ranged weapon that is not thrown gives shoot
            // true and throw false.
            isVisibleShoot = isWeapon && item.isRanged();
            // items that aren't weapons can only be thrown
            isVisibleThrow = !isWeapon || Util.isThrown(item);
        }
        else if(attackWith == AttackWith.SPELL)
        {
            isVisibleCast = true;
        }

        attackBtn.setVisibility(isVisibleAttack ? View.VISIBLE : View.GONE);
        // Throw wins over shoot: a ranged weapon that is also thrown has both flags true, but only
        // Throw is shown.
        shootBtn.setVisibility(isVisibleShoot && !isVisibleThrow ? View.VISIBLE : View.GONE);
        throwBtn.setVisibility(isVisibleThrow ? View.VISIBLE : View.GONE);
        castBtn.setVisibility(isVisibleCast ? View.VISIBLE : View.GONE);

        attackBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view)
            {
                // activeButton is recorded before the info call so that finishAttack, called
                // later, knows this was a melee or feature attack.
                activeButton = ATTACK;
                if(attackWith == AttackWith.WEAPON)
                {
                    ((QuickAttackWeaponInfo)info).attackWithWeapon();
                }
                else if(attackWith == AttackWith.FEATURE || attackWith == AttackWith.OTHER)
                {
                    ((QuickAttackFeatureInfo)info).attack();
                }
            }
        });

        // Shoot and throw are only shown for weapons, which matches the QuickAttackWeaponInfo that
        // getInfo builds for that type.
        shootBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view)
            {
                activeButton = SHOOT;
                ((QuickAttackWeaponInfo)info).shootWeapon();
            }
        });

        throwBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view)
            {
                activeButton = THROW;
                ((QuickAttackWeaponInfo)info).throwWeapon();
            }
        });

        // Cast is only shown for spells, so info is a QuickAttackSpellInfo here.
        castBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view)
            {
                activeButton = CAST;
                ((QuickAttackSpellInfo)info).cast();
            }
        });

        // Recast is visible only while the spell is active or after setRecastVisibility shows it.
        castAgainBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view)
            {
                activeButton = RECAST;
                ((QuickAttackSpellInfo)info).recast();
            }
        });

        deleteBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Deletion happens only after the user confirms in the dialog.
                new YesNoDialog(
                    PlayingActivity.getContext(),
                    "Delete Quick Attack?",
                    "This will delete the quick attack. This action can not be undone. Are you sure you want to continue?",
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i)
                        {
                            SQLiteDatabase db = PlayingActivity.getContext().getDs().getDB();
                            // Order matters: the row is deleted first, the character reloads its
                            // list from the database, and only then does the activity rebuild its
                            // display from that list.
                            CharacterQuickAttacksTable.deleteQuickAttack(db, quickAttack.getId());
                            playerCharacter.updateQuickAttacks(db);
                            PlayingActivity.getContext().updateQuickAttacks();
                            dialog.dismiss();
                        }
                    }).show();
            }
        });

        // The info view is built with this container as its parent and then added to it.
        final LinearLayout ll = (LinearLayout)view.findViewById(R.id.llQuickAttackInfo);
        info = getInfo((LinearLayout)ll);
        ll.addView(info.getView());

        // title view
        View titleView = inflater.inflate(R.layout.title_with_edit, null);
        TextView titleTxtView = (TextView)titleView.findViewById(R.id.tvPopupTitle);
        titleTxtView.setText(quickAttack.getName());

        // edit quick attack button
        editQuickAttackBtn = (Button)titleView.findViewById(R.id.btnEdit);
        editQuickAttackBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view)
            {
                // canEdit returns an empty string when editing is allowed and an explanation
                // otherwise, which blocks editing entirely.
                String canEdit = canEdit(quickAttack);
                if(!canEdit.equals(""))
                {
                    new OkDialog(PlayingActivity.getContext(),"Can't Edit the Quick Attack",canEdit);
                }
                else if(isDisabled)
                {
                    // When the popup is marked disabled, editing needs confirmation because it
                    // will rebind the quick attack to another item.
                    new YesNoDialog(PlayingActivity.getContext(),
                            "Bound Item Not Available?",
                            "The item bound to this quick attack is not available. Editing will change the item " +
                                    "that this quick attack is bound to. Are you sure you want to continue?",
                            new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i)
                                {
                                    editQuickAttack(parent);
                                }
                            }).show();
                }
                else
                {
                    editQuickAttack(parent);
                }
            }
        });

        // The dialog is built only after every view and listener exists, and is shown before
        // setPopupFullScreen is applied to it.
        dialog = new AlertDialog.Builder(PlayingActivity.getContext(), R.style.ddnext_dialog).setCustomTitle(titleView).setView(view).create();
        dialog.show();
        Util.setPopupFullScreen(dialog);
    }

    /**
     * The edit popup is opened first and this dialog dismissed afterwards.
     */
    private void editQuickAttack(LinearLayout parent)
    {
        new EditQuickAttackPopup(parent, inflater, playerCharacter, quickAttack);
        dialog.dismiss();
    }

    /**
     * For example, "spell" yields "Your character currently has no spells that the quick attack
     * can be bound to..." with the plural formed by appending "s".
     */
    private String getMessage(String item)
    {
        return "Your character currently has no " + item + "s that the quick attack can be bound to. " +
                "Please add at least one " + item + " to enable editing of this quick attack again.";
    }

    /**
     * Only spell and feature attacks can be blocked, and only when the character has zero spells
     * or features respectively; weapon and other attacks are always editable.
     */
    private String canEdit(QuickAttack quickAttack)
    {
        AttackWith attackWith = quickAttack.getQuickAttackType();
        switch(attackWith)
        {
            case WEAPON:
                return "";
            case SPELL:
                return playerCharacter.getSpells().size() > 0 ? "" : getMessage("spell");
            case FEATURE:
                return playerCharacter.getFeatures().size() > 0 ? "" : getMessage("feature");
            default:
                return "";
        }
    }

    public void setDisabled(boolean isDisabled)
    {
        this.isDisabled = isDisabled;
    }

    /**
     * These setters act directly on the buttons created in the constructor; the visibility
     * variants use GONE so hidden buttons take no layout space.
     */
    public void setAttackEnabled(boolean enabled)
    {
        attackBtn.setEnabled(enabled);
    }

    public void setShootEnabled(boolean enabled)
    {
        shootBtn.setEnabled(enabled);
    }

    public void setThrowEnabled(boolean enabled)
    {
        throwBtn.setEnabled(enabled);
    }

    public void setShootVisibility(boolean visibility)
    {
        shootBtn.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    public void setThrowVisibility(boolean visibility)
    {
        throwBtn.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    /**
     * Replaces the label chosen at construction, such as "Continue Casting".
     */
    public void setCastingText(String castingText)
    {
        castBtn.setText(castingText);
    }

    public void setCastEnabled(boolean enabled)
    {
        castBtn.setEnabled(enabled);
    }

    public void setRecastEnabled(boolean enabled)
    {
        castAgainBtn.setEnabled(enabled);
    }

    public void setRecastVisibility(boolean visibility)
    {
        castAgainBtn.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    /**
     * The default branch covers both FEATURE and OTHER, so quick attacks of type OTHER must be
     * QuickAttackFeature instances for the cast to succeed.
     */
    private QuickAttackInfo getInfo(LinearLayout parent)
    {
        AttackWith type = quickAttack.getQuickAttackType();
        switch(type)
        {
            case WEAPON:
                return new QuickAttackWeaponInfo(parent, inflater, playerCharacter, (QuickAttackWeapon)quickAttack);
            case SPELL:
                return new QuickAttackSpellInfo(parent, inflater, playerCharacter, (QuickAttackSpell)quickAttack);
            default:
                return new QuickAttackFeatureInfo(parent, inflater, playerCharacter, (QuickAttackFeature)quickAttack);
        }
    }

    /**
     * For weapons the result is routed by activeButton, and if no button was pressed nothing
     * happens. Throw passes the inverse of success, so a failed throw calls
     * finishThrowWeapon(true). Spells call finishCast whether Cast or Recast was pressed.
     */
    @Override
    public void finishAttack(boolean success)
    {
        switch(attackWith)
        {
            case WEAPON:
                QuickAttackWeaponInfo weaponInfo = (QuickAttackWeaponInfo)info;
                switch(activeButton)
                {
                    case ATTACK:
                        weaponInfo.finishAttackWithWeapon();
                        break;
                    case SHOOT:
                        weaponInfo.finishShootWeapon();
                        break;
                    case THROW:
                        weaponInfo.finishThrowWeapon(!success);
                        break;
                }
                break;
            case SPELL:
                ((QuickAttackSpellInfo)info).finishCast();
                break;
            case FEATURE:
            case OTHER:
                ((QuickAttackFeatureInfo)info).finishAttack();
                break;
        }
    }

    /**
     * The type is fixed in the constructor and never changes for this popup.
     */
    @Override
    public AttackWith getAttackWith()
    {
        return attackWith;
    }
}
