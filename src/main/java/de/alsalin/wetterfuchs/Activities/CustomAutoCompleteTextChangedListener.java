package de.alsalin.wetterfuchs.Activities;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;

import de.alsalin.wetterfuchs.Utils.WetterfuchsDB;

/**
 * Fills Settings.townList with the "Town PLZ" rows that match the typed text and shows the same
 * rows, in the same order, in the town field's dropdown.
 */
public class CustomAutoCompleteTextChangedListener implements TextWatcher {

    private final Settings settings;
    private final WetterfuchsDB db;

    public CustomAutoCompleteTextChangedListener(Settings settings) {
        this.settings = settings;
        db = new WetterfuchsDB(settings);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence userInput, int start, int before, int count) {
        // Picking a row writes "Town PLZ" into the field; the list stays as it was picked from.
        if (settings.myAutoComplete.isPerformingCompletion()) return;
        settings.townList = db.getData(userInput.toString());
        settings.myAdapter = new ArrayAdapter<>(settings, android.R.layout.simple_dropdown_item_1line, settings.townList);
        settings.myAutoComplete.setAdapter(settings.myAdapter);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
