/*
 * Lists wallet transactions in a RecyclerView, one card per transaction, showing its narration,
 * amount and creation date. The card border is red for debits and green for every other type. The
 * holder looks up the text views once, while the card itself is looked up on each bind.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.renrebex.renrebex.R;
import com.renrebex.renrebex.models.wallet.Transaction;

import java.util.List;

import androidx.core.content.ContextCompat;

public class TransactionAdapter extends RecyclerView.Adapter<TransactionAdapter.TransactionViewHolder> {
    private Context context;
    private List<Transaction> transactions;

    public TransactionAdapter(Context context, List<Transaction> transactions) {
        this.context = context;
        this.transactions = transactions;
    }

    @Override
    public int getItemCount() {
        return transactions.size();
    }

    @Override
    public void onBindViewHolder(TransactionViewHolder holder, int position) {
        Transaction transaction = transactions.get(position);

        holder.narrationView.setText(transaction.getNarration());
        // %d needs getAmount() to return an integer type, or String.format throws; for example,
        // 2500 shows "Amount: NGN 2500".
        holder.amountView.setText(String.format("Amount: NGN %d", transaction.getAmount()));
        // %s writes the value's string form, so a null date shows as "null".
        holder.dateView.setText(String.format("%s", transaction.getCreated_at()));
        MaterialCardView cardView = holder.itemView.findViewById(R.id.transactionCard);
        // Enums compare by identity, so any type other than DEBIT, including null, gets the green
        // border.
        if (transaction.getType() == Transaction.TransactionType.DEBIT) {
            cardView.setStrokeColor(ContextCompat.getColor(context, R.color.red));
        } else {
            cardView.setStrokeColor(ContextCompat.getColor(context, R.color.green));
        }
    }

    @Override
    public TransactionViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        // Inflated with the adapter's context and not attached, since RecyclerView adds the row
        // itself.
        View v = LayoutInflater.from(context).inflate(R.layout.include_item_transaction_history, parent, false);
        return new TransactionViewHolder(v);
    }

    public static class TransactionViewHolder extends RecyclerView.ViewHolder {
        TextView narrationView;
        TextView amountView;
        TextView dateView;

        public TransactionViewHolder(View view) {
            super(view);
            this.narrationView = view.findViewById(R.id.tvNarration);
            this.amountView = view.findViewById(R.id.tvAmount);
            this.dateView = view.findViewById(R.id.tvCreatedAt);
        }
    }


}
