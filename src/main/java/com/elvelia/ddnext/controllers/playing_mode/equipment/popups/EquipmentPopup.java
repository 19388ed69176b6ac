/*
 * Abstract base for the full-screen item detail dialog. It inflates the shared layout, inserts the
 * subclass's info view and a shared button bar, sets which buttons start visible, shows the dialog
 * and wires each button to an action popup. Subclasses call this constructor, then hide or relabel
 * buttons for their EquipmentFrom case and set editItem's listener; by then the dialog is already
 * showing. Move, drop and pickup can skip their popups through takeAutoAction when there is
 * nothing to choose. In that case they call the model method directly with the fixed arguments 1
 * and 0, refresh equipment and close.
 */
package com.elvelia.ddnext.controllers.playing_mode.equipment.popups;

import android.app.AlertDialog;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.playing_mode.PlayingActivity;
import com.elvelia.ddnext.controllers.playing_mode.attack.Attack;
import com.elvelia.ddnext.controllers.playing_mode.equipment.actions.DiscardItemPopup;
import com.elvelia.ddnext.controllers.playing_mode.equipment.actions.DropItemPopup;
import com.elvelia.ddnext.controllers.playing_mode.equipment.actions.EquipToPopup;
import com.elvelia.ddnext.controllers.playing_mode.equipment.actions.GainItemPopup;
import com.elvelia.ddnext.controllers.playing_mode.equipment.actions.MoveItemPopup;
import com.elvelia.ddnext.controllers.playing_mode.equipment.actions.PickupExpendedAmmoPopup;
import com.elvelia.ddnext.controllers.playing_mode.equipment.actions.PickupItemPopup;
import com.elvelia.ddnext.controllers.playing_mode.equipment.actions.SellItemPopup;
import com.elvelia.ddnext.controllers.playing_mode.equipment.actions.UseItemPopup;
import com.elvelia.ddnext.controllers.playing_mode.equipment.infos.EquipmentInfo;
import com.elvelia.ddnext.db.DS;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Items.Container.ContainerObject;
import com.elvelia.ddnext.model.Items.EquipmentFrom;
import com.elvelia.ddnext.model.Items.EquipmentObject;
import com.elvelia.ddnext.model.Items.EquipmentSlot;
import com.elvelia.ddnext.model.PlayerCharacter;

import java.util.List;

public abstract class EquipmentPopup {
  protected SQLiteDatabase db;

  protected PlayerCharacter playerCharacter;

  protected View view;

  protected LinearLayout info;

  protected LinearLayout buttons;

  protected Button equip;

  protected Button move;

  protected Button gain;

  protected Button use;

  protected Button sell;

  protected Button drop;

  protected Button pickup;

  protected Button discard;

  protected Button attack;

  /**
   * Holds this same instance so the anonymous listeners, where this means the listener, can pass
   * the popup on to the action popups.
   */
  protected EquipmentPopup equipmentPopupContext;

  protected TextView title;

  protected Button editItem;

  protected AlertDialog dialog;

  public EquipmentPopup(final LinearLayout layout, final LayoutInflater inflater,
      final EquipmentObject equipmentObject, final EquipmentFrom equipmentFrom,
      final EquipmentSlot equipmentSlot, EquipmentInfo equipmentInfo) {
    view = inflater.inflate(R.layout.equipment_item_popup, layout, false);

    PlayingActivity.getContext().getDs();
    db = DS.getDB();
    playerCharacter = PlayingActivity.getContext().getPlayerCharacter();

    info = (LinearLayout) view.findViewById(R.id.llItemInfo);
    buttons = (LinearLayout) view.findViewById(R.id.llButtons);

    View buttonsView = inflater.inflate(R.layout.equipment_buttons, layout, false);
    equip = (Button) buttonsView.findViewById(R.id.btnEquip);
    move = (Button) buttonsView.findViewById(R.id.btnMove);
    gain = (Button) buttonsView.findViewById(R.id.btnGain);
    use = (Button) buttonsView.findViewById(R.id.btnUse);
    sell = (Button) buttonsView.findViewById(R.id.btnSell);
    drop = (Button) buttonsView.findViewById(R.id.btnDrop);
    pickup = (Button) buttonsView.findViewById(R.id.btnPickUp);
    discard = (Button) buttonsView.findViewById(R.id.btnDiscard);
    attack = (Button) buttonsView.findViewById(R.id.btnAttack);

    // Attack is offered only for the two hand slots, ids 2 and 3; equipmentSlot may be null, which
    // is why it is checked first.
    if (equipmentSlot != null
        && (equipmentSlot.getId() == 2 || equipmentSlot.getId() == 3)) {
      attack.setVisibility(View.VISIBLE);
    }

    // Gain is hidden for items that are currently equipped.
    if (equipmentObject.isEquipped()) {
      gain.setVisibility(View.GONE);
    }

    // Candidate containers are computed once, here, from whether the item counts as dropped. The
    // move button's visibility and its click handler both use this same list.
    final List<ContainerObject> containersSource =
        playerCharacter.getContainersSource(
            equipmentObject.isDropped(playerCharacter, 0),
            equipmentObject,
            false,
            false,
            false);

    // Move appears when there is a real choice of more than one container, or when the item is
    // equipped, where it acts as unequip.
    move.setVisibility(
        (containersSource.size() > 1 || equipmentObject.isEquipped())
            ? View.VISIBLE
            : View.GONE);

    buttons.addView(buttonsView);

    equipmentPopupContext = this;

    info.addView(equipmentInfo.getView());

    // Inflated without a parent because the builder attaches it as the dialog's custom title.
    final View customTitle = inflater.inflate(R.layout.title_with_edit, null);
    title = (TextView) customTitle.findViewById(R.id.tvPopupTitle);
    title.setText(equipmentObject.getName());
    editItem = (Button) customTitle.findViewById(R.id.btnEdit);

    dialog =
        new AlertDialog.Builder(PlayingActivity.getContext(), R.style.ddnext_dialog)
            .setCustomTitle(customTitle)
            .setView(view)
            .create();
    dialog.show();
    Util.setPopupFullScreen(dialog);

    equip.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        new EquipToPopup(
            layout,
            inflater,
            equipmentObject,
            equipmentPopupContext,
            equipmentFrom);
      }
    });

    move.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // With no choice to make, an item that is not in a slot is moved directly, while one in a
        // slot is unequipped directly.
        if (!takeAutoAction(equipmentObject, containersSource)) {
          new MoveItemPopup(
              layout,
              inflater,
              equipmentObject,
              equipmentPopupContext,
              equipmentSlot,
              playerCharacter);
        }
        else {
          if (equipmentSlot == null) {
            equipmentObject.move(1, 0, playerCharacter, db);
          }
          else {
            equipmentObject.unequip(0, playerCharacter, db);
          }
          PlayingActivity.getContext().updateEquipment();
          dialog.dismiss();
        }
      }
    });

    gain.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        new GainItemPopup(layout, inflater, equipmentObject, equipmentPopupContext);
      }
    });

    use.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        new UseItemPopup(
            layout,
            inflater,
            equipmentObject,
            equipmentPopupContext,
            equipmentSlot);
      }
    });

    sell.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        new SellItemPopup(
            layout,
            inflater,
            equipmentObject,
            equipmentPopupContext,
            equipmentSlot,
            equipmentFrom);
      }
    });

    drop.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Unlike move, the drop candidates are recomputed at click time with the dropped flag set
        // to true.
        List<ContainerObject> dropContainers =
            playerCharacter.getContainersSource(true, equipmentObject, false, false, false);
        if (!takeAutoAction(equipmentObject, dropContainers)) {
          new DropItemPopup(
              layout,
              inflater,
              equipmentObject,
              equipmentPopupContext,
              equipmentSlot,
              equipmentFrom);
        }
        else {
          equipmentObject.drop(1, 0, playerCharacter, db);
          PlayingActivity.getContext().updateEquipment();
          dialog.dismiss();
        }
      }
    });

    pickup.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        List<ContainerObject> pickupContainers =
            playerCharacter.getContainersSource(false, equipmentObject, false, false, false);
        // Expended ammo always gets its own popup, checked before the auto-action shortcut.
        if (equipmentFrom == EquipmentFrom.EXPENDED_AMMO) {
          new PickupExpendedAmmoPopup(
              layout,
              inflater,
              equipmentObject,
              equipmentPopupContext);
        }
        else if (!takeAutoAction(equipmentObject, pickupContainers)) {
          new PickupItemPopup(
              layout,
              inflater,
              equipmentObject,
              equipmentPopupContext,
              equipmentFrom);
        }
        else {
          equipmentObject.pickup(1, 0, playerCharacter, db);
          PlayingActivity.getContext().updateEquipment();
          dialog.dismiss();
        }
      }
    });

    discard.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        new DiscardItemPopup(
            layout,
            inflater,
            equipmentObject,
            equipmentPopupContext,
            equipmentFrom);
      }
    });

    attack.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Opens the attack screen for this hand slot's id and closes the item popup.
        new Attack(layout, inflater, playerCharacter, equipmentSlot.getId());
        dismiss();
      }
    });
  }

  /**
   * True only when all three hold: quantity is exactly 1, there is exactly one candidate
   * container, and Util.isInContainer is false for that container's id. For example, a stack of 3
   * arrows with one container still returns false and opens the popup.
   */
  private boolean takeAutoAction(EquipmentObject equipmentObject,
      final List<ContainerObject> dropContainers) {
    return (equipmentObject.getQuantity() == 1 && dropContainers.size() == 1
        && !Util.isInContainer(dropContainers.get(0).getId()));
  }

  /**
   * Lets subclasses and the attack handler close the dialog created in the constructor.
   */
  public void dismiss() {
    dialog.dismiss();
  }
}
