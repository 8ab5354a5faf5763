/*
 * Lists the documents an export just wrote, given as absolute paths in the "files" extra, one row
 * per file with its name and folder. A tap opens the file in another app: the file is shared
 * through the app's FileProvider with read permission and viewed with the type its extension
 * names.
 */
package com.zalmerel.distributor.view.activity.order;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalmerel.distributor.R;
import com.zalmerel.distributor.view.activity.BaseActivity;
import com.zalmerel.distributor.view.adapter.ReportListAdapter;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;

public class ViewReportActivity extends BaseActivity {

    /**
     * Extra key for the ArrayList<String> of absolute file paths.
     */
    public static final String FILES = "files";

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.recycleViewReport)
    RecyclerView recycleViewReport;
    @BindView(R.id.textEmptyReport)
    TextView textEmptyReport;

    private ArrayList<String> files = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_report);
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setTitleTextColor(ContextCompat.getColor(getBaseContext(), R.color.textColorPrimaryInverse));
        getSupportActionBar().setTitle("Documentos");

        if (getIntent().getStringArrayListExtra(FILES) != null) {
            files = getIntent().getStringArrayListExtra(FILES);
        }

        recycleViewReport.setHasFixedSize(true);
        recycleViewReport.setLayoutManager(new LinearLayoutManager(getBaseContext()));

        initView();
    }

    /**
     * ReportListAdapter renders HTML rows, so each row is the file name in bold over its folder;
     * both are escaped first. The row click is added on top of the adapter's binding.
     */
    private void initView() {
        ArrayList<String> rows = new ArrayList<>();
        for (String path : files) {
            File file = new File(path);
            String folder = file.getParent() != null ? file.getParent() : "";
            rows.add("<b>" + TextUtils.htmlEncode(file.getName()) + "</b><br/><small>" + TextUtils.htmlEncode(folder) + "</small>");
        }

        textEmptyReport.setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
        recycleViewReport.setAdapter(new ReportListAdapter(this, rows) {
            @Override
            public void onBindViewHolder(ReportListHolder holder, int position) {
                super.onBindViewHolder(holder, position);
                holder.itemView.setOnClickListener(view -> openFile(files.get(position)));
            }
        });
    }

    private void openFile(String path) {
        File file = new File(path);
        if (!file.exists()) {
            showToast("El archivo no existe: " + file.getName());
            return;
        }

        Uri uri = FileProvider.getUriForFile(this, "com.zalmerel.distributor", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, getMimeType(file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showToast("No hay una aplicación instalada para abrir este archivo.");
        }
    }

    /**
     * The type registered for the name's extension, for example "application/pdf" for ".pdf"; the
     * wildcard type when neither the platform map nor the name lookup knows it.
     */
    private String getMimeType(File file) {
        String name = file.getName();
        String type = null;
        int dot = name.lastIndexOf('.');
        if (dot >= 0) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
        }
        if (type == null) {
            type = URLConnection.guessContentTypeFromName(name);
        }
        return type != null ? type : "*/*";
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
