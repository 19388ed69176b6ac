/*
 * Builds the container-choice section used by the move and pickup dialogs. It inflates a layout
 * that holds a spinner of destination containers and a note, and fills the spinner from a supplied
 * list or from the character's own list. Before the spinner adapter is built, it prunes the
 * container the item already sits in, so spinner positions line up with list indexes. Callers then
 * read the chosen container through getSelectedContainer or getSelectedContainerId.
 */
package com.elvelia.ddnext.controllers.playing_mode.equipment.actions;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.playing_mode.PlayingActivity;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Items.Container.ContainerObject;
import com.elvelia.ddnext.model.Items.EquipmentObject;
import com.elvelia.ddnext.model.PlayerCharacter;

import java.util.List;

public class MoveInfo {
    private View view;
    private Spinner containers;
    private List<ContainerObject> containersSource;
    private TextView note;
    private EquipmentObject object;
    /**
     * True when the object is null or when its dropped state differs from the requested mode, that
     * is, when the move crosses between dropped and carried.
     */
    private boolean droppingPickingUp;

    public MoveInfo(LinearLayout detailsLayout, LayoutInflater inflater, PlayerCharacter pc,
                    boolean droppedMode, EquipmentObject object,
                    boolean wearable, boolean singleEquiped, boolean twoHandedWeapon,
                    List<ContainerObject> containers) {
        this.object = object;
        this.droppingPickingUp = object == null ? true : object.isDropped(pc, 0) !=  droppedMode;
        this.view =  inflater.inflate(R.layout.equipment_move_info, detailsLayout, false);
        this.containers = (Spinner) view.findViewById(R.id.spContainers);
        // A list passed in is used as is, so the pruning below changes the caller's own list.
        if(containers != null)
            this.containersSource = containers;
        else
            this.containersSource =
                    pc.getContainersSource(droppedMode, object, wearable,
                    singleEquiped, twoHandedWeapon);

        // Must run before the adapter is set on the next line, so that the spinner and
        // getSelectedContainer index the same pruned list.
        removeCurrentContainer();
        Util.setContainerAdapter(containersSource, this.containers, PlayingActivity.getContext());
        // With only one choice left, the spinner is disabled.
        this.containers.setEnabled(containersSource.size() > 1);
        note = (TextView) view.findViewById(R.id.tvNote);
        note.setVisibility(object == null || !object.isContainer() ? View.GONE : View.VISIBLE);
        note.setText("(Note: You can only nest containers 3 deep.)");
    }

    /**
     * Drops the item's current container from the choices when the item is in a container, or when
     * it is neither crossing dropped state nor equipped. The size check keeps at least one entry.
     * With a null object the id is 0 and both flags are true, so only Util.isInContainer(0)
     * decides.
     */
    private void removeCurrentContainer() {
        int containerId = object == null ? 0 : object.getContainerId();
        boolean equiped = object == null ? true : object.isEquipped();

        // remove current container unless the only container available
        if(Util.isInContainer(containerId) || (! droppingPickingUp && ! equiped)) {
            if (containersSource.size() > 1){
                int pos = getContainerIndex(containerId);
                if(pos != -1)
                    containersSource.remove(pos);
            }
        }
    }

    /**
     * Scans by character item id in list order and returns the first match, or -1 when none
     * matches.
     */
    private int getContainerIndex(int id) {
        for (int c =0; c < containersSource.size(); c++) {
            if(containersSource.get(c).getCharacterItemId() == id)
                return c;
        }

        return -1;
    }

    public View getView() {
        return view;
    }

    /**
     * The spinner position is used directly as a list index, which holds because the adapter was
     * built from this same list.
     */
    public ContainerObject getSelectedContainer() {
        return containersSource.get(containers.getSelectedItemPosition());
    }

    public int getSelectedContainerId() {
        return getSelectedContainer().getCharacterItemId();
    }
}
