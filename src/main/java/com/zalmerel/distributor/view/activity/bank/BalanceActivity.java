/*
 * Shows the user's server-side balance figures next to a locally computed balance, and runs the
 * transfer, report, expense and sync requests that change them. initView reads the figures from
 * the shared session and from two repositories, and it runs on every resume, after a successful
 * transfer and at the end of a successful sync. A sync first asks the balance service. On success
 * it stamps the sync date, reloads the session and fetches assigned remittances, and only then
 * redraws. Every request builds its token from the session at call time, and each bottom sheet
 * closes any sheet of its kind still open before a new one is shown.
 */
package com.zalmerel.distributor.view.activity.bank;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalmerel.distributor.R;
import com.zalmerel.distributor.persistence.domain.BalanceOperation;
import com.zalmerel.distributor.persistence.domain.BalanceOperationV2;
import com.zalmerel.distributor.persistence.entities.EBank;
import com.zalmerel.distributor.security.log.Logger;
import com.zalmerel.distributor.view.activity.BaseActivity;
import com.zalmerel.distributor.view.activity.remittance.RemittanceActivity;
import com.zalmerel.distributor.view.common.Utils;
import com.zalmerel.distributor.view.fragment.ExpenseReportBottomSheet;
import com.zalmerel.distributor.view.fragment.MessageErrorBottomSheet;
import com.zalmerel.distributor.view.fragment.TransferBottomSheet;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class BalanceActivity extends BaseActivity {

	@BindView(R.id.toolbar)
	Toolbar toolbar;
	@BindView(R.id.txtBalance)
	TextView txtBalance;
	@BindView(R.id.txtRemainingBalance)
	TextView txtRemainingBalance;
	@BindView(R.id.txtToDeliver)
	TextView txtToDeliver;
	@BindView(R.id.swipeContainerBalance)
	SwipeRefreshLayout swipeContainerBalance;
	@BindView(R.id.detailsBalanceZalmerel)
	LinearLayout detailsBalanceZalmerel;
	@BindView(R.id.BalanceZalmerel)
	LinearLayout BalanceZalmerel;
	@BindView(R.id.BalanceLocal)
	LinearLayout BalanceLocal;

	//Balance Local
	@BindView(R.id.txtBalanceLocal)
	TextView txtBalanceLocal;
	@BindView(R.id.txtBalanceDif)
	TextView txtBalanceDif;
	@BindView(R.id.txtRemainingBalanceLocal)
	TextView txtRemainingBalanceLocal;
	@BindView(R.id.txtToDeliverLocal)
	TextView txtToDeliverLocal;


	/**
	 * Pull-to-refresh runs the same sync as the menu item, and the balance callback is what clears
	 * the refresh spinner.
	 */
	private SwipeRefreshLayout.OnRefreshListener onRefreshListener = () -> OnStartSync();
	Bundle bundle;

	/**
	 * Kept so that a second tap can dismiss the sheet already showing before a new one replaces
	 * it. It stays null until the first sheet opens.
	 */
	TransferBottomSheet transferBottomSheet = null;
	/**
	 * Shared by the add-report and expense sheets, so opening either one closes whichever of the
	 * two is still showing.
	 */
	ExpenseReportBottomSheet expenseReportBottomSheet = null;

    @Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_balance);
		// Binding must happen after setContentView and before any view field is used below,
		// because until then every @BindView field is null.
		ButterKnife.bind(this);

		Logger.e(this, "BalanceActivity", "Init");

		bundle = getIntent().getExtras();

		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);
		toolbar.setTitleTextColor(ContextCompat.getColor(getBaseContext(),R.color.textColorPrimaryInverse));
		getSupportActionBar().setTitle(R.string.balance);

		swipeContainerBalance.setOnRefreshListener(onRefreshListener);

		//Balance Zalmerel
		BalanceZalmerel.setOnClickListener(v -> {
			// Action 0 selects the server-side history. The balance extra is whatever text
			// initView last put in the remaining view, so it is "$" plus the formatted
			// getSaldoRestante value.
			Intent ii = new Intent(this,BalanceHistoryActivity.class);
			ii.putExtra("action",BalanceHistoryActivity.ACTION_ZALMEREL);
			ii.putExtra("title","Balance Zalmerel");
			ii.putExtra("balance","Balance ZALMEREL: " + txtRemainingBalance.getText().toString());
			startActivity(ii);
		});
		//Balance Local

		BalanceLocal.setOnClickListener(v -> {
			// Action 1 selects the local history, again passing the remaining figure exactly as it
			// is currently displayed.
			Intent ii = new Intent(this,BalanceHistoryActivity.class);
			ii.putExtra("action",BalanceHistoryActivity.ACTION_LOCAL);
			ii.putExtra("title","Balance Local");
			ii.putExtra("balance","Balance Local: " + txtRemainingBalanceLocal.getText().toString());
			startActivity(ii);
		});

		// Each to-deliver figure opens the remittance list with its matching Utils action: the
		// local figure uses ASSIGNED_REMITTANCE and the server figure uses
		// ASSIGNED_REMITTANCE_SERVER.
		txtToDeliverLocal.setOnClickListener(view -> {
			Intent ii = new Intent(this,RemittanceActivity.class);
			ii.putExtra("Action", Utils.ASSIGNED_REMITTANCE);
			startActivity(ii);
		});

		txtToDeliver.setOnClickListener(view -> {
			Intent ii = new Intent(this,RemittanceActivity.class);
			ii.putExtra("Action", Utils.ASSIGNED_REMITTANCE_SERVER);
			startActivity(ii);
		});
	}

	/**
	 * Redraws every figure. The server figures come straight from the session, so they only change
	 * after a sync reloads the session.
	 */
	private void initView() {
    	txtBalance.setText("$" +  Utils.getFormatDouble(baseApplication.getSession().getSaldoActual()));
        txtRemainingBalance.setText("$" + Utils.getFormatDouble(baseApplication.getSession().getSaldoRestante()));
        txtToDeliver.setText("$" + Utils.getFormatDouble(baseApplication.getSession().getSaldoAEntrega()));

        // Both values are unboxed in the sums below, so each lookup must return non-null. The
        // remittance lookup is keyed by session id and the bank lookup by email.
        Double deliverLocal = persistenceController.getRemittanceRepository().getDeliveryBank(baseApplication.getSession().getId());
        Double localRemaining = persistenceController.getBankRepository().getLocalRemainingBalance(baseApplication.getSession().getEmail());
        //Balance Local
		txtBalanceLocal.setText("$" + Utils.getFormatDouble(localRemaining + deliverLocal)); //balance
		txtToDeliverLocal.setText("$" + Utils.getFormatDouble(deliverLocal));//aentregar
		txtRemainingBalanceLocal.setText("$" + Utils.getFormatDouble(localRemaining));//restante
        txtBalanceDif.setText("$" + Utils.getFormatDouble(baseApplication.getSession().getSaldoActual() - (localRemaining + deliverLocal)));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Running initView here refreshes the figures each time the user returns from the history
		// or remittance screens.
		initView();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()){
			case android.R.id.home:
				finish();
				return true;
			case R.id.item_sync:
				OnStartSync();
				return true;
			case R.id.item_transfer:
				onStartTransferBottomSheet();
				return true;
			case R.id.nav_add_report:
				startAddReport();
				return true;
			case R.id.nav_expense_report:
				startExpenseReport();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Closes any sheet still open and swallows a failed dismiss. While isAppAvailable is false it
	 * shows the upgrade snackbar and opens nothing.
	 */
	private void onStartTransferBottomSheet(){
		if(transferBottomSheet!=null){
			try {
				transferBottomSheet.dismiss();
			}catch (Exception ignored){}
		}

		if(!isAppAvailable()){
			showSnackbar(toolbar,getString(R.string.app_upgrade));
			return;
		}

		transferBottomSheet = TransferBottomSheet.newInstance(new Bundle());
		// The listener starts the transfer before dismissing, so the progress bar is already up
		// when the sheet goes away.
		transferBottomSheet.addTransferListener((amount, destination, message) -> {
			transfer(amount,destination,message);
			try {
				transferBottomSheet.dismiss();
			}catch (Exception ignored){}
		});

		transferBottomSheet.show(getSupportFragmentManager(),"TransferBottomSheet");
	}

	/**
	 * The destination entered in the sheet is passed through and becomes the operation's ID.
	 */
	public  void transfer(Double amount, String email, String message){
		sendTransferService(amount, email, message);
	}


	/**
	 * The progress bar stays up on success until the follow-up balance request returns in
	 * updateGetBalance. On failure it is dismissed here and a toast is shown.
	 */
	private void sendTransferService(Double amount, String id, String message){
		showProgressBar(R.string.send_transfer);

		String token = Utils.createToken( baseApplication.getSession().getToken(), baseApplication.getSession().getTokenType());
		BalanceOperationV2 balanceOperation = new BalanceOperationV2();
		balanceOperation.Amount = amount;
		balanceOperation.Reason = message;
		balanceOperation.ID = id;
		serviceController.getBankService().transferServiceV2((success,result)-> {
			if(success){
				Log.e(BalanceActivity.class.getName(),"sendTransfer: Ok");
				// The server's success message is carried into updateGetBalance and shown only
				// when the balance request returns.
				updateGetBalance(result.get("message").toString());
				initView();
			}else{
				dismissProgressBar();
				Toast.makeText(this, "Error al hacer la transferencia. Revise e intente nuevamente.", Toast.LENGTH_LONG).show();
			}
		},token,balanceOperation, baseApplication.getSession().getEmail());
	}



	/**
	 * Re-requests the balance and, whatever the outcome, shows the given message and closes the
	 * progress bar. It does not reload the session.
	 */
	private void updateGetBalance(String message){
		String token = Utils.createToken( baseApplication.getSession().getToken(), baseApplication.getSession().getTokenType());
		serviceController.getBankService().balanceService((success,result)->{
			showSnackbar(toolbar,message);
			dismissProgressBar();
		},token, baseApplication.getSession().getId());
	}

	/**
	 * Records a report of type 1 only in the local bank repository; no server request is made for
	 * the entry itself.
	 */
	private void startAddReport(){
		if(expenseReportBottomSheet != null){
			try {
				expenseReportBottomSheet.dismiss();
			}catch (Exception ignored){}
		}

		if(!isAppAvailable()){
			showSnackbar(toolbar,getString(R.string.app_upgrade));
			return;
		}

		Bundle bundle = new Bundle();
		bundle.putInt("typeOption", 1);
		bundle.putInt("layout", R.layout.bottom_sheet_add_report);
		expenseReportBottomSheet = ExpenseReportBottomSheet.newInstance(bundle);
		expenseReportBottomSheet.addExpenseListener((amount, message,typeOption) -> {

			// Each entry chains from the previous one. With a last end amount of 100 and an amount
			// of 20, the start is 100 and the end is 120. With no previous entry, the start is 0.
			EBank eBankLast  = persistenceController.getBankRepository().getLastBank();
			EBank eBank = new EBank();
			eBank.setStartAmount( eBankLast!=null ? eBankLast.getEndAmount() : 0);
			eBank.setAmount(amount);
			eBank.setEndAmount(eBank.getStartAmount() + amount);
			eBank.setMessage(message);
			eBank.setCreated(new Date());
			eBank.setUser(baseApplication.getSession().getEmail());
			eBank.setEmail("");
			eBank.setOperationType(typeOption);
			persistenceController.getBankRepository().create(eBank);
			initView();

			updateGetBalance("Balance ha sido actualizado.");

			try {
				expenseReportBottomSheet.dismiss();
			}catch (Exception ignored){}
		});
		expenseReportBottomSheet.show(getSupportFragmentManager(),"TransferBottomSheet");
	}

	/**
	 * Sends an expense of type 3 to the server. The sheet's amount is negated first, so entering
	 * 30 sends -30.
	 */
	private void startExpenseReport(){
		if(expenseReportBottomSheet != null){
			try {
				expenseReportBottomSheet.dismiss();
			}catch (Exception ignored){}
		}

		if(!isAppAvailable()){
			showSnackbar(toolbar,getString(R.string.app_upgrade));
			return;
		}

		Bundle bundle = new Bundle();
		bundle.putInt("typeOption", 3);
		bundle.putInt("layout", R.layout.bottom_sheet_expense);
		expenseReportBottomSheet = ExpenseReportBottomSheet.newInstance(bundle);
		expenseReportBottomSheet.addExpenseListener((amount, message, typeOption) -> {

			BalanceOperation balanceOperation = new BalanceOperation();
			balanceOperation.Amount = (-1) * amount;
			balanceOperation.Reason = message;

			sendExpenseService(balanceOperation);

			try {
				expenseReportBottomSheet.dismiss();
			}catch (Exception ignored){}
		});
		expenseReportBottomSheet.show(getSupportFragmentManager(),"TransferBottomSheet");
	}

	/**
	 * On success the balance is refreshed with the server message. On failure, code 426 shows only
	 * the server message, and any other code opens the error sheet with the operation passed in
	 * params.
	 */
	private void sendExpenseService(BalanceOperation balanceOperation){
		showProgressBar(R.string.send_expense_report);


		String token = Utils.createToken( baseApplication.getSession().getToken(), baseApplication.getSession().getTokenType());
		serviceController.getBankService().makeCreditService((success,result)->{
			if(success){
				Log.e(BalanceActivity.class.getName(),"EnviarGatos: Ok");
				updateGetBalance(result.get("message").toString());
				initView();
			}else{
				dismissProgressBar();
				Log.e(BalanceActivity.class.getName(),"EnviarGatos: Error");
				if(Integer.valueOf(result.get("code").toString()) == 426){
					showSnackbar(toolbar,result.get("message").toString());
				}else{
					HashMap<String,Object> param = new HashMap<>();
					param.put("expense",balanceOperation);
					processingError(4,result,param);
				}
			}
		},token, balanceOperation,baseApplication.getSession().getEmail());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.operation_balance_menu, menu);
		return true;
	}

	/**
	 * Both requests start back to back. The remittance-user request only logs its result and does
	 * not gate the balance sync.
	 */
	private void OnStartSync(){
		if(!isAppAvailable()){
			swipeContainerBalance.setRefreshing(false);
			showSnackbar(toolbar,getString(R.string.app_upgrade));
			return;
		}
		OnSyncRemittancesUser();
		syncBalanceService();
	}

	private void OnSyncRemittancesUser(){
		Logger.e(this, "BalanceActivity - OnSyncRemittancesUser", "Recuperando los remesadores");

		String token = Utils.createToken(baseApplication.getSession().getToken(), baseApplication.getSession().getTokenType());
		serviceController.getRemittanceService().getRemittancesUserService((success,result)->{
			Log.e(BalanceActivity.class.getName(),"OnSyncRemittancesUser: " + result.get("message"));
		},token);
	}

	private void syncBalanceService(){
		Logger.e(this, "BalanceActivity - syncBalanceService", "Iniciando Sincronizacion del Balance");

		showProgressBar(R.string.sync_balance);
		String token = Utils.createToken( baseApplication.getSession().getToken(), baseApplication.getSession().getTokenType());
		// The connection timeout is raised to 200000 for this request and set back to 20000 first
		// thing in the callback, because the setting is shared by the requests that follow.
		controllerManager.getConnectionController().setTimeOut(200000);
		serviceController.getBankService().balanceService((success,result)->{
			controllerManager.getConnectionController().setTimeOut(20000);
			swipeContainerBalance.setRefreshing(false);
			dismissProgressBar();
			if(success){
				Logger.e(this, "BalanceActivity - syncBalanceService", "BalanceService: Ok");
				// The sync date is stored and the session reloaded before assigned remittances are
				// fetched, so the later initView reads fresh figures.
				persistenceController.getSessionRepository().upSyncLastDate( new Date() , baseApplication.getSession().getId());
				baseApplication.reloadSession();
				OnAssignedRemittances();
			}else{
				// Any failure of the balance request is reported with this single message,
				// whatever the server returned.
				Logger.e(this, "BalanceActivity - syncBalanceService", "Error: Usted no tiene saldo inicial registrado.");
				Toast.makeText(this, "Usted no tiene saldo inicial registrado.", Toast.LENGTH_LONG).show();
			}
		},token, baseApplication.getSession().getId());
	}

	private void OnAssignedRemittances(){
        OnAssignedRemittancesService();
	}

	/**
	 * Uses the same raised timeout as the balance sync. On success initView redraws; on failure
	 * processingError offers a retry with code 1.
	 */
	private void OnAssignedRemittancesService(){
		Logger.e(this, "BalanceActivity - OnAssignedRemittancesService", "Iniciando Sincronizacion las remesas asignadas");

		String token = Utils.createToken( baseApplication.getSession().getToken(), baseApplication.getSession().getTokenType());
		controllerManager.getConnectionController().setTimeOut(200000);
		serviceController.getRemittanceService().assignedRemittanceService((success,result)->{
			controllerManager.getConnectionController().setTimeOut(20000);
			dismissProgressBar();
			if(success){
				initView();
				Logger.e(this, "BalanceActivity - OnAssignedRemittancesService", "RemittanceService: Ok");
			}else{
				Logger.e(this, "BalanceActivity - OnAssignedRemittancesService", "RemittanceService: Error");
				processingError(1,result,null);
			}
		},token, baseApplication.getSession().getId());
	}


	/**
	 * The method code selects which request the sheet's retry button repeats.
	 */
	private void processingError(Integer method, HashMap<String,Object> errors, HashMap<String,Object> params){
		Bundle messageBundle = new Bundle();

		ArrayList<String> arrays = new ArrayList<>();
		try{
			// The message may be a list or a single value. When the cast to a list fails, the
			// exception is caught and the value's string form is added as the only entry.
			arrays = (ArrayList<String>)errors.get("message");
		}catch (Exception e){
			arrays.add(errors.get("message").toString());
		}
		messageBundle.putStringArrayList("Message",arrays);

		MessageErrorBottomSheet messageErrorBottomSheet = MessageErrorBottomSheet.newInstance(messageBundle);
		messageErrorBottomSheet.addKeeyOnTrynListener(()->{
			// retry the failed request: 1 = assigned remittances, 0 = balance, 4 = expense
			switch (method){
				case 1: OnAssignedRemittancesService(); break;
				case 4: sendExpenseService((BalanceOperation) params.get("expense")); break;
				case 0: syncBalanceService(); break;
			}
		});
		messageErrorBottomSheet.show(getSupportFragmentManager(),"MessageErrorBottomSheet");
	}

}
