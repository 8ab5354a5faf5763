/*
 * Shows report lines in a bottom sheet, with an optional heading. The caller's Bundle holds a
 * string list under BODY and, when present, the heading under TITLE. setupDialog binds the views
 * and prepares the list, then posts initView, which reads the stored arguments to set the heading
 * and attach the adapter.
 */
package com.zalmerel.distributor.view.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalmerel.distributor.R;
import com.zalmerel.distributor.view.adapter.ReportListAdapter;

import java.util.ArrayList;

public class ReportListBottomSheet extends BottomSheetDialogFragment {
    public static final String TAG = "ReportListBottomSheet";
    /**
     * These are keys into the arguments bundle: TITLE holds a String and BODY holds an ArrayList
     * of String.
     */
    public static final String TITLE = "title";
    public static final String BODY = "body";

    private Bundle bundle = null;

    @BindView(R.id.recycleViewReportList)
    RecyclerView recycleViewReportList;

    @BindView(R.id.textReportTitle)
    TextView textReportTitle;


    public static ReportListBottomSheet newInstance(Bundle bundle) {
        ReportListBottomSheet fragment = new ReportListBottomSheet();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void readArguments(Bundle arguments) {
        bundle = arguments;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commit();
        } catch (IllegalStateException e) {
            Log.e(NetworkErrorBottomSheet.TAG, "Exception", e);
        }
    }


    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        readArguments(getArguments());
        View contentView = View.inflate(getContext(), R.layout.bottom_sheet_report_list, null);

        ButterKnife.bind(this, contentView);

        recycleViewReportList.setHasFixedSize(true);
        recycleViewReportList.setLayoutManager(new LinearLayoutManager(getContext()));

        // The delay of about 100 ms lets setupDialog finish and set the content view before
        // initView reads the bundle and fills the views.
        new Handler().postDelayed(this::initView, 100);

        dialog.setContentView(contentView);

    }

    private void initView() {

        // The heading is hidden first and shown only when the key exists, so a bundle without
        // TITLE leaves no empty heading. The key's presence decides, not its value.
        textReportTitle.setVisibility(View.GONE);
        if (bundle.containsKey(TITLE)) {
            textReportTitle.setVisibility(View.VISIBLE);
            textReportTitle.setText(bundle.getString(TITLE));
        }

        // The list from the bundle goes to the adapter as it is, one row per entry.
        ArrayList<String> items = bundle.getStringArrayList(BODY);

        ReportListAdapter reportListAdapter = new ReportListAdapter(getContext(), items);
        recycleViewReportList.setAdapter(reportListAdapter);
    }

    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN)
                dismiss();
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {

        }
    };

}
