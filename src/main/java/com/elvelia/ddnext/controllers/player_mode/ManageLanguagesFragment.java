/*
 * Backs the language management screen: it lists every language, narrows the list only by a search
 * string, opens the add/edit language popup for a new language or a tapped one, and exports the
 * checked entries as full Language objects loaded from the database. The filter-by option is
 * hidden and both filter hooks are empty, so the filters argument of getFilteredIds is never read.
 * A static field keeps the last constructed instance for getCtx.
 */
package com.elvelia.ddnext.controllers.player_mode;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelia.ddnext.MainActivity;
import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.player_mode.Popups.AddEditLanguagePopup;
import com.elvelia.ddnext.controllers.player_mode.Popups.ManagementRow;
import com.elvelia.ddnext.db.tables.LanguagesTable;
import com.elvelia.ddnext.model.Drive.DDNextDriveImport;
import com.elvelia.ddnext.model.Language;
import com.elvelia.ddnext.model.ListObject;

import java.util.ArrayList;
import java.util.List;

/** Displays a list of all languages in the database. */
public class ManageLanguagesFragment extends ManageFragment {
    /**
     * Every constructor call overwrites this field; getCtx builds an instance only when none has
     * been created.
     */
    private static ManageLanguagesFragment context;

    public ManageLanguagesFragment(){
        context = this;
    }

    public static ManageLanguagesFragment getCtx(){
        if(context == null)
            ManageLanguagesFragment.context = new ManageLanguagesFragment();
        return context;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View result = super.onCreateView(inflater, container, savedInstanceState);
        // Hidden because languages have no filter popup, which matches the empty showFilterByPopup
        // and updateFilters below.
        filterByOptionLayout.setVisibility(View.GONE);
        addItem.setText("Add Language");
        addItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the same popup a tapped row opens, but it gets a fresh Language here
                // instead of one read from the database.
                new AddEditLanguagePopup(filterByOptionLayout, inflater, new Language());
            }
        });
        return result;
    }

    protected List<ListObject> getItems(){
        SQLiteDatabase db = MainActivity.getContext().getDB();
        return LanguagesTable.getLanguages(db);
    }

    protected List<Integer> getFilteredIds(List<ListObject> filters, String filterByString){
        List<Integer> ids = null;
        SQLiteDatabase db = MainActivity.getContext().getDB();
        // A null or empty search skips the database and returns the ids of the already loaded
        // items list in list order; for example, three loaded languages give their three ids.
        // items must be non-null when this runs.
        if(filterByString == null || filterByString.equals(""))
        {
            ids = new ArrayList<>();
            for(int i = 0; i < items.size(); i++){
                ids.add(items.get(i).getId());
            }
        }
        else{
            // Any other text is matched by LanguagesTable; the filters list plays no part.
            ids = LanguagesTable.getFilteredIds(db, filterByString);
        }

        return ids;
    }

    @Override
    protected void showFilterByPopup(LinearLayout parentLayout, LayoutInflater inflater, List<Integer> excludeFilters){}
    @Override
    protected void updateFilters(){}

    @Override
    protected ManagementRow addRow(ListObject item, LinearLayout layout){
        // Reuses the caster_type_highlight layout, which supplies the cbExport and tvName views
        // read below.
        View view = inflater.inflate(R.layout.caster_type_highlight, layout, false);
        CheckBox cbExport = (CheckBox)view.findViewById(R.id.cbExport);

        TextView tvName = (TextView)view.findViewById(R.id.tvName);
        tvName.setText(item.getName());

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SQLiteDatabase db = MainActivity.getContext().getDB();
                // Each tap reloads the language by id, so the popup works on the stored record and
                // not on the list entry.
                Language language = LanguagesTable.getLanguage(item.getId(), db);
                new AddEditLanguagePopup(filterByOptionLayout, inflater, language);
            }
        });

        return new ManagementRow(view, cbExport, item);
    }

    /**
     * Returns one Language per selected id, in the order the selection was given.
     */
    protected List<DDNextDriveImport> getExportItems(List<ListObject> items){
        List<DDNextDriveImport> languages = new ArrayList<>();
        SQLiteDatabase db = MainActivity.getContext().getDB();
        for(int i = 0; i < items.size(); i++){
            Language l = LanguagesTable.getLanguage(items.get(i).getId(), db);
            languages.add(l);
        }

        return languages;
    }

    @Override
    protected String getExportFileTitle() {
        // Title used for the languages export file.
        return "SquireLanguages";
    }

    @Override
    protected String getLoadingMessage() {
        return "Loading...";
    }
}
