/*
 * Shows invoice models as RecyclerView rows. Each row has a short layout and an expanded layout,
 * with status colours, amounts and PDF, pay and cancel-payment areas. The adapter keeps two lists:
 * invoiceList is the full source, and filteredInvoiceList is what is shown; every adapter position
 * indexes filteredInvoiceList. getFilter, searchfilter, paidFilter and showAllInvoice build a
 * subset of invoiceList, assign it to filteredInvoiceList on the UI thread and announce the
 * change. A tap on a row is passed to the listener and then flips the model's expanded flag before
 * that row is rebound. Binding reads the session preferences for the download flag and the payment
 * type, which decide which buttons appear.
 */
package pl.mimedex.ibokmobile.app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.math.BigDecimal;
import java.util.ArrayList;

import pl.mimedex.ibokmobile.R;
import pl.mimedex.ibokmobile.core.App;
import pl.mimedex.ibokmobile.model.invoice.InvoiceItemListModel;
import pl.mimedex.ibokmobile.theme.EnumThemeSet;
import pl.mimedex.ibokmobile.theme.Theme;

public class InvoiceAdapter
        extends RecyclerView.Adapter<InvoiceAdapter.MyViewHolder>
        implements Filterable {
    /**
     * Source for every filter. The filters only read it; refreshList replaces its contents in
     * place.
     */
    private ArrayList<InvoiceItemListModel> invoiceList;
    /**
     * Starts as the same object as invoiceList, and showAllInvoice or an empty query make it so
     * again. While the two share one list, a change made through either field shows in both.
     */
    private ArrayList<InvoiceItemListModel> filteredInvoiceList;
    private InvoiceItemClickListener invoiceItemClickListener;
    private Context context;
    /**
     * Read once in the constructor, with true when the key is absent, so a later change to the
     * preference does not reach an adapter that already exists.
     */
    private Boolean isDownloadInvoices;

    public InvoiceAdapter(Context context, ArrayList<InvoiceItemListModel> invoiceList, InvoiceItemClickListener invoiceItemClickListener) {
        this.context = context;
        this.invoiceList = invoiceList;
        this.filteredInvoiceList = invoiceList;
        this.invoiceItemClickListener = invoiceItemClickListener;
        isDownloadInvoices = App.getDataFromSharedPreferences("pl.mimedex.ebokmobile.app.SESSION").getBoolean(context.getString(R.string.is_downloadinvoices_key), true);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Listeners are attached once per holder, not per bind. Each one looks up the holder's
        // current position at tap time, because a recycled holder shows different rows over its
        // life.
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.invoice_item, parent, false);
        final MyViewHolder myViewHolder = new MyViewHolder(view);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the item to the listener before its expanded state is flipped, so
                // onItemClick sees the state from before the tap. A tap while the holder has no
                // position (the list is changing) is ignored, here and on the buttons.
                if (myViewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                invoiceItemClickListener.onItemClick(filteredInvoiceList.get(myViewHolder.getAdapterPosition()), myViewHolder.getAdapterPosition());
                InvoiceItemListModel item = filteredInvoiceList.get(myViewHolder.getAdapterPosition());

                if (!item.isExpandable()) {
                    item.setExpandable(true);
                } else {
                    item.setExpandable(false);
                }
                // Rebinds only this row, so onBindViewHolder swaps the short and extended layouts
                // to match the new flag.
                notifyItemChanged(myViewHolder.getAdapterPosition());
            }
        });

        // Set here rather than in binding because the flag is fixed for the adapter's life.
        // INVISIBLE keeps the area's space in the layout, so the other buttons do not shift.
        if (!isDownloadInvoices) {
            myViewHolder.pdfLayout.setVisibility(View.INVISIBLE);
        } else {
            myViewHolder.pdfLayout.setVisibility(View.VISIBLE);
        }

        // Only forwards the tapped invoice; any download is left to the listener.
        myViewHolder.pdfLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myViewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                invoiceItemClickListener.onItemPdfClick(filteredInvoiceList.get(myViewHolder.getAdapterPosition()), myViewHolder.getAdapterPosition());
            }
        });

        // Forwards to the listener. Binding decides whether this area is visible.
        myViewHolder.payLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myViewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                invoiceItemClickListener.onItemPayClick(filteredInvoiceList.get(myViewHolder.getAdapterPosition()), myViewHolder.getAdapterPosition());
            }
        });

        // Binding shows this area only for a "pbn" payment with a transaction id; the tap itself
        // is only forwarded.
        myViewHolder.cancelPayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myViewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                invoiceItemClickListener.onItemCancelPayClick(filteredInvoiceList.get(myViewHolder.getAdapterPosition()), myViewHolder.getAdapterPosition());
            }
        });

        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // Hidden on every bind so that a recycled holder never shows a spinner left over from an
        // earlier row.
        holder.progressBar.setVisibility(View.GONE);
        final InvoiceItemListModel invoiceItemListModel = filteredInvoiceList.get(holder.getAdapterPosition());
        // True only for the two unpaid status classes. It decides whether the pay button, the
        // cancel button and the paid/to-pay block can appear.
        boolean paymentForInvoice = isUnpaidStatus(filteredInvoiceList.get(position).getClassName());

        if (invoiceItemListModel.isExpandable()) {
            holder.extendedItem.setVisibility(View.VISIBLE);
            holder.shortItem.setVisibility(View.GONE);
            // The payment type is read again on each expanded bind, so a change to it shows the
            // next time the row is rebound.
            SharedPreferences sharedPreferences = App.getDataFromSharedPreferences("pl.mimedex.ebokmobile.app.SESSION");
            String paymentType = sharedPreferences.getString(App.getInstance().getString(R.string.paymenttype_key), "");
            // With no payment type stored, the pay area stays hidden whatever App.isPaymentActive
            // returns.
            if (paymentType.isEmpty()) {
                holder.payLayout.setVisibility(View.INVISIBLE);
            } else if (App.isPaymentActive() && paymentForInvoice) {
                holder.payLayout.setVisibility(View.VISIBLE);
            } else {
                holder.payLayout.setVisibility(View.INVISIBLE);
            }

            // Hidden first, as a recycled holder may carry it from a row that qualified.
            holder.cancelPayLayout.setVisibility(View.GONE);
            if (App.isPaymentActive() && paymentForInvoice) {
                // Cancel appears only when all four hold: payments are active, the status is
                // unpaid, the transaction id is non-empty and the payment type is exactly "pbn".
                if (invoiceItemListModel.getTransactionsId() != null && !invoiceItemListModel.getTransactionsId().isEmpty() && paymentType.equals("pbn")) {
                    holder.cancelPayLayout.setVisibility(View.VISIBLE);
                }
            }
        } else {
            holder.extendedItem.setVisibility(View.GONE);
            holder.shortItem.setVisibility(View.VISIBLE);
        }

        // Both calls write the same label into tvPaidInfo. Between them they colour the invoice
        // number in both the expanded layout and the short layout.
        setStyleForTextViewPaid(filteredInvoiceList.get(position).getClassName(), holder.tvValueInvoiceNo, holder.tvPaidInfo);
        setStyleForTextViewPaid(filteredInvoiceList.get(position).getClassName(), holder.nd, holder.tvPaidInfo);

        // set data for invoice in adapter
        holder.nd.setText(filteredInvoiceList.get(position).getNd());
        // Spoken text for screen readers; the visible text is the number alone.
        holder.nd.setContentDescription("Rozrachunek numer " + filteredInvoiceList.get(position).getNd());

        // Amounts are shown as the model's strings with " PLN" appended and no reformatting. A
        // missing amount shows the value_load string instead.
        if (filteredInvoiceList.get(position).getBrutto() != null) {
            String sumBru = filteredInvoiceList.get(position).getBrutto() + " PLN";
            holder.tvBalanceInvoice.setText(sumBru);
            holder.tvBalanceInvoice.setContentDescription("Kwota brutto: " + sumBru);
        } else {
            holder.tvBalanceInvoice.setText(App.getInstance().getString(R.string.value_load));
            holder.tvBalanceInvoice.setContentDescription("brak danych");
        }

        // The short layout and the expanded layout both show the same due date string.
        holder.tvDatePaymentInvoice.setText(filteredInvoiceList.get(position).getPd());
        holder.tvDatePaymentInvoice.setContentDescription("termin płatności" + filteredInvoiceList.get(position).getPd());

        holder.tvValueInvoiceNo.setText(filteredInvoiceList.get(position).getNd());
        holder.tvValueInvoiceNo.setContentDescription("Rozrachunek numer " + filteredInvoiceList.get(position).getNd());

        holder.tvValueDateInvoice.setText(filteredInvoiceList.get(position).getNw());
        holder.tvValueDateInvoice.setContentDescription("data wystawienia" + filteredInvoiceList.get(position).getNw());

        holder.tvValueDatePaymentInvoice.setText(filteredInvoiceList.get(position).getPd());
        holder.tvValueDatePaymentInvoice.setContentDescription("termin płatności" + filteredInvoiceList.get(position).getPd());

        // set style for groupValues in invoice
        Theme.setThemeForComponents(EnumThemeSet.Server.getKey(), true, false, false, holder.tvTextInvoiceNet, holder.tvTextInvoiceVat, holder.tvTextInvoiceBru);
        holder.groupValue.setBackgroundColor(Theme.getThemeMainColor(EnumThemeSet.Server.getKey()));

        // set data for groupValues in invoice
        if (filteredInvoiceList.get(position).getNetto() != null) {
            String netto = filteredInvoiceList.get(position).getNetto() + " PLN";
            holder.tvValueInvoiceNet.setText(netto);
            holder.tvValueInvoiceNet.setContentDescription("Kwota netto: " + netto);
        } else {
            holder.tvValueInvoiceNet.setText(App.getInstance().getString(R.string.value_load));
            holder.tvValueInvoiceNet.setContentDescription("brak danych");
        }

        if (filteredInvoiceList.get(position).getVat() != null) {
            String vat = filteredInvoiceList.get(position).getVat() + " PLN";
            holder.tvValueInvoiceVat.setText(vat);
            holder.tvValueInvoiceVat.setContentDescription("Kwota vat: " + vat);
        } else {
            holder.tvValueInvoiceVat.setText(App.getInstance().getString(R.string.value_load));
            holder.tvValueInvoiceVat.setContentDescription("brak danych");
        }

        if (filteredInvoiceList.get(position).getBrutto() != null) {
            String bru = filteredInvoiceList.get(position).getBrutto() + " PLN";
            holder.tvValueInvoiceBru.setText(bru);
            holder.tvValueInvoiceBru.setContentDescription("Kwota brutto: " + bru);
        } else {
            holder.tvValueInvoiceBru.setText(App.getInstance().getString(R.string.value_load));
            holder.tvValueInvoiceBru.setContentDescription("brak danych");
        }

        // A missing paid value counts as zero, while a paid string that is not a number makes
        // Double.parseDouble throw during the bind. BigDecimal.valueOf goes through the double's
        // string form, so paid "20" becomes 20.0 and is shown as "20.0 PLN".
        BigDecimal payed = BigDecimal.valueOf(filteredInvoiceList.get(position).getPaid() != null ? Double.parseDouble(filteredInvoiceList.get(position).getPaid()) : 0.0);
        // The paid/to-pay block needs all of these: an unpaid status, an expanded row, a paid
        // value above zero and a brutto value.
        if (paymentForInvoice && invoiceItemListModel.isExpandable() && payed.compareTo(BigDecimal.ZERO) > 0 && filteredInvoiceList.get(position).getBrutto() != null) {
            holder.tvPayedValue.setText(String.format("%s PLN", payed));
            holder.tvPayedValue.setContentDescription("Zapłacono : " + payed);

            // Reached only when paid is positive and brutto is given; with no brutto the block stays
            // hidden. Example: brutto "120.50" and paid "20" give "100.5 PLN" to pay.
            BigDecimal invoiceValue = BigDecimal.valueOf(Double.parseDouble(filteredInvoiceList.get(position).getBrutto()));
            BigDecimal result = invoiceValue.subtract(payed);
            holder.tvToPayValue.setText(String.format("%s PLN", result));
            holder.tvToPayValue.setContentDescription("Do zapłaty : " + result);
            holder.groupPayInfo.setVisibility(View.VISIBLE);
        } else {
            // Hidden explicitly so a recycled holder does not keep the block from an earlier row.
            holder.groupPayInfo.setVisibility(View.GONE);
        }

        holder.pdfLayout.setContentDescription("Pobierz Rozrachunek w PDF");
        holder.payLayout.setContentDescription("Zapłać płatnością online");
    }

    // true for unpaid invoices, which can still be paid online
    private boolean isUnpaidStatus(String invoiceStatus) {
        // A switch on a null String throws NullPointerException. Mapping null to empty sends it to
        // the default branch, which returns false.
        if (invoiceStatus == null) {
            invoiceStatus = "";
        }

        switch (invoiceStatus) {
            case "invoice_unpaid_red":
            case "invoice_unpaid_yellow":
                return true;
            case "invoice_paid":
            case "invoice_paid_in_progress":
            default:
                return false;
        }
    }

    // colours the value view and sets the paid-state label for the given status class
    private void setStyleForTextViewPaid(String className, TextView tvValue, TextView tvInfo) {
        // Null is mapped to empty for the same reason as in isUnpaidStatus. Null and unknown
        // classes then fall to the default branch and are styled like a paid invoice.
        if (className == null) {
            className = "";
        }

        switch (className) {
            case "invoice_unpaid_red":
            case "invoice_unpaid_yellow":
                tvValue.setTextColor(Color.RED);
                tvInfo.setText("Nieopłacono");
                tvInfo.setContentDescription("nieopłacono");
                break;
            case "invoice_paid":
                tvValue.setTextColor(Color.BLACK);
                tvInfo.setText("Opłacono");
                tvInfo.setContentDescription("opłacono");
                break;
            case "invoice_paid_in_progress":
                tvValue.setTextColor(Color.parseColor("#FFA500"));
                tvInfo.setText("Oczekuje na zatwierdzenie");
                tvInfo.setContentDescription("W trakcie opłacenia");
                break;
            default:
                tvValue.setTextColor(Color.BLACK);
                tvInfo.setText("Opłacono");
                tvInfo.setContentDescription("opłacono");
                break;
        }
    }

    /**
     * Both attach and detach only call the superclass and add no behaviour.
     */
    @Override
    public void onViewAttachedToWindow(@NonNull MyViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull MyViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public int getItemCount() {
        // Counts the shown list, so positions always stay within the list that binding and the
        // click handlers index.
        return filteredInvoiceList.size();
    }

    @Override
    public synchronized Filter getFilter() {
        // performFiltering builds the result off the UI thread; only publishResults assigns
        // filteredInvoiceList, on the UI thread, and notifies.
        return new Filter() {
            @Override
            public FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                ArrayList<InvoiceItemListModel> resultList;
                // An empty query returns invoiceList itself, not a copy, so the shown list and the
                // source become one object again.
                if (charString.isEmpty()) {
                    resultList = invoiceList;
                } else {
                    ArrayList<InvoiceItemListModel> invoiceListFound = new ArrayList<InvoiceItemListModel>();
                    for (InvoiceItemListModel invoice : invoiceList) {
                        // Invoices with no number are left out of any non-empty search. Matching
                        // is a case-insensitive substring test, so "fv/12" matches "FV/123".
                        if (invoice.getNd() == null) {
                            continue;
                        }
                        String nd = invoice.getNd().toLowerCase();
                        if (nd.contains(charString.toLowerCase())) {
                            invoiceListFound.add(invoice);
                        }
                    }
                    resultList = invoiceListFound;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = resultList;
                return filterResults;
            }

            @SuppressLint("NotifyDataSetChanged")
            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The cast holds because performFiltering only ever stores an ArrayList of
                // invoices in values.
                filteredInvoiceList = (ArrayList<InvoiceItemListModel>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * The field is replaced and the change announced on the UI thread, posted from a worker
     * thread; the context must be an Activity or the cast throws.
     */
    public void showAllInvoice() {
        new Thread(new Runnable() {
            public void run() {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @SuppressLint("NotifyDataSetChanged")
                    public void run() {
                        filteredInvoiceList = invoiceList;
                        notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    /**
     * Runs the same case-insensitive substring match on the number as getFilter, but the scan
     * happens on a new thread. The result is then assigned on the UI thread, so the context must
     * be an Activity.
     */
    public void searchfilter(String text) {
        new Thread(new Runnable() {
            public void run() {
                ArrayList<InvoiceItemListModel> resultList;
                // An empty text makes the shown list the same object as invoiceList.
                if (text.isEmpty()) {
                    resultList = invoiceList;
                } else {
                    ArrayList<InvoiceItemListModel> invoiceListFound = new ArrayList<>();
                    for (InvoiceItemListModel invoice : invoiceList) {
                        if (invoice.getNd() != null && !invoice.getNd().isEmpty() && invoice.getNd().toLowerCase().contains(text.toLowerCase())) {
                            invoiceListFound.add(invoice);
                        }
                    }
                    resultList = invoiceListFound;
                }
                ((Activity) context).runOnUiThread(new Runnable() {
                    @SuppressLint("NotifyDataSetChanged")
                    public void run() {
                        filteredInvoiceList = resultList;
                        notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    /**
     * Keeps invoices whose class name contains any of the given strings, ignoring case. For
     * example, "unpaid" keeps both invoice_unpaid_red and invoice_unpaid_yellow. "invoice_paid"
     * keeps both invoice_paid and invoice_paid_in_progress, because the test is a substring match.
     * With no arguments the full list is shown.
     */
    public void paidFilter(String... text) {
        new Thread(new Runnable() {
            public void run() {
                ArrayList<InvoiceItemListModel> resultList;
                if (text.length == 0) {
                    resultList = invoiceList;
                } else {
                    ArrayList<InvoiceItemListModel> invoiceListFound = new ArrayList<>();
                    for (InvoiceItemListModel invoice : invoiceList) {
                        for (String classname : text) {
                            // An invoice with a null class name matches no filter string.
                            if (invoice.getClassName() != null && invoice.getClassName().toLowerCase().contains(classname.toLowerCase())) {
                                invoiceListFound.add(invoice);
                            }
                        }
                    }
                    resultList = invoiceListFound;
                }

                ((Activity) context).runOnUiThread(new Runnable() {
                    @SuppressLint("NotifyDataSetChanged")
                    public void run() {
                        filteredInvoiceList = resultList;
                        notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    /**
     * Works on the caller's thread, unlike the filters. Clearing filteredInvoiceList first matters
     * when it is the same object as invoiceList: then one list is emptied and refilled, and the
     * new items show at once. After a narrowing filter, the separate shown list stays empty until
     * a filter or showAllInvoice assigns it again. newList must not be the invoiceList object,
     * because clearing that list first would leave nothing to copy.
     */
    public void refreshList(ArrayList<InvoiceItemListModel> newList) {
        filteredInvoiceList.clear();
        invoiceList.clear();
        invoiceList.addAll(newList);
        notifyDataSetChanged();
    }

    /**
     * Looks up each row's views once when the row is inflated, so binding only sets text and
     * visibility.
     */
    static class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView nd, tvDatePaymentInvoice, tvBalanceInvoice, tvPaidInfo;
        private ConstraintLayout shortItem, extendedItem;
        private TextView tvInvoiceId, tvValueInvoiceNo, tvValueDateInvoice;
        private TextView tvTextInvoiceNet, tvTextInvoiceVat, tvTextInvoiceBru;
        private TextView tvValueInvoiceNet, tvValueInvoiceVat, tvValueInvoiceBru;
        private TextView tvValueDatePaymentInvoice;
        private ConstraintLayout pdfLayout;
        private ConstraintLayout payLayout;
        private ConstraintLayout cancelPayLayout;
        private ConstraintLayout groupValue;
        private ProgressBar progressBar;
        private TextView tvPayText, tvPayedValue, tvToPayValue;
        private ConstraintLayout groupPayInfo;

        /**
         * Every id must exist in the invoice_item layout. findViewById returns null for a missing
         * id, and the first bind that uses that view then throws.
         */
        MyViewHolder(@NonNull View view) {
            super(view);
            nd = view.findViewById(R.id.nd);
            tvDatePaymentInvoice = view.findViewById(R.id.tvDatePaymentInvoice);
            tvBalanceInvoice = view.findViewById(R.id.tvBalanceInvoice);
            tvPaidInfo = view.findViewById(R.id.tvPaidInfo);
            shortItem = view.findViewById(R.id.shortItem);
            extendedItem = view.findViewById(R.id.extendedItem);
            tvValueInvoiceNo = view.findViewById(R.id.tvValueInvoiceNo);
            tvValueDateInvoice = view.findViewById(R.id.tvValueDateInvoice);
            tvTextInvoiceNet = view.findViewById(R.id.tvTextInvoiceNet);
            tvTextInvoiceVat = view.findViewById(R.id.tvTextInvoiceVat);
            tvTextInvoiceBru = view.findViewById(R.id.tvTextInvoiceBru);
            tvValueInvoiceNet = view.findViewById(R.id.tvValueInvoiceNet);
            tvValueInvoiceVat = view.findViewById(R.id.tvValueInvoiceVat);
            tvValueInvoiceBru = view.findViewById(R.id.tvValueInvoiceBru);
            tvValueDatePaymentInvoice = view.findViewById(R.id.tvValueDatePaymentInvoice);
            tvInvoiceId = view.findViewById(R.id.tvInvoiceId);
            pdfLayout = view.findViewById(R.id.groupPdf);
            payLayout = view.findViewById(R.id.groupPay);
            cancelPayLayout = view.findViewById(R.id.groupCancelPay);
            groupValue = view.findViewById(R.id.groupValue);
            progressBar = view.findViewById(R.id.progressBar);
            tvPayText = view.findViewById(R.id.tvPayText);
            tvPayedValue = view.findViewById(R.id.tvPayedValue);
            tvToPayValue = view.findViewById(R.id.tvToPayValue);
            groupPayInfo = view.findViewById(R.id.groupPayInfo);
        }
    }
}
