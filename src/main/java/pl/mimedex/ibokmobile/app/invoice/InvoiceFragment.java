/*
 * Shows the customer's balance and a filterable list of invoices, and starts PDF downloads,
 * payments and payment cancellations from each list item's buttons. Requests go out through
 * connector.getMethod(), and their answers come back as @Subscribe events while the fragment is
 * registered with DataProvider, between onResume and onPause. The first invoice list event builds
 * the adapter and RecyclerView. Later resumes, pull-to-refresh and a completed cancellation
 * request the list again, and each arrival re-applies either the search text or the filter
 * remembered in actualSort. For the bm payment type, paymentInvoiceId, transactionId and
 * isInvoiceStatusUpdated carry state from the payment activity's result, through the next list
 * events, to status polling and a confirmation snackbar.
 */
package pl.mimedex.ibokmobile.app.invoice;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pl.mimedex.ibokmobile.R;
import pl.mimedex.ibokmobile.api.ErrorsCode;
import pl.mimedex.ibokmobile.api.controller.DataProvider;
import pl.mimedex.ibokmobile.api.dto.ErrorsDto;
import pl.mimedex.ibokmobile.api.dto.invoice_dto.BalanceDto;
import pl.mimedex.ibokmobile.api.dto.invoice_dto.InvoiceDataDto;
import pl.mimedex.ibokmobile.api.dto.invoice_dto.InvoiceDto;
import pl.mimedex.ibokmobile.api.dto.invoice_dto.InvoiceListDto;
import pl.mimedex.ibokmobile.app.BaseFragment;
import pl.mimedex.ibokmobile.app.ContentActivity;
import pl.mimedex.ibokmobile.app.adapter.InvoiceAdapter;
import pl.mimedex.ibokmobile.app.adapter.InvoiceItemClickListener;
import pl.mimedex.ibokmobile.core.App;
import pl.mimedex.ibokmobile.model.invoice.InvoiceItemListModel;
import pl.mimedex.ibokmobile.model.invoice.payment_details.BmPaymentModel;
import pl.mimedex.ibokmobile.payment_service.BmPaymentActivity;
import pl.mimedex.ibokmobile.payment_service.EnumResultTransaction;
import pl.mimedex.ibokmobile.payment_service.P24PaymentActivity;
import pl.mimedex.ibokmobile.payment_service.PbnPaymentActivity;
import pl.mimedex.ibokmobile.theme.EnumThemeSet;
import pl.mimedex.ibokmobile.theme.Theme;
import pl.mimedex.ibokmobile.util.AppHelper;
import pl.mimedex.ibokmobile.util.EnumSnackbarColour;

public class InvoiceFragment extends BaseFragment {

    /**
     * Request code for the bm payment activity, so onActivityResult reads only results from that
     * launch.
     */
    private static final int REQUEST_BM_PAYMENT = 123;

    private ConstraintLayout clInvoice;
    private TextView tvBalance, tvBalanceValue;
    /**
     * Formatted balance text with any minus sign removed; the sign is shown instead by the header
     * that onBalanceEvent chooses.
     */
    private String balance;
    private Button btnAllInvoice, btnPaidInvoice, btnUnpaidInvoice;
    private ImageView ivPaymentIcon;
    private EditText etSearch;
    private InvoiceViewModel invoiceViewModel;
    private RecyclerView recyclerView;
    private InvoiceAdapter invoiceAdapter;
    private ProgressBar progressBar;

    /**
     * Latest list from the server. endRefreshInvoiceList hands it to the adapter, and
     * checkIntervalDataAboutCurrentTransaction searches it by invoice id.
     */
    private ArrayList<InvoiceItemListModel> invoiceDataList = new ArrayList<>();
    private ContentActivity activity;
    /**
     * Set just before the search box is cleared from code. The text watcher then skips the one
     * change that the clear causes and resets the flag.
     */
    private boolean cancelClear;
    /**
     * The three filter buttons; setButtonForInvoiceList loops over them to unhighlight every one
     * except the selected button.
     */
    private List<Button> btns;
    /**
     * Filter re-applied whenever a list arrives while the search box is empty; it starts at all.
     */
    private invoiceSortedEnum actualSort = invoiceSortedEnum.all;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Id returned by the bm payment activity. The next invoice list event uses it and then clears
     * it.
     */
    private String transactionId;
    /**
     * Id of the invoice last sent to bm payment, used to find that invoice in the refreshed list.
     */
    private Integer paymentInvoiceId;
    /**
     * Set when a polled payment reports success, so the next list refresh shows a confirmation
     * snackbar; every list event clears it.
     */
    private boolean isInvoiceStatusUpdated = false;
    private LinearLayout middle_section_group;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        invoiceViewModel = ViewModelProviders.of(this).get(InvoiceViewModel.class);
        View root = inflater.inflate(R.layout.fragment_invoice, container, false);

        clInvoice = root.findViewById(R.id.clInvoice);
        clInvoice.setContentDescription("Ekran " + ((ContentActivity) requireActivity()).barSectionName.getText());

        progressBar = root.findViewById(R.id.progressBar);
        progressBar.setContentDescription("Ładowanie listy faktur");
        tvBalance = root.findViewById(R.id.tvBalance);
        tvBalanceValue = root.findViewById(R.id.tvBalanceValue);
        ivPaymentIcon = root.findViewById(R.id.ivPaymentIcon);
        btnAllInvoice = root.findViewById(R.id.btnAllInvoice);
        btnPaidInvoice = root.findViewById(R.id.btnPaidInvoice);
        btnUnpaidInvoice = root.findViewById(R.id.btnUnpaidInvoice);
        etSearch = root.findViewById(R.id.etSearch);

        middle_section_group = root.findViewById(R.id.middle_section_group);

        // Must be built before setButtonForInvoiceList, which loops over it.
        btns = Arrays.asList(btnAllInvoice, btnPaidInvoice, btnUnpaidInvoice);
        // Highlights the all button to match the initial value of actualSort.
        setButtonForInvoiceList(btnAllInvoice);

        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The balance is requested once per view creation. tvBalanceValue shows an animated
        // placeholder until onBalanceEvent replaces it.
        connector.getMethod()
                .balanceByGet(App.getSid("pl.mimedex.ebokmobile.app.SESSION"));

        tvBalanceValue.setText("...");
        tvBalanceValue.startAnimation(getAnimationUtil().animationFadeInAndOut());
        progressBar.setVisibility(View.VISIBLE);
        // activity stays null under any other host; onInvoiceToPdf uses it to start downloads.
        if (getActivity() instanceof ContentActivity) {
            activity = (ContentActivity) getActivity();
        }
        setComponentAction();
        prepareThemeAndComponent();
    }

    private void prepareThemeAndComponent(){
        if(Theme.isServerThemeSet()){
            // Passes eight corner radii, all 16, with the server theme's main colour for the
            // middle section, and recolours the payment icon and the balance header. Without a
            // server theme, the layout's own styling stays.
            middle_section_group.setBackground(Theme.setGradientDrawable(new GradientDrawable(), new float[]{16,16,16,16,16,16,16,16}, Theme.getThemeMainColor(EnumThemeSet.Server.getKey())));
            Theme.setThemeForComponents(EnumThemeSet.Server.getKey(), true, true, false, ivPaymentIcon);
            tvBalance.setTextColor(Theme.getThemeText2Color(EnumThemeSet.Server.getKey()));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The @Subscribe handlers receive events only from this registration until the unregister
        // in onPause.
        DataProvider.getInstance()
                .register(this);

        // recyclerView exists only after the first list event has built it. Before that, the list
        // is requested directly, because runRefreshInvoiceList would dereference the null
        // recyclerView; onViewCreated has already shown the progress bar.
        if(recyclerView != null){
            runRefreshInvoiceList();
        } else {
            connector.getMethod()
                    .invoiceListByGet(App.getSid("pl.mimedex.ebokmobile.app.SESSION"));
        }


    }

    @Override
    public void onPause() {
        super.onPause();
        DataProvider.getInstance()
                .unregister(this);
    }

    private void setComponentAction() {
        btnAllInvoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Filtering would discard a non-empty search, so the user must confirm first; the
                // other two buttons follow the same rule.
                if (!(etSearch.getText().toString().trim().isEmpty())) {
                    showDialog(invoiceSortedEnum.all);
                } else {
                    sortInvoices(invoiceSortedEnum.all);
                }

            }
        });

        btnPaidInvoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!(etSearch.getText().toString().trim().isEmpty())) {
                    showDialog(invoiceSortedEnum.paid);
                } else {
                    sortInvoices(invoiceSortedEnum.paid);
                }
            }
        });

        btnUnpaidInvoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!(etSearch.getText().toString().trim().isEmpty())) {
                    showDialog(invoiceSortedEnum.unpaid);
                } else {
                    sortInvoices(invoiceSortedEnum.unpaid);
                }
            }
        });

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Text starting with a newline is not treated as a search. While cancelClear is
                // set, the programmatic clear does not re-filter. Before the first list has built
                // invoiceAdapter, the text is applied when the list arrives.
                if (!s.toString().startsWith("\n") && !cancelClear) {
                    // Typing searches across all invoices, so the all button is highlighted, while
                    // actualSort keeps its last value.
                    setButtonForInvoiceList(btnAllInvoice);
                    if (invoiceAdapter != null) invoiceAdapter.searchfilter(s.toString());
                }

                if (cancelClear)
                    cancelClear = false;
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void showDialog(invoiceSortedEnum sort) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(requireActivity(), R.style.AlertDialogShape);

        dialog.setTitle("Zmiana sortowanie");
        dialog.setMessage("Zmiana sortowania spowoduje utratę wyników z wyszukiwarki. Czy kontynuować?");

        dialog.setPositiveButton("Tak", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The sort is applied before the clear. cancelClear stops the resulting empty-text
                // change from calling searchfilter and highlighting all, which would undo the
                // chosen sort.
                sortInvoices(sort);
                cancelClear = true;
                etSearch.setText("");
            }
        });
        dialog.setNegativeButton("Nie", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = dialog.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();
    }

    /**
     * Applies one of the three filters, records it as the current sort and highlights its button.
     * Before the first list has built invoiceAdapter, the sort is applied when the list arrives.
     */
    private synchronized void sortInvoices(invoiceSortedEnum sort) {
        actualSort = sort;

        switch (sort) {
            case all:
                if (invoiceAdapter != null) invoiceAdapter.showAllInvoice();
                setButtonForInvoiceList(btnAllInvoice);
                break;
            case paid:
                // Filters by each item's class name: paid keeps invoice_paid, and unpaid keeps
                // both invoice_unpaid_red and invoice_unpaid_yellow.
                if (invoiceAdapter != null) invoiceAdapter.paidFilter("invoice_paid");
                setButtonForInvoiceList(btnPaidInvoice);
                break;
            case unpaid:
                if (invoiceAdapter != null) invoiceAdapter.paidFilter("invoice_unpaid_red", "invoice_unpaid_yellow");
                setButtonForInvoiceList(btnUnpaidInvoice);
                break;
        }
    }

    private void setButtonForInvoiceList(Button selectedButton) {
        for (Button btn : btns) {
            if (selectedButton != btn) {
                // Unselected buttons get the normal colour and 12 sp plain text; the selected one
                // below gets the important colour and 14 sp bold text.
                btn.setTextColor(getResources().getColor(R.color.text_normal));
                btn.setTextSize(12);
                btn.setTypeface(null, Typeface.NORMAL);
            }
        }
        selectedButton.setTextColor(getResources().getColor(R.color.text_important));
        selectedButton.setTextSize(14);
        selectedButton.setTypeface(selectedButton.getTypeface(), Typeface.BOLD);
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onInvoiceList(InvoiceListDto invoiceListDto) {
        invoiceDataList = (ArrayList<InvoiceItemListModel>) invoiceListDto.getInvoice();

        // The first list builds the adapter and view, on a list of its own. Every list then fills
        // it and applies the search or filter, which may have been chosen while the first loaded.
        if (invoiceAdapter == null) {
            setInvoiceAdapter(new ArrayList<>());
        }
        endRefreshInvoiceList();

        // A set transactionId means the user has just returned from a bm payment. The check may
        // schedule a status poll, and the id is then cleared so later refreshes do not poll again.
        if(transactionId != null){
            checkIntervalDataAboutCurrentTransaction();
        }

        transactionId = null;
        // Reset after endRefreshInvoiceList has shown its snackbar, so the message appears for one
        // refresh only.
        isInvoiceStatusUpdated = false;
    }

    private void endRefreshInvoiceList() {
        // Hands over the new list, then applies either the search text or actualSort on top of it.
        invoiceAdapter.refreshList(invoiceDataList);

        progressBar.setVisibility(View.INVISIBLE);
        recyclerView.setVisibility(View.VISIBLE);

        String filterSearch = etSearch.getText().toString();

        // A non-empty search takes precedence over the sort filter and highlights all.
        if(!filterSearch.isEmpty()){
            invoiceAdapter.searchfilter(filterSearch);
            setButtonForInvoiceList(btnAllInvoice);
        } else {
            sortInvoices(actualSort);
        }

        if (isInvoiceStatusUpdated){
            AppHelper.showMessageInSnackbar(getView(), "Zaaktualizowano nowy status transakcji dla ostatniej płatności.", EnumSnackbarColour.Info);
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onBalanceEvent(BalanceDto balanceDto) {
        double balance = balanceDto.getBalanceModel()
                .getBalance();

        // Zero and positive balances take payment_to_header, negative ones take
        // payment_over_header. Example: -12.5 gives payment_over_header and the text "12.5 PLN";
        // 40.0 gives payment_to_header and "40.0 PLN".
        if (balance >= 0) {
            tvBalance.setText(R.string.payment_to_header);
            tvBalance.setContentDescription(requireContext().getText(R.string.payment_to_header));
        } else {
            tvBalance.setText(R.string.payment_over_header);
            tvBalance.setContentDescription(requireContext().getText(R.string.payment_over_header));
        }

        this.balance = balance + " PLN";
        // The minus is stripped because the header already carries the direction.
        this.balance = this.balance.replace("-", "");
        tvBalanceValue.clearAnimation();
        tvBalanceValue.setText(this.balance);

    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onInvoiceDetails(InvoiceDto invoiceDto) {}

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onInvoiceToPdf(InvoiceDataDto invoiceDataDto) {
        // Only replies with a "result" entry start a download. That value becomes the url and the
        // "name" value the file name passed to ContentActivity.downloadFile.
        if (invoiceDataDto.getData()
                .containsKey("result")) {

            // Requests notification and storage permissions with request code 101 when either is
            // missing. The request does not wait for the user's answer, so the download starts
            // within the same call.
            if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(requireActivity(), new String[]{Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
            }

            AppHelper.showMessageInSnackbar(getView(), "Rozpoczęto pobieranie faktury", EnumSnackbarColour.Info);

            String url = String.valueOf(invoiceDataDto.getData().get("result"));
            String name = String.valueOf(invoiceDataDto.getData().get("name"));
            activity.downloadFile(url, name);
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onErrorEvent(ErrorsDto errorsDto) {
        // The PDF download error is shown in the warning colour; every other error is shown in the
        // error colour.
        if (errorsDto.getErrorMsg()
                .equals(ErrorsCode.ErrGetPdfInvoice.getName())) {
            showMessageInSnackbar(getView(), errorsDto.getErrorMsg(), EnumSnackbarColour.Warn);
        } else {
            showMessageInSnackbar(getView(), errorsDto.getErrorMsg(), EnumSnackbarColour.Err);
        }
    }

    private void setInvoiceAdapter(ArrayList<InvoiceItemListModel> invoiceList) {
        invoiceAdapter = new InvoiceAdapter(getContext(), invoiceList, new InvoiceItemClickListener() {
            @Override
            public void onItemClick(InvoiceItemListModel invoice, int position) {}

            @Override
            public void onItemPdfClick(InvoiceItemListModel invoice, int position) {
                connector.getMethod()
                        .invoiceToPdfByGet(App.getSid("pl.mimedex.ebokmobile.app.SESSION"), invoice.getId(), invoice.getNd());
            }

            @Override
            public void onItemPayClick(InvoiceItemListModel invoice, int position) {
                // The payment provider is read from the session preferences under the
                // paymenttype_key string. A missing value reads as "" and falls to the default
                // case, which reports that payments are unavailable.
                String type = App.getDataFromSharedPreferences("pl.mimedex.ebokmobile.app.SESSION").getString(getString(R.string.paymenttype_key), "");
                switch (type) {
                    case "p24" : {
                        Intent paymentIntent = new Intent(getActivity(), P24PaymentActivity.class);
                        paymentIntent.putExtra("PAY_VALUE", invoice.getBrutto());
                        paymentIntent.putExtra("NO_VALUE", invoice.getNd());
                        paymentIntent.putExtra("ID_RECLIST", invoice.getIdrec());
                        startActivity(paymentIntent);
                        break;
                    }
                    case "pbn" : {
                        Intent paymentIntent = new Intent(getActivity(), PbnPaymentActivity.class);
                        paymentIntent.putExtra("PAY_VALUE", invoice.getBrutto());
                        paymentIntent.putExtra("NO_VALUE", invoice.getNd());
                        paymentIntent.putExtra("ID_RECLIST", invoice.getIdrec());
                        // Only pbn also receives the invoice's current transaction ids.
                        paymentIntent.putExtra("CURRENT_ID_TRANSACTION", invoice.getTransactionsId());
                        startActivity(paymentIntent);
                        break;
                    }
                    // Only bm is started for a result. The invoice id is remembered here, and the
                    // transaction id arrives in onActivityResult, which drives the status check
                    // after the next list refresh.
                    case "bm" : {
                        Intent paymentIntent = new Intent(getActivity(), BmPaymentActivity.class);
                        paymentIntent.putExtra("PAY_VALUE", invoice.getBrutto());
                        paymentIntent.putExtra("NO_VALUE", invoice.getNd());
                        paymentIntent.putExtra("ID_RECLIST", invoice.getIdrec());
                        paymentInvoiceId = invoice.getId();
                        startActivityForResult(paymentIntent, REQUEST_BM_PAYMENT);
                        break;
                    }

                    default: {
                        showMessageInSnackbar(getView(), "Płatności są niedostępne. Proszę skontaktować się z dostawcą usług.", EnumSnackbarColour.Warn);
                    }
                }
            }

            @Override
            public void onItemCancelPayClick(InvoiceItemListModel invoice, int position) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(requireActivity(), R.style.AlertDialogShape);

                dialog.setTitle(R.string.cancel_pay_invoice);
                dialog.setMessage("Anulowanie procesu płatnośći. Czy kontynuować?");

                dialog.setPositiveButton("Tak", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // transactionsId holds comma-separated ids, each cancelled by its own
                        // request. For example, "12,15" sends two cancelPayment calls, whose
                        // replies arrive as TransactionCanceledResultEnum events.
                        String[] transactionsIdArray = invoice.getTransactionsId().split(",");
                        if(transactionsIdArray == null) return;
                        for(String itemId : transactionsIdArray) {
                            connector.getMethod()
                                    .cancelPayment(App.getSid("pl.mimedex.ebokmobile.app.SESSION"), itemId);
                        }
                    }
                });
                dialog.setNegativeButton("Nie", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alertDialog = dialog.create();
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alertDialog.show();
            }

        });
        setInvoiceRecyclerView(invoiceAdapter);
    }

    /**
     * Handles the result of a cancelPayment request; only a completed cancellation reloads the
     * list to show the changed status.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void transactionCancelResult(TransactionCanceledResultEnum result) {
        switch (result) {
            case done:
                showMessageInSnackbar(getView(), "Transakcja została anulowana", EnumSnackbarColour.Success);
                runRefreshInvoiceList();
                break;
            case notFound:
                showMessageInSnackbar(getView(), "Podana transakcja nie istnieje lub już została anulowana", EnumSnackbarColour.Info);
                break;
            case error:
                showMessageInSnackbar(getView(), "Błąd podczas anulowania transakcji", EnumSnackbarColour.Err);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // A returning activity delivers its result before onResume, so transactionId is in place
        // when the resume refresh produces the next list event.
        if (requestCode == REQUEST_BM_PAYMENT && resultCode == Activity.RESULT_OK && data.getExtras() != null) {
            transactionId = data.getStringExtra("transaction_id");
        }
    }

    private void checkIntervalDataAboutCurrentTransaction() {
        // There is nothing to check when this fragment instance has started no bm payment.
        if(paymentInvoiceId == null) return;

        for (InvoiceItemListModel item : invoiceDataList) {
            if(item == null) continue;
            if(paymentInvoiceId.equals(item.getId())) {
                // Status not yet updated on the list: ask for the payment status again after a delay
                if(!item.getClassName().equals("invoice_paid_in_progress") && !item.getClassName().equals("invoice_paid")) {
                    // Copied because onInvoiceList clears transactionId right after this method
                    // returns, before the request delayed by 3000 ms runs.
                    String currentTransactionId = transactionId;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            connector.getMethod()
                                    .paymentById(App.getSid("pl.mimedex.ebokmobile.app.SESSION"), currentTransactionId);
                        }
                    }, 3000);
                }
                // Stops at the first invoice whose id matches.
                break;
            }
        }

    }
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void resultTransaction(BmPaymentModel paymentModel) {
        // The status string is parsed to an int and compared with the transaction result ids.
        // Success flags the snackbar and reloads the list. Started asks again for the same payment
        // number after 3000 ms, repeating until another status arrives. Any other status ends the
        // polling without a message.
        if (Integer.parseInt(paymentModel.getStatus()) == EnumResultTransaction.successTransaction.getId()) {
            isInvoiceStatusUpdated = true;
            connector.getMethod()
                    .invoiceListByGet(App.getSid("pl.mimedex.ebokmobile.app.SESSION"));
        } else if (Integer.parseInt(paymentModel.getStatus()) == EnumResultTransaction.startedTransaction.getId()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    connector.getMethod()
                            .paymentById(App.getSid("pl.mimedex.ebokmobile.app.SESSION"), paymentModel.getNr());
                }
            }, 3000);
        }

    }

    private void runRefreshInvoiceList() {
        // Hides the list and shows the progress bar until endRefreshInvoiceList reverses both. It
        // needs recyclerView, so it runs only after the first list event.
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        connector.getMethod()
                .invoiceListByGet(App.getSid("pl.mimedex.ebokmobile.app.SESSION"));
    }

    private void setInvoiceRecyclerView(InvoiceAdapter invoiceAdapter){

        progressBar.setVisibility(View.INVISIBLE);

        // Views are looked up through requireView, so this must run after onCreateView has
        // returned a view.
        recyclerView = requireView().findViewById(R.id.refreshable_recycler_view);

        refreshLayout = requireView().findViewById(R.id.refresh_layout);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner stops at once, and the progress bar from runRefreshInvoiceList
                // shows the reload instead.
                refreshLayout.setRefreshing(false);
                runRefreshInvoiceList();
            }
        });

        // A one-column grid, which lays the invoices out as a plain vertical list.
        GridLayoutManager layoutManager = new GridLayoutManager(getView().getContext(), 1);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(invoiceAdapter);
    }
}
