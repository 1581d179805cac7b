package com.renrebex.renrebex.models.wallet;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One wallet transaction, as the server lists it (Jackson fills the fields through the getters).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Transaction {
    public enum TransactionType { CREDIT, DEBIT }

    private String narration;
    private int amount;
    private String created_at;
    private TransactionType type;

    public String getNarration() { return narration; }

    public int getAmount() { return amount; }

    public String getCreated_at() { return created_at; }

    public TransactionType getType() { return type; }
}
