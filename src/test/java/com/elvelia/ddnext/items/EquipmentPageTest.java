package com.elvelia.ddnext.items;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elvelia.ddnext.AppTest;
import com.elvelia.ddnext.R;
import com.elvelia.ddnext.db.DS;
import com.elvelia.ddnext.model.PlayerCharacter;
import com.elvelia.ddnext.controllers.playing_mode.PlayingActivity;
import com.elvelia.ddnext.controllers.playing_mode.equipment.popups.choose_from_existing.ChooseFromExistingItemsPopup;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class EquipmentPageTest extends AppTest
{
    @Test
    public void buyEquipAndDropDagger() throws Exception
    {
        Activity main = start();
        PlayerCharacter pc = new PlayerCharacter(DS.getDB());
        pc.setName("Mira");
        int id = pc.save(DS.getDB());
        Intent playing = new Intent("com.elvelia.ddnext.PLAYING");
        playing.putExtra("id", id);
        Activity play = startActivity(playing);
        openPage(play, "Equipment");
        play.findViewById(R.id.btnAddItems).performClick();
        idle();
        latestDialog().findViewById(R.id.btnChooseFromExistingItems).performClick();
        idle();
        View shop = ChooseFromExistingItemsPopup.getCtx().getView();
        waitFor(() -> find(shop, "Dagger") != null);
        click(find(shop, "Dagger"));
        System.out.println("CART " + dump(latestDialog().getWindow().getDecorView()));
        latestDialog().findViewById(R.id.btnAddToCart).performClick();
        shop.findViewById(R.id.btnViewCartCheckout).performClick();
        settle();
        System.out.println("VIEW " + dump(shop));
        shop.findViewById(R.id.btnViewCartCheckout).performClick();
        idle();
        System.out.println("FREE " + dump(latestDialog().getWindow().getDecorView()));
        ((android.app.AlertDialog) latestDialog()).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        idle();
        System.out.println("EQ " + dump(play.findViewById(R.id.llBackpackItems)));
        click(find(play.findViewById(R.id.llBackpackItems), "Dagger"));
        Dialog dagger = latestDialog();
        System.out.println("POP " + dump(dagger.getWindow().getDecorView()));
        dagger.findViewById(R.id.btnEquip).performClick();
        idle();
        System.out.println("EQUIPTO " + dump(latestDialog().getWindow().getDecorView()));
        ((android.app.AlertDialog) latestDialog()).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        idle();
        System.out.println("EQ2 " + dump(play.findViewById(R.id.llEquippedItems)) + " BP " + dump(play.findViewById(R.id.llBackpackItems)));
        click(find(play.findViewById(R.id.llEquippedItems), "Dagger"));
        dagger = latestDialog();
        System.out.println("POP2 " + dump(dagger.getWindow().getDecorView()));
        click(find(dagger.getWindow().getDecorView(), "Finesse"));
        System.out.println("PROP " + dump(latestDialog().getWindow().getDecorView()));
        dagger.findViewById(R.id.btnDrop).performClick();
        idle();
        System.out.println("DROP " + dump(latestDialog().getWindow().getDecorView()));
        System.out.println("EQ3 " + dump(play.findViewById(R.id.llEquippedItems)) + " DR " + dump(play.findViewById(R.id.llDroppedItems)));
    }

    /** Clicks the nearest ancestor-or-self that handles clicks, as a tap on the text would. */
    private static void click(View view)
    {
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        idle();
    }

    private static void settle()
    {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static void openPage(Activity activity, String title)
    {
        ListView drawer = activity.findViewById(R.id.drawer_list);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++)
        {
            View entry = drawer.getAdapter().getView(i, null, drawer);
            if (find(entry, title) != null)
            {
                drawer.performItemClick(entry, i, i);
                idle();
                return;
            }
        }
        fail("no drawer entry " + title);
    }

    private static TextView find(View root, String text)
    {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return (TextView) root;
        if (root instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
            {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String dump(View root)
    {
        StringBuilder b = new StringBuilder();
        if (root instanceof TextView && root.getVisibility() == View.VISIBLE) b.append("[").append(((TextView) root).getText()).append("]");
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) b.append(dump(((ViewGroup) root).getChildAt(i)));
        return b.toString();
    }
}
