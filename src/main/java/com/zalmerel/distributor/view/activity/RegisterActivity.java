/*
 * Collects a distributor's registration details from a form, checks them one field at a time, and
 * sends them as an HTML-formatted text body through the account service. onCreate must run first:
 * it inflates the layout, binds the views with ButterKnife and attaches the three click listeners,
 * which all read and write the bound fields. Two Yes/No radio pairs show or hide their sub-forms.
 * The register listener validates, builds the body, shows a progress bar and, in the service
 * callback, either closes the screen or reports the failure.
 */
package com.zalmerel.distributor.view.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalmerel.distributor.R;
import com.zalmerel.distributor.persistence.domain.SendBodyDTO;

public class RegisterActivity extends BaseActivity {

    @BindView(R.id.btnRegister)
    Button btnRegister;
    @BindView(R.id.editUserName)
    EditText editUserName;
    @BindView(R.id.editParentProvider)
    EditText editParentProvider;
    @BindView(R.id.editProviderName)
    EditText editProviderName;
    @BindView(R.id.editPhone)
    EditText editPhone;
    @BindView(R.id.editAddress)
    EditText editAddress;
    @BindView(R.id.editCommercialProviderName)
    EditText editCommercialProviderName;
    @BindView(R.id.editTimeShippingHav)
    EditText editTimeShippingHav;
    @BindView(R.id.editCostShippingHav)
    EditText editCostShippingHav;
    @BindView(R.id.editTimeShippingProv)
    EditText editTimeShippingProv;
    @BindView(R.id.editCostShippingProv)
    EditText editCostShippingProv;
    @BindView(R.id.rbButtonOk)
    RadioButton rbButtonOk;
    @BindView(R.id.rbButtonNo)
    RadioButton rbButtonNo;
    @BindView(R.id.rbButtonParentNo)
    RadioButton rbButtonParentNo;
    @BindView(R.id.rbButtonParentOk)
    RadioButton rbButtonParentOk;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.layoutFormDistributor)
    LinearLayout layoutFormDistributor;

    @BindView(R.id.layoutFormParentProvider)
    LinearLayout layoutFormParentProvider;




    /**
     * Sets both buttons of the parent pair on every click so exactly one ends up checked. Choosing
     * Yes makes layoutFormParentProvider visible; choosing No sets it to GONE, so it also takes no
     * space in the layout.
     */
    private View.OnClickListener parentClickListener = view -> {
        switch (view.getId()) {
            case R.id.rbButtonParentNo: {
                rbButtonParentOk.setChecked(false);
                rbButtonParentNo.setChecked(true);
                layoutFormParentProvider.setVisibility(View.GONE);
                break;
            }
            case R.id.rbButtonParentOk: {
                rbButtonParentOk.setChecked(true);
                rbButtonParentNo.setChecked(false);
                layoutFormParentProvider.setVisibility(View.VISIBLE);
                break;
            }
        }
    };

    /**
     * Does the same for the rbButtonOk/rbButtonNo pair, showing layoutFormDistributor on Yes and
     * removing it with GONE on No.
     */
    private View.OnClickListener rbClickListener = view -> {
        switch (view.getId()) {
            case R.id.rbButtonNo: {
                rbButtonOk.setChecked(false);
                rbButtonNo.setChecked(true);
                layoutFormDistributor.setVisibility(View.GONE);
                break;
            }
            case R.id.rbButtonOk: {
                rbButtonOk.setChecked(true);
                rbButtonNo.setChecked(false);
                layoutFormDistributor.setVisibility(View.VISIBLE);
                break;
            }
        }
    };

    /**
     * Validation is an else-if chain that stops at the first failing check. It shows a long toast
     * naming that field and returns without sending, so the order below is the order in which the
     * user learns of problems. Field labels come from string resources with every '*' removed, so
     * a label such as "Phone*" appears as "Phone".
     */
    private View.OnClickListener registerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Emptiness is tested on the raw text with isEmpty, so a field containing only spaces
            // passes these checks.
            if (editUserName.getText().toString().isEmpty()) {
                Toast.makeText(getBaseContext(), "El campo " + getString(R.string.email).replace("*", "") + " etstá vacio.", Toast.LENGTH_LONG).show();
                return;
            } else if (!Patterns.EMAIL_ADDRESS.matcher(editUserName.getText().toString()).matches()) {
                Toast.makeText(RegisterActivity.this, "El campo " + getString(R.string.email).replace("*", "") +" " + getString(R.string.invalid_mail), Toast.LENGTH_LONG).show();
                return;
            } else  if (editProviderName.getText().toString().isEmpty()) {
                Toast.makeText(getBaseContext(), "El campo " + getString(R.string.distributor_name).replace("*", "") + " etstá vacio.", Toast.LENGTH_LONG).show();
                return;
            } else  if (editPhone.getText().toString().isEmpty()) {
                Toast.makeText(getBaseContext(), "El campo " + getString(R.string.phone).replace("*", "") + " etstá vacio.", Toast.LENGTH_LONG).show();
                return;
            } else  if (editAddress.getText().toString().isEmpty()) {
                Toast.makeText(getBaseContext(), "El campo " + getString(R.string.provider_address).replace("*", "") + " etstá vacio.", Toast.LENGTH_LONG).show();
                return;
            } else if (editCommercialProviderName.getText().toString().isEmpty()){
                Toast.makeText(getBaseContext(), "El campo " + getString(R.string.commercial_distributor_name).replace("*", "") + " etstá vacio.", Toast.LENGTH_LONG).show();
                return;
            } else if (!rbButtonParentOk.isChecked() && !rbButtonParentNo.isChecked() ) {
                Toast.makeText(getBaseContext(), "Selecciona una opción de: " + getString(R.string.text_parent), Toast.LENGTH_LONG).show();
                return;
            } else if (rbButtonParentOk.isChecked() && !Patterns.EMAIL_ADDRESS.matcher(editParentProvider.getText().toString()).matches()) {
                Toast.makeText(RegisterActivity.this, "El campo "+ getString(R.string.text_parent).replace("*", "") +": " + getString(R.string.invalid_mail), Toast.LENGTH_LONG).show();
                return;
            } else if (editTimeShippingHav.getText().toString().isEmpty()){
                Toast.makeText(getBaseContext(), "El campo " + getString(R.string.time_shipping_hav).replace("*", "") + " etstá vacio.", Toast.LENGTH_LONG).show();
                return;
            } else if (editCostShippingHav.getText().toString().isEmpty()){
                Toast.makeText(getBaseContext(), "El campo " + getString(R.string.cost_hav).replace("*", "") + " etstá vacio.", Toast.LENGTH_LONG).show();
                return;
            } else if (editTimeShippingProv.getText().toString().isEmpty()){
                Toast.makeText(getBaseContext(), "El campo " + getString(R.string.time_shipping_country).replace("*", "") + " etstá vacio.", Toast.LENGTH_LONG).show();
                return;
            } else if (editCostShippingProv.getText().toString().isEmpty()){
                Toast.makeText(getBaseContext(), "El campo " + getString(R.string.cost_country).replace("*", "") + " etstá vacio.", Toast.LENGTH_LONG).show();
                return;
            }


            // HTML body of the registration request
            StringBuffer bodyBuffer = new StringBuffer();

            // Every user value goes through TextUtils.htmlEncode so markup characters show as text
            // instead of altering the body; for example "A&B" becomes "A&amp;B".
            bodyBuffer.append("<b>Datos generales:&nbsp;</b> <br><br>");
            bodyBuffer.append("<b>&nbsp;- Nombre comercial:&nbsp;</b>  " + TextUtils.htmlEncode(editCommercialProviderName.getText().toString()) + "<br>");
            bodyBuffer.append("<b>&nbsp;- Correo electrónico:&nbsp;</b>  " + TextUtils.htmlEncode(editUserName.getText().toString()) + "<br>");
            bodyBuffer.append("<b>&nbsp;- Nombre y apellidos:&nbsp;</b>  " + TextUtils.htmlEncode(editProviderName.getText().toString()) + "<br>");
            bodyBuffer.append("<b>&nbsp;- Teléfono:&nbsp;</b>  " + TextUtils.htmlEncode(editPhone.getText().toString()) + "<br>");
            bodyBuffer.append("<b>&nbsp;- Dirección:&nbsp;</b>  " + TextUtils.htmlEncode(editAddress.getText().toString()) + "<br>");
            // This line always includes the parent email text, even when No is selected, so
            // anything typed before switching to No is still sent.
            bodyBuffer.append("<b>&nbsp;- Hijo de:</b><br>&nbsp;Opción seleccionada: &nbsp;" + (rbButtonParentOk.isChecked() ? "Sí" : "No") + "<br>&nbsp;Correo electrónico: " + TextUtils.htmlEncode(editParentProvider.getText().toString()) + "<br><br><br>");

            bodyBuffer.append("<b>Habana</b> <br>");
            bodyBuffer.append("<b>&nbsp;- Tiempo de entrega:</b> " + TextUtils.htmlEncode(editTimeShippingHav.getText().toString()) + "<br>");
            // Costs are sent as typed with a literal '$' in front. They are never parsed as
            // numbers, so any non-empty text is accepted.
            bodyBuffer.append("<b>&nbsp;- Costo de entrega:</b> $" + TextUtils.htmlEncode(editCostShippingHav.getText().toString()) + "<br><br>");

            bodyBuffer.append("<b>Resto del país</b> <br>");
            bodyBuffer.append("<b>&nbsp;- Tiempo de entrega:</b> " + TextUtils.htmlEncode(editTimeShippingProv.getText().toString()) + "<br>");
            bodyBuffer.append("<b>&nbsp;- Costo de entrega:</b> $" + TextUtils.htmlEncode(editCostShippingProv.getText().toString()) + "<br><br><br>");

            bodyBuffer.append("Enviado desde la App Distribuidor SM23");


            // The request carries the assembled HTML in Body and a value read from a string
            // resource in TokenSecurity.
            SendBodyDTO body = new SendBodyDTO();
            body.Body = bodyBuffer.toString();
            body.TokenSecurity = getString(R.string.secret_token);


            // The progress bar shown here is dismissed as the first step of the callback, on both
            // the success and the failure path.
            showProgressBar(R.string.progressbar_send_register);
            serviceController.getAccountService().sendRegisterAccount((status, errors) -> {
                dismissProgressBar();
                if (status) {
                    Toast.makeText(getBaseContext(), "Su solicitud ha sido enviada. Espere confirmación por correo.", Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    // The failure code is read from the errors map's "code" entry through its
                    // string form. A code of 404 goes to OnNetWorkError, and any other code shows
                    // a generic toast. In both cases the activity stays open with the form as
                    // filled, so the user can try again.
                    int codeError = Integer.valueOf(errors.get("code").toString()).intValue();
                    if (codeError == 404) {
                        OnNetWorkError();
                    } else {
                        Toast.makeText(getBaseContext(), "El registro no fue enviado", Toast.LENGTH_LONG).show();
                    }
                }
            }, body);

        }
    };

    /**
     * setContentView must come before ButterKnife.bind because the binding looks the views up in
     * the inflated layout. The listeners are attached only after binding because they reference
     * the bound fields.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        ButterKnife.bind(this);

        // The getSupportActionBar calls below depend on this call having installed the toolbar as
        // the action bar.
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);
        this.toolbar.setTitleTextColor(ContextCompat.getColor(getBaseContext(), R.color.textColorPrimaryInverse));

        getSupportActionBar().setTitle(R.string.activity_register);


        rbButtonOk.setOnClickListener(rbClickListener);
        rbButtonNo.setOnClickListener(rbClickListener);

        btnRegister.setOnClickListener(registerClickListener);

        rbButtonParentOk.setOnClickListener(parentClickListener);
        rbButtonParentNo.setOnClickListener(parentClickListener);



    }

    /**
     * The toolbar's up arrow arrives as android.R.id.home and simply closes this screen. Any other
     * item falls through to the superclass.
     */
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
