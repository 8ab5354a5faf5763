/*
 * Lets the user choose, edit and add PDF export profiles, all kept as one JSON string under the
 * "PDF_EXPORT_SETTING" preference. onCreate fills the fixed paper and font lists, then
 * inflaterJson loads the stored PDFExportSetting into the shared settings field, writing two
 * default profiles first when nothing is stored. Every handler works on two fields: settings, the
 * whole persisted object, and item, the profile the form is editing, or null when the form is for
 * a new one. refreshView copies item into the widgets, resetView fills them with defaults, and
 * save reads them back and rewrites the whole JSON. Bottom-sheet pickers choose the active
 * profile, the paper and the font by list position.
 */
package com.zalmerel.distributor.view.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zalmerel.distributor.R;
import com.zalmerel.distributor.persistence.domain.pdf.Font;
import com.zalmerel.distributor.persistence.domain.pdf.Item;
import com.zalmerel.distributor.persistence.domain.pdf.Margin;
import com.zalmerel.distributor.persistence.domain.pdf.PDFExportSetting;
import com.zalmerel.distributor.view.common.Preferences;
import com.zalmerel.distributor.view.fragment.MenuListBottomSheet;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PDFPrinterActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.lytForm)
    LinearLayout lytForm;

    @BindView(R.id.btnNewPDF)
    Button btnNewPDF;

    @BindView(R.id.btnCancel)
    Button btnCancel;

    @BindView(R.id.btnSave)
    Button btnSave;

    @BindView(R.id.btnSaveAndUse)
    Button btnSaveAndUse;

    @BindView(R.id.lytSpinnerUse)
    LinearLayout lytSpinnerUse;

    @BindView(R.id.textSpinnerUse)
    TextView textSpinnerUse;

    @BindView(R.id.btnEdition)
    Button btnEdition;

    @BindView(R.id.chbMultiLine)
    CheckBox chbMultiLine;

    @BindView(R.id.editName)
    EditText editName;

    @BindView(R.id.textSpinnerPaper)
    TextView textSpinnerPaper;

    @BindView(R.id.lytSpinnerPaper)
    LinearLayout lytSpinnerPaper;

    @BindView(R.id.editMarginRight)
    EditText editMarginRight;

    @BindView(R.id.editMarginLeft)
    EditText editMarginLeft;

    @BindView(R.id.editMarginTop)
    EditText editMarginTop;

    @BindView(R.id.editMarginBottom)
    EditText editMarginBottom;

    @BindView(R.id.rbgFontStyle)
    RadioGroup rbgFontStyle;

    @BindView(R.id.rbtNormal)
    RadioButton rbtNormal;

    @BindView(R.id.rbtBold)
    RadioButton rbtBold;

    @BindView(R.id.rbtItalic)
    RadioButton rbtItalic;

    @BindView(R.id.editFontSize)
    EditText editFontSize;

    @BindView(R.id.textSpinnerFont)
    TextView textSpinnerFont;

    @BindView(R.id.lytSpinnerFont)
    LinearLayout lytSpinnerFont;

     /**
      * Null until inflaterJson parses the stored JSON; the click handlers dereference it without a
      * check, so they rely on that load having succeeded in onCreate.
      */
     PDFExportSetting settings = null;
     /**
      * Each entry is a label "NAME - (w, h)"; save stores only the NAME part, and paperIndexOf
      * finds the label again by prefix.
      */
     List<String> papers = new ArrayList<>();
     List<String> fonts = new ArrayList<>();
     /**
      * The profile being edited: null makes save create and append a new profile, non-null makes
      * save replace the entry at settings.use.
      */
     com.zalmerel.distributor.persistence.domain.pdf.Item item = null;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_printer);
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setTitleTextColor(ContextCompat.getColor(getBaseContext(), R.color.textColorPrimaryInverse));
        getSupportActionBar().setTitle("Configuración para exportar a pdf");

        // The fixed lists are filled before loading, so every later lookup by index into papers or
        // fonts has data; loading also sets the active profile name and the edit button
        // visibility.
        inflaterPapers();
        inflaterFonts();
        inflaterJson();

        btnNewPDF.setOnClickListener(view -> {
            // start a fresh item so saving adds instead of overwriting
            item = null;
            resetView();
            lytForm.setVisibility(View.VISIBLE);
        });

        btnCancel.setOnClickListener(view -> cancel());
        btnSave.setOnClickListener(view -> save());
        btnSaveAndUse.setOnClickListener(view -> saveAndUse());

        lytSpinnerUse.setOnClickListener(view -> showSpinnerUse());

        // refreshView sets item to the active profile, so a following save replaces that profile
        // in place instead of appending.
        btnEdition.setOnClickListener(view -> {
            refreshView();
            lytForm.setVisibility(View.VISIBLE);
        });

        lytSpinnerPaper.setOnClickListener((view) -> showPaper());
        lytSpinnerFont.setOnClickListener((view) -> showFont());
    }

    /**
     * Font names offered by the picker; the chosen text is what save writes into Font.name.
     */
    private void inflaterFonts() {
        fonts.add("Courier");
        fonts.add("Helvetica");
        fonts.add("Times-Roman");
    }

    /**
     * Only the part before " - " is ever stored, so the NAME prefixes must stay unique enough for
     * paperIndexOf's first-prefix match.
     */
    private void inflaterPapers() {
        papers.add("LETTER - (612.0mm, 792.0mm)");
        papers.add("A0 - (2384.0mm, 3370.0mm)");
        papers.add("A1 - (1684.0mm, 2384.0mm)");
        papers.add("A2 - (1191.0mm, 1684.0mm)");
        papers.add("A3 - (842.0mm, 1191.0mm)");
        papers.add("A4 - (595.0mm, 842.0mm)");
        papers.add("A5 - (420.0mm, 595.0mm)");
        papers.add("A6 - (297.0mm, 420.0mm)");
        papers.add("A7 - (210.0mm, 297.0mm)");
        papers.add("A8 - (148.0mm, 210.0mm)");
        papers.add("A9 - (105.0mm, 148.0mm)");
        papers.add("A10 - (73.0mm, 105.0mm)");
        papers.add("B0 - (2834.0mm, 4008.0mm)");
        papers.add("B1 - (2004.0mm, 2834.0mm)");
        papers.add("B2 - (1417.0mm, 2004.0mm)");
        papers.add("B3 - (1000.0mm, 1417.0mm)");
        papers.add("B4 - (708.0mm, 1000.0mm)");
        papers.add("B5 - (498.0mm, 708.0mm)");
        papers.add("B6 - (354.0mm, 498.0mm)");
        papers.add("B7 - (249.0mm, 354.0mm)");
        papers.add("B8 - (175.0mm, 249.0mm)");
        papers.add("B9 - (124.0mm, 175.0mm)");
        papers.add("B10 - (87.0mm, 124.0mm)");
        papers.add("NOTE - (540.0mm, 720.0mm)");
        papers.add("LEGAL - (612.0mm, 1008.0mm)");
        papers.add("TABLOID - (792.0mm, 1224.0mm)");
        papers.add("EXECUTIVE - (522.0mm, 756.0mm)");
        papers.add("POSTCARD - (283.0mm, 416.0mm)");
        papers.add("ARCH_E - (2592.0mm, 3456.0mm)");
        papers.add("ARCH_D - (1728.0mm, 2592.0mm)");
        papers.add("ARCH_C - (1296.0mm, 1728.0mm)");
        papers.add("ARCH_B - (864.0mm, 1296.0mm)");
        papers.add("ARCH_A - (648.0mm, 864.0mm)");
        papers.add("FLSA - (612.0mm, 936.0mm)");
        papers.add("FLSE - (648.0mm, 936.0mm)");
        papers.add("HALFLETTER - (396.0mm, 612.0mm)");
        papers.add("_11X17 - (792.0mm, 1224.0mm)");
        papers.add("ID_1 - (242.65F, 153.0mm)");
        papers.add("ID_2 - (297.0mm, 210.0mm)");
        papers.add("ID_3 - (354.0mm, 249.0mm)");
        papers.add("LEDGER - (1224.0mm, 792.0mm)");
        papers.add("CROWN_QUARTO - (535.0mm, 697.0mm)");
        papers.add("LARGE_CROWN_QUARTO - (569.0mm, 731.0mm)");
        papers.add("DEMY_QUARTO - (620.0mm, 782.0mm)");
        papers.add("ROYAL_QUARTO - (671.0mm, 884.0mm)");
        papers.add("CROWN_OCTAVO - (348.0mm, 527.0mm)");
        papers.add("LARGE_CROWN_OCTAVO - (365.0mm, 561.0mm)");
        papers.add("DEMY_OCTAVO - (391.0mm, 612.0mm)");
        papers.add("ROYAL_OCTAVO - (442.0mm, 663.0mm)");
        papers.add("SMALL_PAPERBACK - (314.0mm, 504.0mm)");
        papers.add("PENGUIN_SMALL_PAPERBACK - (314.0mm, 513.0mm)");
        papers.add("PENGUIN_LARGE_PAPERBACK - (365.0mm, 561.0mm)");
    }

    private void refreshView() {
        // Reads the active profile by settings.use and requires its margin and font objects and
        // their values to be non-null, since each is turned into text.
        item = settings.items.get(settings.use);

        editName.setText(item.name);
        editMarginBottom.setText(item.margin.bottom.toString());
        editMarginRight.setText(item.margin.right.toString());
        editMarginLeft.setText(item.margin.left.toString());
        editMarginTop.setText(item.margin.top.toString());

        editFontSize.setText(item.font.size.toString());
        // style: 0 normal, 1 bold, 2 italic
        switch (item.font.style) {
            // A style outside 0 to 2 leaves the radio group as it was.
            case 0:
                rbtNormal.setChecked(true);
                break;
            case 1:
                rbtBold.setChecked(true);
                break;
            case 2:
                rbtItalic.setChecked(true);
                break;
        }

        // A font name outside the three known ones leaves the font label showing its previous
        // text.
        if (item.font.name.equals("Courier")) {
            textSpinnerFont.setText("Courier");
        } else if (item.font.name.equals("Helvetica")) {
            textSpinnerFont.setText("Helvetica");
        } else if (item.font.name.equals("Times-Roman")) {
            textSpinnerFont.setText("Times-Roman");
        }

        // The stored paper is a bare name such as "A4", which matches "A4 - (595.0mm, 842.0mm)" at
        // index 5; the first match wins, so "A1" hits index 2 before "A10" at index 11, and an
        // unknown name falls back to index 0.
        Integer position = paperIndexOf(item.paper);
        if (position == -1)
            position = 0;
        textSpinnerPaper.setText(papers.get(position));

        chbMultiLine.setChecked(item.multiLine);

    }

    /**
     * Builds the MenuListBottomSheet arguments (title, uppercase flag, preselected POSITION and
     * the BODY options); the listener gets the chosen index and writes that font name into the
     * label, which save reads later.
     */
    private void showFont() {
        Bundle pBundle = new Bundle();
        pBundle.putString("FILTER_TITLE", "Seleccione");
        pBundle.putBoolean("UPPERCASE", true);
        // With no item being edited the first font is preselected; fontIndexOf is only reached
        // when item is non-null.
        Integer position = item == null ? 0 : fontIndexOf(item.font.name);
        if (position == -1)
            position = 0;
        pBundle.putInt("POSITION", position);

        ArrayList<String> arrays = new ArrayList<>();
        for (int i = 0; i < fonts.size(); i++) {
            arrays.add(fonts.get(i));
        }

        pBundle.putStringArrayList("BODY", arrays);
        MenuListBottomSheet menuListBottomSheet = MenuListBottomSheet.newInstance(pBundle);
        menuListBottomSheet.addMenuListener((position1) -> textSpinnerFont.setText(fonts.get(position1)));
        menuListBottomSheet.show(getSupportFragmentManager(), "MenuListBottomSheet");
    }

    /**
     * Compares case-insensitively against item.font.name, so item must be set; returns -1 when
     * nothing matches.
     */
    private Integer fontIndexOf(String fontName) {
        Integer index = -1;
        for (int i = 0; i < fonts.size(); i++) {
            if (fonts.get(i).toLowerCase().equals(item.font.name.toLowerCase())) {
                index = i;
                // Setting i to the list size ends the loop at the first match.
                i = fonts.size();
            }
        }
        return index;
    }

    /**
     * Same picker pattern as showFont; the full label, size text included, goes into
     * textSpinnerPaper and save strips it back to the name.
     */
    private void showPaper() {
        Bundle pBundle = new Bundle();
        pBundle.putString("FILTER_TITLE", "Seleccione");
        pBundle.putBoolean("UPPERCASE", true);
        Integer position = item == null ? 0 : paperIndexOf(item.paper);
        if (position == -1)
            position = 0;
        pBundle.putInt("POSITION", position);

        ArrayList<String> arrays = new ArrayList<>();
        for (int i = 0; i < papers.size(); i++) {
            arrays.add(papers.get(i));
        }

        pBundle.putStringArrayList("BODY", arrays);
        MenuListBottomSheet menuListBottomSheet = MenuListBottomSheet.newInstance(pBundle);
        menuListBottomSheet.addMenuListener((position1) -> textSpinnerPaper.setText(papers.get(position1)));
        menuListBottomSheet.show(getSupportFragmentManager(), "MenuListBottomSheet");
    }

    /**
     * Lists profile names in stored order, so the position the sheet returns is directly an index
     * into settings.items.
     */
    private void showSpinnerUse() {
        Bundle pBundle = new Bundle();
        pBundle.putString("FILTER_TITLE", "Seleccione");
        pBundle.putBoolean("UPPERCASE", true);
        pBundle.putInt("POSITION", settings.use);

        ArrayList<String> arrays = new ArrayList<>();
        for (int i = 0; i < settings.items.size(); i++) {
            arrays.add(settings.items.get(i).name);
        }

        pBundle.putStringArrayList("BODY", arrays);
        MenuListBottomSheet menuListBottomSheet = MenuListBottomSheet.newInstance(pBundle);
        // Picking a profile makes it active and persists at once; the form is hidden because it
        // may still show a different profile.
        menuListBottomSheet.addMenuListener((position) -> {
            settings.use = position;
            textSpinnerUse.setText(settings.items.get(settings.use).name);
            //save
            Preferences.saveStringPreference(this, "PDF_EXPORT_SETTING", new Gson().toJson(settings));
            //reset btn edit
            btnEdition.setVisibility(View.INVISIBLE);
            // save always sets edition to true, so profiles saved from the form show the edit
            // button.
            if (settings.items.get(settings.use).edition)
                btnEdition.setVisibility(View.VISIBLE);
            lytForm.setVisibility(View.INVISIBLE);
        });
        menuListBottomSheet.show(getSupportFragmentManager(), "MenuListBottomSheet");
    }

    /**
     * Discards what was typed; item and settings are untouched, so nothing stored changes.
     */
    private void cancel() {
        resetView();
        lytForm.setVisibility(View.INVISIBLE);
    }

    private void save() {
        boolean newItem = false;
        if (item == null) {
            item = new com.zalmerel.distributor.persistence.domain.pdf.Item();
            newItem = true;
        }
        item.edition = true;

        item.multiLine = chbMultiLine.isChecked();

        // An empty name becomes a numbered default: with 2 profiles stored, a new one is named
        // "Nueva #3".
        item.name = editName.getText().toString().isEmpty() ? "Nueva #" + (settings.items.size() + 1) : editName.getText().toString();

        com.zalmerel.distributor.persistence.domain.pdf.Font font = new com.zalmerel.distributor.persistence.domain.pdf.Font();
        font.name = textSpinnerFont.getText().toString();
        // An empty size is saved as 7, the same value resetView puts in; Float.valueOf still
        // throws NumberFormatException on a non-numeric size.
        font.size = Float.valueOf(editFontSize.getText().toString().isEmpty() ? "7" : editFontSize.getText().toString());
        // Each style radio button's tag in the layout holds the style number; with none checked,
        // font.style stays as Font constructs it.
        if (rbtNormal.isChecked())
            font.style = Integer.valueOf(rbtNormal.getTag().toString());
        else if (rbtBold.isChecked())
            font.style = Integer.valueOf(rbtBold.getTag().toString());
        else if (rbtItalic.isChecked())
            font.style = Integer.valueOf(rbtItalic.getTag().toString());
        item.font = font;

        Margin margin = new Margin();
        // An empty margin field is saved as 10, the same value resetView puts in.
        margin.top = Float.valueOf(editMarginTop.getText().toString().isEmpty() ? "10" : editMarginTop.getText().toString());
        margin.left = Float.valueOf(editMarginLeft.getText().toString().isEmpty() ? "10" : editMarginLeft.getText().toString());
        margin.right = Float.valueOf(editMarginRight.getText().toString().isEmpty() ? "10" : editMarginRight.getText().toString());
        margin.bottom = Float.valueOf(editMarginBottom.getText().toString().isEmpty() ? "10" : editMarginBottom.getText().toString());

        item.margin = margin;

        // "A4 - (595.0mm, 842.0mm)" is stored as "A4".
        item.paper = textSpinnerPaper.getText().toString().split(" - ")[0];

        if (newItem)
            settings.items.add(item);
        else {
            // Removing and reinserting at the same index keeps the list order, so the picker
            // positions and settings.use stay valid.
            settings.items.remove(settings.use.intValue());
            settings.items.add(settings.use.intValue(), item);
        }
        // The whole settings object is serialized again, so the preference always holds every
        // profile.
        Preferences.saveStringPreference(this, "PDF_EXPORT_SETTING", new Gson().toJson(settings));
        lytForm.setVisibility(View.INVISIBLE);
        textSpinnerUse.setText(settings.items.get(settings.use).name);
    }

    /**
     * Runs save, then makes the saved profile active; after adding a new profile that is the last
     * entry, the one save just appended.
     */
    private void saveAndUse() {
        boolean newItem = item == null;
        save();
        lytForm.setVisibility(View.INVISIBLE);
        if (newItem)
            settings.use = settings.items.size() - 1;
        Preferences.saveStringPreference(this, "PDF_EXPORT_SETTING", new Gson().toJson(settings));
        textSpinnerUse.setText(settings.items.get(settings.use).name);
        btnEdition.setVisibility(View.INVISIBLE);
        if (settings.items.get(settings.use).edition)
            btnEdition.setVisibility(View.VISIBLE);
    }

    private Integer paperIndexOf(String startSequence) {
        Integer index = -1;
        for (int i = 0; i < papers.size(); i++) {
            if (papers.get(i).startsWith(startSequence)) {
                index = i;
                i = papers.size();
            }
        }
        return index;
    }

    /**
     * Only resets widgets, not item; btnNewPDF clears item first so the next save appends. A4 is
     * picked by prefix lookup, with index 0 as fallback.
     */
    private void resetView() {
        chbMultiLine.setChecked(false);
        editName.setText("");
        Integer index = paperIndexOf("A4");
        if (index == -1)
            index = 0;
        textSpinnerPaper.setText(papers.get(index));
        editMarginRight.setText("10");
        editMarginLeft.setText("10");
        editMarginTop.setText("10");
        editMarginBottom.setText("10");
        rbtNormal.setChecked(true);
        editFontSize.setText("7");
        textSpinnerFont.setText("Courier");
    }

    /**
     * When nothing is stored the defaults are written and read back, so settings always comes from
     * parsed JSON; malformed JSON is only logged and leaves settings null.
     */
    private void inflaterJson() {
        Gson gson = new GsonBuilder().create();
        Type listType = new TypeToken<PDFExportSetting>() {
        }.getType();
        try {
            String json = Preferences.getStringPreference(this, "PDF_EXPORT_SETTING", "");
            if (json.isEmpty()) {
                saveDefault();
                json = Preferences.getStringPreference(this, "PDF_EXPORT_SETTING", "");
            }
            settings = gson.fromJson(json, listType);
            textSpinnerUse.setText(settings.items.get(settings.use).name);
            btnEdition.setVisibility(View.INVISIBLE);
            if (settings.items.get(settings.use).edition)
                btnEdition.setVisibility(View.VISIBLE);
        } catch (JsonSyntaxException e) {
            Log.e(PDFPrinterActivity.class.getName(), e.toString());
        }
    }

    /**
     * Two built-in profiles, the second multi-line, with the first active; their Font and Margin
     * hold only what the constructors set, and edition is never set here.
     */
    private void saveDefault() {
        PDFExportSetting defaultSettings = new PDFExportSetting();
        defaultSettings.use = 0;

        com.zalmerel.distributor.persistence.domain.pdf.Item item1 = new com.zalmerel.distributor.persistence.domain.pdf.Item();
        item1.name = "Estandar";
        item1.font = new Font();
        item1.margin = new Margin();
        defaultSettings.items.add(item1);

        com.zalmerel.distributor.persistence.domain.pdf.Item item2 = new com.zalmerel.distributor.persistence.domain.pdf.Item();
        item2.name ="Multi-líneas";
        item2.multiLine = true;
        item2.font = new Font();
        item2.margin = new Margin();
        defaultSettings.items.add(item2);

        Preferences.saveStringPreference(this, "PDF_EXPORT_SETTING", new Gson().toJson(defaultSettings));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow closes the screen.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
