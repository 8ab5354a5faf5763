/*
 * Shows a single-choice list in a bottom sheet and forwards the Integer that the adapter reports
 * on a click to an IMenuList listener. Callers pass the items under BODY and the current index
 * under POSITION, and may add a title under FILTER_TITLE and an UPPERCASE flag. setupDialog
 * inflates the fixed layout and prepares the RecyclerView. initView then builds a MenuListAdapter
 * from those values. Clicks come back through iSelectedClickListener, which forwards the value and
 * closes the sheet.
 */
package com.zalmerel.distributor.view.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalmerel.distributor.R;
import com.zalmerel.distributor.view.adapter.MenuListAdapter;
import com.zalmerel.distributor.view.impl.IMenuList;
import com.zalmerel.distributor.view.impl.IOnclick;

import java.util.List;

public class MenuListBottomSheet extends BottomSheetDialogFragment {

    public static final String TAG = "MenuListBottomSheet";
    /**
     * Bundle keys callers use with newInstance; BODY holds an ArrayList of String, POSITION an
     * int, FILTER_TITLE a String and UPPERCASE a boolean.
     */
    public static final String BODY = "BODY";
    public static final String POSITION = "POSITION";
    public static final String FILTER_TITLE = "FILTER_TITLE";
    public static final String UPPERCASE = "UPPERCASE";

    @BindView(R.id.recyclerViewMenuList)
    RecyclerView recyclerViewMenuList;
    @BindView(R.id.txtFilterTitle)
    TextView txtFilterTitle;

    private Bundle bundle = null;
    IMenuList iMenuList;


    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        }
    };

    public void addMenuListener(IMenuList iMenuList) {
        this.iMenuList = iMenuList;
    }

    public static MenuListBottomSheet newInstance(Bundle bundle) {
        MenuListBottomSheet menuListBottomSheet = new MenuListBottomSheet();
        menuListBottomSheet.setArguments(bundle);
        return menuListBottomSheet;
    }

    private void readArguments(Bundle bundle) {
        this.bundle = bundle;
    }


    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        readArguments(getArguments());

        View contentView = View.inflate(getContext(), R.layout.bottomsheet_menu_list, null);
        ButterKnife.bind(this, contentView);

        // Tells the RecyclerView that content changes do not alter its own size, so it can skip a
        // re-layout of itself.
        recyclerViewMenuList.setHasFixedSize(true);
        recyclerViewMenuList.setLayoutManager(new LinearLayoutManager(getContext()));

        initView();

        dialog.setContentView(contentView);
    }

    private void initView (){
        // BODY and POSITION must both be present; without either, no adapter is set and the title
        // is left as the layout defines it.
        if (bundle.containsKey(BODY) && bundle.containsKey(POSITION)) {
            if (bundle.containsKey(FILTER_TITLE)) {
                txtFilterTitle.setText(bundle.getString(FILTER_TITLE));
            }
            boolean uppercase = false;
            if (bundle.containsKey(UPPERCASE)) {
                uppercase = bundle.getBoolean(UPPERCASE);
            }
            List<String> stringList = bundle.getStringArrayList(BODY);
            Integer position = bundle.getInt(POSITION);
            // The adapter receives iSelectedClickListener, which is how a tapped row reaches
            // iMenuList.
            MenuListAdapter menuListAdapter = new MenuListAdapter(getContext(), stringList, position, iSelectedClickListener, uppercase);
            recyclerViewMenuList.setAdapter(menuListAdapter);
        }
    }

    /**
     * The click payload is cast to Integer, so the adapter must report an Integer; with no
     * listener set, the click is ignored and the sheet stays open.
     */
    private IOnclick iSelectedClickListener = new IOnclick() {
        @Override
        public void onClick(Object param) {
            if (iMenuList != null){
                iMenuList.OnSelectedMenuItem((Integer) param);
                dismiss();
            }
        }
    };
}
