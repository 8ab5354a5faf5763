/*
 * Shows an error message in a bottom sheet, using a string list passed in the arguments under
 * Message: its first entry is the title and the rest become rows in a list. setupDialog reads the
 * arguments, binds the views and wires the two buttons. It then posts initView, which fills the
 * title and the adapter once the content view is on the dialog. The continue button calls an
 * optional IKeepOnTryn listener before dismissing; the cancel button only dismisses.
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
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalmerel.distributor.R;
import com.zalmerel.distributor.view.adapter.MessageErrorAdapter;

import java.util.ArrayList;
import java.util.List;

public class MessageErrorBottomSheet extends BottomSheetDialogFragment {
    public static final String TAG = "MessageErrorBottomSheet";
    public static final String Message = "Message";


    private Bundle bundle = null;
    private IKeepOnTryn iKeepOnTryn = null;

    @BindView(R.id.btnCancelRequest)
    Button btnCancelRequest;
    @BindView(R.id.btnNextKeepOnTryn)
    Button btnNextKeepOnTryn;
    @BindView(R.id.recycleViewMessageError)
    RecyclerView recycleViewMessageError;
    @BindView(R.id.textMessageTitle)
    TextView textMessageTitle;


    /**
     * The bundle becomes the fragment arguments, and setupDialog reads it back through
     * getArguments. It must hold a string list under Message with at least one entry, or initView
     * fails on the null list or on get(0).
     */
    public static MessageErrorBottomSheet newInstance(Bundle bundle) {
        MessageErrorBottomSheet fragment = new MessageErrorBottomSheet();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void readArguments(Bundle arguments) {
        bundle = arguments;
    }

    /**
     * Commits the add transaction itself instead of calling super.show. An IllegalStateException
     * from the transaction, as commit throws once the manager's state is saved, is logged and the
     * sheet is simply not shown.
     */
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

        View contentView = View.inflate(getContext(), R.layout.bottom_sheet_message_error, null);

        // Binding must come before the listener and layout manager calls below, because the
        // annotated view fields stay null until ButterKnife sets them.
        ButterKnife.bind(this, contentView);
        btnCancelRequest.setOnClickListener(cancelRequestOnClickListener);
        btnNextKeepOnTryn.setOnClickListener(keepOnTrynClickListener);

        recycleViewMessageError.setHasFixedSize(true);
        recycleViewMessageError.setLayoutManager(new LinearLayoutManager(getContext()));


        // initView runs on this thread's looper about 100 ms later, after setupDialog has returned
        // and the content view is set on the dialog.
        new Handler().postDelayed(this::initView, 100);

        dialog.setContentView(contentView);

    }

    private void initView() {
        // For entries "Error", "a", "b", the title becomes "Error" and the adapter gets the two
        // rows "a" and "b".
        List<String> arrays = new ArrayList<>(bundle.getStringArrayList(Message));

        textMessageTitle.setText(arrays.get(0));
        // Removing the title edits a copy of the list, so the bundle keeps every entry and a
        // rebuild on the same arguments shows the same rows.
        arrays.remove(0);

        MessageErrorAdapter messageErrorAdapter = new MessageErrorAdapter(getContext(), arrays);
        recycleViewMessageError.setAdapter(messageErrorAdapter);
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

    private View.OnClickListener cancelRequestOnClickListener = (v) -> {
        dismiss();
    };

    /**
     * The listener is optional and is notified before dismiss; with none set, this button behaves
     * like cancel.
     */
    private View.OnClickListener keepOnTrynClickListener = (v) -> {
        if (iKeepOnTryn != null)
            iKeepOnTryn.onKeepOnTryn();
        dismiss();
    };

    /**
     * Only one listener is kept, so a later call replaces the earlier one.
     */
    public void addKeeyOnTrynListener(IKeepOnTryn listener) {
        iKeepOnTryn = listener;
    }

    public interface IKeepOnTryn {
        void onKeepOnTryn();
    }

}
